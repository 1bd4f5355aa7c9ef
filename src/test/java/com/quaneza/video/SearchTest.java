/*
 * Drives the search screen. openSearch() reaches it from the main screen as a user would, and
 * search() types a keyword and presses the keyboard search action. The tests check paging by
 * pull-down, a new keyword replacing paged results, refusal of a blank keyword, the history list
 * and its clear, and the clipboard shortcut with back first hiding the results. Results come from
 * the test server, whose request log tells whether a call was made.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.SearchActivity;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.ui.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTest {

    /** Opens the search screen from the main screen, as a user does. */
    static SearchActivity openSearch() {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        // Waiting for the five tabs ensures the main screen has loaded before its search button is
        // pressed.
        TestServer.await(() -> tabs.getTabCount() == 5);
        main.findViewById(R.id.main_search).performClick();
        // The main screen only records the intent, so the search screen is built from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    static void search(SearchActivity activity, String keyword) {
        EditText input = activity.findViewById(R.id.et_input);
        input.setText(keyword);
        // onEditorAction with the search action runs the editor action listener, as the keyboard's
        // search key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static ListView results(SearchActivity activity) {
        return activity.findViewById(R.id.search_layout_list);
    }

    static void pullDown(SearchActivity activity) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field and has no call
        // that fires it, so reflection invokes onRefresh directly instead of simulating a gesture;
        // renaming that field breaks this.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(activity.findViewById(R.id.swipe_ly))).onRefresh();
    }

    private static long resolverPosts() {
        // Counts only request strings exactly equal to /movie/v1/resolver, so one with a query
        // string is not counted.
        return TestServer.get().requests().stream().filter(r -> r.equals("/movie/v1/resolver")).count();
    }

    @Test
    public void aKeywordFindsVideosPagesOnAndOpensTheDetail() throws Exception {
        SearchActivity activity = openSearch();
        search(activity, "演员");
        TestServer.await(() -> results(activity).getAdapter() != null);
        // The first page holds five results; one pull-down loads the next page, for ten in all.
        assertEquals(5, results(activity).getAdapter().getCount());

        pullDown(activity);
        TestServer.await(() -> results(activity).getAdapter().getCount() == 10);
        pullDown(activity);
        // A second pull-down finds no more pages and only shows the toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_search_last)));

        ListView list = results(activity);
        // Laid out so the rows exist as child views before they are clicked.
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(((VideoInfo) list.getAdapter().getItem(0)).getName(),
                ((VideoInfo) detail.getParcelableExtra("EXTRA_VIDEO_INFO")).getName());

        // The title inside a row opens the detail as well, with that row's video.
        list.getChildAt(1).findViewById(R.id.txt_link_title).performClick();
        Intent fromTitle = shadowOf(activity).getNextStartedActivity();
        assertEquals(((VideoInfo) list.getAdapter().getItem(1)).getName(),
                ((VideoInfo) fromTitle.getParcelableExtra("EXTRA_VIDEO_INFO")).getName());
    }

    @Test
    public void aNewKeywordAfterPagingShowsItsFirstPage() throws Exception {
        SearchActivity activity = openSearch();
        search(activity, "演员");
        TestServer.await(() -> results(activity).getAdapter() != null);
        pullDown(activity);
        TestServer.await(() -> results(activity).getAdapter().getCount() == 10);
        ListAdapter paged = results(activity).getAdapter();
        search(activity, "星光");
        // Waits for a new adapter object rather than a count, since the new keyword's results
        // replace the paged adapter.
        TestServer.await(() -> results(activity).getAdapter() != paged);
        assertEquals(1, results(activity).getAdapter().getCount());
        assertEquals("星光大道", ((VideoInfo) results(activity).getAdapter().getItem(0)).getName());
    }

    @Test
    public void anEmptyKeywordIsRefused() {
        SearchActivity activity = openSearch();
        long before = resolverPosts();
        search(activity, "   ");
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.no_search_content)));
        // A blank keyword is refused before any request: only the toast shows, the results stay
        // hidden, and the resolver count is unchanged.
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_ly).getVisibility());
        TestServer.await(() -> true);
        assertEquals(before, resolverPosts());
    }

    @Test
    public void theHistoryListsPastKeywordsAndClears() {
        SearchActivity first = openSearch();
        search(first, "星际");
        TestServer.await(() -> results(first).getAdapter() != null);

        SearchActivity again = openSearch();
        LinearLayout history = again.findViewById(R.id.layout_search_history);
        // The history grid is added as the last child of the history layout once the stored
        // keywords load.
        TestServer.await(() -> history.getChildAt(history.getChildCount() - 1) instanceof GridView);
        GridView grid = (GridView) history.getChildAt(history.getChildCount() - 1);
        assertEquals("星际", ((VideoInfo) grid.getAdapter().getItem(0)).getName());

        again.findViewById(R.id.main_search_history_clear).performClick();
        // Clearing removes the grid and tells the server with a remHistory request.
        TestServer.await(() -> history.indexOfChild(grid) < 0);
        assertTrue(TestServer.get().requests().stream().anyMatch(r -> r.startsWith("/movie/v1/remHistory?imei=")));
    }

    @Test
    public void theClipboardTextSearchesOnATapAndBackHidesTheResultsFirst() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the search screen opens, so the screen finds it there when it
        // starts.
        cm.setPrimaryClip(ClipData.newPlainText(null, "星光"));
        SearchActivity activity = openSearch();
        activity.findViewById(R.id.clip).performClick();
        TestServer.await(() -> results(activity).getAdapter() != null);
        assertEquals("星光大道", ((VideoInfo) results(activity).getAdapter().getItem(0)).getName());

        // The first back hides the results and brings the clipboard row back without finishing;
        // only the second back finishes the screen.
        MainScreenRulesTest.pressBack(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.swipe_ly).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clip_layout).getVisibility());
        assertFalse(activity.isFinishing());
        MainScreenRulesTest.pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
