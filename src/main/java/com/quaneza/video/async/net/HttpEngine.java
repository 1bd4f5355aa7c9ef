/*
 * One lazily made instance resolves paths against the base URL and does the I/O. execute uses
 * HttpURLConnection for plain GETs and form POSTs. download and executePost go through
 * AdvancedHttpClient with Apache request objects. The send methods run on the caller's thread and
 * block until the reply or a timeout, then hand the body to the handler. Failures do not escape
 * these methods; they become null bodies or status codes in the returned arrays.
 */
package com.quaneza.video.async.net;

import android.content.Context;
import android.os.Handler;

import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.net.protocol.JSONProtocol;
import com.quaneza.video.util.LogUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's HTTP access. Paths such as {@code movie/v1/...} resolve against the server base URL
 * (the string resource {@code server_url}); http(s) URLs are used as given. Replies reach a
 * handler as a Message whose obj is the body, or null when the request failed.
 */
public class HttpEngine {
    /**
     * Milliseconds, used for both the connect and each read.
     */
    private static final int TIMEOUT = 15 * 1000;

    /** Third-party search URL pieces: MOVIE_URL + keyword + PAGE_URL + page + LAST_URL. */
    public static String MOVIE_URL = "";
    public static String PAGE_URL = "";
    public static String LAST_URL = "";
    /** The default source id, sent as resouce. */
    public static String SOURE = "";
    public static String SHARE_URL = "";
    /** Share title; ${name} stands for the video's name. */
    public static String SHARE_TITLE = "";
    public static String SHARE_DES = "";

    /** Lets a caller abort a request it has started, or cancel it before it is sent. */
    public interface OperationCallback {
        /** Hands over the request; true when the caller has already cancelled. */
        boolean prepareHttpRequest(HttpRequestBase request);

        boolean shouldCancel();
    }

    private static HttpEngine sInstance;
    private final Context mContext;
    private final String mBaseUrl;

    private HttpEngine(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mBaseUrl = context.getString(R.string.server_url);
    }

    /**
     * The first call fixes the context and base URL; later calls ignore their argument. A null
     * context falls back to the application, which exists only after VideoApplication.onCreate.
     */
    public static synchronized HttpEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpEngine(context != null ? context : VideoApplication.getApplication());
        }
        return sInstance;
    }

    private String resolve(String path) {
        // Absolute http(s) URLs pass through. Anything else is joined to the base with one leading
        // slash dropped, so "/movie/v1/list" becomes the base followed by "movie/v1/list".
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return mBaseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** GET or, with a form, POST; the body of a 2xx reply, else null. */
    private String execute(String url, Map<String, String> form) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-null form, even an empty one, makes the request a POST. Keys and values are
            // UTF-8 URL-encoded in map order, and a null value is sent empty, so {q: "a b", p:
            // null} becomes "q=a+b&p=".
            if (form != null) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                }
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // A non-2xx status is logged and returns null, the same result as a network failure,
            // so callers cannot tell them apart.
            if (conn.getResponseCode() / 100 != 2) {
                LogUtils.w("HTTP " + conn.getResponseCode() + " " + url);
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                // The body is always decoded as UTF-8, whatever charset the reply declares.
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            LogUtils.w("request failed " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early null returns.
                conn.disconnect();
            }
        }
    }

    private void deliver(Handler handler, int what, String body) {
        if (handler != null) {
            // The body, possibly null, travels in Message.obj with the caller's what; a null
            // handler drops the result.
            handler.sendMessage(handler.obtainMessage(what, body));
        }
    }

    public String request(String url) {
        return execute(url, null);
    }

    /**
     * The reply is fetched and then dropped.
     */
    public void sendGet(String url, int type) {
        execute(url, null);
    }

    public void sendGet(String url, int type, Handler handler, int what) {
        deliver(handler, what, execute(url, null));
    }

    public void sendThrGet(String url, int type, Handler handler, int what) {
        deliver(handler, what, execute(url, null));
    }

    public void sendPost(String url, int type, Map<String, String> params, Handler handler, int what) {
        deliver(handler, what, execute(url, params));
    }

    /** The text of a page to hand to the server's resolver; null when it can't be fetched. */
    public String reptileJsoup(String url, String soure) {
        return execute(url, null);
    }

    public String okReptile(String url, String type) {
        return execute(url, null);
    }

    /** {body stream, content length} of url through the given client; both null on failure. */
    public Object[] download(AdvancedHttpClient client, String url, int mode) {
        try {
            HttpResponse response = client.execute(new HttpGet(resolve(url)));
            HttpEntity entity = response.getEntity();
            // A negative content length, which means unknown, is returned as null. The entity
            // stream is returned still open, for the caller to read and close.
            if (response.getStatusLine().getStatusCode() / 100 == 2 && entity != null) {
                long length = entity.getContentLength();
                return new Object[]{entity.getContent(), length >= 0 ? Integer.valueOf((int) length) : null};
            }
        } catch (Exception e) {
            LogUtils.w("download failed " + url + ": " + e);
        }
        return new Object[]{null, null};
    }

    public Object[] executePost(JSONProtocol protocol, String body, OperationCallback callback) {
        // The URL is built from the protocol key through VideoApplication, which joins it to
        // server_url the same way resolve does.
        return executePost(VideoApplication.getApplication().getProtocolRequestUrl(protocol.getKey()), protocol, body, callback);
    }

    /** Posts the protocol's request body; {HTTP status, reply body}, the status CODE_PROTOCOL_CANCELED when cancelled. */
    public Object[] executePost(String url, JSONProtocol protocol, String body, OperationCallback callback) {
        HttpPost post = new HttpPost(resolve(url));
        try {
            post.setEntity(new StringEntity(body == null ? "" : body, "UTF-8"));
            // The callback receives the request before it is sent so it can abort it later. A true
            // return, or a cancel flag already set, skips the send and reports
            // CODE_PROTOCOL_CANCELED.
            if (callback != null && (callback.prepareHttpRequest(post) || callback.shouldCancel())) {
                return new Object[]{JSONProtocol.CODE_PROTOCOL_CANCELED, null};
            }
            // A new client is made for each call. Any status, not only 2xx, is returned together
            // with its body.
            HttpResponse response = AdvancedHttpClient.createDefaultClient(mContext, null).execute(post);
            HttpEntity entity = response.getEntity();
            return new Object[]{response.getStatusLine().getStatusCode(), entity == null ? null : EntityUtils.toString(entity, "UTF-8")};
        } catch (Exception e) {
            LogUtils.w("post failed " + url + ": " + e);
            // An exception raised while the callback reports cancellation, such as one from
            // aborting the request, counts as cancelled rather than as CODE_HTTP_ERROR.
            if (callback != null && callback.shouldCancel()) {
                return new Object[]{JSONProtocol.CODE_PROTOCOL_CANCELED, null};
            }
            return new Object[]{JSONProtocol.CODE_HTTP_ERROR, null};
        } finally {
            if (callback != null) {
                // The callback gets null after every outcome, including the early cancelled
                // return.
                callback.prepareHttpRequest(null);
            }
        }
    }
}
