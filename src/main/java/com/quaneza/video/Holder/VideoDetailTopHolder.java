/*
 * Builds the top section of a video detail screen on top of the search-result holder. It adds
 * Douban and IMDB search buttons under the overview text, and a "watch all" row with up to three
 * preview images below the body. The search buttons open a full-screen page whose URL is built
 * from the video name. The watch-all row and the episode grid each send a background GET that
 * passes this holder's handler and a code. The handler turns each reply string into a map and
 * either hands it to the activity's source list (code 8) or opens the returned play URL (code 4).
 */
package com.quaneza.video.Holder;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.quaneza.video.R;
import com.quaneza.video.adapter.EpisodeItemAdapter;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.MovieType;
import com.quaneza.video.model.TxtLinkInfo;
import com.quaneza.video.model.VideoEpisodes;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoOnl;
import com.quaneza.video.ui.FullScreenActivity;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDetailTopHolder extends SearchItemHolder {
 
	private TextView mPlay;
	private TextView mShare;
	/**
	 * The same object given to the superclass; setGridOnline replaces its episode list with one
	 * built from the online list.
	 */
	private VideoInfo mVideoInfo;
	private LinearLayout mImageLayout;
	/**
	 * Grid owned by the caller; once the local episode grid exists, the two are shown one at a
	 * time.
	 */
	private GridView rootGrid;
	/**
	 * Container that the episode grid is appended to, once, on the first setGridOnline call.
	 */
	private LinearLayout mRootView;
	/**
	 * Stays null until the first setGridOnline call, and serves as the flag that the grid has
	 * already been built.
	 */
	private GridView mGrid;
	/**
	 * Bound to the looper of the thread that constructs the holder, so replies are handled there
	 * even though the requests are started from background tasks; msg.obj is read as the response
	 * text and msg.what as the code given to sendGet.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Map<String, Object> dataMap;
			// Whole-number doubles are written as longs
			Gson gson = new GsonBuilder()
					.registerTypeAdapter(Double.class,
							new JsonSerializer<Double>() {

								@Override
								public JsonElement serialize(Double src,
										Type typeOfSrc, JsonSerializationContext context) {
									// The long is widened back to double for the comparison, so
									// 3.0 equals 3 and is written as 3, while 2.5 differs from 2
									// and stays 2.5.
									if (src == src.longValue())
										return new JsonPrimitive(src.longValue());
									return new JsonPrimitive(src);
								}
							}).create();

			String data = (String) msg.obj;
			// With a Map<String, Object> target, Gson turns nested objects into maps and JSON
			// numbers into Double values.
			dataMap = gson.fromJson(data, new TypeToken<Map<String, Object>>() {
			}.getType());
			// Gson returns null for empty input, so falling back to an empty map lets both cases
			// below look up keys without a null check on the map.
			if (dataMap == null) {
				dataMap = new HashMap<String, Object>();
			}
			switch (msg.what) {
			// What 4 matches is the code passed to sendGet from the episode click, so these two
			// values must stay in step. Code 8 is the "watch all" row's reply.
			case 8:
				((VideoDetailActivity) getActivity()).showSources(dataMap);
				break;
			case 4:
				if (dataMap.get("data") != null) {
					Intent vedioIntent;
					String url;
					// The value of "data" is the play address; toString gives the text itself when
					// it was a JSON string.
					url = dataMap.get("data").toString();
					String extraSoure = getActivity().getIntent().getStringExtra("EXTRA_SOURE_INFO");
					// A missing source extra, or one equal to HttpEngine.SOURE, plays in
					// FullScreenActivity; any other value, including an empty string, opens
					// WebPageActivity instead.
					if (extraSoure == null || HttpEngine.SOURE.equals(extraSoure)){
						vedioIntent = new Intent(getActivity(), FullScreenActivity.class);
					} else {
						vedioIntent = new Intent(getActivity(), WebPageActivity.class);
					}

					vedioIntent.putExtra("EXTRA_URL", url);
					vedioIntent.putExtra("EXTRA_TITLE",
							mVideoInfo.getName());
					vedioIntent.putExtra("EXTRA_LANDSCAPE", true);
					getActivity().startActivity(vedioIntent);
				}
				break;

			}
		}

	};

	/**
	 * Keeps the caller's container and grid so that setGridOnline can add to one and hide the
	 * other.
	 */
	public VideoDetailTopHolder(ThemeBasedActivity activity,
			VideoInfo videoInfo,LinearLayout mRootView ,GridView rootGrid) {
		super(activity, videoInfo);
		this.mRootView = mRootView;
		this.rootGrid = rootGrid;
		this.mVideoInfo = videoInfo;
	}

	@Override
	protected TextView createSourceText() {
		return null;
	}
	
	@Override
	protected View createContentLayout() {
		// Relies on the superclass returning a LinearLayout, since the cast fails for any other
		// view type.
		LinearLayout overviewLinearLayout = (LinearLayout) super
				.createContentLayout();
		
		LinearLayout layoutButton = new LinearLayout(getActivity());
		layoutButton.setOrientation(LinearLayout.HORIZONTAL);
		
		mPlay = new TextView(getActivity());
		// These view ids are what onClick compares to tell the buttons apart; the holder itself is
		// the click listener for both.
		mPlay.setId(R.id.txt_link_douban);
		mPlay.setLines(1);
		mPlay.setEllipsize(TruncateAt.END);
		mPlay.setOnClickListener(this);
		mPlay.setGravity(Gravity.CENTER);
		mPlay.setTextColor(getActivity().getThemeColor(R.color.txt_color));
		mPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.text_size_16_pt));
		mPlay.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.pay_btn_resource));
		mPlay.setPadding(getPaddingSize(), 0, getPaddingSize(), 0);
		mPlay.setText("豆瓣");
		// Both buttons use the same width and height from the theme dimensions.
		int width = getActivity().getThemeDimensionPixel(R.dimen.pay_btn_width);
		int height = getActivity().getThemeDimensionPixel(
				R.dimen.pay_btn_height);
		LayoutParams layoutPlayLp = new LayoutParams(width, height);
		layoutButton.addView(mPlay, layoutPlayLp);
		
		mShare = new TextView(getActivity());
		mShare.setId(R.id.txt_link_imdb);
		mShare.setLines(1);
		mShare.setEllipsize(TruncateAt.END);
		mShare.setOnClickListener(this);
		mShare.setGravity(Gravity.CENTER);
		mShare.setTextColor(getActivity().getThemeColor(R.color.txt_color));
		mShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity()
				.getDimensionPixel(R.dimen.text_size_16_pt));
		mShare.setBackgroundDrawable(getActivity().getThemeDrawable(
				R.drawable.pay_btn_share));
		mShare.setPadding(getPaddingSize(), 0, getPaddingSize(), 0);
		mShare.setText("IMDB");
		LayoutParams layoutShareLp = new LayoutParams(width, height);
		// Only the second button gets a 16dp left margin, which leaves the gap between the two.
		layoutShareLp.leftMargin = getActivity().dip2px(16.0F);
		layoutButton.addView(mShare, layoutShareLp);
		
		LayoutParams layoutBtnLp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutBtnLp.topMargin = getActivity().getThemeDimensionPixel(
				R.dimen.general_rule_padding);
		overviewLinearLayout.addView(layoutButton, layoutBtnLp);
		return overviewLinearLayout;
	}
	
	@Override
	protected boolean shouldPadBottom() {
		return false;
	}

	@Override
	protected void buildLayout() {
		// Runs first so that the root view and body layout exist before the new row is placed
		// below the body.
		super.buildLayout();
		
		LinearLayout topTextRootView = new LinearLayout(getActivity());
		// This id sends clicks on the whole row to the "watch all" branch of onClick.
		topTextRootView.setId(R.id.txt_link_allvideo);
		topTextRootView.setOnClickListener(this);
		topTextRootView.setOrientation(LinearLayout.HORIZONTAL);
		topTextRootView.setGravity(Gravity.CENTER_VERTICAL);
		int padding = getActivity().getThemeDimensionPixel(R.dimen.general_rule_padding);
		topTextRootView.setPadding(padding, 0, padding, 0);
		
		View flag = new View(getActivity());
		flag.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.ic_play_normal));
		topTextRootView.addView(flag, new LayoutParams(getActivity().dip2px(15.0F), getActivity().dip2px(15.0F)));
		
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_2));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getDimensionPixel(R.dimen.text_size_18_pt));
		tv.setText("观看全片");
		LayoutParams tvLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvLp.leftMargin = padding;
		topTextRootView.addView(tv, tvLp);
		
		mImageLayout = new LinearLayout(getActivity());
		mImageLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The arrow is added before any image, so it sits at the left end of the right-aligned
		// image group.
		mImageLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		View arrowFlag = new View(getActivity());
		arrowFlag.setBackgroundDrawable(getActivity().getThemeDrawable(R.drawable.arrow_right_sigle));
		LayoutParams arrowFlagLp = new LayoutParams(getActivity().dip2px(15.0F), getActivity().dip2px(15.0F));
		mImageLayout.addView(arrowFlag, arrowFlagLp);
		
		// Show at most three preview images
		if(getData() != null){
			VideoInfo data = getData();
			if(data.getImages() != null && data.getImages().size() > 0){
				// With five images, three link holders are added; with two images, two are added.
				for(int i = 0; i < Math.min(data.getImages().size(), 3); i++){
					TxtLinkInfo info = new TxtLinkInfo();
					info.setImg(data.getImages().get(i));
					TxtLinkHolder sh = new TxtLinkHolder(getActivity(), info);
					sh.setupHolder();
					mImageLayout.addView(sh.getRootView());
				}
			}
		}
		LayoutParams imgLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		topTextRootView.addView(mImageLayout, imgLp);
		
		// The row is 30dp tall and anchored below the body by its id; the cast requires the root
		// view to be a RelativeLayout.
		RelativeLayout.LayoutParams topTextRootViewLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getActivity().dip2px(30.0F));
		topTextRootViewLp.addRule(RelativeLayout.BELOW, getBodyLayout().getId());
		((RelativeLayout) getRootView()).addView(topTextRootView, topTextRootViewLp);
	}

	/**
	 * The first call builds the episode grid and hides the caller's grid. Later calls only swap
	 * which of the two grids is visible.
	 */
	private void setGridOnline() {
		if (mGrid == null) {
			
			rootGrid.setVisibility(View.GONE);
			
			mGrid = new GridView(getActivity());
			mGrid.setBackgroundColor(getActivity().getThemeColor(R.color.general_rule_c_4));
			mGrid.setCacheColorHint(getActivity().getThemeColor(R.color.transparent));
			mGrid.setSelector(R.color.transparent);
			int padding = getActivity().getThemeDimensionPixel(R.dimen.general_rule_padding);
			mGrid.setPadding(padding, padding, padding, padding);
			
			// Teleplays get three columns and every other recognised type gets two; a type that
			// MovieType does not recognise gets a single column.
			MovieType type = MovieType.valueOfNameOrType(mVideoInfo.getType());
			if (type != null) {
				switch (type) {
				case VARIETY_TYPE:
					mGrid.setNumColumns(2);
					break;
				case TELEPLAY_TYPE:
					mGrid.setNumColumns(3);
					break;
				default:
					mGrid.setNumColumns(2);
					break;
				}
			} else {
				mGrid.setNumColumns(1);
			}
			
			// The online list must be non-null, because the loop dereferences it directly; each
			// entry becomes an episode carrying its icon, name and video URL.
			List<VideoOnl> vdos = mVideoInfo.getOnlineList();
			List<VideoEpisodes> list = new ArrayList<VideoEpisodes>();
			for (VideoOnl onl : vdos) {
				VideoEpisodes epi = new VideoEpisodes();
				epi.setIconUrl(onl.getIconUrl());
				epi.setName(onl.getName());
				epi.setVideoUrl(onl.getVideoUrl());
				list.add(epi);
			}
			
			// The adapter and the click listener both read this list, so a grid position maps
			// straight to the episode at that index.
			mVideoInfo.setEpisodes(list);
			EpisodeItemAdapter videoAdatper = new EpisodeItemAdapter(getActivity(), mVideoInfo);
			mGrid.setAdapter(videoAdatper);
			mGrid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					final VideoEpisodes episode = mVideoInfo.getEpisodes().get(position);
					// Episodes with an empty video URL ignore the click and send no request.
					if (!StringUtils.isEmpty(episode.getVideoUrl())) {
						UnimportantTaskExecutor.execute(new Runnable() {

							@Override
							public void run() {
								DataPref pref = DataPref.getInstance(getActivity());
								String extraSoure = getActivity().getIntent().getStringExtra("EXTRA_SOURE_INFO");
								// A missing or empty source extra falls back to HttpEngine.SOURE,
								// so the request always carries a source value.
								if (extraSoure == null || "".equals(extraSoure)) {
									extraSoure = HttpEngine.SOURE;
								}
								// The request has the form
								// movie/v1/qvod?qvodUrl=<videoUrl>&resouce=<source>&channel=<channel>,
								// with the episode URL appended as it is.
								final String url = "movie/v1/qvod?qvodUrl="
										+ episode.getVideoUrl()
										+ "&resouce=" + extraSoure
										+ "&channel=" + pref.getChannel();
								HttpEngine.getInstance(getActivity())
										.sendGet(
												url,
												1,
												handler,
												4);
							}
						});
					}
				}
			});
			mRootView.addView(mGrid);
		} else {
			// Toggles the two grids: if the caller's grid is hidden it is shown again and the
			// episode grid is hidden, otherwise the reverse.
			if(rootGrid.getVisibility() == View.GONE){
				rootGrid.setVisibility(View.VISIBLE);
				mGrid.setVisibility(View.GONE);
			}else{
				mGrid.setVisibility(View.VISIBLE);
				rootGrid.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The "watch all" row asks for the sources; its reply (code 8) opens the sources picker.
		if (v.getId() == R.id.txt_link_allvideo) {
			UnimportantTaskExecutor.execute(new Runnable() {

				@Override
				public void run() {
					DataPref dataPref = DataPref.getInstance(getActivity());
					HttpEngine.getInstance(getActivity())
							.sendGet(
									"movie/v1/select?channel="
											+ dataPref.getChannel()
											+ "&imei="
											+ StringUtils.getUrlEncodedString(
													dataPref.getIMEI(), ""),
									1, handler,
									8);
				}

			});
		} else if(v.getId() == R.id.txt_link_douban) {
			try {
				
				String DOUBAN_URL = "https://m.douban.com/search/?query=";
				// The video name is URL-encoded as UTF-8. Every Java platform supports that
				// charset, so the catch below is not expected to run.
				String url = DOUBAN_URL + URLEncoder.encode(mVideoInfo.getName(), "utf-8");
				// The Douban and IMDB branches both open FullScreenActivity whatever the source
				// extra is, unlike the play reply handled in the handler.
				Intent vedioIntent = new Intent(getActivity(), FullScreenActivity.class);
				vedioIntent.putExtra("EXTRA_URL", url);
				vedioIntent.putExtra("EXTRA_TITLE", mVideoInfo.getName());
				vedioIntent.putExtra("EXTRA_LANDSCAPE", true);
				getActivity().startActivity(vedioIntent);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.txt_link_imdb){
			try {
				
				String IMDB_URL = "https://m.imdb.com/find?q=";
				// The IMDB URL is built the same way as the Douban one, with a fixed ref parameter
				// appended after the encoded name.
				String url = IMDB_URL+ URLEncoder.encode(mVideoInfo.getName(), "utf-8") + "&ref_=m_nv_sr_fn";
				Intent vedioIntent = new Intent(getActivity(), FullScreenActivity.class);
				vedioIntent.putExtra("EXTRA_URL", url);
				vedioIntent.putExtra("EXTRA_TITLE", mVideoInfo.getName());
				vedioIntent.putExtra("EXTRA_LANDSCAPE", true);
				getActivity().startActivity(vedioIntent);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			// Clicks on any other view are left to the superclass.
			super.onClick(v);
		}
	}

}
