/*
 * Shows a bottom dialog for one video, with a grid of source tabs above a grid of episodes.
 * Tapping a tab either opens a full-screen page (tab type 1) or loads an episode list in the
 * background, from a scraped page posted to the server or from a plain GET. The server reply comes
 * back on `handler` as what 3, or as what 7 when the scrape returns nothing. Tapping an episode
 * depends on the last tab type kept in `type`: 3 asks the server for a playable URL (reply what
 * 4), while 2 and 4 log the click and start IJKPlayer at once. The click listeners and the handler
 * share `mVideoInfo`'s episode list, `mGrid`, `type` and `videoName`.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.quaneza.video.R;
import com.quaneza.video.adapter.EpisodeItemAdapter;
import com.quaneza.video.adapter.TabItemAdapter;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.MovieType;
import com.quaneza.video.model.SelectTab;
import com.quaneza.video.model.VideoEpisodes;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoInfoDto;
import com.quaneza.video.model.VideoOnl;
import com.quaneza.video.ui.FullScreenActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.util.Cn2Spell;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.GzipUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import player.widget.media.IjkVideoHolder;

/**
 * Turns off the lint check for fragments without a no-argument constructor, because this one takes
 * its data through the constructor below.
 */
@SuppressLint("ValidFragment")
public class PlayDetailFragment extends DialogFragment{

	/**
	 * Video being shown; its episode list is replaced when the grid is built from the online list
	 * or when a tab reply brings new episodes.
	 */
	private VideoInfo mVideoInfo;
	/**
	 * Tab positions in the top grid index into this list, and the same list backs adapterTab.
	 */
	private List<SelectTab> tabList;
	private RelativeLayout rePayTab;
	private RelativeLayout rePayDetail;
	private ImageView rePayClose;
	private GridView mGrid;
	private GridView tGrid;
	/**
	 * Name of the last tapped episode; the handler reads it later as the title when the what 4
	 * reply arrives.
	 */
	private String videoName;
	/**
	 * Context given at construction; types 2 and 4 use it for prefs, the click log and the player
	 * launch, and the handler uses it for toasts.
	 */
	private Context context;
	/**
	 * Set only when a tab other than type 1 is tapped. It starts at 3, so episode taps before any
	 * tab choice go through the qvod lookup.
	 */
	private Integer type = 3;

	/**
	 * Created together with the tab grid; handler case 3 calls notifyDataSetChanged on it, so
	 * initView must have run first.
	 */
	private TabItemAdapter adapterTab = null;

	public PlayDetailFragment(Context context, VideoInfo mVideoInfo,List<SelectTab> tabList) {
		this.context = context;
		this.mVideoInfo = mVideoInfo;
		this.tabList = tabList;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog content view must be set before initView, which finds its child views by id.
		Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
		// 去掉标题栏
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.play_detail_fragment);
		// 点击外部可取消
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Five eighths of the display height, multiplied before dividing in integer math: a 1920
		// px display gives 1920*5/8 = 1200 px.
		lp.height = getActivity().getWindowManager().getDefaultDisplay().getHeight()*5/8;
		window.setAttributes(lp);

		initView(dialog);
		return dialog;
	}
	
	private void initView(Dialog dialog) {
			rePayTab = (RelativeLayout) dialog.findViewById(R.id.re_pay_tab);
			// The tab grid is built only while tGrid is null, so later calls skip all of the tab
			// setup.
			if(tGrid == null){
				tGrid = new GridView(getActivity());
				tGrid.setCacheColorHint(getResources().getColor(R.color.transparent));
				tGrid.setSelector(R.color.transparent);
				int padding = getResources().getDimensionPixelSize(R.dimen.bar_rule_padding);
				tGrid.setPadding(padding, padding, padding, padding);
				tGrid.setNumColumns(3);
				
				adapterTab = new TabItemAdapter(getActivity(), tabList);
				tGrid.setAdapter(adapterTab);
				tGrid.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						// Highlights the tapped tab before choosing what the tap does.
						adapterTab.setBg(position);
						final SelectTab st = tabList.get(position);
						// Type 1 opens the tab URL in FullScreenActivity with {name} replaced by
						// the video name, for example "...?q={name}" becomes "...?q=X". It leaves
						// `type` unchanged.
						if(st.getType().equals(1)){
							adapterTab.notifyDataSetChanged();
							String url = st.getUrl().replace("{name}", mVideoInfo.getName());
							Intent intent = new Intent(getActivity(), FullScreenActivity.class);
							intent.putExtra("EXTRA_URL", url);
							intent.putExtra("EXTRA_TITLE", mVideoInfo.getName());
							intent.putExtra("EXTRA_LANDSCAPE", true);
							getActivity().startActivity(intent);
						}else{
							// Tabs that have a tabUrl scrape a page and post it to the server;
							// tabs without one send a GET to the tab URL.
							if(st.getTabUrl() != null && !"".equals(st.getTabUrl())){
								UnimportantTaskExecutor.execute(new Runnable() {
									public void run() {
										String tabUrl = st.getTabUrl();
										// The first rp key found in the detail URL gives the {tab}
										// value. With rp {"a":"1"} and a detail URL containing
										// "a", "{tab}" becomes "1". If no key matches, {tab} stays
										// in the URL.
										for(Map.Entry<String, String> rp : st.getRp().entrySet()){
											if(mVideoInfo.getDetailUrl().contains(rp.getKey())){
												tabUrl = tabUrl.replace("{tab}", rp.getValue());
												break;
											}
										}
										// {name} is filled with Cn2Spell's getSelling output for
										// the video name, upper-cased.
										String url = tabUrl.replace("{name}", Cn2Spell.getInstance().getSelling(mVideoInfo.getName()).toUpperCase());
										try {
											String content = HttpEngine.getInstance(getActivity()).reptileJsoup(url,HttpEngine.SOURE);
											if(content != null){
												// The scraped content is gzip-compressed and then
												// URL-encoded as UTF-8 before it goes into the post
												// body with the name, source and IMEI. The reply
												// arrives on the handler as what 3.
												String gzipContent = GzipUtils.compressForGzip(content);
												DataPref pref = DataPref.getInstance(getActivity());
												Map<String, String> body = new HashMap<String, String>();
												body.put("key", mVideoInfo.getName());
												body.put("body", URLEncoder.encode(gzipContent,"utf-8"));
												body.put("resouce", HttpEngine.SOURE);
												body.put("imei", StringUtils.getUrlEncodedString(pref.getIMEI(), pref.getIMEI()));
												HttpEngine.getInstance(getActivity()).sendPost(st.getUrl(), 1, body, handler, 3);
											}else{
												// A null scrape result is turned into a what 7
												// message carrying a "code" key, so the handler
												// shows the no-resource toast.
												Message msg = new Message();
												msg.what = 7;
												msg.obj = "{\"code\":\"fail\"}";
												handler.sendMessage(msg);
											}
										} catch (Exception e) {
											// Exceptions are only printed and no message is sent,
											// so the dialog shows no response to that tap.
											e.printStackTrace();
										}
									}
								});
							}else{
								// Reads the source info from the hosting activity's intent on the
								// main thread, before the background task starts.
								final String sourceInfo = getActivity().getIntent().getStringExtra("EXTRA_SOURE_INFO");
								UnimportantTaskExecutor.execute(new Runnable() {
									public void run() {
										DataPref pref = DataPref.getInstance(getActivity());
										// The key, an optional resouce, the channel and the IMEI
										// are appended with '&' straight onto the tab URL. The
										// reply arrives as what 3.
										HttpEngine.getInstance(getActivity()).sendGet(st.getUrl().concat("&key=")
												.concat(StringUtils.getUrlEncodedString(mVideoInfo.getName(),""))
												.concat(sourceInfo != null && !"".equals(sourceInfo) ? "&resouce=" + sourceInfo : "")
												.concat("&channel=").concat(pref.getChannel())
												.concat("&imei=").concat(StringUtils.getUrlEncodedString(pref.getIMEI(), "")), 1, handler, 3);
									}
								});
								
							}
							// Records the tab type, which decides how later episode taps behave.
							type = st.getType();
						}
					}
				});
				rePayTab.addView(tGrid);
			}
		rePayDetail = (RelativeLayout) dialog.findViewById(R.id.re_pay_detail);
		rePayClose = (ImageView) dialog.findViewById(R.id.re_pay_close);
		int pading = getResources().getDimensionPixelSize(R.dimen.margain_txt_link_top);
		// Makes the close icon a square of the given dimension, aligned to the right of its
		// parent.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pading, pading);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rePayClose.setLayoutParams(lp);
		rePayClose.setOnClickListener(closeClickListener);
		// The episode grid is built here only when the video already has an online list. Otherwise
		// initGrid builds it after a tab reply supplies episodes.
		if(mGrid == null && mVideoInfo.getOnlineList() != null){
			mGrid = new GridView(getActivity());
			mGrid.setCacheColorHint(getResources().getColor(R.color.transparent));
			mGrid.setSelector(R.color.transparent);
			int padding = getResources().getDimensionPixelSize(R.dimen.general_rule_padding);
			mGrid.setPadding(padding, padding, padding, padding);
			MovieType movieType = MovieType.valueOfNameOrType(mVideoInfo.getType());
			// Sets the column count: variety 2, teleplay 3, other known types 2, and 1 when the
			// type is not recognised.
			if (movieType != null) {
				switch (movieType) {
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
			// Copies each online entry's icon, name and URL into a VideoEpisodes and installs that
			// list, so the adapter and the click listener index the same episodes.
			List<VideoOnl> olList = mVideoInfo.getOnlineList();
			List<VideoEpisodes> oList = new ArrayList<VideoEpisodes>();
			for(VideoOnl ol : olList){
				VideoEpisodes episodes = new VideoEpisodes();
				episodes.setIconUrl(ol.getIconUrl());
				episodes.setName(ol.getName());
				episodes.setVideoUrl(ol.getVideoUrl());
				oList.add(episodes);
			}
			mVideoInfo.setEpisodes(oList);
			
			EpisodeItemAdapter adapter = new EpisodeItemAdapter(getActivity(),
					mVideoInfo);
			mGrid.setAdapter(adapter);
			mGrid.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Position indexes the current episode list. Handler case 3 gives mVideoInfo
					// and the new adapter the same list, so positions stay aligned.
					final VideoEpisodes episode = mVideoInfo.getEpisodes().get(position);
					videoName = episode.getName();
					// Episodes with an empty URL are ignored, and types other than 2, 3 and 4 do
					// nothing.
					if(!StringUtils.isEmpty(episode.getVideoUrl())){
						if(type.equals(3)){
							UnimportantTaskExecutor.execute(new Runnable() {
								public void run() {
									final String sourceInfo = getActivity().getIntent().getStringExtra("EXTRA_SOURE_INFO");
									DataPref pref = DataPref.getInstance(getActivity());
									// The episode URL is concatenated without encoding; resouce
									// falls back to HttpEngine.SOURE when the intent has none. The
									// reply arrives as what 4.
									HttpEngine.getInstance(getActivity()).sendGet("movie/v1/qvod?qvodUrl=".concat(episode.getVideoUrl())
											.concat("&resouce=").concat(sourceInfo != null && !"".equals(sourceInfo)?sourceInfo:HttpEngine.SOURE)
											.concat("&channel=").concat(pref.getChannel()),1
											,handler,4);
								}
							});
						}else if(type.equals(2)||type.equals(4)){
							// Types 2 and 4 log the click in the background without waiting for a
							// reply, then start the player on the calling thread.
							final String videoUrl = episode.getVideoUrl();
							UnimportantTaskExecutor.execute(new Runnable() {
								public void run() {
									DataPref pref = DataPref.getInstance(context);
									// Every query value except the channel is URL-encoded before
									// it is joined into the log URL.
									String title = StringUtils.getUrlEncodedString(videoName,"");
									String imei = StringUtils.getUrlEncodedString(pref.getIMEI(),"");
									String channel = pref.getChannel();
									String name = StringUtils.getUrlEncodedString(mVideoInfo.getName(),"");
									String qvodUrl = StringUtils.getUrlEncodedString(videoUrl, "");
									HttpEngine.getInstance(context).sendGet("movie/v1/click/log?"
											.concat("title=" + title + "&imei=" + imei
											+ "&channel=" + channel + "&name=" + name
											+ "&qvodUrl=" + qvodUrl),1);
								}
							});
							// Sets the static download directory before IJKPlayer is started.
							IjkVideoHolder.BASE_DIR = StorageUtils.getDownloadDirectory(context);
							IJKPlayer.intentTo(IJKPlayer.class, context, videoUrl,
									mVideoInfo.getName(),1);
						}
					}
				}
			});
			rePayDetail.addView(mGrid);
		}
	}
	
	/**创建选集列表*/
	public void initGrid(){
		
		// Called by handler case 3 when no episode grid exists yet. It builds the same grid as
		// initView but uses the episodes the handler has just set, and it needs rePayDetail to
		// have been looked up by initView.
		mGrid = new GridView(getActivity());
		mGrid.setCacheColorHint(getResources().getColor(R.color.transparent));
		mGrid.setSelector(R.color.transparent);
		int padding = getResources().getDimensionPixelSize(R.dimen.general_rule_padding);
		mGrid.setPadding(padding, padding, padding, padding);
		MovieType movieType = MovieType.valueOfNameOrType(mVideoInfo.getType());
		if (movieType != null) {
			switch (movieType) {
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
		EpisodeItemAdapter adapter = new EpisodeItemAdapter(getActivity(),
				mVideoInfo);
		mGrid.setAdapter(adapter);
		mGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final VideoEpisodes episode = mVideoInfo.getEpisodes().get(position);
				videoName = episode.getName();
				if(!StringUtils.isEmpty(episode.getVideoUrl())){
					if(type.equals(3)){
						UnimportantTaskExecutor.execute(new Runnable() {
							public void run() {
								final String sourceInfo = getActivity().getIntent().getStringExtra("EXTRA_SOURE_INFO");
								DataPref pref = DataPref.getInstance(getActivity());
								HttpEngine.getInstance(getActivity()).sendGet("movie/v1/qvod?qvodUrl=".concat(episode.getVideoUrl())
										.concat("&resouce=").concat(sourceInfo != null && !"".equals(sourceInfo)?sourceInfo:HttpEngine.SOURE)
										.concat("&channel=").concat(pref.getChannel())
										,1,handler,4);
							}
						});
					}else if(type.equals(2)||type.equals(4)){
						final String videoUrl = episode.getVideoUrl();
						UnimportantTaskExecutor.execute(new Runnable() {
							public void run() {
								DataPref pref = DataPref.getInstance(context);
								// The title comes straight from the episode name, which is the
								// same value stored in videoName.
								String title = StringUtils.getUrlEncodedString(episode.getName(),"");
								String imei = StringUtils.getUrlEncodedString(pref.getIMEI(),"");
								String channel = pref.getChannel();
								String name = StringUtils.getUrlEncodedString(mVideoInfo.getName(),"");
								String qvodUrl = StringUtils.getUrlEncodedString(videoUrl, "");
								HttpEngine.getInstance(context).sendGet("movie/v1/click/log?"
										.concat("title=" + title + "&imei=" + imei
										+ "&channel=" + channel + "&name=" + name
										+ "&qvodUrl=" + qvodUrl),1);
							}
						});
						IjkVideoHolder.BASE_DIR = StorageUtils.getDownloadDirectory(context);
						IJKPlayer.intentTo(IJKPlayer.class, context, videoUrl,
								mVideoInfo.getName(),1);
					}
				}
			}
		});
		rePayDetail.addView(mGrid);
	}

	/**
	 * Turns off the lint warning about an inner Handler class keeping a reference to its outer
	 * fragment.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Doubles with no fractional part are serialized as longs, so 3.0 is written as 3.
			Gson gson = new GsonBuilder().registerTypeAdapter(Double.class,
					new JsonSerializer<Double>() {
						@Override
						public JsonElement serialize(Double src,
												   Type typeOfSrc, JsonSerializationContext context) {
							if (src == src.longValue())
								return new JsonPrimitive(src.longValue());
							return new JsonPrimitive(src);
						}
					}).create();
			// msg.obj must be a JSON string. A null parse result becomes an empty map, so the
			// lookups below see missing keys.
			Map<String, Object> map = gson.fromJson((String) msg.obj,new TypeToken<Map<String, Object>>() {}.getType());
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			switch (msg.what) {
				// "data" holds the playable URL. Source info "3" opens WebPageActivity; anything
				// else opens FullScreenActivity, with videoName as the title.
				case 4:
					if (map.get("data") != null) {
						final String qvodUrl = map.get("data").toString();
						final String sourceInfo = getActivity().getIntent().getStringExtra("EXTRA_SOURE_INFO");
						Intent intent;
						if(sourceInfo != null && "3".equals(sourceInfo)){
							intent = new Intent(getActivity(), WebPageActivity.class);
						}else{
							intent = new Intent(getActivity(), FullScreenActivity.class);
						}
						intent.putExtra("EXTRA_URL", qvodUrl);
						intent.putExtra("EXTRA_TITLE", videoName);
						intent.putExtra("EXTRA_NAME", mVideoInfo.getName());
						intent.putExtra("EXTRA_LANDSCAPE", true);
						getActivity().startActivity(intent);
					}
					break;
				case 3:
					if (map.get("data") != null) {
						// VideoInfoDto builds a VideoInfo from the nested map. Non-empty episodes
						// replace the current list; an existing grid gets a new adapter, otherwise
						// initGrid builds the grid.
						VideoInfo info  = VideoInfoDto.getVideoInfo((LinkedTreeMap<String, Object>)map.get("data"));
						if(info.getEpisodes() != null && !info.getEpisodes().isEmpty()){
							mVideoInfo.setEpisodes(info.getEpisodes());
							if(mGrid != null){
								EpisodeItemAdapter adapter = new EpisodeItemAdapter(getActivity(),info);
								mGrid.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								adapterTab.notifyDataSetChanged();
							}else{
								initGrid();
							}
						}else{
							// An empty episode list or a missing "data" both show a toast asking
							// the user to try another tab.
							Toast.makeText(context, "无资源，请使用其他标签", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(context, "无资源，请使用其他标签", Toast.LENGTH_SHORT).show();
					}
					break;
				// Handles the message made after an empty scrape; any other what value falls
				// through without action.
				case 7:
					if (map.get("code") != null) {
						Toast.makeText(context, "无资源，请使用其他标签", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	};

	/**
	 * Dismisses the dialog only when the tapped view is the close icon.
	 */
	View.OnClickListener closeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.re_pay_close) {
				getDialog().dismiss();
			}
		}
	};
}
