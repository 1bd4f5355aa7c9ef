/*
 * Tests WebPageActivity, the in-app browser opened from a main-screen link, under Robolectric. It
 * covers the JavaScript bridge registered as AnzhiActivitys, back through the page history,
 * alerts, the offline view and retry, URL routing, the share dialog and its callback, video
 * playback asked for by a page, and which pages may read the device identifiers. Every test starts
 * with openLink, which clicks the first category link, builds the page from the started intent,
 * waits for the first load and then finishes the lifecycle. Callbacks are fired directly on the
 * WebView's shadow clients, and results are read from the last loaded URL, started intents, the
 * clipboard or the latest dialog.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;

import com.quaneza.video.model.AppShareInfo;
import com.quaneza.video.ui.VideoPlayActivity;
import com.quaneza.video.widget.MarketDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.media.MediaPlayer;
import android.os.Environment;
import com.quaneza.video.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.ui.WebPageActivity;
import com.quaneza.video.widget.AnzhiJavaScriptInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTest {

    /** Taps the first category link on the main screen and opens the page it leads to. */
    static ActivityController<WebPageActivity> openLink() {
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.news_view_tab_layout);
        TestServer.await(() -> tabs.getTabCount() == 5);
        // The first layout_root under the top link area is the first category link.
        View link = main.findViewById(R.id.top_layout_link).findViewById(R.id.layout_root);
        link.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The page is only created and started here; the wait for its first load comes before
        // resume and the rest of the lifecycle.
        ActivityController<WebPageActivity> page = Robolectric.buildActivity(WebPageActivity.class, intent).create().start();
        WebView web = web(page.get());
        // Loading is asynchronous, and the first URL must be the link's page, page 1.
        TestServer.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/page/1.html"));
        return page.postCreate(null).resume().visible();
    }

    /**
     * Finds the page's WebView through PlayAndShareTest.webView, starting from the window's decor
     * view.
     */
    static WebView web(android.app.Activity a) {
        return PlayAndShareTest.webView(a.getWindow().getDecorView());
    }

    static AnzhiJavaScriptInterface bridge(android.app.Activity a) {
        // Returns the object the page registered on its WebView under the name AnzhiActivitys.
        return (AnzhiJavaScriptInterface) shadowOf(web(a)).getJavascriptInterface("AnzhiActivitys");
    }

    @Test
    public void aLinkOpensItsPageWithTheBridgeAndBackWalksTheHistory() {
        WebPageActivity page = openLink().get();
        AnzhiJavaScriptInterface bridge = bridge(page);
        assertNotNull(bridge);
        // copyText puts its argument in the system clipboard as the primary clip.
        bridge.copyText("复制的文字");
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("复制的文字", cm.getPrimaryClip().getItemAt(0).getText().toString());

        WebView web = web(page);
        // Two history entries let back return to page 1 instead of closing the page.
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8090/page/1.html");
        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8090/page/2.html");
        MainScreenRulesTest.pressBack(page);
        assertFalse(page.isFinishing());
        // Back with history calls goBack once and leaves the page open, while closePage from the
        // bridge finishes it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        bridge.closePage();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aJavaScriptAlertShowsTheAppsDialog() {
        WebPageActivity page = openLink().get();
        WebView web = web(page);
        // The chrome client turns the alert into the app's MarketDialog showing the message; the
        // JsResult listener does nothing.
        shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "页面提示", new JsResult(r -> { }));
        assertTrue(DetailTest.allText(shownDialog().getWindow().getDecorView()).contains("页面提示"));
    }

    @Test
    public void theOfflineViewShowsOnAFailedLoadAndRetryShowsThePage() {
        WebPageActivity page = openLink().get();
        WebView web = web(page);
        ViewGroup frame = page.getWebLoadingFrame();
        // The loading frame's children are, in order, the offline view, the loaded content and the
        // loading indicator.
        View offline = frame.getChildAt(0), loaded = frame.getChildAt(1), loading = frame.getChildAt(2);
        // Error -2 reported for the page's own URL switches to the offline view.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", "http://127.0.0.1:8090/page/1.html");
        TestServer.await(() -> loading.getVisibility() == View.GONE);
        assertTrue(page.findViewById(R.id.btn_offline_retry).isShown());
        assertEquals(View.GONE, loaded.getVisibility());

        // Loading about:blank first changes the last loaded URL, so the wait below can pass only
        // once the retry reloads page 1.
        web.loadUrl("about:blank");
        page.findViewById(R.id.btn_offline_retry).performClick();
        TestServer.await(() -> shadowOf(web).getLastLoadedUrl().endsWith("/page/1.html"));
        // Progress 100 marks the load complete, after which only the content stays visible.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        TestServer.await(() -> loaded.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void linksOtherThanHttpGoToAnotherAppAndNewWindowsToANewPage() {
        WebPageActivity page = openLink().get();
        WebView web = web(page);
        // The client takes over a tel: link, returns true and starts an ACTION_VIEW intent with
        // the same URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent other = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("tel:10086", other.getDataString());

        // The transport travels in the message, and onCreateWindow puts the WebView it creates
        // into it.
        WebView.WebViewTransport transport = web.new WebViewTransport();
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView window = transport.getWebView();
        // An http link in the new window does not load there but opens a new WebPageActivity with
        // the URL under EXTRA_URL.
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, "http://127.0.0.1:8090/page/2.html");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/page/2.html", opened.getStringExtra("EXTRA_URL"));
    }

    /** Waits for the app's dialog to show and returns it. */
    private static MarketDialog shownDialog() {
        // The latest dialog must be a MarketDialog and showing; an earlier dialog of another type
        // does not satisfy the wait.
        TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof MarketDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MarketDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Calls the bridge's getShareDialog with the given JSON and returns the dialog it shows.
     */
    private static MarketDialog shareDialog(WebPageActivity page, String json) {
        bridge(page).getShareDialog(json);
        return shownDialog();
    }

    /**
     * Share JSON with the text under TEXT and the page URL under ACTIONURL.
     */
    private static final String SHARE = "{\"TEXT\":\"好看的视频\",\"ACTIONURL\":\"http://127.0.0.1:8090/page/share.html\"}";

    private static void tapEntry(MarketDialog dialog, String name) {
        // The dialog's content is a grid of AppShareInfo entries; the first whose name matches is
        // clicked with its position as both position and id, and no match fails the test with that
        // name.
        GridView grid = (GridView) dialog.getDialogView().getContentView();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((AppShareInfo) grid.getAdapter().getItem(i)).getName())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void aPageSharesThroughTheShareDialogAndHearsTheResult() {
        WebPageActivity page = openLink().get();
        MarketDialog dialog = shareDialog(page, SHARE);
        tapEntry(dialog, page.getString(R.string.qqfriend_title));
        WebView web = web(page);
        // The share result comes back to the page as a javascript: call to onSharedResult, and a
        // QQ friend share carries appType 6.
        TestServer.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onSharedResult("));
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"appType\":6"));
    }

    /** Puts a system SMS app on the device, which the share dialog offers as 短信. */
    private static void installSmsApp(WebPageActivity page) {
        // A system app in com.android.mms with the label 短信 is registered for ACTION_SENDTO to an
        // smsto URI.
        ResolveInfo sms = new ResolveInfo();
        sms.activityInfo = new ActivityInfo();
        sms.activityInfo.packageName = "com.android.mms";
        sms.activityInfo.name = "com.android.mms.Compose";
        sms.activityInfo.applicationInfo = new ApplicationInfo();
        sms.activityInfo.applicationInfo.packageName = "com.android.mms";
        sms.activityInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        sms.activityInfo.applicationInfo.nonLocalizedLabel = "短信";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto://1000")), sms);
    }

    @Test
    public void theBarsShareIconSharesWhatThePagePosted() {
        WebPageActivity page = openLink().get();
        installSmsApp(page);
        // The page posts its share JSON through the bridge first, and the header share icon then
        // shares it.
        bridge(page).postShareInfo("{\"TEXT\":\"页面发来的分享\",\"ACTIONURL\":\"http://127.0.0.1:8090/page/posted.html\"}");
        page.findViewById(R.id.head_share).performClick();
        tapEntry(shownDialog(), "短信");
        Intent toSms = shadowOf(page).getNextStartedActivity();
        // The SMS body starts with TEXT followed directly by ACTIONURL.
        assertTrue(toSms.getStringExtra("sms_body").startsWith("页面发来的分享http://127.0.0.1:8090/page/posted.html"));
    }

    @Test
    public void eachShareEntryAnswersAsWithItsAppMissing() {
        WebPageActivity page = openLink().get();
        WebView web = web(page);
        tapEntry(shareDialog(page, SHARE), page.getString(R.string.qqzone_title));
        // A QQ Zone entry answers the page with appType 2.
        TestServer.await(() -> shadowOf(web).getLastLoadedUrl().contains("\"appType\":2"));

        // The last URL is kept to show that the next three entries send nothing back.
        String before = shadowOf(web).getLastLoadedUrl();
        tapEntry(shareDialog(page, SHARE), page.getString(R.string.weixin_friend_title));
        tapEntry(shareDialog(page, SHARE), page.getString(R.string.weixin_friend_circle_title));
        tapEntry(shareDialog(page, SHARE), page.getString(R.string.weibo_title));
        TestServer.await(() -> true);
        // The last URL is unchanged, so the WeChat friend, WeChat circle and Weibo entries sent no
        // result, and the page stays open.
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());

        installSmsApp(page);
        tapEntry(shareDialog(page, SHARE), "短信");
        Intent toSms = shadowOf(page).getNextStartedActivity();
        // With the SMS app present, the share goes to that package.
        assertEquals("com.android.mms", toSms.getComponent().getPackageName());
        assertTrue(toSms.getStringExtra("sms_body").startsWith("好看的视频http://127.0.0.1:8090/page/share.html"));
    }

    @Test
    public void aCallWithBadJsonDoesNothing() {
        WebPageActivity page = openLink().get();
        // Malformed JSON shows no share dialog and leaves the page open.
        bridge(page).getShareDialog("{not json");
        TestServer.await(() -> true);
        assertFalse(ShadowDialog.getLatestDialog() instanceof MarketDialog);
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageAsksForAVideoThatIsDownloadedAndPlayed() {
        // with external storage, whose download and cache folders differ
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebPageActivity page = openLink().get();
        // The page asks to play a remote clip, and the bridge starts VideoPlayActivity with it.
        bridge(page).openVideoForActivity("http://127.0.0.1:8090/media/101-1.mp4", "星际远航", 0);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        // The downloaded file is expected in the download directory, named after the URL's last
        // path segment.
        File file = new File(StorageUtils.getDownloadDirectory(page) + "101-1.mp4");
        // the shadow player knows media only by path, and reports no picture size of its own
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Each player the screen creates is recorded and given a 640x360 picture size.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
            players.add(player);
        });
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        // Waits for the first created player to start playing.
        TestServer.await(() -> !players.isEmpty() && players.get(0).isPlaying());
        // The file exceeds 2 MiB, 2 × 1024 × 1024 = 2097152 bytes, so the clip was downloaded into
        // it.
        assertTrue(file.length() > 2 * 1024 * 1024);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aVideoWithoutUrlClosesItsScreen() {
        WebPageActivity page = openLink().get();
        // An empty URL still reaches VideoPlayActivity, which finishes during setup; destroy then
        // ends its lifecycle.
        bridge(page).openVideoForActivity("", "星际远航", 0);
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
    }

    @Test
    public void theDevicesIdentifiersGoOnlyToPagesOnTheAppsServer() {
        WebPageActivity page = openLink().get();
        // READ_PHONE_STATE is granted and a device id and line number are set, so the bridge has
        // values to return.
        shadowOf((Application) page.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager phone = (TelephonyManager) page.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setLine1Number("13800000000");
        WebView web = web(page);
        AnzhiJavaScriptInterface bridge = bridge(page);
        // While a page on the test server's host is starting, the bridge returns the device id and
        // the number.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:8090/page/1.html", null);
        assertEquals("860000000000001", bridge.getIMEI());
        assertEquals("13800000000", bridge.getTel());
        // Once a page from any other host starts, both calls return empty strings.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/page.html", null);
        assertEquals("", bridge.getIMEI());
        assertEquals("", bridge.getTel());
    }
}
