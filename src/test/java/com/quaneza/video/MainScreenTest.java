/*
 * Checks that the main screen loads its channel tabs and link names from the test server, and that
 * its search button opens SearchActivity. texts() is the shared walker that other tests use to
 * read visible text.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneza.video.ui.SearchActivity;
import com.quaneza.video.ui.SlidingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /**
     * A pre-order walk that appends each TextView whose isShown() is true, meaning it and all its
     * ancestors are visible and it is attached. It returns the same list, so callers can pass a
     * fresh one inline.
     */
    static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void mainScreenShowsTheLinksAndTheChannelTabs() {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        TestServer.await(() -> tabs.getTabCount() == 5);
        assertEquals("推荐", tabs.getTabAt(0).getText().toString());
        LinearLayout links = main.findViewById(R.id.top_layout_link);
        List<String> names = new ArrayList<>();
        for (TextView t : texts(links, new ArrayList<>())) {
            names.add(t.getText().toString());
        }
        // Names are collected in tree order, so this also checks the order of the links.
        assertEquals("[电影, 电视剧, 综艺, 动漫, 纪录片, 少儿, 体育]", names.toString());

        main.findViewById(R.id.main_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
