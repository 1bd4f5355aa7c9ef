/*
 * Builds and drives a list item that shows a banner cover image over a video surface. It creates,
 * reuses, pauses and tears down a MarketVideoPlayer as the item is bound, clicked or finishes
 * playing, and as its activity changes state. initView assembles the view tree; setupHolder
 * rebinds it to the current BannerVideoInfo by destroying a mismatched player, adopting a player
 * carried on the data object, or leaving things as they are, then refreshes text and images and
 * queues an auto-play check. The data object and VideoControlManager hold the shared state: the
 * data keeps the active player and the binding holder's hash code, while the manager tracks
 * playing holders and the auto-play list. Image loads come back through AsyncImageLoader callbacks
 * that accept a result only while it still matches one of the data's two image URLs, and most
 * follow-up work is posted to the activity's handler rather than run inline.
 */
package com.quaneza.video.Holder;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.async.AsyncImageLoader;
import com.quaneza.video.async.net.Connectivity;
import com.quaneza.video.control.AnzhiVideoHolder;
import com.quaneza.video.control.ImageMemCache;
import com.quaneza.video.control.VideoControlManager;
import com.quaneza.video.model.BannerVideoInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.AppManager;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.SettingsManager;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.widget.ForumPageGroup;
import com.quaneza.video.widget.GlobalData;
import com.quaneza.video.widget.ImageItem;
import com.quaneza.video.widget.MarketDialog;
import com.quaneza.video.widget.MarketVideoPlayer;

/**
 * Acts at once as list holder, image loader callback, video holder for VideoControlManager,
 * activity lifecycle observer and player listener; the callbacks for these roles share
 * mVideoPlayer, mImageLayout and the bound data.
 */
public class BannerVideoPlayHolder extends BaseHolder<BannerVideoInfo> implements View.OnClickListener,
        AsyncImageLoader.ImageLoader, AnzhiVideoHolder, AppManager.ActivityLifecycleObserver, ImageItem,
        MarketVideoPlayer.OnVideoListener {
    
    /**
     * The TYPE_AUTO_PLAY_* values select the branch taken in the posted runnable of
     * autoPlayVideo(int, int); FIRST_LOAD is the only one that skips the on-screen check there.
     */
    private final int TYPE_AUTO_PLAY_FIRST_LOAD = 0;
    private final int TYPE_AUTO_PLAY_ACT_RESUME = 1;
    private final int TYPE_AUTO_PLAY_PAGE_DOCKED = 2;
    private final int TYPE_AUTO_PLAY_MAIN_GROUP = 3;
    private final int TYPE_AUTO_PLAY_VIDEO_COMPLETION = 4;
    /**
     * Delay in milliseconds for the deferred tasks posted by autoPlayVideo; repeated page-docked
     * or main-group requests within this window replace the pending one.
     */
    private final int TIME_AUTO_PLAY = 1500;
    private RelativeLayout mImageLayout;
    private ImageView mImgFrame;
    private RelativeLayout mSurfaceLayout;
    private ForumPageGroup mPageGroup;
    private RelativeLayout mContentView;
    private TextView mTxtTitle;
    private LinearLayout mRootView;
    
    private LinearLayout mLabelLayout;
    private TextView mLabel;

    /**
     * Set true by blockLayoutRequest and false by unblockLayoutRequest around the view updates in
     * setupHolder, setTitle, setLabel and destoryPlayer.
     */
    private boolean mBlockLayout = false;
    
    private View topLine;
    private boolean needTopLine = false;

    private MarketVideoPlayer mVideoPlayer;
    /**
     * Top and bottom slack, in pixels, for the visibility test in mRootView.isShown; -1 marks the
     * top value as not yet computed, and initView replaces it with minus half the video height.
     */
    private int mOffsetTop = -1;
    private int mOffsetBottom = 0;
    private AbsListView mListView;
    private boolean isInHeader;

    /**
     * Binds without a list view, adapter or top line; unlike the other constructor it registers
     * for activity lifecycle callbacks right away rather than waiting for setupHolder.
     */
    public BannerVideoPlayHolder(ThemeBasedActivity activity, BannerVideoInfo param) {
        this(activity, null, null, param, false, false);
        registerObserver();
    }
    
    /**
     * Screen size copied from GlobalData at construction, used as the right and bottom bounds in
     * mRootView.isShown.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * Keeps the list view that setupHolder and autoPlayVideo use to decide whether the item is
     * visible, reads the screen size for the root view's visibility test, then builds the whole
     * view tree through initView.
     */
    public BannerVideoPlayHolder(ThemeBasedActivity activity, AbsListView listView,
            BaseAdapter adapter, BannerVideoInfo param, boolean isInHeader, boolean needTopLine) {
        super(activity, param);
        mListView = listView;
        this.isInHeader = isInHeader;
        GlobalData mGlobalData = GlobalData.getInstance();
        mDisplayWidth = mGlobalData.screenWidth;
        mDisplayHeight = mGlobalData.screenHeight;
        this.needTopLine = needTopLine;
        initView();
    }

    public void initView() {
        // Computed only while still -1, so a later call to initView keeps the first value; for a
        // video height of 400 px this gives -200, letting the item count as visible until its top
        // is more than 200 px above the screen.
        if (mOffsetTop == -1) {
            mOffsetTop = -VideoControlManager.getVideoHeight(getActivity(), getData()) / 2;
        }
        mRootView = new LinearLayout(getActivity()) {
            private boolean mLayouted = false;
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
            }

            @Override
            public boolean isShown() {
                // If getLocationOnScreen throws, the array stays at {0, 0} and the bounds checks
                // below run on that position.
                int[] location = new int[2];
                try {
                    getLocationOnScreen(location);
                } catch (Throwable t) {

                }
                // Counts the item as visible when its top-left corner lies within the screen,
                // widened upwards by mOffsetTop; with mOffsetTop -200 and a 1920 px screen, y =
                // -150 passes while y = -250 or y = 1920 fails, and the platform visibility check
                // must also hold.
                return location[0] >= 0 && location[1] >= mOffsetTop
                        && location[1] < mDisplayHeight - mOffsetBottom
                        && location[0] < mDisplayWidth && super.isShown();
            }

        };
        // Children are stacked top to bottom: the divider line, for style 3 the label row and the
        // title, then the content area, and for style 3 a trailing card divider.
        mRootView.setOrientation(LinearLayout.VERTICAL);
        topLine = new View(getActivity());
        topLine.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dip2px(8));
        mRootView.addView(topLine, line);
        // Applies the constructor's flag now that topLine exists.
        setTopLineVisible(needTopLine);
        
        int padding = getActivity().getThemeDimensionPixel(R.dimen.general_rule_padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only style 3 gets the clickable label row with its arrow and the title text; for other
        // styles mLabelLayout, mLabel and mTxtTitle stay null, which setTitle, setLabel and
        // setupHolder check before use.
        if (getData().getStyle() == 3) {
            mLabelLayout = new LinearLayout(getActivity());
            mLabelLayout.setId(R.id.banner_single_title);
            mLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
            mLabelLayout.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            mLabelLayout.setPadding(padding, getActivity().dip2px(8), padding, 0);
            // This listener and the title's listener go through onClick, whose switch acts only on
            // the cover's id, so taps on these views do nothing there.
            mLabelLayout.setOnClickListener(this);
            mRootView.addView(mLabelLayout, layoutParams);
    
            mLabel = new TextView(getActivity());
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.text_size_16_pt));
            mLabel.setTextColor(getActivity().getThemeColor(R.color.txt_color));
            mLabel.setLines(1);
            mLabel.setGravity(Gravity.LEFT);
            mLabel.setEllipsize(TextUtils.TruncateAt.END);
            mLabel.setText(getData().getmLabel());
    
            LinearLayout.LayoutParams laLabel = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            laLabel.rightMargin = getActivity().dip2px(5);
            mLabelLayout.addView(mLabel, laLabel);
    
            ImageView mImgArrow = new ImageView(getActivity());
            mImgArrow.setImageDrawable(getActivity().getThemeDrawable(R.drawable.arrow_right_sigle));
            LinearLayout.LayoutParams la = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            la.bottomMargin = getActivity().dip2px(2);
            mLabelLayout.addView(mImgArrow, la);
    
            mTxtTitle = new TextView(getActivity());
            mTxtTitle.setId(R.id.video_title);
            mTxtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(
                    R.dimen.text_size_18_pt));
            mTxtTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
            mTxtTitle.setLines(1);
            mTxtTitle.setGravity(Gravity.LEFT);
            mTxtTitle.setEllipsize(TextUtils.TruncateAt.END);
            mTxtTitle.setText(getData().getmTitle());
            mTxtTitle.setOnClickListener(this);
            mTxtTitle.setPadding(padding, getActivity().dip2px(7), padding, 0);
            LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mRootView.addView(mTxtTitle, laParams);
        }

        // Inside this RelativeLayout the surface layout, the cover layout and, for style 3, the
        // overlay view all have the video height and overlap; children added later are drawn over
        // earlier ones, so the cover hides the player surface until it is set GONE.
        mContentView = new RelativeLayout(getActivity());
        if (getData().getStyle() == 3) {
            mContentView.setPadding(padding, getActivity().dip2px(9), padding, 0);
        }
        LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootView.addView(mContentView, laParams);

        // Receives the player's root view in startPlayer and setupHolder and is emptied in
        // destoryPlayer.
        mSurfaceLayout = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, VideoControlManager.getVideoHeight(getActivity(), getData()));
        mContentView.addView(mSurfaceLayout, la);

        // Acts as the cover: it shows the loaded banner image as its background, carries the
        // centred play icon, and its click starts playback; it is also handed to the player
        // through setTopImageView.
        mImageLayout = new RelativeLayout(getActivity());
        mImageLayout.setBackgroundColor(getActivity().getThemeColor(R.color.white));
        mImageLayout.setId(R.id.video_banner_play);
        mImageLayout.setOnClickListener(this);

        mImgFrame = new ImageView(getActivity());
        mImgFrame.setImageDrawable(getActivity().getThemeDrawable(R.drawable.video_play));

        RelativeLayout.LayoutParams la1 = new RelativeLayout.LayoutParams(getActivity()
                .getThemeDimensionPixel(R.dimen.video_play_width), getActivity()
                .getThemeDimensionPixel(R.dimen.video_play_width));
        la1.addRule(RelativeLayout.CENTER_IN_PARENT);
        mImageLayout.addView(mImgFrame, la1);

        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, VideoControlManager.getVideoHeight(getActivity(), getData()));
        mContentView.addView(mImageLayout, lay);
        if (getData().getStyle() == 3) {
            View yinying = new View(getActivity());
            yinying.setBackgroundResource(R.drawable.ads_background);
            RelativeLayout.LayoutParams laYinying = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, VideoControlManager.getVideoHeight(getActivity(), getData()));
            mContentView.addView(yinying, laYinying);
            addCardLine();
        }

        // Requested only after the views exist, because onLoadComplete writes the result into
        // mImageLayout.
        loadImages();
        // Without a video URL there is nothing to play, so the play icon is hidden and the cover
        // stops taking clicks; startPlayer repeats this check.
        if (StringUtils.isEmpty(getData().getmVideoUrl())) {
            mImgFrame.setVisibility(View.GONE);
            mImageLayout.setOnClickListener(null);
        }
    }

    /**
     * Records the choice and uses GONE rather than INVISIBLE so the hidden line takes no height.
     */
    public void setTopLineVisible(boolean topLineVisible) {
        if (topLine != null) {
            needTopLine = topLineVisible;
            int visible = needTopLine ? View.VISIBLE : View.GONE;
            topLine.setVisibility(visible);
        }
    }
    
    /**
     * APP列表卡片样式的分隔线
     */
    private void addCardLine() {
        View view = new View(getActivity());
        view.setBackgroundDrawable(getActivity().getResDrawable(R.drawable.divider));
        LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getActivity().dip2px(8));
        // Added after the content area, so it is the last child and sits below the video.
        mRootView.addView(view, line);
    }

    /**
     * Rebinds the holder to its current data, settling the player, refreshing text, images and
     * label visibility, and queuing a first-load auto-play check; it finally stamps the data with
     * this holder's hash code so a later bind by another holder can tell that the player came from
     * elsewhere.
     */
    public void setupHolder() {
        if (getData() != null) {
            LogUtils.e("---setupHolder---" + this + "---" + getData().getPlayer() + "---"
                    + getData().getClass() +",mVideoPlayer " +mVideoPlayer+ getData().toString());

            blockLayoutRequest();
            // Java precedence reads this as (not full-screen, a player exists, and the manager
            // does not list this holder as playing) or (a player exists whose video id differs
            // from the data's id); in both cases the holder's own player does not fit what it now
            // shows.
            if (!getActivity().isInFullVideoMode() && mVideoPlayer != null && !VideoControlManager.containsPlayHolder(this) || mVideoPlayer != null && mVideoPlayer.getVideoInfo().getId() != getData().getId()) {
                // 播放器不在播放列表中或与当前数据不一致时，销毁播放器
                LogUtils.e("---player---" + getActivity().getFullLayout().getVisibility()
                        + "---" + mVideoPlayer);
                destoryPlayer();
                // Also drops the data from the auto-play list so it is not picked again for the
                // destroyed player.
                VideoControlManager.removeAutoPlayList(getData());
            } else if (mVideoPlayer != null
                    || getActivity().isInFullVideoMode()
                    || getData().getPlayer() == null
                    || getData().getPlayer().isReleased()
                    || mListView == null
                    || !mListView.isShown()) {
                // 如果当前holder不处于FULL_SCREEN_ACTIVITY，且有要复用的播放器的情况下，才可以更新播放器。
                if (mVideoPlayer != null && mVideoPlayer == getData().getPlayer()
                        && hashCode() != getData().getHolderObjId()) {
                    // Reused becomes true only when this holder's player is the one stored on the
                    // data and the data was last bound by a different holder's hash code.
                    getData().setReused(true);
                } else {
                    getData().setReused(false);
                }
            } else {
                // 复用数据中保存的播放器
                mVideoPlayer = getData().getPlayer();
                LogUtils.e("setupHolder mVideoPlayer " + mVideoPlayer);

                // A view can have only one parent, so the player's root is detached from where it
                // was shown before; removeAllViews clears every child of that old parent, not just
                // the player.
                ViewGroup parent = (ViewGroup) mVideoPlayer.getRootView().getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                mVideoPlayer.setTopImageView(mImageLayout);
                mSurfaceLayout.addView(mVideoPlayer.getRootView());
                VideoControlManager.addPlayingHolder(this);
                mVideoPlayer.startPlayer();

                final BannerVideoInfo data = getData();
                data.setReused(true);
                // Clearing the data's reference waits for the next message, so code still running
                // in the current pass sees the stored player; after that the data no longer offers
                // it to another binding.
                getActivity().post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.e("setupholder in post  getData().setPlayer(null)!");
                        data.setPlayer(null);
                    }
                });
            }
            setTitle(getData().getmTitle());
            setLabel(getData().getmLabel());
            loadImages();
            // mLabelLayout is only created for style 3. For any other style it is null and is
            // left alone.
            if (mLabelLayout != null) {
                // Any value other than VISIBLE hides the row with GONE, including INVISIBLE.
                if (getData().getmLabelVisible() == View.VISIBLE) {
                    mLabelLayout.setVisibility(View.VISIBLE);
                } else {
                    mLabelLayout.setVisibility(View.GONE);
                }
            }
            unblockLayoutRequest();
            // Queued after the views are refreshed; the first-load type bypasses the on-screen
            // check and leaves the decision to VideoControlManager.
            autoPlayVideo(TYPE_AUTO_PLAY_FIRST_LOAD);
            getData().setHolderObjId(hashCode());
            // Registration is repeated on every bind and posted to the activity's handler.
            registerObserver();
        }
    }

    public void blockLayoutRequest() {
        mBlockLayout = true;
    }

    public void unblockLayoutRequest() {
        mBlockLayout = false;
    }

    /**
     * An empty title clears the text and removes the view from layout; only style 3 holders have a
     * title view.
     */
    public void setTitle(String title) {
        if (mTxtTitle != null) {

            blockLayoutRequest();
            if (StringUtils.isEmpty(title)) {
                mTxtTitle.setText("");
                mTxtTitle.setVisibility(View.GONE);
            } else {
                mTxtTitle.setVisibility(View.VISIBLE);
                mTxtTitle.setText(title);
            }
            unblockLayoutRequest();
        }
    }

    /**
     * An empty label is ignored and the previous text stays, unlike setTitle, which hides its
     * view.
     */
    public void setLabel(String title) {
        if (mLabel != null && !StringUtils.isEmpty(title)) {
            blockLayoutRequest();
            mLabel.setText(title);
            unblockLayoutRequest();
        }
    }

    /**
     * The group is read when a player is created or destroyed to add or remove the pager touch
     * interceptor, so it has to be set before startPlayer for the player to be registered.
     */
    public void setPageGroup(ForumPageGroup pageGroup) {
        mPageGroup = pageGroup;
    }

    @Override
    public BannerVideoInfo getVideoData() {
        return getData();
    }

    @Override
    public View getVideoRootView() {
        return mRootView;
    }

    @Override
    public MarketVideoPlayer getVideoPlayer() {
        return mVideoPlayer;
    }

    /**
     * Creates the player only when none exists, passing playTime to its constructor (onClick
     * passes -1), then records it on the data and with VideoControlManager before starting it, so
     * a later setupHolder can find it.
     */
    @Override
    public void startPlayer(int playTime) {
        if (StringUtils.isEmpty(getData().getmVideoUrl())) {
            mImgFrame.setVisibility(View.GONE);
            mImageLayout.setOnClickListener(null);
        } else {
            if (mVideoPlayer == null) {
                mVideoPlayer = new MarketVideoPlayer(getActivity(), getData(), playTime);
                // Except for style 2, the player's root view is registered with the page group as
                // a touch interceptor; destoryPlayer removes it under the same condition.
                if (mPageGroup != null && 2 != getData().getStyle()) {
                    mPageGroup.addPagerTouchInterceptor(mVideoPlayer.getRootView());
                }
                mSurfaceLayout.addView(mVideoPlayer.getRootView());
                mVideoPlayer.setTopImageView(mImageLayout);
                mVideoPlayer.registerObserver();
                mVideoPlayer.setOnVideoListener(this);
                // Uses the banner image only if it is already in the memory cache; onLoadComplete
                // sets it again when a later load finishes.
                mVideoPlayer.setLoadingBackGround(ImageMemCache.getImage(getData().getmImageWifiUrl()));

                // Hiding the cover reveals the surface beneath it in mContentView.
                mImageLayout.setVisibility(View.GONE);
            }
            LogUtils.e("startPlayer mVideoPlayer " +mVideoPlayer , new Exception());
            setPlayer(mVideoPlayer);
            VideoControlManager.addPlayingHolder(this);
            VideoControlManager.recordAutoPlay(this);

            // Any exception from starting playback is caught and dropped, leaving the player
            // attached and registered.
            try {
                mVideoPlayer.startPlayer();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public int getitemPostion() {
        return getPosition();
    }

    /**
     * Tears down the player, unregisters it from the pager and VideoControlManager and empties the
     * surface, then shows the cover again; with no player only the cover is restored. The data's
     * stored player is left as it is, and the completion path clears it separately with
     * setPlayer(null).
     */
    @Override
    public void destoryPlayer() {
        blockLayoutRequest();
        if (mVideoPlayer != null) {
            mVideoPlayer.destroyPlayer();
            if (mPageGroup != null && 2 != getData().getStyle()) {
                // Needs the player's root view, so it runs before mVideoPlayer is set to null.
                mPageGroup.removePagerTouchInterceptor(mVideoPlayer.getRootView());
            }
            mVideoPlayer = null;
            LogUtils.e("destoryPlayer mVideoPlayer " + mVideoPlayer+"---"+this);

            mSurfaceLayout.removeAllViews();
            VideoControlManager.removePlayHolder(this);
        }
        unblockLayoutRequest();
        mImageLayout.setVisibility(View.VISIBLE);
        mImageLayout.requestLayout();
    }

    @Override
    public void reInitVolume() {
        if (mVideoPlayer != null) {
            mVideoPlayer.initVolume();
        }
    }

    /**
     * Stores the player on the shared data object, where setupHolder of another binding can find
     * and adopt it.
     */
    public void setPlayer(MarketVideoPlayer player) {
        getData().setPlayer(player);
    }

    /**
     * Only the cover's id starts playback; on a mobile connection, before mobile play has been
     * allowed, a confirmation dialog is shown instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_banner_play:
                // ALLOW_MONET_PLAY lives in VideoControlManager, so once any holder's dialog is
                // confirmed, later clicks skip the dialog while the flag stays true.
                if (!VideoControlManager.ALLOW_MONET_PLAY.get()
                        && Connectivity.getInstance(getActivity()).isMobileConnected()) {
                    getActivity().showDialogSafe(getDialog());
                } else {
                    startPlayer(-1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a fresh dialog on each call; touching outside it does not dismiss it.
     */
    private MarketDialog getDialog() {
        MarketDialog.Builder builder = new MarketDialog.Builder(getActivity());
        builder.setTitle(getActivity().getThemeString(R.string.dlg_title_common))
                .setButtonsVisible(true);

        builder.setTextContent(R.string.video_load_mobile);
        builder
                .setNegativeButtonText(R.string.cancel)
                .setNegativeButtonListener(new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        // Restores the cover only when no player exists, leaving a running
                        // player's view untouched.
                        if (mVideoPlayer == null) {
                            mImageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .setPositiveButtonText(getActivity().getThemeString(R.string.goon))
                .setPositiveButtonListener(
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // 允许使用移动网络播放
                                VideoControlManager.ALLOW_MONET_PLAY.set(true);
                                startPlayer(-1);
                            }
                        });
        MarketDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void setData(BannerVideoInfo data) {
        super.setData(data);
    }

    /**
     * A null URL yields null without consulting the cache.
     */
    @Override
    public Drawable getCachedImage(Object imgUrl) {
        if (imgUrl == null) {
            return null;
        }
        return ImageMemCache.getImage(imgUrl);
    }

    @Override
    public Drawable loadInBackground(Object imgUrl) {
        // The URL's hash code, as a decimal string, names the local cache entry; the local copy is
        // tried first and a download is made only when that returns null.
        final String imba = String.valueOf(imgUrl.hashCode());
        Drawable drawable = AsyncImageLoader.loadLocalImage(getActivity(), imba, true);
        if (drawable == null) {
            drawable = AsyncImageLoader.downloadImage(getActivity(), imba, (String) imgUrl, true);
        }
        return drawable;
    }

    public boolean shouldDisplayImages() {

        return SettingsManager.getInstance(getActivity()).isShowIcon();

    }

    /**
     * @param imgUrl
     * @return true if the caller should continue operation, false other wise.
     */
    @Override
    public boolean onLoadStart(Object imgUrl) {
        // A request is refused when its URL matches neither of the data's two image URLs, as after
        // the holder has been rebound to other data, or when the settings turn icons off.
        if (!getData().getmImageWifiUrl().equals(imgUrl)
                && !getData().getmImage3GUrl().equals(imgUrl)) {
            return false;
        }
        if (!shouldDisplayImages()) {
            return false;
        }
        return true;
    }

    /**
     * Checks the URL again because the holder may have been rebound while the load ran; a matching
     * image is cached, pinned with keepImage, shown on the cover and, if a player exists, used as
     * its loading background.
     */
    @Override
    public void onLoadComplete(Object imgUrl, Drawable image) {
        // 进行一次网址正确性的核对
        if ((!getData().getmImageWifiUrl().equals(imgUrl) && !getData().getmImage3GUrl().equals(
                imgUrl))
                || image == null) {
            return;
        }
        ImageMemCache.putImage(imgUrl, image);
        ImageMemCache.keepImage(image);
        mImageLayout.setBackgroundDrawable(image);
        if (mVideoPlayer != null) {
            mVideoPlayer.setLoadingBackGround(image);
        }
    }

    @Override
    public void loadImages() {
        // Cancels any pending request for the same pair first and resets the cover to white, so an
        // earlier item's image does not linger until the new one arrives.
        AsyncImageLoader.getInstance(getActivity()).cancel(getData().getmImage3GUrl(),
                getData().getmImageWifiUrl(), this);
        mImageLayout.setBackgroundColor(getActivity().getThemeColor(R.color.white));
        AsyncImageLoader.getInstance(getActivity()).load(getData().getmImage3GUrl(),
                getData().getmImageWifiUrl(), this);
    }

    @Override
    public void cancelLoadImages() {
        AsyncImageLoader.getInstance(getActivity()).cancel(getData().getmImage3GUrl(),
                getData().getmImageWifiUrl(), this);
    }

    /**
     * Called by the player when playback ends and handled on the completion branch of
     * autoPlayVideo, which restores the cover and releases the player; isBackground is only
     * logged.
     */
    @Override
    public void onCompletion(boolean isBackground) {
        LogUtils.e("-------onCompletion------" +  isBackground);
        autoPlayVideo(TYPE_AUTO_PLAY_VIDEO_COMPLETION);
    }

    /**
     * Identity comparison with the group set through setPageGroup.
     */
    public boolean isCurrentPageGroup(ForumPageGroup pageGroup) {
        return mPageGroup == pageGroup;
    }

    @Override
    public boolean isCurrentActivity(ThemeBasedActivity activity) {
        return getActivity() == activity;
    }

    @Override
    public void onActivityCreate() {
    }

    /**
     * Data with id 0 is skipped. A player the user paused that is not in an error state stays
     * paused with its cover shown before onResume is forwarded; in full video mode the full-screen
     * layout also gets the fullscreen UI flag.
     */
    @Override
    public void onActivityResume() {
        if (getData() == null || 0 == getData().getId()) {
            return;
        }

        LogUtils.e("onActivityResume:" + this + ", mVideoPlayer " +mVideoPlayer);
        autoPlayVideo(TYPE_AUTO_PLAY_ACT_RESUME);
        if (getActivity().isInFullVideoMode()) {
            getActivity().getFullLayout().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        if (mVideoPlayer != null) {
            if (mVideoPlayer.isUserPaused() && !mVideoPlayer.isErrorState()) {
                mImageLayout.setVisibility(View.VISIBLE);
                mVideoPlayer.pausePlayer(true);
            }
            mVideoPlayer.onResume();
        }
    }

    /**
     * Destroys the player, clears the manager's entire auto-play list rather than only this item's
     * entry, and unregisters through a posted runnable.
     */
    @Override
    public void onActivityDestroy() {
        LogUtils.e("onActivityDestroy:" + this);
        destoryPlayer();
        VideoControlManager.clearAutoPlayList();
        unregisterObserver();
    }

    /**
     * Takes this data out of the auto-play list, pauses a running player, shows the cover unless
     * the player is in an error state, forwards onPause, and removes the data from the list again
     * if the player reports being released.
     */
    @Override
    public void onActivityPause() {
        LogUtils.e("onActivityPause:" + this + ", mVideoPlayer " + mVideoPlayer);
        if (getData() == null) {
            return;
        }
        VideoControlManager.clearAutoPlayList(getData());

        if (mVideoPlayer != null) {
            if (!mVideoPlayer.isPaused()) {
                mVideoPlayer.pausePlayer(false);
            }
            if (!mVideoPlayer.isErrorState()) {
                mImageLayout.setVisibility(View.VISIBLE);
                mImageLayout.requestLayout();
            }
            mVideoPlayer.onPause();
            if (mVideoPlayer.isReleased()) {
                VideoControlManager.removeAutoPlayList(getData());
            }
        }
    }

    /**
     * Static, so all holders share them: scheduling one cancels the pending task of any holder,
     * and only the last request within TIME_AUTO_PLAY runs.
     */
    static Runnable pageDockedTask;
    static Runnable clearAutoPlayTask;

    /**
     * The position defaults to -1; only the page-docked branch reads it.
     */
    private void autoPlayVideo(final int type) {
        autoPlayVideo(type, -1);
    }

    /**
     * Everything runs in a posted runnable, so the visibility checks see the layout after the
     * current message; a holder attached to a list view gives up early for every type but first
     * load when its root is off screen by the widened isShown test.
     */
    private void autoPlayVideo(final int type, final int position) {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("autoPlayVideo ---type " + type + "---position---" + position
                        + "---mListView---"
                        + (mListView == null ? null : mListView.isShown())
                        + "---mRootView.isShown()---"
                        + mRootView.isShown());
                if (mListView != null && type != TYPE_AUTO_PLAY_FIRST_LOAD
                        && !mRootView.isShown()) {
                    return;
                }

                switch (type) {
                    case TYPE_AUTO_PLAY_FIRST_LOAD:
                        // The page group's current selection, or -1 without a group, is recorded
                        // as the manager's last position before the manager chooses what to
                        // auto-play.
                        if (mPageGroup != null) {
                            VideoControlManager.mLastPosition = mPageGroup
                                    .getSelection();
                        } else {
                            VideoControlManager.mLastPosition = -1;
                        }
                        VideoControlManager.autoPlayVideo(getActivity(),
                                BannerVideoPlayHolder.this, null);
                        break;
                    case TYPE_AUTO_PLAY_ACT_RESUME:
                        getActivity().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("onActivityResume postdelayed getRootView().isShown() "
                                        + getRootView().isShown());
                                mRootView.isShown();
                            }
                        }, TIME_AUTO_PLAY);
                        break;
                    case TYPE_AUTO_PLAY_PAGE_DOCKED:
                        if (pageDockedTask != null) {
                            getActivity().getDefaultHandler().removeCallbacks(pageDockedTask);
                        }
                        pageDockedTask = new Runnable() {

                            @Override
                            public void run() {
                                if (!getActivity().isInFullVideoMode()
                                        && VideoControlManager.isNewPosition(position)) {
                                    LogUtils.e("videoholder onPageDocked autoplay tabIndex "
                                            + position + "--- lastpos---"
                                            + VideoControlManager.mLastPosition);
                                    VideoControlManager.clearAutoPlayList(getData());
                                }

                            }
                        };
                        getActivity().postDelayed(pageDockedTask, TIME_AUTO_PLAY);
                        break;
                    case TYPE_AUTO_PLAY_MAIN_GROUP:
                        if (clearAutoPlayTask != null) {
                            getActivity().getDefaultHandler().removeCallbacks(clearAutoPlayTask);
                        }
                        // Replaces any pending clear from any holder, then clears this data's
                        // auto-play entry after the delay.
                        clearAutoPlayTask = new Runnable() {

                            @Override
                            public void run() {
                                VideoControlManager.clearAutoPlayList(getData());
                            }
                        };
                        getActivity().postDelayed(clearAutoPlayTask, TIME_AUTO_PLAY);
                        break;
                    // setPlayer(null) follows destoryPlayer so the data no longer offers the
                    // finished player for reuse in setupHolder.
                    case TYPE_AUTO_PLAY_VIDEO_COMPLETION:
                        // 切换到封面
                        mImageLayout.setVisibility(View.VISIBLE);
                        // 播放完成后，销毁当前播放器
                        destoryPlayer();
                        // 将当前播放holder的播放器置空
                        setPlayer(null);
                        getActivity().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                            }
                        }, TIME_AUTO_PLAY);
                        break;
                }
            }
        });

    }

    /**
     * Posted, so registration with AppManager happens after the current message; both the
     * one-argument constructor and every setupHolder call come through here.
     */
    private void registerObserver() {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(getActivity()).registerActivityLifecycle(getActivity(),
                        BannerVideoPlayHolder.this);
            }
        });
    }

    /**
     * Also posted, so lifecycle callbacks dispatched before this runnable runs can still reach the
     * holder.
     */
    private void unregisterObserver() {
        getActivity().post(new Runnable() {
            @Override
            public void run() {
                AppManager.getInstance(getActivity()).unRegisterActivityLifecycle(
                        BannerVideoPlayHolder.this);
            }
        });
    }

}
