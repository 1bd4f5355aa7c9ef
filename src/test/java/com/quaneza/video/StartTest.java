/*
 * Checks the splash screen: it must send the device log request to the stub server, then, within
 * four seconds of looper time, start the sliding main screen and finish itself.
 */
package com.quaneza.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void splashLogsTheDeviceAndOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Matching on the prefix accepts any IMEI value; the request log is read from the shared
        // server, so a request from an earlier test would also match.
        TestServer.await(() -> TestServer.get().requests().stream().anyMatch(r -> r.startsWith("/movie/v1/userInfo/log?imei=")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SlidingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
