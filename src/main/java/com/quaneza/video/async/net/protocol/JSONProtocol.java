/*
 * Runs one JSON request/response exchange with the server for a subclass, which supplies the key,
 * the request body and the result handler. request() first tries a local cache file. Otherwise
 * requestAndParse builds the packet with buildRequestJson, posts it through postRequest, and
 * passes the reply through parseResponseText/parseResponseJson to handleResult; cacheResponse then
 * writes successful replies back. Overridable hooks (shouldUseCache, isDirectRequestOnExpired,
 * isOfflineCacheEnabled, isObjectResponse and others) switch the caching, offline and parsing
 * branches. Static state holds a server clock offset and path-keyed BaseInfo bindings used to
 * merge META_DATA. Call setInput/setOutput before request(); cancel() may come from another
 * thread.
 */
package com.quaneza.video.async.net.protocol;

import android.content.Context;

import com.quaneza.video.analysis.path.PathAnalysis;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.AsyncCallback;
import com.quaneza.video.async.UnimportantTaskExecutor;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.async.net.cache.JSONCacheFile;
import com.quaneza.video.model.BaseInfo;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps per-call state (result code, expiry, message, bindings), and mCanceled is
 * never reset, so after cancel() every later network request on the same instance returns
 * CODE_PROTOCOL_CANCELED.
 */
public abstract class JSONProtocol {

    /**
     * Callbacks for the background refresh that request() starts after serving an expired cache:
     * onCacheExpired fires on the background task before the new request, and onCacheRefreshed
     * fires after it with the fresh result code and the output array.
     */
    public interface OnCacheRefreshListener {
        void onCacheExpired();

        void onCacheRefreshed(int resultCode, Object... output);
    }

    /**
     * Storage for one cached reply or one saved offline request; save records the server timestamp
     * and the expiry interval in milliseconds next to the text, and request() asks isExpired
     * before using the cached text. JSONCacheFile is the implementation created in this class.
     */
    public interface CacheFile {
        boolean save(long timestamp, long expiredInterval, String cache);

        boolean delete();

        boolean exists();

        String load();

        boolean isExpired();
    }

    /**
     * Initial resultCode before any request has run.
     */
    public static final int CODE_NONE = 0;
    /**
     * Positive codes are HTTP-style values; parseResponseJson also reads the server's CODE field
     * into the same result code, so both sources share these constants.
     */
    public static final int CODE_HTTP_OK = 200;
    public static final int CODE_NOT_MODIFIED = 304;
    public static final int CODE_NO_CONTENT = 204;
    public static final int CODE_NON_AUTHORITATIVE_INFORMATION = 203;
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_NOT_ACCEPTABLE = 406;
    public static final int CODE_NOT_FOUND = 404;
    public static final int CODE_HTTP_DENIED = 403;
    public static final int CODE_APP_GONE = 410;
    public static final int CODE_EXPECTATION_FAILED = 417;

    /**
     * Negative codes are set locally for failures to build, send, cancel or parse, keeping them
     * apart from the server codes above.
     */
    public static final int CODE_HTTP_ERROR = -1;
    public static final int CODE_INTERNAL_ERROR = -2;
    public static final int CODE_JSON_ERROR = -3;
    public static final int CODE_KEY_UNMATCH = -4;
    public static final int CODE_PROTOCOL_CANCELED = -5;
    public static final int CODE_OUT_OF_SERVICE = -6;

    public static final String USER = "PWF";
    public static final String PWD = "BWE";
    /**
     * Offline request files are named with this prefix plus key, "_" and getCacheKeySuffix();
     * sendCachedRequest finds them again by this prefix plus the key.
     */
    public static final String REQUEST_CACHE_FILE_PREFIX = "RCFP_";

    public static final String PACKET_ID = "TSURPDS";
    public static final String PACKET_TASK_ID = "TSUDYAS";
    public static final String PACKET_PAGE_ID = "PSURTWDS";
    public static final String PACKET_LAST_STEP_SIGN = "LRTS";
    public static final String PACKET_NEW_STEP_SIGN = "NRTS";
    public static final String PACKET_JLRTS = "JLRTS";
    public static final String PACKET_TASK_REWARD_TYPE = "TSURWDS";
    public static final String PACKET_TASK_TYPE = "TSUYASN";
    public static final String SRC_POSITION = "SRC_POSITION";
    /**
     * KEY, VR, PATH, PUSH_INFO, EXTRA_INFO and MORE_BANNER are written into requests; KEY, TMS,
     * CODE, EXPIRED_INTERVAL, AC and META_DATA are read from replies.
     */
    public static final String FIELD_CODE = "CODE";
    public static final String FIELD_DATA = "DATA";
    public static final String FIELD_KEY = "KEY";
    public static final String FIELD_VR = "VR";
    public static final String FIELD_PATH = "PATH";
    public static final String FIELD_POINTER_XY = "POINTER_XY";
    public static final String FIELD_EXTRA_INFO = "EXTRA_INFO";
    public static final String FIELD_EXTRA_BANNER_INFO = "EXTRA_BANNER_INFO";
    public static final String FIELD_EXPIRED_INTERVAL = "EXPIRED_INTERVAL";
    public static final String FIELD_TMS = "TMS";
    public static final String FIELD_COOPERATION = "COOPERATION";
    public static final String NATIVE_LOADED = "NATIVE_LOADED";
    public static final String FIELD_CACHE_EXPIRED_RES = "CACHE_EXPIRED_RES";
    public static final String FIELD_AC = "AC";
    public static final String FIELD_JCODE = "JCODE";
    public static final String FIELD_OFFLINE_MODE = "OFFLINE_MODE";
    public static final String FIELD_OFFLINE_TIMESTAMP = "OFFLINE_TMS";
    public static final String FIELD_META_DATA = "META_DATA";
    public static final String FIELD_PUSH_INFO = "PUSH_INFO";
    public static final String FIELD_MORE_BANNER = "MORE_BANNER";

    /**
     * Used for DataPref, HttpEngine, cache files and the storage directory.
     */
    protected Context context;

    /**
     * Local clock minus server clock in milliseconds, shared by all instances and set by whichever
     * reply last carried a TMS; volatile because requests run on different threads.
     */
    private static volatile long sDeltaServerTMS;
    /**
     * Cache lifetime in milliseconds from the last parsed reply (EXPIRED_INTERVAL seconds × 1000),
     * saved alongside cached text.
     */
    private long mExpireInterval;
    /**
     * Server-corrected time of the last parsed reply, saved as the cache timestamp.
     */
    private long mTimestamp;

    //交付的push信息
    private String mPushInfo = null;
    /**
     * The request currently in flight, reported by the callback below, so cancel() can abort it.
     */
    private HttpRequestBase mHttpRequest;
    public static volatile String sGiuid;
    /**
     * Volatile because cancel() may be called on a different thread than the one running the
     * request.
     */
    private volatile boolean mCanceled = false;
    private String mMessage;

    /**
     * HttpEngine receives this callback only when shouldUseHttpCallback() is true.
     * prepareHttpRequest aborts a request handed over after cancellation and stores null instead,
     * then returns the cancel flag. It is synchronized because cancel() also calls it.
     */
    private HttpEngine.OperationCallback mHttpOptCallback = new HttpEngine.OperationCallback() {

        @Override
        public synchronized boolean prepareHttpRequest(HttpRequestBase request) {
            if (mCanceled && request != null) {
                request.abort();
                request = null;
            }
            mHttpRequest = request;
            return mCanceled;
        }

        @Override
        public boolean shouldCancel() {
            return mCanceled;
        }
    };

    public static final String NULL = "null";

    /**
     * The varargs stored by setInput/setOutput; inputs go to buildRequestBody and getCacheFile,
     * outputs go to handleResult, isSuccess and the refresh listener.
     */
    protected Object[] inputParams;
    protected Object[] outputParams;
    protected int resultCode = CODE_NONE;

    protected AtomicInteger nextStartIndex = new AtomicInteger();
    private Object mExtra;
    private OnCacheRefreshListener mOnCacheRefreshListener;
    /**
     * Session id recorded by the caller; isFetchedNewSession compares it with the stored cookie.
     */
    private volatile String mRequestSessionId;
    /**
     * Sent as PATH in every request and, when non-empty, logged with the request through
     * PathAnalysis.
     */
    private String mPath;
    /**
     * Set from the cache file in request(); stays false when the reply came from the network.
     */
    private boolean mIsCacheExpired = false;

    /**
     * Static bindings keyed first by protocol key, then by a ":"-joined path; filled by
     * bindStaticDataByPath(key, ...) and read by mergeMetadata(key, json). These are plain
     * HashMaps with no locking.
     */
    private static HashMap<String, HashMap<String, List<? extends BaseInfo>>> sBindedProtocolDataListMap = new HashMap<String, HashMap<String, List<? extends BaseInfo>>>();
    private static HashMap<String, HashMap<String, BaseInfo>> sBindedProtocolDataMap = new HashMap<String, HashMap<String, BaseInfo>>();
    /**
     * Per-instance list bindings, filled through bindStaticDataByPath(protocol, ...) and merged
     * with META_DATA after every handleResult in parseResponseJson.
     */
    private HashMap<String, List<? extends BaseInfo>> mInnerBindedDataListMap = new HashMap<String, List<? extends BaseInfo>>();
    private HashMap<String, BaseInfo> mInnerBindedDataMap = new HashMap<String, BaseInfo>();

    /**
     * pushInfo may be null; when set, it is added as PUSH_INFO to every request and passed to the
     * NotiUseCacheProtocol sent after a cache hit.
     */
    public JSONProtocol(Context context, String pushInfo) {
        this.context = context;
        this.mPushInfo = pushInfo;
    }

    public JSONProtocol(Context context) {
        this(context, null);
    }

    public long getExpireInterval() {
        return mExpireInterval;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getPushInfo() {
        return mPushInfo;
    }


    public boolean isCanceled() {
        return mCanceled;
    }

    public Object[] getOutputParams() {
        return outputParams;
    }

    /**
     * True when a cookie is stored and it differs from the id given to setRequestSessionId. A null
     * cookie gives false; a recorded null id with a stored cookie gives true. reLogin uses this to
     * skip logging in again.
     */
    public boolean isFetchedNewSession() {
        String curSessionId = DataPref.getInstance(context).getCookie();
        LogUtils.i("isFetchedNewSession curSessionId " + curSessionId + ", requestedSessionId " + mRequestSessionId);
        return curSessionId != null && !curSessionId.equals(mRequestSessionId);
    }

    public AtomicInteger getNextStartIndex() {
        return nextStartIndex;
    }

    public boolean isCacheExpired() {
        return mIsCacheExpired;
    }

    public void setOnCacheRefreshListener(OnCacheRefreshListener onCacheRefreshListener) {
        mOnCacheRefreshListener = onCacheRefreshListener;
    }

    public void setRequestSessionId(String sessionId) {
        mRequestSessionId = sessionId;
    }

    public void setCacheExpired(boolean cacheExpired) {
        mIsCacheExpired = cacheExpired;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * The key is sent as KEY, must come back unchanged in the reply, names the cache files, and
     * selects the request URL in postRequest.
     */
    public abstract String getKey();

    /**
     * Returns this so calls chain, as in setInput(...).request().
     */
    public JSONProtocol setInput(Object... params) {
        inputParams = params;
        return this;
    }

    public JSONProtocol setOutput(Object... params) {
        outputParams = params;
        return this;
    }

    /**
     * Same as request(true): the cache is consulted when shouldUseCache() allows.
     */
    public int request() {
        return request(true);
    }

    /**
     * Tries the cache only when both the argument and shouldUseCache() allow it. An expired file
     * is skipped when isDirectRequestOnExpired() is true, and then left in place. Otherwise its
     * text is parsed as a 200 reply. On success the cached result is returned at once; if expired,
     * a background refresh is also queued. If the cached text does not pass isSuccess, the file is
     * deleted and the network is used.
     */
    public int request(boolean cache) {
        // Passed on as noRelogin: true allows one re-login and retry after 403/417.
        final boolean noRelogin;
        if (cache && shouldUseCache()) {
            final CacheFile cacheFile = getCacheFile(inputParams);
            if (cacheFile.exists()) {
                String cache2 = cacheFile.load();
                mIsCacheExpired = cacheFile.isExpired();
                if (mIsCacheExpired && isDirectRequestOnExpired()) {
                    LogUtils.i("Protocol " + getKey() + " expired!  direct request new data!");
                } else {
                    // parseResponse passes cacheExpired=false, so a cached reply whose KEY does
                    // not match also deletes the cache file inside parseResponseJson.
                    int r = parseResponse(CODE_HTTP_OK, cache2);
                    if (isSuccess(r, cache2, outputParams)) {
                        if (mIsCacheExpired) {
                            // The refresh runs on UnimportantTaskExecutor with cacheExpired=true.
                            // It writes the resultCode field later, so getResultCode() can change
                            // after this call has already returned the cached code.
                            UnimportantTaskExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    notifyCacheExpired();
                                    // force update cache
                                    resultCode = requestAndParse(loginWhenNeeded(), true);
                                }
                            }, new AsyncCallback() {
                                @Override
                                public void onDoneInBackground() {
                                    // A 204 from the refresh means the server has nothing for this
                                    // key, so the stale file is removed and the next request goes
                                    // to the network.
                                    if (resultCode == CODE_NO_CONTENT && shouldUseCache()) {
                                        cacheFile.delete();
                                    }
                                    notifyCacheRefreshed(resultCode, outputParams);
                                }
                            }, 250L);
                            resultCode = r;
                            return resultCode;
                        } else if (shouldSendNotiCache()) {
                            UnimportantTaskExecutor.execute(new Runnable() {

                                @Override
                                public void run() {
                                    NotiUseCacheProtocol notiUseCacheProtocol = new NotiUseCacheProtocol(context, mPushInfo);
                                    notiUseCacheProtocol.setPath(getPath());
                                    notiUseCacheProtocol.setInput(buildRequestJson()).request();
                                }
                            });
                        }
                        LogUtils.e("=====");
                        resultCode = r;
                        return resultCode;
                    }
                    // The cached text parsed but was not accepted by isSuccess, so it is removed
                    // before falling through to the network.
                    cacheFile.delete();
                }
            }
        }
        // Network path: reached when the cache is disabled, missing, expired with direct request,
        // or rejected.
        noRelogin = loginWhenNeeded();
        resultCode = requestWithLoginFlag(noRelogin);

        return resultCode;
    }

    /**
     * Kept overridable so subclasses can wrap the network call. The re-login retry in
     * requestAndParse calls back here with false, which limits it to one extra attempt.
     */
    protected int requestWithLoginFlag(final boolean noRelogin) {
        return requestAndParse(noRelogin, false);
    }

    /**
     * @param noRelogin 收到403/417时是否重新登录一次后重试
     * @param cacheExpired 是否为缓存过期后的刷新请求
     */
    protected int requestAndParse(final boolean noRelogin, boolean cacheExpired) {
        // buildRequestJson returns null on any build exception; in that case nothing is sent.
        final JSONObject requestJson = buildRequestJson();
        if (requestJson == null) {
            return CODE_INTERNAL_ERROR;
        }
        // Checked again after the post, because cancel() can arrive during the network call.
        if (mCanceled) {
            return CODE_PROTOCOL_CANCELED;
        }
        if (!StringUtils.isEmpty(mPath)) {
            PathAnalysis.outputCurPath(mPath, requestJson.toString());
        }
        int statusCode = CODE_HTTP_ERROR;
        String responseStr = null;
        Object[] responseResult;

        // postRequest returns {Integer statusCode, String body}; the elements are cast below, and
        // a wrong element type maps to CODE_HTTP_ERROR.
        responseResult = postRequest(requestJson.toString());

        try {
            statusCode = (int) responseResult[0];
        } catch (ClassCastException e) {
            LogUtils.e("Invalid statusCode " + responseResult[0]);
            return CODE_HTTP_ERROR;
        } catch (NumberFormatException e) {
            LogUtils.e("Invalid statusCode " + responseResult[0]);
            return CODE_HTTP_ERROR;
        }
        if (mCanceled || CODE_PROTOCOL_CANCELED == statusCode) {
            return CODE_PROTOCOL_CANCELED;
        }

        try {
            responseStr = (String) responseResult[1];
        } catch (ClassCastException e) {
            LogUtils.e("Invalid response " + responseResult[1]);
            return CODE_HTTP_ERROR;
        }
        // On 403 or 417 with noRelogin true, reLogin runs and the request is repeated once with
        // noRelogin false and cacheExpired false; a second 403/417 is returned as is.
        if ((statusCode == CODE_HTTP_DENIED || statusCode == CODE_EXPECTATION_FAILED) && noRelogin) {
            reLogin(context, this);
            return requestWithLoginFlag(false);
        } else {
            // 离线模式，统一直接缓存，不做上述重试
            if (isOfflineCacheEnabled() && statusCode != CODE_HTTP_OK) {
                // 缓存请求参数，以备重试
                CacheFile cacheFile = new JSONCacheFile(context, getRequestCacheFileNamePrefix() + getCacheKeySuffix());
                // Offline mode: any non-200 status saves the request JSON, tagged OFFLINE_MODE=1
                // and the local send time, under RCFP_<key>_<suffix> with zero timestamp and
                // interval, for sendCachedRequest to post later. With the default empty suffix,
                // every failed request of a key uses the same file name. 403/417 stop here; other
                // statuses still go on to parsing.
                try {
                    requestJson.put(FIELD_OFFLINE_MODE, 1);
                    requestJson.put(FIELD_OFFLINE_TIMESTAMP, System.currentTimeMillis());
                } catch (JSONException e) {
                    LogUtils.e(e);
                }
                cacheFile.save(0L, 0L, requestJson.toString());
                LogUtils.i("send protocol failed, cache to local. key = " + requestJson.optString(FIELD_KEY, ""));
                if (statusCode == CODE_HTTP_DENIED || statusCode == CODE_EXPECTATION_FAILED) {
                    return statusCode;
                }
            } else if (statusCode == CODE_HTTP_DENIED || statusCode == CODE_EXPECTATION_FAILED) {
                return statusCode;
            }
        }

        int resultCode;
        // In object mode, the reply is parsed here and the re-serialized JSONObject is cached,
        // including any CACHE_EXPIRED_RES flag added during parsing. Otherwise parseResponseText
        // handles it and the raw text is cached.
        if (isObjectResponse()) {
            // Starts as a JSON error, so any caught exception below leaves this code in place;
            // cacheResponse then skips caching unless isSuccess accepts it.
            resultCode = CODE_JSON_ERROR;
            if (responseStr == null) {
                statusCode = CODE_JSON_ERROR;
            }
            JSONObject serverJson = null;
            try {
                serverJson = new JSONObject(responseStr);
                resultCode = parseResponseJson(statusCode, serverJson, cacheExpired);
            } catch (JSONException e) {
                LogUtils.e(e);
            } catch (NumberFormatException e) {
                LogUtils.e(e);
            } catch (NullPointerException e) {
                LogUtils.e(e);
            } catch (ArithmeticException e) {
                LogUtils.e(e);
            }
            // When parsing failed, serverJson is null and an empty string is offered to the cache;
            // the default isSuccess rejects it because the code is not 200.
            cacheResponse(resultCode, serverJson == null ? "" : serverJson.toString());
        } else {
            resultCode = parseResponseText(statusCode, responseStr, cacheExpired);
            cacheResponse(resultCode, responseStr);
        }
        return resultCode;
    }

    /**
     * Caches only when isCacheEnabled() and isSuccess agree. The quoted keys AC and TMS are
     * renamed textually, e.g. {"AC":"x","TMS":5} becomes {"CACHED_AC":"x","CACHED_TMS":5}.
     * Replaying the cache through parseResponseJson therefore never stores an old cookie or resets
     * the server clock offset.
     */
    protected void cacheResponse(int resultCode, String serverData) {
        if (isCacheEnabled() && isSuccess(resultCode, serverData, outputParams)) {
            CacheFile cacheFile = getCacheFile(inputParams);
            String cache = serverData == null ? serverData : serverData.replace("\"" + FIELD_AC + "\"", "\"CACHED_" + FIELD_AC + "\"").replace(
                    "\"" + FIELD_TMS + "\"", "\"CACHED_" + FIELD_TMS + "\"");
            // Uses the timestamp and interval set by the parse that produced this reply.
            cacheFile.save(mTimestamp, mExpireInterval, cache);
        }
    }

    /**
     * 直接将本地缓存下的参数取出再请求
     */
    public static synchronized void sendCachedRequest(final Context context, final String key) {
        // Synchronized on the class so two calls cannot resend and delete the same files at once.
        // Each matching file is loaded and posted with up to two re-login retries. Files are
        // deleted on a 200, when larger than 10 × 1024 × 1024 = 10,485,760 bytes, or when
        // loadRequest cannot parse them; other failures keep the file for the next call.
        File cacheDir = new File(StorageUtils.getCacheDirectory(context));
        if (!cacheDir.exists()) {
            return;
        }
        final String prefix = REQUEST_CACHE_FILE_PREFIX + key;
        File[] cacheFiles = cacheDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.startsWith(prefix);
            }
        });
        if (cacheFiles != null && cacheFiles.length > 0) {
            // HttpEngine.executePost needs a protocol instance; since the body is already built,
            // this anonymous one only supplies the key, and its two abstract methods are stubs.
            JSONProtocol protocol = new JSONProtocol(context) {

                @Override
                public String getKey() {
                    return key;
                }

                @Override
                public int handleResult(int resultCode, JSONObject json, Object[] output) throws JSONException {
                    return 0;
                }

                @Override
                public JSONObject buildRequestBody(JSONObject packet, Object[] input) throws JSONException {
                    return null;
                }
            };
            for (File file : cacheFiles) {
                if (file.length() > 10 * 1024 * 1024) {
                    file.delete();
                } else {
                    JSONObject requestJson = loadRequest(file);
                    if (requestJson != null) {
                        // 2 is the retry budget: at most three posts per file.
                        int code = sendRequestInner(context, protocol, requestJson.toString(), 2);
                        LogUtils.i("resend request code " + code);
                        if (CODE_HTTP_OK == code) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the file is missing, which is only logged, or when it cannot be read or
     * parsed, which also deletes the file so it is not retried forever.
     */
    private static JSONObject loadRequest(File file) {
        FileReader fr = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            fr = new FileReader(file);
            reader = new BufferedReader(fr);
            // 跳过前两行，其余内容为请求json
            reader.readLine();
            reader.readLine();
            char[] buffer = new char[1024];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, count);
            }
            return new JSONObject(sb.toString());
        } catch (FileNotFoundException e) {
            LogUtils.e(e);
        } catch (NumberFormatException e) {
            LogUtils.e(e);
            file.delete();
        } catch (Throwable t) {
            LogUtils.e(t);
            file.delete();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }
        }
        return null;
    }


    /**
     * 发送缓存的请求，遇到403/417时重新登录并在剩余次数内重试
     */
    private static int sendRequestInner(Context context, JSONProtocol protocol, String requestStr, int retryCount) {
        // Posts the already-built request text without a URL, unlike postRequest. On 403/417,
        // reLogin runs and the call recurses with one fewer retry: retryCount 2 allows posts at 2,
        // 1 and 0, after which the status is returned.
        Object[] responseArray = HttpEngine.getInstance(context).executePost(protocol, requestStr, null);
        int statusCode;
        try {
            statusCode = (int) responseArray[0];
        } catch (ClassCastException e) {
            LogUtils.e("Invalid statusCode " + responseArray[0]);
            return CODE_HTTP_ERROR;
        } catch (NumberFormatException e) {
            LogUtils.e("Invalid statusCode " + responseArray[0]);
            return CODE_HTTP_ERROR;
        }
        if (retryCount > 0 && (statusCode == CODE_HTTP_DENIED || statusCode == CODE_EXPECTATION_FAILED)) {
            reLogin(context, protocol);
            return sendRequestInner(context, protocol, requestStr, retryCount - 1);
        }
        return statusCode;
    }

    /**
     * Parses text from elsewhere as if it were a 200 reply, running the same key check,
     * handleResult and metadata merge.
     */
    public int parse(String text) {
        return parseResponse(CODE_HTTP_OK, text);
    }

    /**
     * 将客户端端请求的参数统一构成json对象
     */
    protected JSONObject buildRequestJson() {
        // A null input is only warned about; buildRequestBody must cope with it.
        if (inputParams == null) {
            LogUtils.w(getKey() + " input is null! Is it normal?");
        }
        try {
            // The base fields are put into finalPacket before buildRequestBody sees it. EXTRA_INFO
            // and MORE_BANNER go onto the object it returns, so a subclass that returns a new
            // object must copy the base fields itself. A null return raises a
            // NullPointerException, which leads to null.
            JSONObject finalPacket = new JSONObject();
            finalPacket.put(FIELD_KEY, getKey());
            finalPacket.put(FIELD_VR, getProtocolVersion());
            finalPacket.put(FIELD_PATH, getPath());
            if (mPushInfo != null) {
                finalPacket.put(FIELD_PUSH_INFO, mPushInfo);
                LogUtils.d("[push info] " + mPushInfo + ", key " + getKey());
            }
            JSONObject packet = buildRequestBody(finalPacket, inputParams);
            // With no extra set, getExtraInfo() is null, and Android's JSONObject.put removes the
            // key for a null value, so EXTRA_INFO is then absent.
            packet.put(FIELD_EXTRA_INFO, getExtraInfo());
            if (reqMoreBanner()) {
                packet.put(FIELD_MORE_BANNER, 1);
            }
            return packet;
        } catch (JSONException e) {
            LogUtils.e(e);
            return null;
        } catch (ClassCastException e) {
            LogUtils.e(e);
            return null;
        } catch (NumberFormatException e) {
            LogUtils.e(e);
            return null;
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.e(e);
            return null;
        } catch (NullPointerException e) {
            LogUtils.e(e);
            return null;
        }
    }

    /**
     * 将服务器反馈的信息统一解析
     */
    protected int parseResponse(int statusCode, String response) {
        return parseResponseText(statusCode, response, false);
    }

    /**
     * A null response or any parse exception from parseResponseJson becomes CODE_JSON_ERROR.
     */
    protected int parseResponseText(int statusCode, String response, boolean cacheExpired) {
        if (response == null) {
            return CODE_JSON_ERROR;
        }
        int resultCode;
        try {
            JSONObject serverJson = new JSONObject(response);
            resultCode = parseResponseJson(statusCode, serverJson, cacheExpired);
        } catch (JSONException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        } catch (NumberFormatException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        } catch (NullPointerException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        } catch (ArithmeticException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        }
        return resultCode;
    }

    /**
     * Order of steps: key check, clock offset, CODE, the special code 300, expiry and timestamp,
     * cookie; then 404/410 return early; 204/304 pass a null json to handleResult; finally
     * META_DATA is merged into this instance's bindings. The first resultCode is the HTTP status,
     * but it is replaced by CODE once CODE is read.
     */
    protected int parseResponseJson(int statusCode, JSONObject json, boolean cacheExpired) {
        int resultCode = statusCode;
        try {
            String key = json.optString(FIELD_KEY);
            // A reply for another key is rejected. The cache is deleted only when this is not a
            // background refresh, so a served stale cache survives a bad refresh.
            if (!getKey().equals(key)) {
                LogUtils.e("Request " + getKey() + ", but response " + key);
                if (!cacheExpired) {
                    CacheFile cacheFile = getCacheFile(inputParams);
                    if (cacheFile.exists()) {
                        LogUtils.e("Request " + getKey() + ", but response " + key + "delete cache!");
                        cacheFile.delete();
                    }
                }
                return CODE_KEY_UNMATCH;
            }

            // TMS is in server seconds. For example, local 10,000,500 ms and TMS 10,000 give an
            // offset of 500 ms, which currentServerTMS then subtracts.
            long tms = json.optLong(FIELD_TMS, 0L);
            if (tms > 0) {
                sDeltaServerTMS = System.currentTimeMillis() - tms * 1000L;
            }

            // A missing or non-numeric CODE throws JSONException, which leads to CODE_JSON_ERROR.
            resultCode = json.getInt(FIELD_CODE);
            mMessage = json.optString("msg");

            // 服务器被关闭
            if (resultCode == 300) {
                // For code 300, handleCode decides: true shows the server msg as a toast and
                // returns CODE_OUT_OF_SERVICE; false hands the json straight to handleResult,
                // skipping expiry, cookie and metadata handling.
                if (handleCode(resultCode)) {
                    VideoApplication.getApplication().showToastSafe(mMessage, 1);
                    return CODE_OUT_OF_SERVICE;
                } else {
                    return handleResult(resultCode, json, outputParams);
                }

            }

            // Seconds to milliseconds; a missing field gives 0.
            mExpireInterval = json.optLong(FIELD_EXPIRED_INTERVAL) * 1000;
            mTimestamp = currentServerTMS();
            if (cacheExpired) {
                LogUtils.i("Put request for expired flag.");
                // Marks the json so handleResult can tell a background refresh; in object mode the
                // flag is also written into the cache.
                json.put(FIELD_CACHE_EXPIRED_RES, true);
            }
            // The cookie is only replaced when the reply carries AC; the null fallback keeps an
            // absent field from clearing it.
            String ac = json.optString(FIELD_AC, null);
            if (ac != null) {
                DataPref.getInstance(context).setAZCookies(ac);
            }
        } catch (JSONException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
            return resultCode;
        } catch (NumberFormatException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
            return resultCode;
        } catch (NullPointerException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
            return resultCode;
        } catch (ArithmeticException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
            return resultCode;
        }


        // 404 and 410 return before handleResult and the metadata merge.
        if (resultCode == CODE_NOT_FOUND || resultCode == CODE_APP_GONE) {
            return resultCode;
        }
        // For 204/304, handleResult receives null, and mergeMetadata then does nothing because it
        // needs a json.
        if (resultCode == CODE_NO_CONTENT || resultCode == CODE_NOT_MODIFIED) {
            json = null;
        } else {
            if (outputParams == null) {
                LogUtils.w(getKey() + " output is null! Is it normal?");
            }
        }
        try {
            // Exceptions from handleResult or the merge become CODE_JSON_ERROR, except
            // ClassCastException, which becomes CODE_INTERNAL_ERROR.
            resultCode = handleResult(resultCode, json, outputParams);
            //进行数据绑定
            mergeMetadata(mInnerBindedDataListMap, mInnerBindedDataMap, json);
        } catch (JSONException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        } catch (ClassCastException e) {
            LogUtils.e(e);
            resultCode = CODE_INTERNAL_ERROR;
        } catch (NumberFormatException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        } catch (NullPointerException e) {
            LogUtils.e(e);
            resultCode = CODE_JSON_ERROR;
        }
        return resultCode;
    }

    /**
     * Returns the live map; bindings added to it are used by this instance's next merge.
     */
    public HashMap<String, List<? extends BaseInfo>> getBindedDataListMap() {
        return mInnerBindedDataListMap;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Binds a list into this protocol's own map under the joined path, so the list is matched
     * after that protocol's next parse.
     */
    public static void bindStaticDataByPath(JSONProtocol protocol, List<? extends BaseInfo> dataList, String... path) {
        bindDataByPathInner(protocol.getBindedDataListMap(), dataList, path);
    }

    /**
     * Creates the per-key map on first use; a later binding with the same path replaces the
     * earlier one.
     */
    public static void bindStaticDataByPath(String key, BaseInfo data, String... path) {
        HashMap<String, BaseInfo> map = sBindedProtocolDataMap.get(key);
        if (map == null) {
            map = new HashMap<String, BaseInfo>();
            sBindedProtocolDataMap.put(key, map);
        }
        bindDataByPathInner(map, data, path);
    }

    public static void bindStaticDataByPath(String key, List<? extends BaseInfo> dataList, String... path) {
        HashMap<String, List<? extends BaseInfo>> map = sBindedProtocolDataListMap.get(key);
        if (map == null) {
            map = new HashMap<String, List<? extends BaseInfo>>();
            sBindedProtocolDataListMap.put(key, map);
        }
        bindDataByPathInner(map, dataList, path);
    }

    /**
     * Joins the path with ":", e.g. ("list","items") gives "list:items"; an empty result stores
     * nothing.
     */
    private static <T> void bindDataByPathInner(Map<String, T> map, T dataList, String... path) {
        String pathStr = toStringWithSplit(":", path);
        if (!StringUtils.isEmpty(pathStr)) {
            map.put(pathStr, dataList);
        }
    }

    /**
     * Null or empty input gives ""; a single element is returned as is; ("a","b","c") with ":"
     * gives "a:b:c".
     */
    public static String toStringWithSplit(String split, String... path) {
        String pathStr = "";
        if (path != null && path.length > 0) {
            if (path.length == 1) {
                pathStr = path[0];
            } else {
                StringBuilder pathStrBuilder = new StringBuilder();
                for (int i = 0; i < path.length; i++) {
                    pathStrBuilder.append(path[i]);
                    if (i < path.length - 1) {
                        pathStrBuilder.append(split);
                    }
                }
                pathStr = pathStrBuilder.toString();
            }
        }
        return pathStr;
    }

    /**
     * Matches META_DATA entries by their trailing index straight against dataList, with no path
     * lookup.
     */
    public static void mergeUnbindMetadata(List<? extends BaseInfo> dataList, JSONObject data, String... path) {
        mergeMetadataInner(null, null, dataList, data);
    }

    public static void mergeMetadata(JSONProtocol protocol, JSONObject json) {
        mergeMetadataInner(protocol.getBindedDataListMap(), null, null, json);
    }

    /**
     * Uses the static bindings for this key; either map may be null, and the merge handles that.
     */
    public static void mergeMetadata(String key, JSONObject json) {
        mergeMetadataInner(sBindedProtocolDataListMap.get(key), sBindedProtocolDataMap.get(key), null, json);
    }

    private static void mergeMetadata(HashMap<String, List<? extends BaseInfo>> dataListMap, HashMap<String, BaseInfo> dataMap, JSONObject json) {
        mergeMetadataInner(dataListMap, dataMap, null, json);
    }

    /**
     * META_DATA is an array of arrays whose first element is a path. An exact key in dataMap
     * selects that object. Otherwise a numeric last segment is taken as the list index and
     * removed: "list:items:3" gives index 3 and path "list:items", and element 3 is used only if
     * the list holds more than 3 items. A non-numeric last segment gives index -1, and nothing is
     * matched.
     */
    private static void mergeMetadataInner(HashMap<String, List<? extends BaseInfo>> dataListMap, HashMap<String, BaseInfo> dataMap, List<? extends BaseInfo> dataList, JSONObject json) {
        if (json != null) {
            JSONArray metadata = json.optJSONArray(FIELD_META_DATA);
            if (metadata != null && metadata.length() > 0) {
                long currentTms = System.currentTimeMillis();
                int index = 0;
                for (int i = 0; i < metadata.length(); i++) {
                    JSONArray data = metadata.optJSONArray(i);
                    if (data != null && data.length() > 0) {
                        String path = data.optString(0);
                        if (!StringUtils.isEmpty(path)) {
                            if (dataMap != null && dataMap.containsKey(path)) {
                                setDdsSendBack(dataMap.get(path), data, currentTms);
                            } else {
                                String[] paths = path.split(":");
                                String lastPath;
                                if (paths.length > 1) {
                                    lastPath = paths[paths.length - 1];
                                    index = StringUtils.parseInt(lastPath, -1);
                                    if (index >= 0) {
                                        // lastIndexOf(lastPath) - 1 also drops the ":" before the
                                        // index.
                                        path = path.substring(0, path.lastIndexOf(lastPath) - 1);
                                    }
                                }
                                if (dataList != null) {
                                    if (index >= 0 && dataList.size() > index) {
                                        setDdsSendBack(dataList.get(index), data, currentTms);
                                    }
                                } else {
                                    List<? extends BaseInfo> currentDataList = dataListMap == null ? null : dataListMap.get(path);
                                    if (currentDataList != null && index >= 0 && currentDataList.size() > index) {
                                        setDdsSendBack(currentDataList.get(index), data, currentTms);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private static void setDdsSendBack(BaseInfo info, JSONArray data, long currentTms) {
    }

    /**
     * 将拼好的字符串通过http请求发送到服务器
     */
    protected Object[] postRequest(String request) {
        // The URL comes from the application for this key. The cancel callback is passed only when
        // shouldUseHttpCallback() is true; otherwise cancellation is only checked before and after
        // the post.
        return HttpEngine.getInstance(context).executePost(VideoApplication.getApplication().getProtocolRequestUrl(getKey()),
                this, request, shouldUseHttpCallback() ? mHttpOptCallback : null);
    }

    /**
     * Listener calls are skipped when none is set.
     */
    protected void notifyCacheExpired() {
        if (mOnCacheRefreshListener != null) {
            mOnCacheRefreshListener.onCacheExpired();
        }
    }

    protected void notifyCacheRefreshed(int resultCode, Object[] outputParams) {
        if (mOnCacheRefreshListener != null) {
            mOnCacheRefreshListener.onCacheRefreshed(resultCode, outputParams);
        }
    }

    /**
     * Receives the server CODE and the parsed reply (null for 204/304); the return value becomes
     * the result code. It is also called for code 300 when handleCode returns false. A thrown
     * JSONException becomes CODE_JSON_ERROR.
     */
    public abstract int handleResult(int resultCode, JSONObject json, Object[] output) throws JSONException;

    /**
     * packet already holds KEY, VR, PATH and optionally PUSH_INFO; the returned object is what
     * gets sent.
     */
    public abstract JSONObject buildRequestBody(JSONObject packet, Object[] input) throws JSONException;

    /**
     * Decides whether a result may be served from or written to the cache; by default only 200
     * counts.
     */
    protected boolean isSuccess(int resultCode, String serverData, Object... output) {
        return resultCode == CODE_HTTP_OK;
    }

    /**
     * Sent as VR and part of the cache file name, so changing it abandons older cache files.
     */
    protected int getProtocolVersion() {
        return 1;
    }

    public boolean encryptEnabled() {
        return true;
    }

    /**
     * Default false turns off all cache reads in request(), and all writes through isCacheEnabled.
     */
    protected boolean shouldUseCache() {
        return false;
    }

    /**
     * When true, an expired cache is bypassed for a blocking network request instead of being
     * served while a refresh runs.
     */
    protected boolean isDirectRequestOnExpired() {
        return false;
    }

    /**
     * Logs and skips when isFetchedNewSession() shows the session already changed. It always
     * returns CODE_HTTP_OK, and callers retry the request afterwards regardless.
     */
    public static int reLogin(Context context, JSONProtocol protocol) {
        if (protocol != null && protocol.isFetchedNewSession()) {
            LogUtils.e("session changed unrequire relogin! " + protocol.getKey());
        } else {
            DataPref.getInstance(context).getUserName();
            DataPref.getInstance(context).getSID();
        }
        return CODE_HTTP_OK;
    }

    private static void clearUserInfo(Context context) {
    }

    /**
     * Local time minus the stored offset; before any reply has carried TMS, the offset is 0 and
     * this is plain local time.
     */
    public static long currentServerTMS() {
        return System.currentTimeMillis() - sDeltaServerTMS;
    }

    public static void initCurrentServerTMS(Context context) {
    }

    protected String getPath() {
        // Never null, so PATH is always present in the request.
        return mPath == null ? "" : mPath;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    protected String getExtraInfo() {
        // String form of the object from setExtra, or null, which leaves EXTRA_INFO out of the
        // request.
        return mExtra == null ? null : mExtra.toString();
    }

    public void setExtra(Object extra) {
        this.mExtra = extra;
    }

    public static boolean isServerError(int code) {
        // The listed cases fall through to return false: 200, 304, 204, 203, 401, 406 and
        // CODE_PROTOCOL_CANCELED. Every other code, including 0 and the other negative codes,
        // counts as a server error.
        switch (code) {
            case CODE_HTTP_OK:

            case CODE_NOT_MODIFIED:

            case CODE_NO_CONTENT:

            case CODE_NON_AUTHORITATIVE_INFORMATION:

            case CODE_UNAUTHORIZED:

            case CODE_NOT_ACCEPTABLE:
                // Accept

            case CODE_PROTOCOL_CANCELED:
                // 请求取消
                return false;
        }
        return true;
    }


    // ---------------------------- region 缓存相关---------------------------------------
    protected boolean isCacheEnabled() {
        // Gate for writing the cache, separate from the read gate in request() but defaulting to
        // the same hook.
        return shouldUseCache();
    }

    protected CacheFile getCacheFile(Object... inputs) {
        // With the default name, all inputs of one key share one file, e.g. key HOME at version 1
        // uses "HOME_v1"; override getCacheFileName to separate inputs.
        return new JSONCacheFile(context, getCacheFileName(inputs));
    }

    protected String getCacheFileName(Object... inputs) {
        return getKey() + "_v" + getProtocolVersion();
    }

    private String getRequestCacheFileNamePrefix() {
        // Offline request file prefix: RCFP_<key>_.
        return REQUEST_CACHE_FILE_PREFIX + getKey() + "_";
    }

    // ---------------------------- endregion 缓存相关---------------------------------------

    protected boolean shouldSendNotiCache() {
        // Only consulted when a fresh, successful cache was served.
        return false;
    }

    protected boolean isOfflineCacheEnabled() {
        // When true, every non-200 reply is saved for sendCachedRequest.
        return false;
    }

    protected boolean isObjectResponse() {
        // Chooses between caching the re-serialized JSONObject and caching the raw reply text in
        // requestAndParse.
        return false;
    }

    protected String getCacheKeySuffix() {
        // Appended to the offline file name so one key can keep several saved requests.
        return "";
    }

    public boolean loginWhenNeeded() {
        // Passed as noRelogin; the default true allows one re-login retry on 403/417.
        return true;
    }

    protected boolean shouldUseHttpCallback() {
        // When true, HttpEngine gets the callback that lets cancel() abort an in-flight request.
        return false;
    }

    public void cancel() {
        // The flag is set before calling prepareHttpRequest, so that call sees it, aborts the
        // stored request and clears mHttpRequest.
        mCanceled = true;
        if (mHttpRequest != null) {
            mHttpOptCallback.prepareHttpRequest(mHttpRequest);
        }
    }


    public boolean reqMoreBanner() {
        // When true, buildRequestJson adds MORE_BANNER=1 to the request.
        return false;
    }

    /**
     * 处理后台返回码对应的逻辑
     *
     * @return 是否拦截后续处理并toast提示
     */
    public boolean handleCode(int code) {
        // Consulted only for server code 300, in parseResponseJson.
        return false;
    }


}
