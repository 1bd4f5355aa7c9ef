/*
 * Shows one tab's video list in a RecyclerView and loads it from the network in pages. Work runs
 * on UnimportantTaskExecutor threads, and every reply comes back to the handler field as a message
 * code: 2 for a column lookup, 3 for the first page, 5 for a further page and 7 for a failure. The
 * handler builds or extends the adapter and reopens the startData gate. The page and size counters
 * are written by those background runnables and by the handler. The scroll listener and the
 * recycler listener stop the playing video, which SlidingActivity.mCurrentHolder tracks, once its
 * row scrolls out of view or is recycled.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.quaneza.video.R;
import com.quaneza.video.adapter.ContentAdapter;
import com.quaneza.video.adapter.FallsViewSwitchAdapter;
import com.quaneza.video.adapter.RecyclerViewSwitchAdapter;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.TabInfo;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoInfoDto;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.GzipUtils;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentFragment extends Fragment {

    private Context mContext;
    private RecyclerView mRecyclerView;
    private ContentAdapter mAdapter;
    private GridLayoutManager manager;
    private View rootView;

    /**
     * Leaves info null. getName would then fail, and onCreateView starts no loading.
     */
    public ContentFragment(){

    }

    /**
     * When the system recreates a fragment it uses the no-argument constructor, so a TabInfo
     * passed here does not survive recreation.
     */
    @SuppressLint("ValidFragment")
    public ContentFragment(TabInfo info) {
        this.info = info;
    }

    /**
     * Requires info to be set, because it dereferences info directly.
     */
    public String getName(){
        return info.getTabName();
    }

    public static ContentFragment newInstance(TabInfo info) {
        return new ContentFragment(info);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_content, null);
        mContext = getActivity();
        mRecyclerView = view.findViewById(R.id.recyclerView);
            // This is a placeholder manager until the first reply arrives. initRecyclerView later
            // replaces it with a GridLayoutManager.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (info != null) {
                // A tab without a URL is resolved first through the channel-detail request, whose
                // reply is code 2. Any other tab goes straight to its first page.
                if (info.getUrl() == null || "".equals(info.getUrl())) {
                    // 需要加载栏目
                    startData = false;
                    UnimportantTaskExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            DataPref dataPref = DataPref.getInstance(getActivity());
                            // 获取服务器栏目URL
                            String url = "movie/v1/channel/detail?key=" + info.getTabId() + "&channel=".concat(dataPref.getChannel());
                            HttpEngine.getInstance(getActivity()).sendGet(url, 1, handler, 2);
                        }
                    });
                }else {
                    initUrl();
                }
            }
            // If the recycled holder sits at the position of the currently playing item, playback
            // is cancelled so video does not keep playing in a reused view.
            mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    // 回收时停止视频播放
                    if (SlidingActivity.mCurrentHolder != null
                            && holder.getLayoutPosition() == SlidingActivity.mCurrentHolder.mPosition) {
                        FallsViewSwitchAdapter.cancelPlay(mContext, mRecyclerView);
                    }
                }
            });
        return view;
    }

    private TabInfo info;

    /**
     * Builds the adapter and grid from the first batch. It returns early when the fragment is
     * detached, because every step here needs a Context.
     */
    private void initRecyclerView(List<VideoInfo> data, String source) {
        if (getContext() == null) return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        StatService.setOn(getContext(), 1);
        // The load-more scroll listener is only installed for tabs that have a paging URL.
        if (info.getUrl() != null && !"".equals(info.getUrl())){
            initLoadMoreListener();
        }
        int num = info.getNum();
        // Type 1 gets the switch adapter and type 3 gets the falls adapter, which also takes the
        // RecyclerView. Any other type gets the plain ContentAdapter.
        if (info.getType() == 1) {
            mAdapter = new RecyclerViewSwitchAdapter(getContext(),data,source);
        }else if (info.getType() == 3) {
            mAdapter = new FallsViewSwitchAdapter(getContext(),data,source,mRecyclerView);
        }else {
            mAdapter = new ContentAdapter(getContext(),data,source);
        }
        // The span count comes from info.getNum(), so a tab with num 2 shows two columns.
        // GridLayoutManager rejects a span count below 1.
        manager = new GridLayoutManager(getContext(),num);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setHasFixedSize(true);//使RecyclerView保持固定的大小
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 加载更多
     */
    private void initRecyclerView(List<VideoInfo> data) {
        // Appends to the existing adapter, so mAdapter must already have been built by the other
        // overload.
        mAdapter.addData(data);// 更新数据
    }

    /**
     * Load-more gate. It is cleared when a page request starts and set again only when a code 3,
     * 5 or 7 reply arrives. This keeps one page request in flight at a time.
     */
    private boolean startData = true;

    /**
     * The fields below are filled in onScrolled and read when scrolling settles, so load-more
     * relies on at least one onScrolled call having happened first.
     */
    private void initLoadMoreListener(){
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            int firstVisiblePosition = 0;
            int lastVisiblePosition;
            int itemCount = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    // Fires only at the exact end of the list. For example, with 20 items the last
                    // visible position must be 19. Closing the gate before calling postUrl stops a
                    // second idle event from sending a duplicate request.
                    if (lastVisiblePosition + 1 == mAdapter.getItemCount()) {
                        if (startData) {
                            // 正在加载
                            startData = false;
                            postUrl();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initRecyclerView installs a GridLayoutManager, which
                // extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                itemCount = mAdapter.getItemCount();
                if (SlidingActivity.mCurrentHolder != null) {
                    //当前播放项的位置
                    int position = SlidingActivity.mCurrentHolder.mPosition;
                    LogUtils.e("recycle : " + firstVisiblePosition + " --- " + lastVisiblePosition + " --- " + position);
                    // Playback stops as soon as the playing position is outside the visible range
                    // [first, last].
                    if (position > lastVisiblePosition || position < firstVisiblePosition) {
                        //停止视频播放
                        FallsViewSwitchAdapter.cancelPlay(mContext, mRecyclerView);
                    }
                }
            }
        });
    }

    /**
     * size is the server-reported total item count, and 0 means no total is known yet. page is the
     * 1-based page number that gets substituted for {page}.
     */
    private int size = 0;
    private int page = 1;
    /**
     * 初始化
     */
    private void initUrl(){
        // Resets paging and requests page 1. The reply arrives as code 3, or as code 7 on a fetch
        // failure.
        if (info == null) return;
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                size = 0;
                page = 1;
                DataPref dataPref = DataPref.getInstance(getActivity());
                // With no resource set, the URL is a direct API template whose {page} and {tabId}
                // placeholders are filled in and the encoded IMEI appended. Otherwise the page
                // content itself is fetched and posted to the resolver endpoint for parsing.
                if (info.getResouce() == null) {
                    String url = info.getUrl();
                    url = url.replace("{page}",""+page).replace("{tabId}",""+info.getTabId());
                    url = url.concat("&imei=").concat(StringUtils.getUrlEncodedString(dataPref.getIMEI(),dataPref.getIMEI()));
                    HttpEngine.getInstance(getActivity()).sendThrGet(url, 1, handler, 3);
                }else {
                    // 从网上获取新数据
                    String url = info.getUrl();
                    url = url.replace("{page}",""+page);
                    // This call blocks, which is why it runs on the executor thread rather than
                    // the main thread.
                    String content = HttpEngine.getInstance(getActivity()).okReptile(url,"3");
                    if (content == null) {
                        // 提示请求失败
                        Message message = new Message();
                        message.what = 7;
                        message.obj = "{\"code\":\"fail\"}";
                        handler.sendMessage(message);
                        return;
                    }
                    // The fetched body is gzipped and then URL-encoded before being sent as the
                    // body form field, together with the tab name as key.
                    content = GzipUtils.compressForGzip(content);
                    Map<String, String> map = new HashMap<>();
                    try {
                        map.put("key",URLEncoder.encode(info.getTabName(), "utf-8"));
                        map.put("body",URLEncoder.encode(content, "utf-8"));
                        map.put("resouce",""+info.getResouce());
                        map.put("searceType","2");
                        map.put("channel", dataPref.getChannel());
                        map.put("imei", StringUtils.getUrlEncodedString(dataPref.getIMEI(),dataPref.getIMEI()));
                        HttpEngine.getInstance(getActivity()).sendPost("movie/v1/resolver", 1, map, handler, 3);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 接口请求
     */
    private void postUrl(){
        // Requests the next page and replies with code 5. It shares page and size with the
        // handler.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Paging is bounded only once a total is known. For example, with size 45 and a
                // page size of 20 the maximum is ceil(2.25) = 3, so moving to page 4 returns
                // without sending a request. On the first call page stays at its current value.
                if (size != 0) {
                    page += 1;
                    int max = (int)Math.ceil((double) size/info.getPageSize());
                    if (max < page) return;
                }
                DataPref dataPref = DataPref.getInstance(getActivity());
                if (info.getResouce() == null) {
                    String url = info.getUrl();
                    url = url.replace("{page}", "" + page).replace("{tabId}", "" + info.getTabId());
                    url = url.concat("&imei=").concat(StringUtils.getUrlEncodedString(dataPref.getIMEI(),dataPref.getIMEI()));
                    HttpEngine.getInstance(getActivity()).sendThrGet(url, 1, handler, 5);
                }else {
                    String url = info.getUrl();
                    url = url.replace("{page}", "" + page);
                    String content = HttpEngine.getInstance(getActivity()).okReptile(url,"3");
                    if (content == null) {
                        // 提示请求失败
                        Message message = new Message();
                        message.what = 7;
                        message.obj = "{\"code\":\"fail\"}";
                        handler.sendMessage(message);
                        return;
                    }
                    content = GzipUtils.compressForGzip(content);
                    Map<String, String> map = new HashMap<>();
                    try {
                        map.put("key", URLEncoder.encode(info.getTabName(), "utf-8"));
                        map.put("body", URLEncoder.encode(content, "utf-8"));
                        map.put("resouce", "" + info.getResouce());
                        map.put("searceType", "2");
                        map.put("channel", dataPref.getChannel());
                        map.put("imei", StringUtils.getUrlEncodedString(dataPref.getIMEI(),dataPref.getIMEI()));
                        HttpEngine.getInstance(getActivity()).sendPost("movie/v1/resolver", 1, map, handler, 5);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment.
     * Every UI change in the replies therefore happens on that thread.
     */
    private final Handler handler = new Handler(){
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String json = (String)msg.obj;
            // The registered serializer writes a whole-valued Double such as 3.0 as the long 3.
            // Parsing into Map<String,Object> yields Gson's default types, so JSON numbers arrive
            // as Double.
            GsonBuilder gsonBuilder = new GsonBuilder()
                    .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                        @Override
                        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                            if (src == src.longValue())
                                return new JsonPrimitive(src.longValue());
                            return new JsonPrimitive(src);
                        }
                    });
            // A null or empty body parses to null and is replaced by an empty map, so the lookups
            // below see missing keys instead of failing.
            Map<String, Object> root = gsonBuilder.create().fromJson(json, new TypeToken<Map<String,Object>>(){}.getType());
            if (root == null) {
                root = new HashMap<>();
            }
            switch (msg.what){
                case 2:// 获取栏目初始化
                    if (root.get("data") != null) {
                        // This cast assumes data is a JSON array of objects, which Gson turns into
                        // LinkedTreeMaps.
                        List<LinkedTreeMap<String, Object>> datas = (List<LinkedTreeMap<String, Object>>) root.get("data");
                        List<VideoInfo> list = new ArrayList<>();
                        for (LinkedTreeMap<String, Object> data: datas){
                            list.add(VideoInfoDto.getVideoInfo(data));
                        }
                        // Column items keep their server order and are tagged with
                        // HttpEngine.SOURE as their source.
                        initRecyclerView(list, HttpEngine.SOURE);
                    }
                    break;
                case 3:// 初始化
                    if (root.get("data") != null) {
                        List<LinkedTreeMap<String, Object>> datas = (List<LinkedTreeMap<String, Object>>) root.get("data");
                        if (datas != null && datas.size() > 0) {
                            List<VideoInfo> list = new ArrayList<>();
                            for (LinkedTreeMap<String, Object> data: datas){
                                // Inserting at index 0 reverses the server order. For example, a
                                // reply of [a, b, c] is shown as c, b, a.
                                list.add(0,VideoInfoDto.getVideoInfo(data));
                            }
                            // This rebuilds the adapter, replacing any list already shown.
                            initRecyclerView(list,"" + info.getResouce());
                            if (getActivity() != null) {
                                // 提示有数据更新
                                Toast.makeText(getActivity(), "更新了"+list.size()+"条目数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // The gate is reopened whenever data is present, even if the array is
                        // empty, so scrolling can request again.
                        if (!startData) {
                            startData = true;
                        }
                        // The total is read as a Double, which matches how Gson parses JSON
                        // numbers into Object values. For example, 45.0 becomes 45.
                        if (root.get("total") != null && root.get("total") instanceof Double) {
                            size = ((Double) root.get("total")).intValue();
                        }
                    }
                    break;
                case 5:// 加载更多
                    if (root.get("data") != null) {
                        List<LinkedTreeMap<String, Object>> datas = (List<LinkedTreeMap<String, Object>>) root.get("data");
                        if (datas != null && datas.size() > 0) {
                            List<VideoInfo> list = new ArrayList<>();
                            for (LinkedTreeMap<String, Object> data: datas){
                                list.add(0,VideoInfoDto.getVideoInfo(data));
                            }
                            // If no first page was ever shown, this page builds the adapter.
                            // Otherwise its items are appended.
                            if (mAdapter == null) {
                                initRecyclerView(list,"" + info.getResouce());
                            }else{
                                initRecyclerView(list);
                            }
                            if (getActivity() != null) {
                                // 提示有数据更新
                                Toast.makeText(getActivity(), "更新了"+list.size()+"条目数据", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (!startData) {
                            startData = true;
                        }
                        if (root.get("total") != null && root.get("total") instanceof Double) {
                            size = ((Double) root.get("total")).intValue();
                        }
                    }
                    break;
                case 7:// 失败
                    if (!startData) {
                        startData = true;
                        // Undoes the page increment made in postUrl, which only happens when size
                        // is non-zero. The failed page number is then requested again on the next
                        // attempt.
                        if (size != 0) {
                            page -= 1;
                        }
                    }
                    // Only replies that contain a code field, such as the locally built failure
                    // message, show the error toast.
                    if (root.get("code") != null && getActivity() != null) {
                        Toast.makeText(getActivity(), "网络异常，服务器搜索异常请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

}
