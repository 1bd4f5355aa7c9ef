/*
 * Base activity that manages dialogs, toasts, the soft keyboard, the status-bar layout, the back
 * key and runtime permissions for its subclasses. When a subclass opts in, setContentView wraps
 * the content in a frame that records touch points, reserves room under a transparent status bar
 * and stacks a hidden black full-screen layer on top; the back key closes that layer before
 * finishing. Dialogs are created by onCreateDialog, shown through showDialogSafe and tracked in a
 * static map shared by all instances plus a per-instance map, and every dismissal path removes
 * them from both. When the shared map empties, onDismiss runs the runnables queued by
 * doAfterAllDialogDismiss. Toast, dialog and dismiss calls made off the UI thread are posted, so
 * they may run later.
 */
package com.quaneza.video.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quaneza.video.R;
import com.quaneza.video.control.PermissionHelper;
import com.quaneza.video.control.PermissionInterface;
import com.quaneza.video.control.ShareManager;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.ReflectUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.util.VersionUtils;
import com.quaneza.video.widget.MarketDialog;
import com.quaneza.video.widget.MarketVideoPlayer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public abstract class ThemeBasedActivity extends BaseActivity implements DialogInterface.OnDismissListener,
    PermissionInterface,ShareManager.IShareContentCallBack, ShareManager.IShareResultListener {

    public static final int ACTION_BAR_MAX_DOWNLOAD_COUNT_SHOW = 99;

    /** 无网络连接 */
    public static final int DIALOG_NO_CONNECTIVITY = 0;
    /** 退出应用提示框 */
    public static final int DIALOG_EXIT = 1;
    /** 正在处理提示框 */
    public static final int DIALOG_PROCESSING = 2;
    /** 服务器返回错误提示框 */
    public static final int DIALOG_SERVICE_ERROR = 3;
    /** Apk没找到提示框 */
    public static final int DIALOG_APK_NOT_FOUND = 4;
    /** 分享对话框 */
    public static final int DIALOG_SHARE = 5;
    public static final int DIALOG_COMMON_CONFIRM = 6;
    public static final int DIALOG_APP_INCOMPATIBLE = 7;
    public static final int DIALOG_DIFFERENT_SIGNATURE = 8;
    public static final int DIALOG_NO_SDCARD = 9;

    public static final int DIALOG_ABNORMAL_FILE_MAY_CAUSE_INSTALL_FAIL = 10;
    public static final int DIALOG_EBOOK_SHOTCUT_TIPS = 11;
    public static final int DIALOG_SLIENT_UPDATE_TIPS = 12;

    public static final int DIALOG_LOGIN_PROGRESS = 13;
    public static final int DIALOG_REGISTER_PROGRESS = 14;
    public static final int DIALOG_SDK_VERSION_UNMATCH = 14;
    public static final int DIALOG_PROGRESS = 15;
    public static final int DIALOG_SHARE_APP_UNINSTALLED = 16;
    public static final int DIALOG_JS_ALERT = 17;
    public static final int DIALOG_LAST_ID = 18;
    public static final int DIALOG_MOBILE_NETWORK_CONTINUE_ALL = 15;

    /** Dialog定制属性：标题、内容、确定文字、取消文字、确定响应接口、取消响应接口 */
    /** Dialog的标题 */
    public static final String DIALOG_TITLE = "TITLE";
    /** Dialog的内容 */
    public static final String DIALOG_MSG = "MSG";
    /** Dialog的确定文字 */
    public static final String DIALOG_POSITIVE_TEXT = "OK_TXT";
    /** Dialog的取消文字 */
    public static final String DIALOG_NEGATIVE_TEXT = "CANCEL_TXT";
    /** Dialog的确定响应接口*/
    public static final String DIALOG_POSITIVE_LISTENER = "OK_LISTENER";
    /** Dialog的取消响应接口*/
    public static final String DIALOG_NEGATIVE_LISTENER = "CANCEL_LISTENER";

    /** 最近一次触摸按下(1)和抬起(2)的坐标 */
    public static int pointerY1 = -1;
    public static int pointerX2 = -1;
    public static int pointerY2 = -1;

    public static int pointerX1 = -1;

    private FrameLayout mContentFrame;
    private RelativeLayout mFullLayout;

    /**
     * Holds only the dialogs this instance showed through showDialogSafe(int, Dialog), keyed by
     * the same id as in the static sShowingDialogs; dismissAllSelfDialogSafe uses it so that
     * onDestroy closes this activity's dialogs and leaves those of other activities alone.
     */
    private SparseArray<DialogInterface> sSelfShowingDialogs = new SparseArray<DialogInterface>();

    private int mGuidePage = -1;

    /** 主题公用的资源 */
    private Resources mThemeResources = null;

    /**
     * Assigned only by initPermissions, so initPermissions must run before
     * onRequestPermissionsResult, which calls this helper without a null check.
     */
    protected PermissionHelper permissionHelper;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the helper with this activity as both context and PermissionInterface, then asks for
     * getPermissions() under getPermissionsRequestCode(); the result arrives later in
     * requestPermissionsSuccess or requestPermissionsFail.
     */
    protected void initPermissions(){
        permissionHelper = new PermissionHelper(this, this);
        permissionHelper.requestPermissions();
    }

    /**
     * Opt-in hook for the wrapping layout; while it returns false, setContentView passes the view
     * straight through, mFullLayout stays null, and isInFullVideoMode is always false.
     */
    protected boolean shouldWrapContentFrame() {
        return false;
    }

    /**
     * With wrapping enabled the hierarchy is a FrameLayout holding, in add order, an optional
     * status-bar cover view, the content view and the full-screen RelativeLayout; FrameLayout
     * draws later children above earlier ones, so the full-screen layer covers the content once
     * made visible.
     */
    @Override
    public void setContentView(View contentView) {
        if (shouldWrapContentFrame()) {
            // Subclassed only to sniff touch coordinates; it always delegates to the normal
            // dispatch afterwards, so touch handling in children is unchanged.
            mContentFrame = new FrameLayout(this) {

                @Override
                public boolean dispatchTouchEvent(MotionEvent ev) {
                    final int action = ev.getAction();
                    if(action == MotionEvent.ACTION_DOWN) {
                        pointerX1 = (int)ev.getX();
                        pointerY1 = (int)ev.getY();
                    }else if(action == MotionEvent.ACTION_UP) {
                        pointerX2 = (int)ev.getX();
                        pointerY2 = (int)ev.getY();
                    }
                    return super.dispatchTouchEvent(ev);
                }
            };

            // On a transparent status bar the content would otherwise draw under the system bar;
            // the cover view fills that strip with either transparency or the action bar drawable.
            if (isTransparentStatusBarAble()) {
                statusBarViewCover = new View(this);//透明状态栏下的占位view
                if (isActionBarHightContainStatusBar()) {
                    statusBarViewCover.setBackgroundColor(0);//零指定透明色
                } else {
                    statusBarViewCover.setBackgroundDrawable(getThemeDrawable(R.drawable.action_bar_background));//采用ActionBar的色值
                }
                // Example: with a 75 px status bar and an action bar that does not include it, the
                // cover is 75 px tall and the content gets topMargin 75, starting just below the
                // bar.
                int statusBarHeight = getStatusBarHeight();
                mContentFrame.addView(statusBarViewCover, ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
                if (isActionBarHightContainStatusBar()) {//如果ActionBar高度包含了状态栏，内容view就无需预留状态栏高度
                    params.topMargin = 0;
                } else {
                    params.topMargin = statusBarHeight;//预留出透明状态栏占用的区域
                }
                // The content view is given a fixed id only in this branch; unwrapped or
                // non-transparent layouts keep the view's own id.
                contentView.setId(R.id.marketbaseactivity_content);
                mContentFrame.addView(contentView, params);
            } else {
                mContentFrame.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Starts hidden (GONE) so it takes no layout space; isInFullVideoMode and the back-key
            // handling check its visibility to decide whether full-screen video is active.
            mFullLayout = new RelativeLayout(this);
            mFullLayout.setBackgroundColor(Color.BLACK);
            mFullLayout.setVisibility(View.GONE);
            mContentFrame.addView(mFullLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            super.setContentView(mContentFrame);
        } else {
            super.setContentView(contentView);
        }
    }

    private View statusBarViewCover = null;

    /*是否透明状态栏实现*/
    protected boolean isStatusBarTransparentEnabled() {
        return true;
    }

    /**
     * Both the subclass switch and the platform check from VersionUtils.hasKitKat must hold;
     * setContentView reads this only while wrapping.
     */
    public boolean isTransparentStatusBarAble() {
        return isStatusBarTransparentEnabled() && VersionUtils.hasKitKat();
    }


    public boolean isTransparentStatusBarWithActionBar() {
        return isTransparentStatusBarAble() && isActionBarHightContainStatusBar();
    }

    /**
     * When a subclass returns true, its action bar is expected to draw under the status bar
     * itself, so setContentView makes the cover transparent and gives the content no top margin.
     */
    public boolean isActionBarHightContainStatusBar() {
        return false;
    }

    public RelativeLayout getFullLayout() {
        return mFullLayout;
    }

    public boolean isInFullVideoMode() {
        return mFullLayout != null && mFullLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only written on platforms below ECLAIR, where the reflective startTracking/isTracking calls
     * are skipped.
     */
    private boolean mIsTrackingKeyEvent = false;// 不支持KeyEvent.startTracking的系统上记录返回键是否按下

    /**
     * The back key down is always consumed and only starts tracking; the actual back action waits
     * for the matching key up, so a cancelled or untracked press does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // Calls KeyEvent.startTracking by reflection so that onKeyUp can later ask whether
                // this press was tracked from its down event.
                ReflectUtils.invoke(void.class, KeyEvent.class, "startTracking", new Class[]{}, event, new Object[]{});
            } else {
                mIsTrackingKeyEvent = true;
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * For back, the press counts only if it was tracked and, on ECLAIR and newer, not cancelled;
     * an untracked back up returns false, so the event is reported as not handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isTracking = mIsTrackingKeyEvent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                Boolean tracking = ReflectUtils.invoke(boolean.class, KeyEvent.class, "isTracking", new Class[]{}, event, new Object[]{});
                isTracking = tracking.booleanValue();
                Boolean cannel = ReflectUtils.invoke(boolean.class, KeyEvent.class, "isCanceled", new Class[]{}, event, new Object[]{});
                if (cannel.booleanValue()) {
                    isTracking = false;
                }
            } else {
                mIsTrackingKeyEvent = false;
            }

            if (isTracking) {
                return onBackKeyPressedInner();
            }
            return false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Returns true when the press was consumed: first by leaving full-screen video through the
     * player stored as the full layout's tag, otherwise by onBackPressedDefault.
     */
    private boolean onBackKeyPressedInner() {
        boolean ret = false;
        if (mFullLayout != null
            && mFullLayout.getVisibility() == View.VISIBLE) {
            Object o = null;
            o = mFullLayout.getTag();
            // The tag is only acted on when it is a MarketVideoPlayer; any other tag, or none,
            // falls through to the default back action even while the layer is visible.
            if (o != null && o instanceof MarketVideoPlayer) {
                ((MarketVideoPlayer) o).clickFullButton();
                ret = true;
            }
        }

        if (!ret) {
            ret = onBackPressedDefault();
        }

        return ret;
    }

    /**
     * Default back action finishes the activity; subclasses override it to intercept back and
     * return false to leave the key unhandled.
     */
    protected boolean onBackPressedDefault() {
        finish();
        return true;
    }

    @Override
    public void showToastSafe(final int resId, final int duration) {
        if (Process.myTid() == getUIThreadId()) {
            showToast(this, getThemeString(resId), duration);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    showToast(ThemeBasedActivity.this, getThemeString(resId), duration);
                }
            });
        }
    }

    @Override
    public void showToastSafe(final CharSequence text, final int duration) {
        if (Process.myTid() == getUIThreadId()) {
            showToast(this, text, duration);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    showToast(ThemeBasedActivity.this, text, duration);
                }
            });
        }
    }

    @Override
    public void showToastSafe(final int resId, final int duration, Object... args) {
        final String text = getThemeString(resId, args);
        if (Process.myTid() == getUIThreadId()) {
            showToast(this, text, duration);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    showToast(ThemeBasedActivity.this, text, duration);
                }
            });
        }
    }

    /**
     * Static, so the repeat check below spans all activities of this class in the process.
     */
    public static String mLastToastStr;
    private static long mLastToastTime = 0;
    public static final int TOAST_TIME_INTEVAL = 2000;

    /**
     * Empty text or a null context is ignored. A toast is shown when more than TOAST_TIME_INTEVAL
     * ms have passed or the text differs from the last one; e.g. "Saved" at 0 ms, again at 1500 ms
     * is dropped, and again at 2500 ms is shown. A dropped toast does not update the timestamp.
     */
    private void showToast(Context context, CharSequence text, int duration) {
        if (TextUtils.isEmpty(text) || context == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if ((now - mLastToastTime) > TOAST_TIME_INTEVAL || StringUtils.Compare(mLastToastStr, text.toString()) != 0) {
            mLastToastTime = now;
            Toast t = Toast.makeText(context, text, duration);
            // Any Throwable from show is swallowed, and the time and text are still recorded, so a
            // failed show also throttles an identical retry.
            try {
                t.show();
            } catch (Throwable e) {
            }
            mLastToastTime = now;
            mLastToastStr = text.toString();
        }
    }

    @Override
    public int dip2px(float dpValue) {
        return dip2px(this, dpValue);
    }

    @Override
    public int px2dip(float pxValue) {
        return px2dip(this, pxValue);
    }

    /**
     * 带主題資源文件查找方式,获取字符串,先从主题查找getString资源,如果没有再从默认主题查找
     *
     * @param resId
     * @return
     */
    public String getThemeString(int resId) {
        int id = getThemeResourcesId(resId, "string");
        if (id != 0) {
            return getThemeResources().getString(id);
        } else {
            return getString(resId);
        }
    }

    /**
     * 带主題資源文件查找方式,获取字符串,先从主题查找getString资源,如果没有再从默认主题查找
     *
     * @param resId
     * @return
     */
    public String getThemeString(int resId, Object... args) {
        int id = getThemeResourcesId(resId, "string");
        if (id != 0) {
            return getThemeResources().getString(id, args);
        } else {
            return getString(resId, args);
        }
    }

    /**
     * 带主題資源文件查找方式,获取drable资源,先从主题查找资源,如果没有再从默认主题查找
     *
     * @param resId
     * @return
     */
    public Drawable getThemeDrawable(int resId) {
        int id = getThemeResourcesId(resId, "drawable");
        if (id != 0) {
            return getThemeResources().getDrawable(id);
        } else {
            return getResDrawable(resId);
        }
    }

    /**
     * 带主題資源文件查找方式,获取color,先从主题查找资源,如果没有再从默认主题查找
     *
     * @param resId
     * @return
     */
    public int getThemeColor(int resId) {
        int id = getThemeResourcesId(resId, "color");
        if (id != 0) {
            return getThemeResources().getColor(id);
        } else {
            return getColorRes(resId);
        }
    }

    /**
     * Resolves the id with type "color", as color state lists live in the color resource type; the
     * fallback reads getResources() directly.
     */
    public ColorStateList getThemeColorStateList(int resId) {
        int id = getThemeResourcesId(resId, "color");
        if (id != 0) {
            return getThemeResources().getColorStateList(id);
        } else {
            return getResources().getColorStateList(resId);
        }
    }

    /**
     * 带主題資源文件查找方式,获取dimensionPixel,先从主题查找资源,如果没有再从默认主题查找
     *
     * @param resId
     * @return
     */
    public int getThemeDimensionPixel(int resId) {
        int id = getThemeResourcesId(resId, "dimen");
        if (id != 0) {
            return getThemeResources().getDimensionPixelSize(id);
        } else {
            return getDimensionPixel(resId);
        }
    }

    /**
     * 获取主题资源ID
     *
     * @param resId
     * @param defType
     * @return
     */
    public int getThemeResourcesId(int resId, String defType) {
        return resId;
    }

    public int getGuidePage() {
        return mGuidePage;
    }

    @Override
    public void showDialogSafe(final int id) {
        showDialogSafe(id, (Bundle) null);
    }

    /**
     * Static counter starting at 100, above the DIALOG_ constants up to DIALOG_LAST_ID; each
     * ad-hoc dialog takes the next value, e.g. the first gets 100 and the second 101.
     */
    private static int mDialogID = 100;//保证Dialog ID不会跟其他的常量ID有冲突
    @Override
    public void showDialogSafe(final Dialog dialog) {
        showDialogSafe(mDialogID++, dialog);
    }


    /**
     * 显示Dialog
     *
     * @param id dialog ID
     * @param args 参数Bundle
     */
    public void showDialogSafe(final int id, final Bundle args) {
        if (Process.myTid() == getUIThreadId()) {
            Dialog dialog = onCreateDialog(id, args);
            if (dialog == null) {
                return;
            }
            showDialogSafe(id, dialog);
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    final Dialog dialog = onCreateDialog(id, args);
                    if (dialog == null) {
                        return;
                    }

                    showDialogSafe(id, dialog);

                }
            });
        }
    }

    /**
     * 直接显示Dialog
     *
     * @param id
     * @param dialog
     */
    public void showDialogSafe(final int id, final Dialog dialog) {
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The search key closes the dialog and is then replayed to this activity's
                    // onKeyUp; the listener returns true for it so the dialog does not handle it
                    // as well, and any other key is left to the dialog.
                    if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        if (dialog instanceof Dialog) {
                            dismissDialogSafe((Dialog) dialog);
                            onKeyUp(keyCode, event);//send to the app on keyUp event
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Routes every dismissal, including a user cancel, to onDismiss below, which keeps
            // both maps and the pending runnable queue in step.
            dialog.setOnDismissListener(this);
        }

        if (Process.myTid() == getUIThreadId()) {
            try {
                if (dialog != null && !isFinishing()) {
                    // Entries are put before show so that a dismissal fired during show can
                    // already find and remove them.
                    sShowingDialogs.put(id, dialog);
                    sSelfShowingDialogs.put(id, dialog);
                    dialog.show();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        } else {

            post(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null && !isFinishing()) {
                        sShowingDialogs.put(id, dialog);
                        sSelfShowingDialogs.put(id, dialog);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }

                    }
                }
            });
        }

    }

    /**
     * @param id
     */
    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
            case DIALOG_NO_CONNECTIVITY:
                // Static flag shared across activities, so at most one no-connectivity dialog is
                // created at a time; it is cleared by the dismiss listener below and by onDismiss
                // whenever id 0 is no longer registered.
                if (sShowingConnectionDialog) {
                    return null;
                } else {
                    sShowingConnectionDialog = true;
                    return new MarketDialog.Builder(this)
                        .setTitle(R.string.dlg_title_common)
                        .setTextContent(R.string.network_retry)
                        .setPositiveButtonText(R.string.dlg_to_net_setting)
                        .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent();
                                    // Above HONEYCOMB_MR2 the general settings screen is opened,
                                    // otherwise the wireless settings screen; a failure to start
                                    // it is only logged.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                                        intent.setAction("android.settings.SETTINGS");
                                    } else {
                                        intent.setAction("android.settings.WIRELESS_SETTINGS");
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                }
                            }
                        }).setNegativeButtonText(R.string.cancel)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                sShowingConnectionDialog = false;
                                // Removes the dismissed dialog from both maps by comparing each
                                // stored value with equals.
                                for (int i = 0; i < sShowingDialogs.size(); i++) {
                                    Object o = sShowingDialogs.valueAt(i);
                                    if (o instanceof Dialog && ((Dialog) o).equals(dialog)) {
                                        sShowingDialogs.remove(sShowingDialogs.keyAt(i));
                                    }
                                }

                                for (int i = 0; i < sSelfShowingDialogs.size(); i++) {
                                    Object o = sSelfShowingDialogs.valueAt(i);
                                    if (o instanceof Dialog && ((Dialog) o).equals(dialog)) {
                                        sSelfShowingDialogs.remove(sSelfShowingDialogs.keyAt(i));
                                    }
                                }
                            }
                        }).create();
                }
            case DIALOG_EXIT:
                return new MarketDialog.Builder(this)
                    .setTextContent(R.string.dlg_msg_exit)
                    .setPositiveButtonListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();

            case DIALOG_PROCESSING:
                return null;
            case DIALOG_SERVICE_ERROR:
                return null;
            case DIALOG_APK_NOT_FOUND:
                return null;
            case DIALOG_SHARE:
                return null;
            case DIALOG_JS_ALERT:
                // Requires a non-null args Bundle; its DIALOG_MSG string becomes the text, with
                // the negative button hidden and the logo shown.
                MarketDialog.Builder jsBuilder = new MarketDialog.Builder(this);
                jsBuilder.setTextContent(args.getString(DIALOG_MSG));
                jsBuilder.setNegativeButtonVisible(false);
                jsBuilder.setLogoVisible(true);
                return jsBuilder.create();
        }
        return null;
    }

    /**
     * dialog对应的activity是否已经finish <br>
     * true ：需要忽略，不能showDialog，可以dismissDialog<br>
     * false：正常操作<br>
     *
     * @param dialog
     * @return
     */
    private boolean dialogOwnerActivityIsFinishing(DialogInterface dialog) {
        boolean isFinished = true;
        if (dialog instanceof MarketDialog) {
            ThemeBasedActivity activity = ((MarketDialog) dialog).getActivity();
            if (activity != null && !activity.isFinishing()) {
                isFinished = false;
            }
        } else {
            if (dialog instanceof Dialog) {
                Context context = ((Dialog) dialog).getContext();
                if (context != null) {
                    try {
                        isFinished = ((Activity) context).isFinishing();
                    } catch (Exception e) {
                        LogUtils.e(e);
                        isFinished = false;
                    }
                }
            } else {
                isFinished = false;
            }
        }
        return isFinished;
    }

    @Override
    public void dismissDialogSafe(final int id) {
        if (Process.myTid() == getUIThreadId()) {
            DialogInterface dialog = sShowingDialogs.get(id);
            if (dialog != null && !dialogOwnerActivityIsFinishing(dialog)) {

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                sShowingDialogs.remove(id);
                sSelfShowingDialogs.remove(id);
            }
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    DialogInterface dialog = sShowingDialogs.get(id);
                    if (dialog != null && !dialogOwnerActivityIsFinishing(dialog)) {

                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        sShowingDialogs.remove(id);
                        sSelfShowingDialogs.remove(id);
                    }
                }
            });
        }
    }

    @Override
    public void dismissDialogSafe(final Dialog dialog) {
        if (Process.myTid() == getUIThreadId()) {
            if (dialog != null && !dialogOwnerActivityIsFinishing(dialog)) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                int index = sShowingDialogs.indexOfValue(dialog);
                if (index >= 0) {
                    sShowingDialogs.remove(sShowingDialogs.keyAt(index));
                }
                index = sSelfShowingDialogs.indexOfValue(dialog);
                if (index >= 0) {
                    sSelfShowingDialogs.remove(sSelfShowingDialogs.keyAt(index));
                }
            }
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null && !dialogOwnerActivityIsFinishing(dialog)) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        int index = sShowingDialogs.indexOfValue(dialog);
                        if (index >= 0) {
                            sShowingDialogs.remove(sShowingDialogs.keyAt(index));
                        }
                        index = sSelfShowingDialogs.indexOfValue(dialog);
                        if (index >= 0) {
                            sSelfShowingDialogs.remove(sSelfShowingDialogs.keyAt(index));
                        }
                    }
                }
            });
        }
    }

    /**
     * Walks the static map, so dialogs from every activity are closed except those whose owner is
     * finishing; both maps are then cleared even for the skipped dialogs.
     */
    public void dismissAllDialogSafe() {
        if (Process.myTid() == getUIThreadId()) {
            for (int i = 0; i < sShowingDialogs.size(); i++) {
                DialogInterface dialog = sShowingDialogs.valueAt(i);
                if (dialog != null && !dialogOwnerActivityIsFinishing(dialog)) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
            sShowingDialogs.clear();
            sSelfShowingDialogs.clear();
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < sShowingDialogs.size(); i++) {
                        DialogInterface dialog = sShowingDialogs.valueAt(i);
                        if (dialog != null && !dialogOwnerActivityIsFinishing(dialog)) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                LogUtils.e(e);
                            }
                        }
                    }
                    sShowingDialogs.clear();
                    sSelfShowingDialogs.clear();
                }
            });
        }
    }

    /**
     * 这里只是自己调用了showDialogSafe显示的dialog才会给它关闭
     */
    public void dismissAllSelfDialogSafe() {
        if (Process.myTid() == getUIThreadId()) {
            for (int i = 0; i < sSelfShowingDialogs.size(); i++) {
                DialogInterface dialog = sSelfShowingDialogs.valueAt(i);
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                int index = sShowingDialogs.indexOfValue(dialog);
                if (index >= 0) {
                    sShowingDialogs.remove(sShowingDialogs.keyAt(index));
                }
            }
            sSelfShowingDialogs.clear();
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < sSelfShowingDialogs.size(); i++) {
                        DialogInterface dialog = sSelfShowingDialogs.valueAt(i);
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        int index = sShowingDialogs.indexOfValue(dialog);
                        if (index >= 0) {
                            sShowingDialogs.remove(sShowingDialogs.keyAt(index));
                        }
                    }
                    sSelfShowingDialogs.clear();
                }
            });
        }
    }

    public boolean containDialog(final int id) {
        Object dialog = sShowingDialogs.get(id);
        return dialog != null ? true : false;
    }

    /**
     * Defers r until the shared dialog count reaches zero, checked in onDismiss; with no dialog
     * registered, r is posted rather than run inline, so it always runs after the current call
     * returns.
     */
    public void doAfterAllDialogDismiss(final Runnable r) {
        if (getShowingDialogCount() > 0) {
            mToDoAfterDialogDismiss.add(r);
        } else {
            post(r);
        }
    }

    /**
     * Both collections are static and therefore shared by every instance: the queue is drained by
     * runDialogDismissPendingRunnables, and the map is keyed by dialog id.
     */
    private static List<Runnable> mToDoAfterDialogDismiss = new LinkedList<Runnable>();
    private static SparseArray<DialogInterface> sShowingDialogs = new SparseArray<DialogInterface>();

    /**
     * Listener set on every dialog shown through showDialogSafe. It unregisters the dialog from
     * both maps by reference, clears the connection flag once id 0 is no longer registered, and
     * runs the queued runnables when no dialogs remain.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        int index = sShowingDialogs.indexOfValue(dialog);
        if (index >= 0) {
            sShowingDialogs.remove(sShowingDialogs.keyAt(index));
        }
        index = sSelfShowingDialogs.indexOfValue(dialog);
        if (index >= 0) {
            sSelfShowingDialogs.remove(sSelfShowingDialogs.keyAt(index));
        }
        if (!containDialog(DIALOG_NO_CONNECTIVITY)) {
            sShowingConnectionDialog = false;
        }
        if (getShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables();
        }

    }

    /**
     * Counts registered dialogs across all activities, not only this one.
     */
    public static int getShowingDialogCount() {
        return sShowingDialogs.size();
    }

    private static boolean sShowingConnectionDialog = false;

    /**
     * Static cache filled by getStatusBarHeight; 0 means not yet resolved.
     */
    private static int statusBarHeight;

    @Override
    public void finish() {
        hideInputMethodManagerKeyStore();
        super.finish();
    }

    /**
     * Shows the keyboard for the view without a retry (delayRetry is false).
     */
    protected void showInputMethodManager(View view) {
        showInputMethodManagerKeyStore(view, false);
    }

    /**
     * show input method keyboard
     *
     */
    public void showInputMethodManagerKeyStore(final View view, final boolean delayRetry) {
        final InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (imm == null || view == null) {
            return;
        }

        try {
            boolean res = imm.showSoftInput(view, 0);
            if (delayRetry && !res) {
                postDelayed(new Runnable() {
                    public void run() {
                        imm.showSoftInput(view, 0);
                    }
                }, 200);
            }
        } catch (RuntimeException e) {
        }

    }

    public boolean hideInputMethodManagerKeyStore() {
        return hideInputMethodManagerKeyStore(null);
    }

    /**
     * Uses the focused view's window token to hide the keyboard with HIDE_NOT_ALWAYS and returns
     * the input method's answer; it returns false when there is no service, no focused view or no
     * token, or when the call throws.
     */
    public boolean hideInputMethodManagerKeyStore(ResultReceiver resultReceiver) {
        try {
            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = getCurrentFocus();
                if (view != null) {
                    IBinder iBinder = view.getWindowToken();
                    if (iBinder != null) {
                        try {
                            return resultReceiver == null
                                ? imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS)
                                : imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS, resultReceiver);
                        } catch (RuntimeException e) {
                            LogUtils.e(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return false;
    }

    /**
     * Works on a copy and clears the queue before running, so a runnable that queues more work, or
     * triggers another dismiss, neither changes the list being iterated nor runs twice in one
     * pass.
     */
    public void runDialogDismissPendingRunnables() {
        // 每个待执行任务只执行一次
        List<Runnable> pending = new LinkedList<Runnable>(mToDoAfterDialogDismiss);
        mToDoAfterDialogDismiss.clear();
        for (Runnable r : pending) {
            r.run();
        }
    }

    /**
     * Reads the platform's status_bar_height dimension once and caches it statically; if the
     * lookup finds nothing the value stays 0 and the next call tries again.
     */
    public int getStatusBarHeight() {
        if (statusBarHeight <= 0) {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusBarHeight;
    }

    /**
     * Lazily set to the activity's own Resources through initTheme, so theme lookups currently
     * read the app resources.
     */
    public Resources getThemeResources() {
        if (mThemeResources == null) {
            initTheme();
        }
        return mThemeResources;
    }

    private void initTheme() {
        mThemeResources = getResources();
    }

    /**
     * Pixel width from sliding_right_return_width, read through getDimensionPixel.
     */
    public int getBackMotionDistance() {
        return getDimensionPixel(R.dimen.sliding_right_return_width);
    }

    @Override
    public String[] getPermissions() {
        return new String[]{Manifest.permission.READ_PHONE_STATE};
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsSuccess() {
        onPermissionsGranted();
    }

    protected void onPermissionsGranted(){
    }

    @Override
    public void requestPermissionsFail() {
        if(shouldFinishOnPermissionFail()){
            //finish this activity.
            finish();
        }
    }

    protected boolean shouldFinishOnPermissionFail(){
        return false;
    }

    // 销毁时删除下载目录
    @Override
    protected void onDestroy() {
        dismissAllSelfDialogSafe();
        super.onDestroy();
        File file = new File(StorageUtils.getDownloadDirectory(this));
        if (file.exists()) {
            file.delete();
        }
    };

    /**
     * Share callbacks do nothing by default; the title and text getters return null until a
     * subclass supplies share content.
     */
    @Override
    public void onShareResult(int bottomShareType, int ret) {

    }

    @Override
    public String getShareTitle(int shareType) {
        return null;
    }

    @Override
    public String getShareText(int shareType) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        // Forwards the system's result to the helper created in initPermissions, which then calls
        // requestPermissionsSuccess or requestPermissionsFail.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }
}
