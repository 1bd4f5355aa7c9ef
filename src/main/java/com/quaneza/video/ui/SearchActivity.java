/*
 * Runs a video search screen: the query is URL-encoded and passed with a page number to
 * HttpEngine.reptileJsoup, whose text result is gzip-compressed, URL-encoded and posted with the
 * query to "movie/v1/resolver". Replies and the history requests come back to one main-thread
 * Handler, which parses the JSON and branches on the message code: 1 history, 3 first page, 5
 * pull-to-refresh page, 6 history cleared, 7 local fetch failure. The fields page and size carry
 * paging state between search(), the refresh listener and the handler, while mSearchCount decides
 * when the history clear action runs and when the empty placeholder is added. On creation the
 * screen shows clipboard text as a tappable query, loads history and, if the launching intent
 * carries a VideoInfo, searches for its name at once.
 */
package com.quaneza.video.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.quaneza.video.R;
import com.quaneza.video.adapter.RecommendAdapter;
import com.quaneza.video.adapter.SearchResultAdapter;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoInfoDto;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.GzipUtils;
import com.quaneza.video.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends ThemeBasedActivity implements
        TextWatcher, View.OnClickListener {

    /**
     * Intent extra key read in initView; a VideoInfo found under it has its name searched
     * immediately.
     */
    public static final String SEARCH_VIDEO_INFO = "SEARCH_VIDEO_INFO";

    /**
     * 返回
     */
    private View backView;

    /**
     * 搜索按钮
     */
    private View searchView;

    /**
     * 输入框
     */
    private EditText mSearchText;

    /**
     * 搜索结果列表
     */
    private ListView mListView;
    private View mClearSearch;
    private TextView clear;
    private TextView clip;
    /**
     * 清空按钮
     */
    private View mImgClearInput;

    private LinearLayout mSearchHistory;


    private List<VideoInfo> mSearchList;
    private List<VideoInfo> mResultList;
    private GridView mGridSearch;
    /**
     * Above zero it counts shown history entries; zero means none and no placeholder yet; minus
     * one means the empty placeholder has been added.
     */
    private int mSearchCount;

    private RelativeLayout clipLayout;

    private SwipeRefreshLayout mSwipeLayout;
    private SearchResultAdapter mAdapter;
    /**
     * One-based number of the page last requested; search() and code 3 reset it to 1, and each
     * refresh raises it before its request.
     */
    private int page = 1;
    /**
     * Number of result pages computed from the server total in code 3; zero means not known yet,
     * and the refresh listener then sets no upper bound.
     */
    private int size = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        backView = findViewById(R.id.action_bar_back);

        searchView = findViewById(R.id.action_bar_search);
        mSearchText = (EditText) findViewById(R.id.et_input);

        mImgClearInput = findViewById(R.id.img_clear_input);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads the next page of the current query instead of reloading
                // the first, and its reply uses code 5.
                final String query = mSearchText.getText().toString().trim();
                if (StringUtils.isEmpty(query)) {
                    showToastSafe(R.string.no_search_content, Toast.LENGTH_SHORT);
                } else {
                    // Example: with size 3 and page 3 the user is told there are no more pages and
                    // the spinner stops; with page 2 the page becomes 3 and page 3 is requested.
                    if (size != 0) {
                        if (page >= size) {
                            showToastSafe(R.string.no_search_last, Toast.LENGTH_SHORT);
                            mSwipeLayout.setRefreshing(false);
                            return;
                        }
                    }
                    page++;
                    UnimportantTaskExecutor.execute(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                String s = java.net.URLEncoder.encode(query, "utf-8");
                                String reptileJsoup = HttpEngine.getInstance(SearchActivity.this).
                                        reptileJsoup(HttpEngine.MOVIE_URL + s + HttpEngine.PAGE_URL + page + HttpEngine.LAST_URL, HttpEngine.SOURE);
                                if (reptileJsoup != null) { //请求成功
                                    // The page text is compressed and then URL-encoded so it can
                                    // travel as a form field named body, next to the query, the
                                    // source value and the encoded value from pref.getIMEI().
                                    reptileJsoup = GzipUtils.compressForGzip(reptileJsoup);
                                    DataPref pref = DataPref.getInstance(SearchActivity.this);
                                    Map<String, String> param = new HashMap<String, String>();
                                    param.put("key", query);
                                    param.put("body", java.net.URLEncoder.encode(reptileJsoup, "utf-8"));
                                    param.put("resouce", HttpEngine.SOURE);
                                    param.put("imei", StringUtils.getUrlEncodedString(pref.getIMEI(), pref.getIMEI()));
                                    HttpEngine.getInstance(SearchActivity.this).sendPost("movie/v1/resolver", 1, param, handler, 5);
                                } else {
                                    // A null result is reported through the same handler as code
                                    // 7, with a body holding a code key so that case shows its
                                    // toast and stops the spinner.
                                    Message message = new Message();
                                    message.what = 7;
                                    message.obj = "{\"code\":\"fail\"}";
                                    handler.sendMessage(message);
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        // The result area stays hidden until search() first shows it.
        mSwipeLayout.setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.search_layout_list);
        /**
         * 初始化多个监听
         */
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        mImgClearInput.setOnClickListener(this);
        mSearchText.addTextChangedListener(this);
        // The keyboard search action runs the same search as the toolbar button; other actions
        // return false and keep their default handling.
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    search();
                    return true;
                }

                return false;
            }
        });

        mSearchHistory = (LinearLayout) findViewById(R.id.layout_search_history);

        mClearSearch = findViewById(R.id.layout_search_history_title);
        clipLayout = (RelativeLayout) findViewById(R.id.clip_layout);

        clear = (TextView) mClearSearch.findViewById(R.id.main_search_history_clear);
        clear.setOnClickListener(this);


        // Only the first clip item is read, and only when it has text; otherwise the clip view
        // keeps no listener and no text from here.
        ClipboardManager c = (ClipboardManager) SearchActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = c.getPrimaryClip();
        if (clipData != null && clipData.getItemAt(0) != null && clipData.getItemAt(0).getText() != null) {
            String content = clipData.getItemAt(0).getText().toString();
            clip = (TextView) findViewById(R.id.clip);
            clip.setText(content);
            clip.setSingleLine();
            clip.setOnClickListener(this);
        }

        // Focuses the input and opens the keyboard when the screen appears.
        initSearch();


        // History is fetched off the main thread; the reply arrives as code 1 and fills the
        // history area.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() { //获取搜索历史
                DataPref pref = DataPref.getInstance(SearchActivity.this);
                HttpEngine.getInstance(SearchActivity.this).
                        sendGet("movie/v1/history?imei=".
                                concat(StringUtils.getUrlEncodedString(pref.getIMEI(), pref.getIMEI())), 1, handler, 1);
            }
        });

        // Runs after all listeners and views are set, so search() can use the swipe layout and the
        // handler.
        VideoInfo video = getIntent().getParcelableExtra(SEARCH_VIDEO_INFO);
        if (video != null) {
            mSearchText.setText(video.getName());
            search();
        }
    }

    @SuppressWarnings("unchecked")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With Map<String, Object> as the target type, Gson reads every JSON number as a
            // Double, which is why code 3 checks total with instanceof Double.
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                @Override
                public JsonElement serialize(Double aDouble, Type type, JsonSerializationContext jsonSerializationContext) {
                    if (aDouble == aDouble.longValue())
                        return new JsonPrimitive(aDouble.longValue());
                    return new JsonPrimitive(aDouble);
                }
            }).create();
            Map<String, Object> map = gson.fromJson((String) msg.obj, new TypeToken<Map<String, Object>>() {
            }.getType());
            // If parsing gives null, an empty map is used so every case below sees its keys as
            // missing and skips its work.
            if (null == map) {
                map = new HashMap<>();
            }

            switch (msg.what) {
                case 1: // 更新历史搜索
                    if (map.get("data") != null) {
                        // Each history string is wrapped in a VideoInfo that has only its name
                        // set, the form RecommendAdapter takes.
                        List<String> data = (List<String>) map.get("data");

                        if (data != null && !data.isEmpty()) {
                            mSearchList = new ArrayList<>(data.size());
                            for (String s : data) {
                                VideoInfo search = new VideoInfo();
                                search.setName(s);
                                mSearchList.add(search);
                                // The count grows from its current value, so it stays positive and
                                // the clear action is enabled.
                                ++mSearchCount;
                            }
                            addSearchHistory();
                        } else {
                            //List的Data为空
                            mSearchCount = 0;
                            // With mSearchCount at 0 this adds the empty placeholder and sets the
                            // count to -1.
                            clearSearchLayout();
                        }
                    } else {
                        //Map的value为空
                        mSearchCount = 0;
                        clearSearchLayout();
                    }
                    break;
                case 3:  //搜索返回结果
                    // A first-page reply puts paging back at page 1, matching the request made by
                    // search().
                    page = 1;
                    if (map.get("data") != null) {
                        clipLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        hideInputMethodManagerKeyStore();
                        // Gson represents each JSON object in the list as a LinkedTreeMap, which
                        // VideoInfoDto turns into a VideoInfo.
                        List<LinkedTreeMap<String, Object>> dataList = (List<LinkedTreeMap<String, Object>>) map.get("data");
                        mResultList = new ArrayList<>();
                        for (LinkedTreeMap<String, Object> item : dataList) {
                            mResultList.add(VideoInfoDto.getVideoInfo(item));
                        }
                        mAdapter = new SearchResultAdapter(SearchActivity.this, mResultList);
                        mListView.setAdapter(mAdapter);
                    }
                    if (map.get("total") != null) {
                        if (map.get("total") instanceof Double) {
                            Double aDouble = (Double) map.get("total");
                            int total = aDouble.intValue();
                            // Page count is total divided by five, rounded up: a total of 12 gives
                            // 12 / 5 + 1 = 3 pages, a total of 10 gives exactly 2, and a total of
                            // 0 leaves size at 0.
                            if (total % 5 != 0) {
                                size = total / 5 + 1;
                            } else {
                                size = total / 5;
                            }
                        }
                    }
                    // The spinner is stopped even when the reply had no data, so a failed first
                    // search does not keep it running.
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;
                case 5: //下拉刷新搜索结果
                    if (map.get("data") != null) {

                        clipLayout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        hideInputMethodManagerKeyStore();
                        List<LinkedTreeMap<String, Object>> dataList = (List<LinkedTreeMap<String, Object>>) map.get("data");
                        // Each item is inserted at index 0, so a newly loaded page appears above
                        // older results in reverse server order. For example, incoming A, B, C end
                        // up as C, B, A at the top. If no case-3 result created mResultList, an
                        // empty list is created first.
                        if (mResultList == null) {
                            mResultList = new ArrayList<>();
                        }
                        for (LinkedTreeMap<String, Object> item : dataList) {
                            mResultList.add(0, VideoInfoDto.getVideoInfo(item));
                        }
                        // A new adapter is built over the grown list and set on the ListView.
                        mAdapter = new SearchResultAdapter(SearchActivity.this, mResultList);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mSwipeLayout.isRefreshing()) {
                        mSwipeLayout.setRefreshing(false);
                    }
                    break;

                case 6: //清空搜索记录
                    if (map.get("code") != null) {
                        // A positive count becomes 0 so clearSearchLayout adds the placeholder
                        // once; a count of 0 or -1 stays as it is, so -1 adds no second
                        // placeholder.
                        mSearchCount = mSearchCount <= 0 ? mSearchCount : 0;
                        clearSearchLayout();
                    }
                    break;

                case 7: //爬取数据失败
                    if (map.get("code") != null) {
                        // Only replies that have a code key reach here, which the locally built
                        // failure message always does.
                        showToastSafe("网络异常，服务器搜索异常请稍后再试！", Toast.LENGTH_SHORT);
                        if (mSwipeLayout.isRefreshing()) {
                            mSwipeLayout.setRefreshing(false);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void handleTaskMessage(Message msg) {

    }

    /**
     * 添加历史搜索
     */
    private void addSearchHistory() {
        // Each call adds a new one-column grid; mGridSearch keeps only the latest, and only that
        // one is removed by clearSearchLayout.
        mGridSearch = new GridView(this);
        mGridSearch.setNumColumns(1);
        mGridSearch.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGridSearch.setCacheColorHint(0x0);
        mGridSearch.setVerticalScrollBarEnabled(false);
        RecommendAdapter recommendAdapter = new RecommendAdapter(
                SearchActivity.this, mSearchList, false);
        mGridSearch.setAdapter(recommendAdapter);


        mGridSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                    long id) {
                // A tapped history entry becomes the query and is searched right away, starting
                // again at page 1.
                mSearchText.setText(mSearchList.get(pos).getName());
                search();
            }
        });
        mSearchHistory.addView(mGridSearch);
    }

    /**
     * 清空历史搜索
     */
    private void clearSearchLayout() {
        // Removing only when the grid is still a child keeps repeated clears harmless.
        if (mGridSearch != null && mSearchHistory.indexOfChild(mGridSearch) != -1) {
            mSearchHistory.removeView(mGridSearch);
        }
        // Setting the count to -1 afterwards keeps later calls from adding another placeholder.
        if (mSearchCount == 0) {
            View view = getNoContentView(getThemeString(R.string.no_content_search));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(80f));
            mSearchHistory.addView(view, params);
            mSearchCount = -1;
        }
    }

    /**
     * Builds the centered, theme-colored message shown when there is no search history.
     */
    private View getNoContentView(String content) {
        TextView tv = new TextView(this);
        tv.setSingleLine(false);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX applies it without further
        // scaling.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixel(R.dimen.text_size_20_pt));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(getThemeColor(R.color.txt_color));
        tv.setText(content);
        return tv;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_bar_back) {
            onBackPressedDefault();
        } else if (v.getId() == R.id.action_bar_search) {
            search();
        } else if (v.getId() == R.id.img_clear_input) {
            clearQuery();
        } else if (v.getId() == R.id.et_input) {
            initSearch();
        } else if (v.getId() == R.id.main_search_history_clear) {
            // The clear request is sent only while history entries are counted; its reply comes
            // back as code 6.
            if (mSearchCount > 0) {
                UnimportantTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        DataPref pref = DataPref.getInstance(SearchActivity.this);
                        HttpEngine.getInstance(SearchActivity.this).
                                sendGet("movie/v1/remHistory?imei=".
                                        concat(StringUtils.getUrlEncodedString(pref.getIMEI(), pref.getIMEI())), 1, handler, 6);
                    }
                });
            }
        } else if (v.getId() == R.id.clip) {
            // Clipboard text shown on screen is copied into the input and searched as a normal
            // query.
            mSearchText.setText(clip.getText());
            search();
        }
    }

    /**
     * Both focus flags are set before requestFocus so the input can take focus from touch and from
     * code alike.
     */
    private void initSearch() {
        mSearchText.setFocusableInTouchMode(true);
        mSearchText.setFocusable(true);
        mSearchText.requestFocus();
        showInputMethodManager(mSearchText);
    }

    /**
     * Empty or blank input shows a toast; otherwise the first page is fetched in the background
     * and its reply is handled as code 3.
     */
    private void search() {
        final String query = mSearchText.getText().toString().trim();
        if (StringUtils.isEmpty(query)) {
            showToastSafe(R.string.no_search_content, Toast.LENGTH_SHORT);
        } else {
            // A new search starts at the first page, with the page count not known yet.
            page = 1;
            size = 0;
            // The swipe layout is shown with its spinner running until code 3 or code 7 stops it.
            mSwipeLayout.setVisibility(View.VISIBLE);
            mSwipeLayout.setRefreshing(true);
            UnimportantTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String s = java.net.URLEncoder.encode(query, "utf-8");
                        String reptileJsoup = HttpEngine.getInstance(SearchActivity.this).
                                reptileJsoup(HttpEngine.MOVIE_URL + s + HttpEngine.PAGE_URL + page + HttpEngine.LAST_URL, HttpEngine.SOURE);
                        if (reptileJsoup != null) { //请求成功
                            reptileJsoup = GzipUtils.compressForGzip(reptileJsoup);
                            DataPref pref = DataPref.getInstance(SearchActivity.this);
                            Map<String, String> param = new HashMap<String, String>();
                            param.put("key", query);
                            param.put("body", java.net.URLEncoder.encode(reptileJsoup, "utf-8"));
                            param.put("resouce", HttpEngine.SOURE);
                            param.put("imei", StringUtils.getUrlEncodedString(pref.getIMEI(), pref.getIMEI()));
                            HttpEngine.getInstance(SearchActivity.this).sendPost("movie/v1/resolver", 1, param, handler, 3);
                        } else {
                            Message message = new Message();
                            message.what = 7;
                            message.obj = "{\"code\":\"fail\"}";
                            handler.sendMessage(message);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Opens VideoDetailActivity with the given VideoInfo as a Parcelable extra under
     * EXTRA_VIDEO_INFO.
     */
    private void enterDetail(VideoInfo info) {
        Intent detailIntent = new Intent(this, VideoDetailActivity.class);
        detailIntent.putExtra("EXTRA_VIDEO_INFO",
                info);
        startActivity(detailIntent);
    }

    /**
     * Empties the input, focuses it with the keyboard open, and hides the result list; the history
     * area is left as it is.
     */
    public void clearQuery() {

        if (mSearchText != null) {
            mSearchText.setText("");
            mSearchText.setFocusable(true);
            mSearchText.setCursorVisible(true);
            mSearchText.requestFocus();

            showInputMethodManager(mSearchText);
        }

        if (mImgClearInput != null) {
            // The text watcher would also hide this icon once the text is emptied; setting it here
            // hides it whatever the order of calls.
            mImgClearInput.setVisibility(View.GONE);
        }

        mListView.setVisibility(View.GONE);
    }

    @Override
    protected boolean onBackPressedDefault() {
        clipLayout.setVisibility(View.VISIBLE);
        mSwipeLayout.setVisibility(View.GONE);
        page = 1;
        size = 0;
        if (mListView.getVisibility() == View.VISIBLE) {
            mListView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPressedDefault();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String str = mSearchText.getText().toString().trim();

        // The clear icon is visible only while the input holds at least one character, spaces
        // included, since this checks the untrimmed length.
        if (mSearchText.length() > 0) {
            mImgClearInput.setVisibility(View.VISIBLE);
        } else {
            mImgClearInput.setVisibility(View.GONE);
        }
    }
}
