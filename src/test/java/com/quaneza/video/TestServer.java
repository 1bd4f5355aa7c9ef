/*
 * Keeps the single stub server that all tests share in a static field and starts it on first use
 * on StubServer.DEFAULT_PORT. A test can put a plain JDK HttpServer with its own handler on that
 * same port, and later put the stub server back. settle and await drive Robolectric's paused main
 * looper in 50 ms steps, with short real sleeps between them, so replies arriving from other
 * threads get handled. replaceWith and restore must come in that order, because only one server
 * can hold the port.
 */
package com.quaneza.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The stub server that the tests share, on the address the app's server_url names. */
public final class TestServer {
    /**
     * Null until the first get(), and set back to null while a replacement holds the port.
     */
    private static StubServer sServer;
    /**
     * Non-null only between replaceWith and the next restore.
     */
    private static HttpServer sReplacement;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (sServer == null) {
            try {
                sServer = new StubServer(StubServer.DEFAULT_PORT);
            } catch (java.io.IOException e) {
                // Wrapped unchecked so get() needs no throws clause; a failed start makes every
                // caller's get() retry, since sServer stays null.
                throw new IllegalStateException(e);
            }
            sServer.start();
        }
        return sServer;
    }

    /** Puts another server, with the given handler, in the stub server's place. */
    public static synchronized void replaceWith(HttpHandler handler) throws java.io.IOException {
        // The stub must release the port before another server can bind the same address.
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
        if (sReplacement != null) {
            // stop(0) closes at once, without waiting for exchanges in progress.
            sReplacement.stop(0);
        }
        sReplacement = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.DEFAULT_PORT), 0);
        // The root context matches every path, so the handler receives every request.
        sReplacement.createContext("/", handler);
        sReplacement.start();
    }

    /** Puts the stub server back. */
    public static synchronized void restore() {
        if (sReplacement != null) {
            sReplacement.stop(0);
            sReplacement = null;
        }
        get();
    }

    /**
     * Lets the app's requests in flight finish and their replies reach the main looper, so none of
     * them lands in the next test: returns once the server has been quiet for half a second.
     */
    public static void settle() {
        long start = System.currentTimeMillis();
        long quietSince = start;
        // -1 cannot equal a real count, so the first pass always records a change and resets
        // quietSince.
        int seen = -1;
        // After ten seconds it returns without failing, even if requests were still arriving.
        while (System.currentTimeMillis() - start < 10000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // While a replacement serves the port, the count stays 0, so this returns after about
            // half a second of looping.
            int now = sServer == null ? 0 : sServer.requests().size();
            if (now != seen) {
                seen = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 500) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper step, so one that already holds returns at
        // once without advancing the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Advances looper time by 50 ms and runs what falls due; the real sleep that follows
            // gives server and network threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
