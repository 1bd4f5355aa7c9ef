/*
 * Checks MainActivity, the other main screen, under Robolectric against TestServer. It covers the
 * row of seven text links, the recommendation grid in the bottom frame, opening SlidingActivity
 * from the search button and WebPageActivity from a link, and a page group that keeps a single
 * page when asked to show tabs. The grid helper walks the view tree depth first, because the
 * GridView inside a RecommendPageGroup is not looked up by id.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.MainActivity;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.widget.MarketViewPager;
import com.quaneza.video.widget.PageGroup;
import com.quaneza.video.widget.RecommendPageGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /**
     * Returns v if it is a GridView, otherwise the first GridView found depth first among its
     * children in order, or null if there is none.
     */
    static GridView grid(android.view.View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                GridView g = grid(((android.view.ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }

    @Test
    public void theOtherMainScreenShowsItsLinksAndRecommendations() {
        TestServer.get();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout links = main.findViewById(R.id.txt_link_layout);
        // Seven children mean the link reply has been applied to the row.
        TestServer.await(() -> links.getChildCount() == 7);
        FrameLayout bottom = main.findViewById(R.id.main_layout_bottom);
        RecommendPageGroup page = (RecommendPageGroup) bottom.getChildAt(0);
        // The grid is built and filled asynchronously, so the wait repeats the search until a grid
        // with an adapter exists.
        TestServer.await(() -> grid(page) != null && grid(page).getAdapter() != null);
        // The recommendation adapter holds six VideoInfo items.
        assertEquals(6, grid(page).getAdapter().getCount());
        assertEquals("星际远航", ((VideoInfo) grid(page).getAdapter().getItem(0)).getName());

        // The search button opens SlidingActivity.
        main.findViewById(R.id.main_search).performClick();
        assertEquals(SlidingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyLinkCanBeScrolledToAndTapped() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout links = main.findViewById(R.id.txt_link_layout);
        TestServer.await(() -> links.getChildCount() == 7);
        View last = links.getChildAt(6);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        // Before any scroll, the seventh link starts at or past the right edge of the screen, so
        // it is out of view.
        assertTrue(at[0] >= width);
        ((HorizontalScrollView) links.getParent()).scrollTo(links.getWidth(), 0);
        // The parent HorizontalScrollView was scrolled by the whole row's width, which scrollTo
        // clamps to its maximum, so the last link now lies fully inside 0..width.
        last.getLocationOnScreen(at);
        assertTrue(at[0] >= 0 && at[0] + last.getWidth() <= width);
        // The tap goes to the link's layout_root, which opens WebPageActivity.
        last.findViewById(R.id.layout_root).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void aPageGroupBuiltWithoutTabsKeepsItsOnePageWhenAskedToShowThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The subclass reports three pages, but the group is built without tabs.
        PageGroup group = new RecommendPageGroup(main) {
            @Override
            public int getPageCount() {
                return 3;
            }
        };
        // hideTab(false) asks for tabs to be shown after construction.
        group.hideTab(false);
        main.setContentView(group);
        shadowOf(Looper.getMainLooper()).idle();
        Adapter pages = ((MarketViewPager) group.getChildAt(0)).getAdapter();
        // The pager's adapter still holds one page, and that page gives a view.
        assertEquals(1, pages.getCount());
        assertTrue(pages.getView(0, null, group) instanceof View);
    }
}
