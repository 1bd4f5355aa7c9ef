/*
 * A themed, title-less Android dialog plus a fluent builder that pre-wires a MarketDialogView with
 * an OK button, a hidden Ignore button, a Cancel button and a title exit control. The Builder
 * constructor creates the dialog at once and installs click handlers that dismiss it and then
 * forward to listeners stored in Builder fields. Because those fields are read only at click time,
 * listener setters work in any order. Every other setter changes the view or window directly, and
 * create hands back that same instance. Showing and dismissing go through the owning activity and
 * are skipped once it is finishing.
 */
package com.quaneza.video.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;

import com.quaneza.video.R;
import com.quaneza.video.ui.ThemeBasedActivity;

public class MarketDialog extends Dialog {
    private ThemeBasedActivity mActivity;
    /**
     * Assigned only by Builder; a dialog made through the protected constructor alone keeps this
     * null, so getDialogView returns null.
     */
    protected MarketDialogView dialogView;

    protected MarketDialog(ThemeBasedActivity context) {
        super(context);

        mActivity = context;
        // Title removal must be requested before any content view is set, which Builder does
        // later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(mActivity.getThemeDrawable(R.drawable.bg_dialog_body));
        getWindow().setWindowAnimations(R.style.CustomDialogAnimation);
        setCanceledOnTouchOutside(true);
    }

    public ThemeBasedActivity getActivity() {
        return mActivity;
    }
    
    public MarketDialogView getDialogView() {
        return dialogView;
    }
    
    public void dismissSafe() {
        // No-op when there is no activity or it is finishing; otherwise the activity's
        // dismissDialogSafe decides how the dialog is removed.
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.dismissDialogSafe(this);
        }
    }
    
    public void showSafe() {
        if (mActivity != null && !mActivity.isFinishing()) {
            // The dialog's own hashCode is passed as the id under which the activity shows it.
            mActivity.showDialogSafe(this.hashCode(), this);
        }
    }
    
    /**
     * Helper class to build dialogs.
     */
    public static class Builder {
        /**
         * Public and built eagerly, so every setter mutates this one dialog and create simply
         * returns it.
         */
        public MarketDialog mDialog;
        private ThemeBasedActivity mActivity;
        private OnClickListener mPositiveClickListener;
        private OnClickListener mNeutralClickListener;
        private OnClickListener mNegativeClickListener;
        private android.view.View.OnClickListener mmTitleExitClickListener;
        private boolean isClickPositiveClose = true; //点击确定时，是否关闭dialog;true:关闭，false:不关闭，默认true 
        public Builder(ThemeBasedActivity activity) {
            mActivity = activity;

            mDialog = new MarketDialog(activity);
            // Width is delegated back to the builder, so a Builder subclass can override
            // getDefaultWidth to change it; the default is WRAP_CONTENT.
            mDialog.dialogView = new MarketDialogView(activity) {
                @Override
                public int getDialogWidth() {
                    return Builder.this.getDefaultWidth();
                }
            };
            mDialog.dialogView.setPositiveButtonText(R.string.ok);
            mDialog.dialogView.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the caller's listener runs. With the flag
                    // false it stays open, and the listener must close it.
                    if(isClickPositiveClose) {
                        mDialog.dismissSafe();
                    }
                    // Read at click time, so a listener set after construction is still used;
                    // callers get the dialog and BUTTON_POSITIVE.
                    if (mPositiveClickListener != null) {
                        mPositiveClickListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            mDialog.dialogView.setNeutralButtonText(R.string.ignore);
            mDialog.dialogView.setNeutralButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismissSafe();
                    if (mNeutralClickListener != null) {
                        mNeutralClickListener.onClick(mDialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                }
            });
            // Hidden by default; callers must call setNeutralButtonVisible(true) to show Ignore.
            mDialog.dialogView.setNeutralButtonVisible(false);
            mDialog.dialogView.setNegativeButtonText(R.string.cancel);
            mDialog.dialogView.setNegativeButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismissSafe();
                    if (mNegativeClickListener != null) {
                        mNegativeClickListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            // The constructor already requested this feature; it is repeated here before the
            // content view is attached.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mDialog.dialogView);
            // Window width comes from the dlg_content_width dimension in pixels, and height wraps
            // the content.
            mDialog.getWindow().setLayout(activity.getDimensionPixel(R.dimen.dlg_content_width), ViewGroup.LayoutParams.WRAP_CONTENT);

            // Dismisses first, then forwards the clicked View to a plain View listener rather than
            // a DialogInterface one.
            mDialog.dialogView.setTitleExitClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismissSafe();
                    if (mmTitleExitClickListener != null) {
                        mmTitleExitClickListener.onClick(v);
                    }
                }
            });
            
            // Attaches the same view and window size again, after the title exit handler is in
            // place.
            mDialog.setContentView(mDialog.dialogView);
            mDialog.getWindow().setLayout(activity.getDimensionPixel(R.dimen.dlg_content_width), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        
        /**
         * Sets isClickPositiveClose, the flag checked only by the positive button handler; Cancel
         * and Ignore always dismiss.
         */
        public Builder setClickNegativeClose(boolean isone) {
			isClickPositiveClose = isone;
			return this;
		}

        public Builder setTitle(int resId) {
            mDialog.dialogView.setTitle(resId);
            return this;
        }

        public Builder setTitle(CharSequence text) {
            // A null title is ignored and the previous title stays; the resource id overload
            // passes straight through.
            if (text != null) {
                mDialog.dialogView.setTitle(text);
            }
            return this;
        }

        public Builder setTitleVisible(boolean visible) {
            mDialog.dialogView.setTitleVisible(visible);
            return this;
        }
        
        public Builder setTitleExitVisible(boolean visible) {
            mDialog.dialogView.setTitleExitVisible(visible);
            return this;
        }
        
        public Builder setTitleExitClickListener(android.view.View.OnClickListener listener) {
            mmTitleExitClickListener = listener;
            return this;
        }

        /**
         * Returns void, so it cannot be chained with the other setters.
         */
        public void setLogoVisible(boolean visible) {
            mDialog.dialogView.setLogoVisible(visible);
        }

        public Builder setButtonsVisible(boolean visible) {
            mDialog.dialogView.setButtonsVisible(visible);
            return this;
        }

        public Builder setPositiveButtonText(int resId) {
            mDialog.dialogView.setPositiveButtonText(resId);
            return this;
        }

        public Builder setPositiveButtonText(CharSequence text) {
            // Null text leaves the default OK label; the same null rule holds for the neutral,
            // negative and text content setters.
            if (text != null) {
                mDialog.dialogView.setPositiveButtonText(text);
            }
            return this;
        }

        public Builder setPositiveButtonListener(DialogInterface.OnClickListener listener) {
            mPositiveClickListener = listener;
            return this;
        }

        public Builder setPositiveButtonVisible(boolean visible) {
            mDialog.dialogView.setPositiveButtonVisible(visible);
            return this;
        }

        public Builder setNeutralButtonVisible(boolean visible) {
            mDialog.dialogView.setNeutralButtonVisible(visible);
            return this;
        }
        
        public Builder setNeutralButtonText(int resId) {
            mDialog.dialogView.setNeutralButtonText(resId);
            return this;
        }

        public Builder setNeutralButtonText(CharSequence text) {
            if (text != null) {
                mDialog.dialogView.setNeutralButtonText(text);
            }
            return this;
        }

        public Builder setNeutralButtonListener(DialogInterface.OnClickListener listener) {
            mNeutralClickListener = listener;
            return this;
        }

        public Builder setNegativeButtonVisible(boolean visible) {
            mDialog.dialogView.setNegativeButtonVisible(visible);
            return this;
        }
        
        public Builder setNegativeButtonText(int resId) {
            mDialog.dialogView.setNegativeButtonText(resId);
            return this;
        }

        public Builder setNegativeButtonText(CharSequence text) {
            if (text != null) {
                mDialog.dialogView.setNegativeButtonText(text);
            }
            return this;
        }

        public Builder setNegativeButtonListener(DialogInterface.OnClickListener listener) {
            mNegativeClickListener = listener;
            return this;
        }
        
        public Builder setTextContent(int resId) {
            mDialog.dialogView.setTextContent(resId);
            return this;
        }
        
        public Builder setTextContent(int resId, boolean gravityCenter) {
            mDialog.dialogView.setTextContent(resId, gravityCenter);
            return this;
        }

        public Builder setTextContent(CharSequence text) {
            if (text != null) {
                mDialog.dialogView.setTextContent(text);
            }
            return this;
        }

        public Builder setTextContent(CharSequence text, boolean gravityCenter) {
            if (text != null) {
                mDialog.dialogView.setTextContent(text, gravityCenter);
            }
            return this;
        }

        /**
         * The adapter goes straight to the view, which decides how list content replaces other
         * content.
         */
        public Builder setListContent(ListAdapter adapter) {
            mDialog.dialogView.setListContent(adapter);

            return this;
        }
        
        public Builder setGridContent(ListAdapter adapter) { 
            mDialog.dialogView.setGridContent(adapter);

            return this;
        }
        
        public Builder setContentView(View view) {
            mDialog.dialogView.setContentView(view);

            return this;
        }

        public Builder setContentView(View view, ViewGroup.LayoutParams params) {
            mDialog.dialogView.setContentView(view, params);

            return this;
        }
        
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            // Set on the dialog itself, so it fires on every dismissal, including button clicks
            // and touches outside the window.
            mDialog.setOnDismissListener(listener);
            return this;
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            mDialog.dialogView.setPadding(left, top, right, bottom);
            return this;
        }
        
        public Builder setShareDialog() {
            mDialog.dialogView.setShareDialog();
            return this;
        }
        
        public Builder setLotteryDialog() {
            mDialog.dialogView.setLotteryDialog();
            return this;
        }
        
        /**
         * Overrides the width and height set in the constructor; values are pixels or LayoutParams
         * constants, and it returns void.
         */
        public void setDialogLayout(int w, int h) {
            mDialog.getWindow().setLayout(w, h);
        }

        /**
         * Hook read through the view's getDialogWidth; subclasses return a pixel width or a
         * LayoutParams constant.
         */
        protected int getDefaultWidth() {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        /**
         * Returns the same instance on every call, so setters used after create still change the
         * dialog already returned.
         */
        public MarketDialog create() {
            return mDialog;
        }
    }
}
