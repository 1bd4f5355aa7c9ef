/*
 * Builds a tappable list row in code: a root layout holds a body that stacks an icon area above a
 * centred two-line title, and protected hooks let subclasses change orientation, gravity, padding,
 * icon shape and the child views. The constructor builds the views first and then fills them from
 * the data item; setData fills them again for a new item. The icon comes through the shared
 * AsyncImageLoader callbacks, trying the memory cache, then a local file, then a download. A
 * result is shown only while its key still matches the current data's image. Tapping the row opens
 * WebPageActivity on the item's link.
 */
package com.quaneza.video.Holder;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.async.AsyncImageLoader;
import com.quaneza.video.control.ImageMemCache;
import com.quaneza.video.model.TxtLinkInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.util.SettingsManager;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.widget.IconView;
import com.quaneza.video.widget.ImageItem;

/**
 * The holder is both the click listener for the root layout and the callback target for
 * AsyncImageLoader, so one instance serves one row at a time.
 */
public class TxtLinkHolder<V extends TxtLinkInfo> extends BaseHolder<V> implements
		View.OnClickListener, AsyncImageLoader.ImageLoader, ImageItem {

	protected AsyncImageLoader imageLoader;
	protected RelativeLayout rootLayout;
	protected TextView titleView;

	private IconView mIconView;
	private LinearLayout mBodyLayout;
	private View mImageLayout;
	private View mContentLayout;
	/**
	 * Key of the load that loadImages most recently started, kept so the next loadImages or
	 * cancelLoadImages cancels that exact request even after the data has changed.
	 */
	private Object mIconKey;
	/**
	 * Set when getCachedImage finds the icon in memory, and cleared when loadImages starts a new
	 * load or when onLoadComplete applies the icon.
	 */
	private boolean mLoadFromMem;

	public TxtLinkHolder(ThemeBasedActivity activity, V data) {
		super(activity, data);
		imageLoader = AsyncImageLoader.getInstance(activity);
		// buildLayout must run before setupHolder, which writes to titleView and the icon view.
		// The overridable hooks it calls run before any subclass constructor body, so overrides
		// can't rely on subclass fields being set yet.
		buildLayout();
		setupHolder();
	}

	@Override
	public void setData(V data) {
		super.setData(data);
		setupHolder();
	}

	protected void buildLayout() {
		rootLayout = new RelativeLayout(getActivity());
		rootLayout.setId(R.id.layout_root);

		mBodyLayout = new LinearLayout(getActivity());
		mBodyLayout.setId(R.id.txt_link_body);
		// Left and right padding are always applied; top and bottom get the same size only when
		// the hooks allow it, so shouldPadBottom returning false gives padding (p, p, p, 0).
		int padBottom = shouldPadBottom() ? getPaddingSize() : 0;
		int padTop = shouldPadTop() ? getPaddingSize() : 0;
		mBodyLayout.setPadding(getPaddingSize(), padTop, getPaddingSize(), padBottom);
		mBodyLayout.setGravity(getGravity());
		mBodyLayout.setOrientation(getOrientation());

		mImageLayout = createImageLayout();
		mImageLayout.setId(R.id.txt_link_layout_image);
		// The image area is added before the content area, so with the default vertical
		// orientation the icon sits above the title.
		mBodyLayout.addView(mImageLayout, createImageLayoutParams());

		mContentLayout = createContentLayout();
		mContentLayout.setId(R.id.txt_link_layout_content);
		mBodyLayout.addView(mContentLayout, createContentLayoutParams());

		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		bodyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rootLayout.addView(mBodyLayout, bodyParams);
		rootLayout.setOnClickListener(this);
	}

	protected int getPaddingSize() {
		return getActivity().getThemeDimensionPixel(R.dimen.general_rule_padding);
	}

	protected View createImageLayout() {
		FrameLayout layout = new FrameLayout(getActivity());

		mIconView = new IconView(getActivity());
		mIconView.setRoundDrawble(isRoundIcon());
		// Starts with the theme's default drawable, so the slot is not blank while the real icon
		// loads; setIcon(null) restores this same drawable.
		mIconView.setForegroundDrawable(getActivity().getThemeDrawable(R.drawable.moren));

		FrameLayout.LayoutParams iconViewParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
		layout.addView(mIconView, iconViewParams);
		return layout;
	}

	protected LinearLayout.LayoutParams createImageLayoutParams() {
		int imageSize =
				getActivity().getThemeDimensionPixel(R.dimen.txt_link_image_width);
		return new LinearLayout.LayoutParams(imageSize, imageSize);
	}

	protected View createContentLayout() {
		RelativeLayout layout = new RelativeLayout(getActivity());

		titleView = new TextView(getActivity());
		titleView.setId(R.id.txt_link_title);
		// Fixed at two lines and cut at the end, so the row height doesn't change with title
		// length; setTitleSignle can switch it to a single line.
		titleView.setLines(2);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(getActivity().getThemeColor(R.color.txt_color));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,// 将单位设置为像素
				getActivity().getDimensionPixel(R.dimen.text_size_18_pt));

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(titleView, titleParams);
		return layout;
	}

	protected LinearLayout.LayoutParams createContentLayoutParams() {
		return new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
	}

	public LinearLayout getBodyLayout() {
		return mBodyLayout;
	}

	public void setTitle(String name) {
		if (titleView != null) {
			// An empty or null name hides the title entirely instead of leaving a blank two-line
			// gap.
			if (!StringUtils.isEmpty(name)) {
				titleView.setText(name);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
	}

	public void setTitleSize(int dimenID) {
		if (titleView != null) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,// 将单位设置为像素
					getActivity().getDimensionPixel(dimenID));
		}
	}

	public void setTitleSignle(boolean single) {
		if (titleView != null) {
			titleView.setSingleLine(single);
		}
	}

	public void setIcon(Drawable drawable) {
		if (mIconView != null) {
			if (drawable == null) {
				mIconView.setForegroundDrawable(getActivity().getThemeDrawable(R.drawable.moren));
			} else {
				mIconView.setForegroundDrawable(drawable);
			}
		}
	}

	public boolean shouldDisplayImages() {
		return SettingsManager.getInstance(getActivity()).isShowIcon();
	}

	public Object getIconKey() {
		// Read live from the current data rather than from mIconKey, so after setData it already
		// names the new image while an older load may still be running.
		return getData().getImg();
	}

	public void setupHolder() {
		// Sets the text directly instead of through setTitle, so an empty name leaves the title's
		// visibility as it was.
		titleView.setText(getData().getName());
		loadImages();
	}

	@Override
	public Drawable loadInBackground(Object key) {
		// The local file name is the key's hash code in decimal. The key must be a String URL,
		// because it is cast to String for the download.
		String url = String.valueOf(key.hashCode());
		Drawable result =
				AsyncImageLoader.loadLocalImage(
						getActivity(),
						url,
						false,
						key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
								: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
		// A local hit skips the network; the image is downloaded only when the local load returns
		// null.
		if (result != null)
			return result;

		return AsyncImageLoader.downloadImage(
				getActivity(),
				url,
				(String) key,
				false,
				key.equals(getIconKey()) ? AsyncImageLoader.EImageLoaderType.ICON_ITEM_IMAGELOAD
						: AsyncImageLoader.EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
	}

	@Override
	public void loadImages() {
		// The cancel uses the previous key, so it must run before mIconKey is reassigned. The
		// default icon then shows until the new load completes.
		imageLoader.cancel(mIconKey, this);
		setIcon(null);

		mLoadFromMem = false;
		mIconKey = getIconKey();
		imageLoader.load(mIconKey, this);
	}

	@Override
	public void cancelLoadImages() {
		imageLoader.cancel(mIconKey, this);
	}

	@Override
	public Drawable getCachedImage(Object key) {
		// With icons turned off in settings, no cached icon is returned.
		if (!shouldDisplayImages())
			return null;

		Drawable icon = ImageMemCache.getIcon(key);
		if (icon != null && !mLoadFromMem) {
			mLoadFromMem = true;
		}
		return icon;
	}

	@Override
	public void onLoadComplete(Object key, Drawable drawable) {
		ImageMemCache.putIcon(key, drawable);
		ImageMemCache.keepIcon(drawable);

		// A result whose key no longer matches the current data is cached but not shown, so a
		// reused row doesn't show an earlier item's icon.
		if (key.equals(getIconKey())) {
			if (mLoadFromMem) {
				// 从内存中加载
				setIcon(drawable);
				mLoadFromMem = false;
			} else {
				setIcon(drawable);
			}
		}
	}

	@Override
	public boolean onLoadStart(Object key) {
		// Only the current item's image may start loading, and only while icon display is enabled.
		if (key.equals(getIconKey())) {
			return shouldDisplayImages();
		}
		return false;
	}

	@Override
	public View getRootView() {
		return rootLayout;
	}

	@Override
	public void onClick(View v) {
		// Does nothing when there is no data or the link is empty.
		if (v.getId() == R.id.layout_root && getData() != null
				&& !StringUtils.isEmpty(getData().getLink())) {
			Intent intent = new Intent(getActivity(), WebPageActivity.class);
			intent.putExtra("EXTRA_URL", getData().getLink());
			intent.putExtra("EXTRA_TITLE", getData().getName());
			getActivity().startActivity(intent);
		}
	}

	protected int getOrientation() {
		return LinearLayout.VERTICAL;
	}

	protected int getGravity() {
		return Gravity.CENTER;
	}

	protected boolean shouldPadBottom() {
		return true;
	}

	public boolean shouldPadTop() {
		return true;
	}

	public boolean isRoundIcon() {
		return false;
	}
}
