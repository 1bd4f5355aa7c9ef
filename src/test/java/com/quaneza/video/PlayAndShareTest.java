/*
 * Exercises IJKPlayer, the full-screen page and the detail screen's share dialog. The player is
 * started from an intent built by IJKPlayer.intentTo. Its lifecycle is followed through the static
 * XLVideoPlayActivity.holder, which must be null once the activity is destroyed. The share tests
 * reuse DetailTest to reach a detail screen and read the outgoing share intent from the
 * application's shadow.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garsaria.dlna.dmp.IJKPlayer;
import com.quaneza.video.ui.FullScreenActivity;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.widget.ShareFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import player.XLVideoPlayActivity;
import player.widget.media.IjkVideoHolder;

@RunWith(RobolectricTestRunner.class)
public class PlayAndShareTest extends AppTest {
    private static final String VIDEO = "http://127.0.0.1:8090/media/102-1.mp4";

    /**
     * intentTo is given the application as context, so the intent it starts is read back from the
     * application's shadow; Robolectric does not launch it, so the activity is built from it by
     * hand.
     */
    private static Intent playerIntent(String path) {
        IJKPlayer.intentTo(IJKPlayer.class, RuntimeEnvironment.getApplication(), path, "长安十二时辰", 1);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Depth-first search for the first WebView under v, or null if there is none.
     */
    static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void thePlayerPlaysThePathAndFollowsItsScreen() {
        // Registers this source with ShadowMediaPlayer as 60000 ms long with no preparation delay,
        // so the shadow player has media to prepare and play for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<IJKPlayer> controller = Robolectric.buildActivity(IJKPlayer.class, playerIntent(VIDEO)).setup();
        TestServer.await(() -> XLVideoPlayActivity.holder.isPlaying());
        // The player puts the holder's view directly into the content frame.
        assertEquals(XLVideoPlayActivity.holder.getRootView(), ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        controller.pause();
        assertFalse(XLVideoPlayActivity.holder.isPlaying());
        controller.resume();
        assertTrue(XLVideoPlayActivity.holder.isPlaying());
        // The reference is kept before destroy because destroy clears the static field, and the
        // old holder must still report that it stopped.
        IjkVideoHolder holder = XLVideoPlayActivity.holder;
        controller.pause().stop().destroy();
        assertFalse(holder.isPlaying());
        assertNull(XLVideoPlayActivity.holder);
    }

    @Test
    public void anEmptyPathIsNotPlayed() {
        IJKPlayer player = Robolectric.buildActivity(IJKPlayer.class, playerIntent("")).setup().get();
        assertTrue(ShadowToast.showedToast("应版权方要求无法播放,请使用【网站推荐】"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void theFullScreenPageShowsItsUrlInLandscape() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenActivity.class)
                .putExtra("EXTRA_URL", "http://127.0.0.1:8090/page/watch.html?name=x")
                .putExtra("EXTRA_TITLE", "x").putExtra("EXTRA_LANDSCAPE", true);
        // Only create and start are run; by then the orientation has been taken from
        // EXTRA_LANDSCAPE, and the page load is waited on.
        FullScreenActivity page = Robolectric.buildActivity(FullScreenActivity.class, intent).create().start().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        WebView web = webView(page.getWindow().getDecorView());
        TestServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://127.0.0.1:8090/page/watch.html?name=x", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theDetailSharesToWeChat() {
        VideoDetailActivity detail = DetailTest.openDetail("长安");
        detail.findViewById(R.id.head_share).performClick();
        TestServer.await(() -> DetailTest.fragment(detail, ShareFragment.class) != null);
        ShareFragment share = DetailTest.fragment(detail, ShareFragment.class);
        share.getDialog().findViewById(R.id.weixin).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        android.os.Bundle extras = toWeChat.getExtras();
        // keySet() unpacks the parceled extras; without it Bundle.toString() may print only the
        // parcel size, and the contains checks would fail.
        extras.keySet();
        assertTrue(extras.toString(), extras.toString().contains("快来看长安十二时辰"));
        assertTrue(extras.toString(), extras.toString().contains("/page/share.html"));
    }

    @Test
    public void theShareDialogOutlivesARotation() {
        ActivityController<VideoDetailActivity> detail = DetailTest.detail("长安");
        detail.get().findViewById(R.id.head_share).performClick();
        TestServer.await(() -> DetailTest.fragment(detail.get(), ShareFragment.class) != null);
        // recreate() destroys the activity and builds a new one; the fragment manager restores the
        // share dialog, so it is looked up again from the new activity and must still work.
        detail.recreate();
        ShareFragment share = DetailTest.fragment(detail.get(), ShareFragment.class);
        share.getDialog().findViewById(R.id.weixin).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
    }
}
