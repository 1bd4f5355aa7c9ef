/*
 * A page group whose content is built lazily inside a LoadingFrame placed below the tab bar. The
 * frame calls loadData to fetch and hasContent2 to check for content. On success, createLoadedView
 * builds the view pager, hides the frame and runs onViewLoaded and onPageShown, returning no view
 * because the content lives in the pager. Subclasses override these hooks; the defaults report
 * success and content. show starts the frame unless isFrameLoading reports it already running.
 */
package com.quaneza.video.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quaneza.video.R;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.LogUtils;

public abstract class DynamicPageGroup extends PageGroup {


	public DynamicPageGroup(ThemeBasedActivity context, boolean needBackground) {
		this(context, needBackground, false);
	}

	public DynamicPageGroup(ThemeBasedActivity context, boolean needBackground, boolean showCommentSection) {
		super(context, needBackground, showCommentSection);
	}

    public DynamicPageGroup(ThemeBasedActivity context, boolean needBackground, int flag) {
        super(context, needBackground, flag);
	}

	@Override
	protected void init() {
		// Runs before the frame exists, so subclass setup is in place before any loading starts.
		onPreInit();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		LoadingFrame frame = new LoadingFrame(activity) {

			@Override
			public boolean load(View container) {
				return loadData();
			}

			@Override
			public View createLoadedView() {
				// Without an activity there is nothing to build the pager on.
				if (DynamicPageGroup.this.activity == null) {
					return null;
				}

				createViewPager();
				//后初始化子类
			       setVisibility(View.GONE);
			       onViewLoaded();
			       onPageShown();
				return null;
			}
			
			@Override
			public View createOfflineView() {
				return super.createOfflineView();
			}
			
			@Override
			public View createNoContentView() {
				return super.createNoContentView();
			}

			@Override
			public boolean hasContent() {
				return DynamicPageGroup.this.hasContent2();
			}

			
		};
		// A fixed id lets the other methods find the frame again through findViewById.
		frame.setId(R.id.dynamicLoadingFrame);
		params.addRule(RelativeLayout.BELOW, R.id.tab_bar);
		addView(frame, params);
	}
	
	@Override
	public void onOrientationChanged(boolean isLandscape) {
	    View view = findViewById(R.id.dynamicLoadingFrame);
        if (view instanceof LoadingFrame){
            LoadingFrame mLoadingFrame = (LoadingFrame) view;
            // Rebuilds the offline and no-content views so that they match the new orientation.
            mLoadingFrame.changeOfflineView();
            mLoadingFrame.changNoContentView();
        }
		LogUtils.e("onOrientationChanged mLoadingFrame1 " + view +","+this
				+ ",isLandscape "+ isLandscape);
	    setLandscapeStyle(isLandscape);
	}
	
	private LoadingFrame getLoadingFrame(){
		 View view = findViewById(R.id.dynamicLoadingFrame);
		 return view instanceof LoadingFrame ? (LoadingFrame) view : null;
	}
	protected boolean isFrameLoading() {
		return getLoadingFrame() != null  && getLoadingFrame().getState() == 2;
	}
	
	protected void showLoadingFrame() {
		if (getLoadingFrame() != null ) {
			getLoadingFrame().show();
		}
	}
	
	@Override
	public void show() {
		// Repeated show calls do not start the frame again while isFrameLoading is true.
		if (!isFrameLoading()) {
			showLoadingFrame();
		}
		super.show();
	}

	protected boolean hasContent2() {
		return true;
	}
	
	protected boolean loadData(){
		return true;
	} 
	protected void onViewLoaded(){
		
	}


    @Override
    protected void onPageShown() {
    }
}
