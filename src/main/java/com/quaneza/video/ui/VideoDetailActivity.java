/*
 * Shows the detail page for a video passed in through the intent. onCreate builds a vertical root
 * holding only a title bar, and a background task requests the show-detail endpoint. The reply
 * comes back to the shared handler with what = 3, which swaps in the server's VideoInfo and then
 * adds the top holder and a detail section with two buttons. The play button requests the select
 * endpoint (what = 8) and opens a PlayDetailFragment with the returned tabs, and the share button
 * opens a ShareFragment. enterVideoActivity starts playback only after the permission callbacks
 * have set mRequest to true.
 */
package com.quaneza.video.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.garsaria.dlna.dmp.IJKPlayer;
import com.quaneza.video.Holder.VideoCategoryHolder;
import com.quaneza.video.Holder.VideoDetailTopHolder;
import com.quaneza.video.R;
import com.quaneza.video.adapter.EpisodeItemAdapter;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.MovieType;
import com.quaneza.video.model.SelectTab;
import com.quaneza.video.model.VideoEpisodes;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoInfoDto;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.widget.PlayDetailFragment;
import com.quaneza.video.widget.ShareFragment;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.widget.media.IjkVideoHolder;

public class VideoDetailActivity extends ThemeBasedActivity implements
        View.OnClickListener {

    /**
     * Intent key for the VideoInfo parcel; onCreate closes the activity when it is absent.
     */
    public static final String EXTRA_VIDEO_INFO = "EXTRA_VIDEO_INFO";// videoInfo

    /**
     * Intent key for the source string sent as the detail request's "resouce" parameter. A null or
     * empty value falls back to HttpEngine.SOURE, and the back button clears it before leaving.
     */
    public static final String EXTRA_SOURE_INFO = "EXTRA_SOURE_INFO";// videoSoure

    private LinearLayout mRootView;

    private RelativeLayout mBarView;

    private ImageView backView;

    private TextView barText;

    private GridView mGrid;

    /**
     * Starts as the intent's parcel and is replaced in the what = 3 branch when the reply has
     * data. From then on the top holder, detail rows, episode clicks and share dialog all use the
     * server's version.
     */
    private VideoInfo mVideoInfo;

    private VideoDetailTopHolder mTopHolder;

    /**
     * Written only by the permission callbacks. It stays false until requestPermissionsSuccess
     * runs, so until then enterVideoActivity refuses to play.
     */
    private boolean mRequest = false;

    /**
     * Name of the most recently clicked episode; enterVideoActivity sends it as the click log's
     * title.
     */
    private String videoName;

    private String videoTitle;

    /**
     * Left empty because this screen's network replies go to the handler field instead.
     */
    @Override
    protected void handleTaskMessage(Message message) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVideoInfo = getIntent().getParcelableExtra(EXTRA_VIDEO_INFO);
        // Without the parcel there is nothing to request, so the activity closes before building
        // any view or starting any network work.
        if (mVideoInfo == null) {
            finish();
            return;
        }
        // initView creates mRootView, so it has to run before setContentView.
        initView();
        setContentView(mRootView);
        // The outcome arrives later through requestPermissionsSuccess or requestPermissionsFail,
        // which set mRequest.
        initPermissions();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Taken from the intent's info and not updated when the detail reply replaces mVideoInfo.
        // The player title and the click log's name therefore keep the name the intent carried.
        videoTitle = mVideoInfo.getName();
    }

    /**
     * Adds only the bar for now; the top holder and detail rows are appended once the detail reply
     * arrives. mGrid is created here so the what = 3 branch can pass it to VideoDetailTopHolder.
     */
    private void initView() {
        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mRootView.setPadding(getPading(), getPading(), getPading(), getPading());
        mRootView.setBackgroundColor(getThemeColor(R.color.general_rule_c_4));
        mGrid = new GridView(this);

        createBar();
        // Read on the UI thread into a final local so the background runnable can capture it.
        final String sourceInfo = getIntent().getStringExtra(EXTRA_SOURE_INFO);
        UnimportantTaskExecutor.execute(new Runnable() {

            @Override
            public void run() {
                final DataPref dataPref = DataPref
                        .getInstance(VideoDetailActivity.this);
                // The name and IMEI are URL-encoded, falling back to an empty string, while the
                // channel is appended unchanged. With no source extra, the request uses
                // HttpEngine.SOURE for the resouce parameter.
                String url = new StringBuilder()
                        .append("movie/v1/showDetail?key=")
                        .append(StringUtils.getUrlEncodedString(mVideoInfo.getName(), ""))
                        .append("&resouce=")
                        .append(sourceInfo == null || "".equals(sourceInfo) ? HttpEngine.SOURE
                                : sourceInfo)
                        .append("&channel=")
                        .append(dataPref.getChannel())
                        .append("&imei=")
                        .append(StringUtils.getUrlEncodedString(dataPref.getIMEI(), ""))
                        .toString();
                // The reply reaches handler with what = 3, and that branch builds the rest of the
                // page.
                HttpEngine.getInstance(VideoDetailActivity.this).sendGet(url,
                        1, handler, 3);

            }
        });

    }

    /**
     * Runs from the what = 3 branch after the top holder has been added, so this section appears
     * below it. It adds one VideoCategoryHolder row for each entry of mVideoInfo.getItem(), then a
     * centred row holding the two buttons.
     */
    private void initDetailView() {
        LinearLayout convertView = new LinearLayout(this);
        convertView.setOrientation(LinearLayout.VERTICAL);
        convertView.setBackgroundColor(getThemeColor(R.color.white));
        final int padding = getThemeDimensionPixel(R.dimen.general_rule_padding);
        convertView.setPadding(padding, 0, padding, 0);
        mRootView.addView(convertView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // A null item list skips the category rows, but the button row is still added.
        if (mVideoInfo.getItem() != null) {
            for (int i = 0; i < mVideoInfo.getItem().size(); i++) {
                VideoCategoryHolder holder = new VideoCategoryHolder(this,
                        mVideoInfo.getItem().get(i));
                holder.setupHolder();
                convertView.addView(holder.getRootView());
            }
        }
        LinearLayout convertViews = new LinearLayout(this);
        convertViews.setOrientation(LinearLayout.HORIZONTAL);
        convertViews.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.CENTER_HORIZONTAL);
        convertViews.setPadding(0, padding, 0, 0);
        // Because of its txt_link_play id, onClick treats this button as the one that fetches the
        // sources list.
        mBtnDouban = new TextView(this);
        mBtnDouban.setId(R.id.txt_link_play);
        mBtnDouban.setLines(1);
        mBtnDouban.setEllipsize(TextUtils.TruncateAt.END);
        mBtnDouban.setOnClickListener(this);
        mBtnDouban.setGravity(Gravity.CENTER);
        mBtnDouban.setTextColor(getThemeColor(R.color.txt_color));
        mBtnDouban
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getDimensionPixel(R.dimen.text_size_16_pt)
                );
        mBtnDouban.setBackgroundDrawable(getThemeDrawable(R.drawable.pay_btn));
        mBtnDouban.setPadding(padding, 0, padding, 0);
        mBtnDouban.setOnClickListener(this);
        mBtnDouban.setText("获取汁源");

        // Both buttons share this size, converted from dp to pixels by dip2px. Since the first has
        // a right margin and the second a left margin of padding each, the gap between them is 2 ×
        // padding.
        int width = dip2px(135), height = dip2px(45);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                width, height);
        mParams.rightMargin = padding;
        convertViews.addView(mBtnDouban, mParams);

        mBtnIMDB = new TextView(this);
        // The head_share id sends clicks on this button to the share dialog in onClick.
        mBtnIMDB.setId(R.id.head_share);
        mBtnIMDB.setOnClickListener(this);
        mBtnIMDB.setGravity(Gravity.CENTER);
        mBtnIMDB.setTextColor(getThemeColor(R.color.general_rule_c_9));
        mBtnIMDB
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getDimensionPixel(R.dimen.text_size_16_pt)
                );
        mBtnIMDB.setBackgroundDrawable(getThemeDrawable(R.drawable.pay_btn_new));
        mBtnIMDB.setPadding(padding, 0, padding, 0);
        mBtnIMDB.setText("分享");
        mBtnIMDB.setOnClickListener(this);
        // A new params object, so this button gets only a left margin and not the first button's
        // right margin.
        mParams = new LinearLayout.LayoutParams(width, height);
        mParams.leftMargin = padding;
        convertViews.addView(mBtnIMDB, mParams);
        convertView.addView(convertViews);
    }

    /**
     * Picks the column count from the video type: 2 for VARIETY_TYPE, 3 for TELEPLAY_TYPE, 2 for
     * any other recognised type, and 1 when valueOfNameOrType returns null. It then attaches the
     * episode adapter and a click handler.
     */
    private void setGrid() {
        mGrid.setId(R.id.grid_imtes);
        mGrid.setBackgroundColor(getThemeColor(R.color.general_rule_c_4));
        mGrid.setCacheColorHint(getThemeColor(R.color.transparent));
        mGrid.setSelector(R.color.transparent);
        int margin = getThemeDimensionPixel(R.dimen.general_rule_padding);
        mGrid.setPadding(margin, margin, margin, margin);
        MovieType type = MovieType.valueOfNameOrType(mVideoInfo.getType());
        if (type != null) {
            switch (type) {
                case VARIETY_TYPE: {
                    mGrid.setNumColumns(2);
                    break;
                }
                case TELEPLAY_TYPE: {
                    mGrid.setNumColumns(3);
                    break;
                }
                default: {
                    mGrid.setNumColumns(2);
                    break;
                }

            }
        } else {
            mGrid.setNumColumns(1);
        }
        EpisodeItemAdapter adapter = new EpisodeItemAdapter(this, mVideoInfo);
        mGrid.setAdapter(adapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                    int position, long id) {
                // Treats the grid position as an index into getEpisodes(), so the adapter has to
                // list the episodes in that same order.
                final VideoEpisodes episodes = mVideoInfo.getEpisodes()
                        .get(position);
                // Stored before either branch so that whichever path ends in enterVideoActivity
                // logs this episode's name.
                videoName = episodes.getName();
                // An episode without a URL has one fetched from getVideo by the show name. The
                // what = 4 reply then calls enterVideoActivity with its "data" value.
                if (StringUtils.isEmpty(episodes.getVideoUrl())) {
                    UnimportantTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {

                            String url = new StringBuilder()
                                    .append("movie/v1/getVideo")
                                    .append("?searchName=")
                                    .append(mVideoInfo.getName()).toString();
                            HttpEngine.getInstance(VideoDetailActivity.this)
                                    .sendGet(url, 1, handler,
                                            4);

                        }
                    });
                    return;
                }
                // With a URL already present, playback starts at once, subject to the same
                // mRequest check.
                enterVideoActivity(episodes.getVideoUrl());
            }
        });
        mRootView.addView(mGrid);
    }

    /**
     * Builds the top bar: a back icon aligned left, the title text to its right, and a height
     * taken from the bar_height dimension.
     */
    private void createBar() {
        mBarView = new RelativeLayout(this);
        mBarView.setId(R.id.txt_link_body);
        int parseInt = getThemeDimensionPixel(R.dimen.bar_rule_padding);
        mBarView.setPadding(parseInt, 0, parseInt, 0);
        mBarView.setBackgroundDrawable(getThemeDrawable(R.drawable.main_bg));

        backView = new ImageView(this);
        backView.setId(R.id.head_back);
        backView.setImageResource(R.drawable.backs);
        backView.setOnClickListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBarView.addView(backView, params);

        barText = new TextView(this);
        barText.setId(R.id.head_text);
        barText.setText(getThemeString(R.string.movie_text));
        barText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        barText.setTextColor(getThemeColor(R.color.txt_color_normal));
        barText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixel(R.dimen.text_size_18_pt));
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // RIGHT_OF refers to backView by id, which is why the id was assigned above.
        params.addRule(RelativeLayout.RIGHT_OF, backView.getId());
        params.leftMargin = parseInt;
        mBarView.addView(barText, params);

        final int height = getThemeDimensionPixel(R.dimen.bar_height);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootView.addView(mBarView, params);
    }

    /**
     * With permission, it sends a click log from a background task and launches IJKPlayer with the
     * URL and videoTitle. Without permission, it requests permissions again and shows a toast, and
     * no playback starts.
     */
    private void enterVideoActivity(final String videoUrl) {
        if (mRequest) {
            UnimportantTaskExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    DataPref dataPref = DataPref
                            .getInstance(VideoDetailActivity.this);
                    String title = StringUtils.getUrlEncodedString(videoName, "");
                    String imei = StringUtils.getUrlEncodedString(dataPref.getIMEI(), "");
                    String channel = dataPref.getChannel();
                    String name = StringUtils.getUrlEncodedString(videoTitle, "");
                    String url = StringUtils.getUrlEncodedString(videoUrl, "");
                    // Every field except the channel is URL-encoded with an empty-string fallback
                    // before the query is joined.
                    String params = "title="
                            + title + "&imei="
                            + imei + "&channel="
                            + channel + "&name="
                            + name + "&qvodUrl=" + url;
                    String logUrl = new StringBuilder()
                            .append("movie/v1/click/log?").append(params)
                            .toString();
                    // Sent without a handler, so no reply comes back to this activity.
                    HttpEngine.getInstance(VideoDetailActivity.this).sendGet(
                            logUrl,
                            1);
                }
            });
            // Sets a static on IjkVideoHolder to the download directory before the player is
            // started.
            IjkVideoHolder.BASE_DIR = StorageUtils.getDownloadDirectory(this);
            IJKPlayer.intentTo(IJKPlayer.class, this, videoUrl, videoTitle, 1);
        } else {
            // Asking again means a later tap can play once requestPermissionsSuccess sets
            // mRequest.
            initPermissions();
            showToastSafe("抱歉，由于无视频相关权限，无法播放！", Toast.LENGTH_SHORT);
        }
    }

    private int getPading() {
        return getThemeDimensionPixel(R.dimen.main_bg_padding);
    }

    /**
     * Receives the replies to all three requests and tells them apart by msg.what: 3 for detail, 4
     * for an episode URL, 8 for sources. The Handler is created with the looper of the thread that
     * constructs the activity, so its branches run on that thread and can change views.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class,
                    new JsonSerializer<Double>() {
                        @Override
                        public JsonElement serialize(Double src, Type typeOfSrc,
                                JsonSerializationContext context) {
                            if (src == src.longValue())
                                return new JsonPrimitive(src.longValue());
                            return new JsonPrimitive(src);
                        }
                    }).create();
            // Gson reads a JSON object typed as Map<String, Object> with nested objects as
            // LinkedTreeMap and arrays as List, which is what the casts below rely on. msg.obj is
            // expected to be the reply body as a String.
            Map<String, Object> map = gson.fromJson((String) msg.obj,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());

            // Gson returns null for an empty body. An empty map stands in so the get("data")
            // checks below find null rather than throw.
            if (map == null) {
                map = new HashMap<String, Object>();
            }
            switch (msg.what) {
                case 8: {
                    showSources(map);
                    break;
                }
                case 4: {
                    if (map.get("data") != null) {
                        // Passes on the string form of the "data" value as the video URL; nothing
                        // happens when the reply has no data.
                        enterVideoActivity(map.get("data").toString());
                    }
                    break;
                }
                // If data is missing, the intent's info is kept and the page is still built from
                // it.
                case 3: {
                    if (map.get("data") != null) {
                        LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) map
                                .get("data");
                        mVideoInfo = VideoInfoDto.getVideoInfo(data);

                    }

                    // Created before initDetailView so the top section sits above the detail rows.
                    // It is given the root and mGrid to work with.
                    mTopHolder = new VideoDetailTopHolder(
                            VideoDetailActivity.this, mVideoInfo, mRootView,
                            mGrid);
                    mTopHolder.setupHolder();
                    mTopHolder.getRootView().setOnClickListener(
                            VideoDetailActivity.this);
                    mRootView.addView(mTopHolder.getRootView());
                    initDetailView();
                    break;
                }
                default:
                    break;
            }
        };
    };

    /** Opens the sources picker with the tabs of a movie/v1/select reply. */
    public void showSources(Map<String, Object> map) {
        // A reply without "data" shows nothing; otherwise each element of the array is a JSON
        // object turned into a SelectTab.
        if (map.get("data") != null) {
            List<SelectTab> mTabs = SelectTab.toSelectTab(
                    (List<LinkedTreeMap<String, Object>>) map.get("data"));
            PlayDetailFragment fragment = new PlayDetailFragment(
                    VideoDetailActivity.this, mVideoInfo,
                    mTabs);
            fragment.show(getSupportFragmentManager(),
                    "PlayDetailFragment");
        }
    }

    /**
     * Tells the three clickable views apart by the ids set in createBar and initDetailView: back,
     * play and share.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_back) {// 返回
            // Clears the source extra, so any later read of this intent falls back to
            // HttpEngine.SOURE.
            getIntent().putExtra(EXTRA_SOURE_INFO, "");
            onBackPressedDefault();
        } else if (v.getId() == R.id.txt_link_play) {// 播放
            // Builds the select request from the channel and the URL-encoded IMEI, and routes its
            // reply as what = 8 to showSources.
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String url = new StringBuilder()
                            .append("movie/v1/select?channel=")
                            .append(DataPref.getInstance(
                                    VideoDetailActivity.this).getChannel())
                            .append("&imei=")
                            .append(StringUtils.getUrlEncodedString(
                                    DataPref.getInstance(
                                            VideoDetailActivity.this).getIMEI(),
                                    "")).toString();
                    HttpEngine.getInstance(VideoDetailActivity.this).sendGet(
                            url,
                            1, handler,
                            8);
                }
            });

        } else if (v.getId() == R.id.head_share) {// 分享
            // The dialog gets the current mVideoInfo, which is the server's version once the
            // detail reply has carried data.
            ShareFragment fragment = new ShareFragment(VideoDetailActivity.this,
                    mVideoInfo);
            fragment.show(getSupportFragmentManager(), "ShareFragment");
        }

    }

    @Override
    public void requestPermissionsFail() {
        super.requestPermissionsFail();
        // Keeps playback blocked; the next play attempt asks for permissions again.
        mRequest = false;
    }

    @Override
    public void requestPermissionsSuccess() {
        super.requestPermissionsSuccess();
        // From here on, enterVideoActivity logs the click and launches the player.
        mRequest = true;
    }
    /**
     * Both buttons are assigned in initDetailView and stay null until the detail reply has been
     * handled.
     */
    private TextView mBtnDouban;
    private TextView mBtnIMDB;
}
