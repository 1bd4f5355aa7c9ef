/*
 * Drives the video detail screen against the test server, reached the way a user reaches it: a
 * search from the main screen, then a tap on the first result. Tests press the screen's links and
 * the source picker dialog. They read the picker's tab and episode grids with grid(), press them
 * with tap(), and collect each screen started with next(). The expected names, counts and paths
 * are the test server's data.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quaneza.video.ui.SearchActivity;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.widget.PlayDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppTest {

    /** Searches for the keyword and opens the first result's detail, as a user does. */
    static VideoDetailActivity openDetail(String keyword) {
        return detail(keyword).get();
    }

    /**
     * Returns the controller rather than the activity, so callers can also drive its lifecycle,
     * for example recreate it.
     */
    static ActivityController<VideoDetailActivity> detail(String keyword) {
        SearchActivity search = SearchTest.openSearch();
        SearchTest.search(search, keyword);
        TestServer.await(() -> SearchTest.results(search).getAdapter() != null);
        ListView list = SearchTest.results(search);
        // A ListView has no child views until it is laid out, so without this getChildAt(0) would
        // be null.
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        ActivityController<VideoDetailActivity> detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        // The detail content comes from the server after setup; the txt_link_douban view appearing
        // is taken as the sign that it has loaded.
        TestServer.await(() -> detail.get().findViewById(R.id.txt_link_douban) != null);
        return detail;
    }

    /**
     * Gives the shown text as one string such as "[a, b]", so a test can check several names with
     * contains and print the whole screen as its failure message.
     */
    static String allText(View root) {
        List<String> out = new ArrayList<>();
        for (TextView t : MainScreenTest.texts(root, new ArrayList<>())) {
            out.add(t.getText().toString());
        }
        return out.toString();
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached yet;
     * dialogs are added by a fragment transaction, so callers wait for a non-null result.
     */
    static <T extends Fragment> T fragment(VideoDetailActivity detail, Class<T> type) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * The grid must be the container's last child; an empty container gives null through
     * getChildAt(-1). Call this afresh after each tap, since the episode grid may be added only
     * then.
     */
    static GridView grid(DialogFragment f, int container) {
        ViewGroup box = f.getDialog().findViewById(container);
        return (GridView) box.getChildAt(box.getChildCount() - 1);
    }

    static void tap(GridView grid, int position) {
        // Gives the grid a size, then builds the item view from the adapter and fires the item
        // click with it, the position doubling as the id, so the row need not be on screen.
        grid.layout(0, 0, 480, 1200);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void theDetailShowsTheVideoAndItsButtonsLeadOn() {
        VideoDetailActivity detail = openDetail("流浪");
        View root = detail.getWindow().getDecorView();
        String text = allText(root);
        assertTrue(text, text.contains("流浪地球") && text.contains("导演104"));

        detail.findViewById(R.id.txt_link_douban).performClick();
        Intent douban = next(detail);
        assertEquals("com.quaneza.video.ui.FullScreenActivity", douban.getComponent().getClassName());
        assertTrue(douban.getStringExtra("EXTRA_URL").contains("query="));

        detail.findViewById(R.id.txt_link_play).performClick();
        TestServer.await(() -> fragment(detail, PlayDetailFragment.class) != null);
        PlayDetailFragment sources = fragment(detail, PlayDetailFragment.class);
        assertEquals(5, grid(sources, R.id.re_pay_tab).getAdapter().getCount());
    }

    @Test
    public void theWatchAllRowOpensTheSourcesPicker() {
        VideoDetailActivity detail = openDetail("流浪");
        detail.findViewById(R.id.txt_link_allvideo).performClick();
        TestServer.await(() -> fragment(detail, PlayDetailFragment.class) != null);
        assertEquals(5, grid(fragment(detail, PlayDetailFragment.class), R.id.re_pay_tab).getAdapter().getCount());
    }

    @Test
    public void withoutAnOnlineListTheEpisodeGridPlaysTypeFourAndTitlesTypeThree() {
        VideoDetailActivity detail = openDetail("山海");
        PlayDetailFragment sources = openSources(detail);
        ViewGroup episodes = sources.getDialog().findViewById(R.id.re_pay_detail);
        // With no online list the episode area starts empty, and the grid appears only after a tab
        // is chosen.
        assertEquals(0, episodes.getChildCount());
        tap(grid(sources, R.id.re_pay_tab), 3);
        TestServer.await(() -> episodes.getChildCount() == 1);
        tap(grid(sources, R.id.re_pay_detail), 1);
        Intent player = next(detail);
        assertEquals("com.garsaria.dlna.dmp.IJKPlayer", player.getComponent().getClassName());
        // Episode position 1 of this tab maps to the path ending 113-2.mp4.
        assertTrue(player.getStringExtra("videoPath").endsWith("/media/113-2.mp4"));

        // Tab 1 instead opens its first episode as a FullScreenActivity page titled by the
        // episode.
        tap(grid(sources, R.id.re_pay_tab), 1);
        tap(grid(sources, R.id.re_pay_detail), 0);
        Intent page = next(detail);
        assertEquals("com.quaneza.video.ui.FullScreenActivity", page.getComponent().getClassName());
        assertEquals("第1集", page.getStringExtra("EXTRA_TITLE"));
    }

    /** The next screen the activity started, past its permission request. */
    static Intent started(android.app.Activity activity) {
        // Peeks first so a screen intent stays queued for next(); only componentless intents are
        // consumed here, and null comes back on an empty queue.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            shadowOf(activity).getNextStartedActivity();
            next = shadowOf(activity).peekNextStartedActivity();
        }
        return next;
    }

    /** Waits for the next screen the activity starts and takes it. */
    static Intent next(android.app.Activity activity) {
        TestServer.await(() -> started(activity) != null);
        // Any componentless intents ahead were already dropped by started(), so this takes the
        // screen intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    static PlayDetailFragment openSources(VideoDetailActivity detail) {
        detail.findViewById(R.id.txt_link_play).performClick();
        TestServer.await(() -> fragment(detail, PlayDetailFragment.class) != null);
        return fragment(detail, PlayDetailFragment.class);
    }

    private static boolean asked(String prefix) {
        // A prefix match over every recorded request, so values after the prefix go unchecked.
        return TestServer.get().requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void aSourceTabListsItsEpisodesAndAnEpisodeOpensByTheTabType() {
        VideoDetailActivity detail = openDetail("长安");
        PlayDetailFragment sources = openSources(detail);
        assertEquals(1, grid(sources, R.id.re_pay_detail).getAdapter().getCount());

        tap(grid(sources, R.id.re_pay_tab), 1);
        // Tab 1 fetches from /site/source/s2/, and its grid grows from one episode to four.
        TestServer.await(() -> grid(sources, R.id.re_pay_detail).getAdapter().getCount() == 4);
        assertTrue(asked("/site/source/s2/"));
        tap(grid(sources, R.id.re_pay_detail), 0);
        Intent page = next(detail);
        assertEquals("com.quaneza.video.ui.FullScreenActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("EXTRA_URL").contains("/play?u="));

        tap(grid(sources, R.id.re_pay_tab), 2);
        // Tab index 2 asks for its episodes with tab=3.
        TestServer.await(() -> asked("/movie/v1/source/episodes?tab=3&key="));
        TestServer.await(() -> true);
        tap(grid(sources, R.id.re_pay_detail), 1);
        Intent player = next(detail);
        assertEquals("com.garsaria.dlna.dmp.IJKPlayer", player.getComponent().getClassName());
        assertTrue(player.getStringExtra("videoPath").endsWith("/media/102-2.mp4"));
        // Playing also sends a click log request, which is waited for since it may land after the
        // player intent.
        TestServer.await(() -> asked("/movie/v1/click/log?title="));
    }

    @Test
    public void aWebTabOpensItsPageAndAnEmptyTabSaysSo() {
        VideoDetailActivity detail = openDetail("长安");
        PlayDetailFragment sources = openSources(detail);
        // Tab 0 is a web tab: the tap on the tab itself opens the page, with no episode tap.
        tap(grid(sources, R.id.re_pay_tab), 0);
        Intent page = next(detail);
        assertTrue(page.getStringExtra("EXTRA_URL").endsWith("/page/watch.html?name=长安十二时辰"));

        tap(grid(sources, R.id.re_pay_tab), 4);
        TestServer.await(() -> ShadowToast.showedToast("无资源，请使用其他标签"));
        // An empty tab only shows the toast, and the episode grid keeps its one item.
        assertEquals(1, grid(sources, R.id.re_pay_detail).getAdapter().getCount());
    }

    @Test
    public void sourceThreeResolvesToTheWebPageScreen() {
        VideoDetailActivity found = openDetail("长安");
        // new Intent(intent) copies the found detail's extras, so the second detail opens the same
        // video with EXTRA_SOURE_INFO set to "3".
        Intent intent = new Intent(found.getIntent()).putExtra("EXTRA_SOURE_INFO", "3");
        VideoDetailActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        TestServer.await(() -> detail.findViewById(R.id.txt_link_douban) != null);
        PlayDetailFragment sources = openSources(detail);
        tap(grid(sources, R.id.re_pay_detail), 0);
        // Under that source the first episode goes to WebPageActivity, not FullScreenActivity.
        assertEquals("com.quaneza.video.ui.WebPageActivity", next(detail).getComponent().getClassName());
    }
}
