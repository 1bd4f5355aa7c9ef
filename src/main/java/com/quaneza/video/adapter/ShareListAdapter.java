/*
 * Supplies rows for a share-target list, each a RelativeLayout built in code with an IconView
 * above a one-line centred label, sized from theme dimensions. getView reuses or creates a
 * ViewHolder, then setupHolder picks the icon from the show-icon setting, whether the target app
 * is installed and its numeric app type. ViewHolder is also the AsyncImageLoader callback: it
 * loads the icon named by the entry's icon URL from local storage or the network and keeps it in
 * ImageMemCache.
 */
package com.quaneza.video.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.Holder.BaseHolder;
import com.quaneza.video.R;
import com.quaneza.video.async.AsyncImageLoader;
import com.quaneza.video.control.ImageMemCache;
import com.quaneza.video.model.AppShareInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.SettingsManager;
import com.quaneza.video.widget.IconView;
import com.quaneza.video.widget.ImageItem;

import java.util.Vector;

/**
 * 分享列表适配器，用于加载id,icon和分享listview的综合提供器。
 */
public class ShareListAdapter extends BaseAdapter {

    private ThemeBasedActivity mActivity;
    /**
     * Share entries in display order; a null vector shows an empty list.
     */
    private Vector<AppShareInfo> mShares;

    public ShareListAdapter(ThemeBasedActivity activity, Vector<AppShareInfo> info) {
        mActivity = activity;
        mShares = info;
    }

    @Override
    public int getCount() {
        return mShares == null ? 0 : mShares.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null here, but getView reads mShares directly, so it needs a
        // non-null vector and a valid position.
        return mShares != null && position < mShares.size() ? mShares.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View app = null;
        AppShareInfo info = mShares.get(position);
        ViewHolder holder;
        // On reuse the holder is rebound with setData, while a fresh holder already got info
        // through its constructor; setPosition runs on both paths before setupHolder sets name and
        // icon.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
            holder.setPosition(position);
            holder.setData(info);
        } else {
            holder = new ViewHolder(mActivity, info);
            holder.setPosition(position);
            app = holder.getRootView();
            app.setTag(holder);
        }
        setupHolder(holder, info);
        // On reuse this is convertView itself, since the holder's root is the view that carries
        // the tag.
        return holder.getRootView();
    }

    private void setupHolder(ViewHolder holder, AppShareInfo info) {
        holder.setName(info.getName());
        // With icons turned off in settings every row shows the launcher icon, whatever its type
        // or install state.
        if (!SettingsManager.getInstance(mActivity).isShowIcon()) {
            holder.setImage(mActivity.getThemeDrawable(R.mipmap.ic_launcher));
        } else if (info.isInstalled()) {
            // Installed targets get their own drawable under the shade overlay. Types 0, 1, 2, 3,
            // 4 and 6 are mapped; any other type leaves the icon untouched, so a recycled row
            // keeps the icon it showed before.
            switch (info.getAppType()) {
                case 4:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_weixin_circle));
                    break;
                case 3:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_weixin_friend));
                    break;
                case 0:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_sms));
                    break;
                case 2:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_qzone));
                    break;
                case 6:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_qq));
                    break;
                case 1:
                    holder.setImageShade(mActivity.getResDrawable(R.drawable.share_weibo));
                    break;
                default:
                    break;
            }

        } else {
            // Uninstalled targets use the _none drawables; setUninstallImage has no case 0, so an
            // uninstalled type 0 gets the launcher icon.
            holder.setUninstallImage(info.getAppType());
        }

    }

    /**
     * One holder per row: it owns the row's views and, as loader callback, tracks which icon key
     * it is loading.
     */
    class ViewHolder extends BaseHolder<AppShareInfo> implements
            AsyncImageLoader.ImageLoader, ImageItem {

        /**
         * Key of the request in flight, kept so it can be cancelled before a new load starts or
         * when loading stops.
         */
        protected Object loadingKey;
        private RelativeLayout rootLayout;
        private TextView tv;
        private IconView iv;
        protected AsyncImageLoader imageLoader;

        public ViewHolder(ThemeBasedActivity activity, AppShareInfo mData) {
            super(activity, mData);
            imageLoader = AsyncImageLoader.getInstance(activity);
            initViews();
        }

        /**
         * 初始化控件
         */
        private void initViews() {
            rootLayout = new RelativeLayout(mActivity);

            iv = new IconView(mActivity);
            // The id must be set before textParam reads iv.getId(), because RelativeLayout.BELOW
            // uses it to anchor the label under the icon.
            iv.setId(R.id.share_icon);
            iv.setDefaultResource(R.mipmap.ic_launcher);

            tv = new TextView(mActivity);
            int textSize = mActivity
                    .getThemeDimensionPixel(R.dimen.dlg_share_list_item_text_size);
            // The theme dimension is already in pixels, hence COMPLEX_UNIT_PX instead of the
            // default sp unit.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTypeface(Typeface.DEFAULT);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextColor(mActivity.getThemeColor(R.color.dlg_title));
            tv.setLines(1);
            tv.setGravity(Gravity.CENTER);
            tv.setId(R.id.share_text);

            // The icon is a square, share_icon_side pixels on each side, centred horizontally in
            // the row.
            int width = mActivity.getThemeDimensionPixel(R.dimen.share_icon_side);
            int height = width;
            RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(width, height);
            iconParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rootLayout.addView(iv, iconParam);
            RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParam.addRule(RelativeLayout.BELOW, iv.getId());
            textParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textParam.topMargin = mActivity
                    .getThemeDimensionPixel(R.dimen.dlg_share_list_item_text_margin_top);
            rootLayout.addView(tv, textParam);
            height = mActivity.getThemeDimensionPixel(R.dimen.dlg_share_list_item_height);
            // AbsListView.LayoutParams because the root is a list row; it fills the list width at
            // a fixed theme height.
            rootLayout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        @Override
        public View getRootView() {
            return rootLayout;
        }

        public void setImage(Drawable image) {
            // Visibility is restored first, since setImageVisibility(false) may have hidden the
            // icon.
            setImageVisibility(true);
            iv.setForegroundDrawable(image, false);
        }

        /**
         * Draws the app drawable as the background and layers the shared bg_share_shade drawable
         * over it as the foreground.
         */
        public void setImageShade(Drawable image) {
            setImageVisibility(true);
            iv.setBackgroundDrawable(image);
            iv.setForegroundDrawable(mActivity.getResDrawable(R.drawable.bg_share_shade), false);
        }

        public void setImage(Drawable image, boolean rotate) {
            setImageVisibility(true);
            iv.setForegroundDrawable(image, rotate); //异步加载远程图片
        }

        public void setImageVisibility(boolean visible) {
            if (visible) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }

        public void setName(CharSequence title) {
            tv.setText(title);
        }

        public void setNameColor(int color) {
            tv.setTextColor(color);
        }

        @Override
        public Drawable getCachedImage(Object key) {
            // shouldDisplayImages returns true in this class, so the lookup always goes to
            // ImageMemCache by key.
            return !shouldDisplayImages() ? null : ImageMemCache.getIcon(key);
        }

        @Override
        public Drawable loadInBackground(Object key) {
            Drawable image = null;
            // The local image name is the decimal string of key.hashCode(), so a key hashing to
            // 12345 is looked up as "12345"; downloadImage gets the same name plus the key cast to
            // String, so the key must be a String URL.
            String md5key = String.valueOf(key.hashCode());
            image = AsyncImageLoader.loadLocalImage(getActivity(), md5key, true,
                    AsyncImageLoader.EImageLoaderType.ICON_SHARE_IMAGELOAD);
            // The local copy wins; the network is tried only when loadLocalImage returns null.
            if (image != null) {
                return image;
            } else {
                image = AsyncImageLoader.downloadImage(getActivity(), md5key, (String) key, true,
                        AsyncImageLoader.EImageLoaderType.ICON_SHARE_IMAGELOAD);
            }
            return image;
        }

        @Override
        public boolean onLoadStart(Object key) {
            boolean result = false;

            // A load goes ahead only for the key this row currently shows; a request for an icon
            // the row no longer displays is declined.
            if (key.equals(getIconKey())) {
                result = shouldLoadImages();
            }

            return result;
        }

        @Override
        public void onLoadComplete(Object key, Drawable image) {
            // The same key check drops results that arrive after the row was rebound, so a stale
            // icon is neither cached nor shown.
            if (key.equals(getIconKey())) {
                //缓存图标到内存
                ImageMemCache.putIcon(key, image);
                ImageMemCache.keepIcon(image);
                setImage(image, false);
            }
        }

        /**
         * 加载图片
         */
        @Override
        public void loadImages() {
            // Cancelling the previous key before replacing loadingKey stops an older request from
            // finishing into this row after it is rebound.
            imageLoader.cancel(loadingKey, this);
            loadingKey = getIconKey();
            imageLoader.load(loadingKey, this);
        }

        /**
         * 取消加载图片
         */
        @Override
        public void cancelLoadImages() {
            imageLoader.cancel(loadingKey, this);
        }

        /**
         * 获取图标键值
         */
        protected Object getIconKey() {
            // The bound entry's icon URL is the load key, so rows with the same URL share one
            // ImageMemCache entry.
            return getData().getIconUrl();
        }

        public boolean shouldLoadImages() {
            return shouldDisplayImages();
        }

        /**
         * 设置未安装时的图标
         *
         * @param type
         */
        public void setUninstallImage(int type) {
            // Types 1, 2, 3, 4 and 6 map to their greyed variants; every other type, including 0,
            // gets the launcher icon under the shade.
            switch (type) {
                case 4:
                    setImageShade(getActivity().getResDrawable(
                            R.drawable.share_weixin_circle_none));
                    break;
                case 3:
                    setImageShade(getActivity().getResDrawable(
                            R.drawable.share_weixin_friend_none));
                    break;
                case 2:
                    setImageShade(getActivity().getResDrawable(R.drawable.share_qzone_none));
                    break;
                case 6:
                    setImageShade(getActivity().getResDrawable(R.drawable.share_qq_none));
                    break;
                case 1:
                    setImageShade(getActivity().getResDrawable(R.drawable.share_weibo_none));
                    break;
                default:
                    setImageShade(getActivity().getResDrawable(R.mipmap.ic_launcher));
                    break;
            }
        }

        /**
         * 是否显示图片
         */
        public boolean shouldDisplayImages() {
            return true;
        }
    }
}
