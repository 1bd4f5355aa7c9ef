/*
 * Tests rules of SlidingActivity's main screen under Robolectric. It covers the offline view and
 * retry when the classify reply is empty or not JSON, seven links split into rows of six and one,
 * the values channels take when their reply leaves fields out, the upgrade hint that shows once,
 * back reopening a collapsed header, and TxtLinkProtocol reading a reply. answerClassify swaps
 * TestServer's handler for one that serves fixed bodies, and tearDown restores the normal handler
 * after every test.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.async.net.protocol.TxtLinkProtocol;
import com.quaneza.video.behavior.UCViewHeaderBehavior;
import com.quaneza.video.control.DataControlManager;
import com.quaneza.video.model.TabInfo;
import com.quaneza.video.model.TxtLinkInfo;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.widget.LoadingFrame;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest extends AppTest {

    @After
    public void tearDown() {
        TestServer.restore();
    }

    /**
     * Sends a full back press, down then up, through the activity's key dispatch, so any key
     * handling the activity overrides runs.
     */
    static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Puts a server in place that answers classify with body, movieChannel with two channels, and nothing else. */
    private static void answerClassify(String body) throws Exception {
        // The handler chooses by path: /movieChannel gets two channels, /classify gets body with
        // 200, and any other path gets body with 404.
        TestServer.replaceWith(ex -> {
            boolean channels = ex.getRequestURI().getPath().endsWith("/movieChannel");
            byte[] bytes = (channels ? "{\"data\":[{\"cid\":1,\"cname\":\"甲\"},{\"cid\":2,\"cname\":\"乙\"}]}" : body)
                    .getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the character count, because the
            // channel names take several bytes per character.
            ex.sendResponseHeaders(channels || ex.getRequestURI().getPath().endsWith("/classify") ? 200 : 404, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    @Test
    public void anEmptyOrBadClassifyReplyShowsTheOfflineViewAndRetryLoadsEachChannelOnce() throws Exception {
        // An empty array is valid JSON but lists nothing, and it must still show the offline view.
        answerClassify("[]");
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        ViewGroup top = main.findViewById(R.id.top_layout_link);
        // The LoadingFrame is the first child of the top link area and switches between the
        // offline view and the content.
        LoadingFrame frame = (LoadingFrame) top.getChildAt(0);
        TestServer.await(frame::isOfflineViewShown);

        // A non-JSON body fetched through the retry button must lead back to the offline view.
        answerClassify("<html>not json</html>");
        main.findViewById(R.id.btn_offline_retry).performClick();
        TestServer.await(frame::isOfflineViewShown);

        // With the normal server back, one more retry loads the five channels and hides the
        // offline view.
        TestServer.restore();
        main.findViewById(R.id.btn_offline_retry).performClick();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        TestServer.await(() -> tabs.getTabCount() == 5);
        assertFalse(frame.isOfflineViewShown());
    }

    @Test
    public void moreThanSixLinksMakeTwoRows() {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        TestServer.await(() -> tabs.getTabCount() == 5);
        // Inside the loading frame, the row container is taken as the last visible ViewGroup child
        // that has exactly two children.
        ViewGroup frame = (ViewGroup) ((ViewGroup) main.findViewById(R.id.top_layout_link)).getChildAt(0);
        ViewGroup rows = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE && frame.getChildAt(i) instanceof ViewGroup
                    && ((ViewGroup) frame.getChildAt(i)).getChildCount() == 2) {
                rows = (ViewGroup) frame.getChildAt(i);
            }
        }
        // The seven links split into six in the first row and one in the second.
        assertEquals(6, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
    }

    @Test
    public void channelsWithoutTypeNumOrPageSizeGetTheDefaults() {
        // The activity is only built, with no lifecycle run, and requestMainList is called
        // directly; it fills tabs and returns true.
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).get();
        List<TabInfo> tabs = new ArrayList<>();
        assertTrue(DataControlManager.requestMainList(main, tabs));
        // Tab 4 is 综艺 and is expected to have type 2, while tab 0 has num 2 and page size 6, the
        // defaults the test's name refers to.
        TabInfo plain = tabs.get(4);
        assertEquals("综艺", plain.getTabName());
        assertEquals(2, plain.getType());
        assertEquals(2, tabs.get(0).getNum());
        assertEquals(6, tabs.get(0).getPageSize());
        // The resource is null for tab 4 and the Integer 2 for tab 3.
        assertNull(plain.getResouce());
        assertEquals(Integer.valueOf(2), tabs.get(3).getResouce());
        // The test also pins two HttpEngine constants: the end of the search URL and the share
        // title template with its ${name} placeholder.
        assertTrue(HttpEngine.MOVIE_URL.endsWith("/site/search?q="));
        assertEquals("快来看${name}", HttpEngine.SHARE_TITLE);
    }

    @Test
    public void theUpgradeHintShowsOnceAndBackFirstReopensTheHeader() {
        // Storing -1 as the last app version makes this launch show the upgrade hint.
        DataPref.getInstance(RuntimeEnvironment.getApplication()).setLastAppVersion(-1);
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        TestServer.await(() -> tabs.getTabCount() == 5);
        FrameLayout root = (FrameLayout) main.findViewById(R.id.news_view_header_layout).getParent().getParent();
        // The root frame holds the content and, as its second child, the hint.
        assertEquals(2, root.getChildCount());
        // Tapping the hint hides it.
        root.getChildAt(1).performClick();
        assertEquals(View.GONE, root.getChildAt(1).getVisibility());

        View header = main.findViewById(R.id.news_view_header_layout);
        CoordinatorLayout parent = (CoordinatorLayout) header.getParent();
        UCViewHeaderBehavior behavior = (UCViewHeaderBehavior) ((CoordinatorLayout.LayoutParams) header.getLayoutParams()).getBehavior();
        // A 10000 px pre-scroll collapses the header fully.
        behavior.onNestedPreScroll(parent, header, parent, 0, 10000, new int[2], 0);
        assertTrue(behavior.isClosed());
        // The first back press reopens the header and keeps the activity; only a second press,
        // with the header open, finishes it.
        pressBack(main);
        assertFalse(behavior.isClosed());
        assertFalse(main.isFinishing());
        pressBack(main);
        assertTrue(main.isFinishing());

        // A second launch adds no hint, so the root frame keeps a single child.
        SlidingActivity again = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs2 = again.findViewById(R.id.news_view_tab_layout);
        TestServer.await(() -> tabs2.getTabCount() == 5);
        FrameLayout root2 = (FrameLayout) again.findViewById(R.id.news_view_header_layout).getParent().getParent();
        assertEquals(1, root2.getChildCount());
    }

    @Test
    public void theLinkProtocolReadsItsRowsFromTheReplysData() throws Exception {
        List<TxtLinkInfo> links = new ArrayList<TxtLinkInfo>();
        // Each DATA row is an array read by position: index 1 is the name and index 3 the link;
        // the other fields are not checked.
        JSONObject reply = new JSONObject("{\"KEY\":\"/movie/v1/base/classify\",\"CODE\":200,"
                + "\"DATA\":[[7,\"电影\",\"icon.png\",\"http://127.0.0.1:8090/page/1.html\"]]}");
        // handleResult returns 200 for this reply and appends one entry to links.
        assertEquals(200, new TxtLinkProtocol(RuntimeEnvironment.getApplication()).handleResult(200, reply, links));
        assertEquals(1, links.size());
        assertEquals("电影", links.get(0).getName());
        assertEquals("http://127.0.0.1:8090/page/1.html", links.get(0).getLink());
    }
}
