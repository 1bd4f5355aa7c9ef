/*
 * Drives the channel tabs of SlidingActivity under Robolectric against the local TestServer. Each
 * test waits for the five tabs, selects one and waits for its list, then pages it with a synthetic
 * drag, taps items, or swaps the server's handler to make requests fail. A list is found by
 * matching the tab's text to a ContentFragment's name, and what its rows show is read from their
 * TextViews through MainScreenTest.texts. Request counts from the server's log show which
 * endpoints a step reached, and tearDown restores the normal handler after every test. The last
 * test builds its own bare list to check how focus moves from row to row.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.widget.ContentFragment;
import norvolix.views.FocusFixedLinearLayoutManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelTabTest extends AppTest {
    /**
     * Built fresh for each test by setUp; every helper below reads its tabs and fragments.
     */
    private SlidingActivity main;

    @Before
    public void setUp() {
        // The shared test server is obtained before the activity is built, so it is in place when
        // the activity starts its first requests.
        TestServer.get();
        main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        // Five tabs mean the channel reply has been applied; open(n) indexes into these tabs, so
        // no test may select a tab before this wait.
        TestServer.await(() -> tabs.getTabCount() == 5);
    }

    @After
    public void tearDown() {
        TestServer.restore();
    }

    /** Selects the tab and returns its list once it has an adapter. */
    RecyclerView open(int tab) {
        ((TabLayout) main.findViewById(R.id.news_view_tab_layout)).getTabAt(tab).select();
        // The tab's text is read because the fragment is matched by that name, not by the tab's
        // position.
        String name = ((TabLayout) main.findViewById(R.id.news_view_tab_layout)).getTabAt(tab).getText().toString();
        // Waits until the fragment exists, its list has an adapter and at least one row is laid
        // out, so callers can use getChildAt(0) at once.
        TestServer.await(() -> list(name) != null && list(name).getAdapter() != null && list(name).getChildCount() > 0);
        return list(name);
    }

    /**
     * Returns the root view of the first ContentFragment whose name equals the tab text, or null
     * while no such fragment is attached; the cast treats that root as the list itself.
     */
    RecyclerView list(String name) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContentFragment && name.equals(((ContentFragment) f).getName())) {
                return (RecyclerView) f.getView();
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView row by row, over the rows currently laid out in the list
     * rather than every item in the adapter.
     */
    static List<String> shown(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : MainScreenTest.texts(list.getChildAt(i), new ArrayList<>())) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** A slow upward drag that ends with the list at rest, as a user scrolling to its end; the header
     * above takes the first part of it. */
    static void scrollToEnd(RecyclerView list) {
        // All events share the down time t, and the finger goes down at y=600.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 600, 0));
        for (int i = 1; i <= 5; i++) {
            // Five moves one second apart each lift the finger 100 px, to y=500, 400, 300, 200 and
            // 100: 500 px in five seconds, about 0.1 px per ms, which leaves too little velocity
            // for a fling.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 50, 600 - i * 100, 0));
        }
        // The up comes at t+6000 on the last move's point, y=100, so the release adds no further
        // distance.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /**
     * Counts logged requests that begin with prefix; comparing the count before and after a step
     * shows whether that step reached the server.
     */
    private long requests(String prefix) {
        return TestServer.get().requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void aTabPagesOnAtItsEndAndATapOpensTheDetail() {
        RecyclerView list = open(1);
        // The first page of tab 1 shows two items.
        assertEquals("[流浪地球, 星际远航]", shown(list).toString());
        scrollToEnd(list);
        // The drag to the end loads the next page, taking the item count from 2 to 4, and the
        // toast reports the two items that were added.
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        assertTrue(ShadowToast.showedToast("更新了2条目数据"));

        // Tapping the first row starts VideoDetailActivity with that row's VideoInfo under
        // EXTRA_VIDEO_INFO.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("流浪地球", ((VideoInfo) detail.getParcelableExtra("EXTRA_VIDEO_INFO")).getName());
    }

    @Test
    public void pagingStopsAfterTheLastPage() {
        RecyclerView list = open(1);
        scrollToEnd(list);
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        // Tab index 1 asks for its list with tab=2; once the second page is in, a further drag to
        // the end must not raise this count.
        long asked = requests("/movie/v1/channel/list?tab=2");
        scrollToEnd(list);
        TestServer.await(() -> true);
        assertEquals(asked, requests("/movie/v1/channel/list?tab=2"));
        // The item count also stays at four, so no empty or repeated page was appended.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void anItemWithoutItsDetailsAsksForThemFirst() {
        RecyclerView list = open(1);
        scrollToEnd(list);
        TestServer.await(() -> list.getAdapter().getItemCount() == 4);
        // Position 2 is the first item of the second page; scrolling to the end lays out its row
        // before the tap.
        list.scrollToPosition(3);
        TestServer.await(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The detail screen starts only after the showDetail reply arrives, so the test waits for
        // the start instead of reading it at once.
        TestServer.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        VideoInfo info = detail.getParcelableExtra("EXTRA_VIDEO_INFO");
        assertEquals("星际穿越", info.getName());
        // A showDetail request shows that the item's details were fetched before the screen
        // opened.
        assertTrue(requests("/movie/v1/showDetail?key=") > 0);
    }

    @Test
    public void aTabWithoutUrlAsksForTheChannelDetailAndListsText() {
        RecyclerView list = open(0);
        // Tab 0's rows come from the channel detail request with key=1.
        assertTrue(requests("/movie/v1/channel/detail?key=1&channel=") > 0);
        // Six text rows are expected, in the order the reply gives them.
        assertEquals("[星际远航, 长安十二时辰, 极限挑战, 流浪地球, 琅琊榜, 奔跑吧]", shown(list).toString());
    }

    @Test
    public void aTabWithASourceGoesThroughTheResolverAndAFailedFetchSaysSoAndPagesOnAfter() throws Exception {
        RecyclerView list = open(3);
        assertEquals("[琅琊榜, 长安十二时辰]", shown(list).toString());
        // Tab 3 reads its first page from the site channel path with page=1 rather than from the
        // movie channel list.
        assertTrue(requests("/site/channel/4?page=1") > 0);

        // Until restore, every request gets a 404 with no body, so the next page fails.
        TestServer.replaceWith(ex -> {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        scrollToEnd(list);
        TestServer.await(() -> ShadowToast.showedToast("网络异常，服务器搜索异常请稍后再试！"));
        // The failed page adds nothing: the two first-page items remain.
        assertEquals(2, list.getAdapter().getItemCount());

        TestServer.restore();
        scrollToEnd(list);
        TestServer.await(() -> list.getAdapter().getItemCount() > 2);
        // The next drag asks for page=2 again, so the failed fetch did not advance the page
        // number.
        assertTrue(requests("/site/channel/4?page=2") > 0);
    }

    @Test
    public void anInlineVideoThatPlaysToItsEndIsReleased() {
        RecyclerView list = open(2);
        // Registers a 10000 ms clip at the first item's media URL so the shadow player can prepare
        // and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8090/media/103-1.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        list.getChildAt(0).performClick();
        TestServer.await(() -> SlidingActivity.mCurrentHolder.isPlaying());
        // Running the main looper for 11 s, past the clip's 10 s, lets playback finish; completion
        // releases the holder and hides the row's video view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(null, SlidingActivity.mCurrentHolder);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.video_view).getVisibility());
    }

    @Test
    public void aFeedPlaysVideoItemsInlineAndOpensOthersFullScreen() {
        RecyclerView list = open(2);
        assertEquals("[极限挑战, 琅琊榜]", shown(list).toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8090/media/103-1.mp4"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A video item plays inside its own row: the row's video view becomes visible and its
        // holder becomes the current one.
        list.getChildAt(0).performClick();
        View video = list.getChildAt(0).findViewById(R.id.video_view);
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(SlidingActivity.mCurrentHolder != null);

        // Tapping the second item releases the playing one and then opens FullScreenActivity with
        // that item's media URL.
        list.getChildAt(1).performClick();
        assertEquals(null, SlidingActivity.mCurrentHolder);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("com.quaneza.video.ui.FullScreenActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_URL").endsWith("/media/105-1.mp4"));
    }

    @Test
    public void aKeyPressedOnAFocusedButtonInARowMovesToTheNextRow() {
        // A bare Activity and adapter test the layout manager apart from the app's screens.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new FocusFixedLinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                // Each row is a LinearLayout holding one Button, so focus starts inside a row
                // rather than on the row itself.
                LinearLayout row = new LinearLayout(parent.getContext());
                row.addView(new Button(parent.getContext()));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three rows give row 0 a row below it.
                return 3;
            }
        });
        activity.setContentView(list);
        // Idling the main looper runs the layout pass, so the rows exist as children of the list.
        shadowOf(Looper.getMainLooper()).idle();
        View button = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        assertTrue(button.requestFocus());
        // Searching down from the button in row 0 must land on row 1's view, not stay inside row
        // 0.
        assertEquals(list.getChildAt(1), list.focusSearch(button, View.FOCUS_DOWN));
    }
}
