/*
 * Boots the app under Robolectric as the launcher would and prints what the main screen shows,
 * without asserting anything. The one test starts the shared stub server and resolves the
 * package's launcher activity. It builds that activity, advances the main looper four seconds, and
 * builds whatever activity it started, from the recorded intent. It then waits on views that fill
 * from server replies: first the tab strip, then the first RecyclerView inside the pager. Last, it
 * prints the link texts, the tab names and the first tab's row texts.
 */
package com.quaneza.video;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, run by the README's start command (mvn -Pstart): starts the stub server, opens
 * the launcher activity as the launcher would, lets the splash pass, and prints the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server must be up before any activity exists, so the app's first requests find it.
        TestServer.get();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolves the activity the manifest marks as the MAIN/LAUNCHER entry for this package; if
        // none is found the next line throws a NullPointerException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded by name so the test need not know which class the launcher opens;
        // setup() drives it through create, start, resume and visible.
        android.app.Activity splash = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class), launch).setup().get();
        System.out.println("started " + launcher.activityInfo.name);
        // Robolectric's main looper is paused, so posts the splash delays only run when its clock
        // is advanced; a started activity is only recorded, never launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Null if the splash started nothing within those four seconds, and then the next
        // statement throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        android.app.Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        System.out.println("main screen " + main.getClass().getName());
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        // The tabs come from a server reply, so the count stays zero until it is handled.
        TestServer.await(() -> tabs.getTabCount() > 0);
        List<String> links = new ArrayList<>();
        for (TextView t : MainScreenTest.texts(main.findViewById(R.id.top_layout_link), new ArrayList<>())) {
            links.add(t.getText().toString());
        }
        System.out.println("links: " + links);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("tabs: " + names);
        View pager = main.findViewById(R.id.news_view_content_layout);
        // The pager builds its pages later on the looper, so both the list and its adapter are
        // waited for.
        TestServer.await(() -> firstList(pager) != null && firstList(pager).getAdapter() != null);
        RecyclerView list = firstList(pager);
        // getChildCount counts only rows laid out, so the rows printed are the visible ones, not
        // the whole adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : MainScreenTest.texts(list.getChildAt(i), new ArrayList<>())) {
                items.add(t.getText().toString());
            }
        }
        // names.get(0) cannot fail here, because the wait above required at least one tab.
        System.out.println("first tab (" + names.get(0) + "): " + items);
    }

    /**
     * Depth-first in child order: returns v itself if it is a RecyclerView, otherwise the first
     * match among its descendants, and null for a leaf or when nothing matches; lists nested
     * inside a found list are never searched.
     */
    static RecyclerView firstList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = firstList(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
