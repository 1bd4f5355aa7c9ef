/*
 * Wraps the app's "cache" SharedPreferences file as one shared instance. On top of it, the class
 * looks up device identifiers, detects the network type and builds a request query string.
 * Identifiers (IMEI, SIM serial, IMSI, Android ID, MAC) are read first as Des3Util-encrypted
 * strings from the file, and SystemUtils is used when the stored value is missing or unusable.
 * Most settings go through a lazily created shared Editor and a synchronous commit, while account
 * type and SID pass through the inner CachePref, which memoises values in mValueCache and can
 * notify registered DataPrefObserver instances. getParames() combines the identifier getters,
 * getNetworkState(), getVersionCode() and getChannel() into one query string that is built once
 * and then reused.
 */
package com.quaneza.video.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quaneza.video.model.AccessTokenInfo;
import com.quaneza.video.model.ShareConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description 数据偏好设置，设备标识加密存储
 */
public class DataPref {
    /**
     * Created by getInstance() and kept for the life of the process, together with the first
     * Context it was given.
     */
    private static DataPref sInstance;
    /**
     * 公共请求参数
     */
    private StringBuilder parameter;
    /**
     * 锁
     */
    private Object mPrefRWLock;
    /**
     * Used to open the preferences file, reach system services and look up package data; whatever
     * getInstance() first receives is kept.
     */
    private Context mContext;
    /**
     * Created once by getEditor() and reused by the plain setters; each of them commits right
     * after its puts.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPref;
    private List<DataPrefObserver> mDataPreObs;
    /**
     * Read-through cache for CachePref keys. A key once present, even mapped to null, is served
     * from here and not reread from the file, so writes that bypass CachePref for the same key are
     * not seen through it.
     */
    private Map<String, Object> mValueCache;
    /**
     * Empty string returned by getNetworkState() when there is no connectivity service or no
     * available active network.
     */
    public static final String NETWORN_NONE = "";
    public static final String NETWORN_WIFI = "wifi";
    public static final String NETWORN_MOBILE = "mobile";
    public static final String NETWORN_2G = "2G";
    public static final String NETWORN_3G = "3G";
    public static final String NETWORN_4G = "4G";
    public static final String UCENTER_SID = "UC_SID";
    public static final String UCENTER_UID = "UC_UID";
    public static final String TAG_USERNAME = "land";
    /**
     * Fallback returned by getIMEI(), getIMSI() and getDeviceID() when no identifier can be read.
     */
    public static final String DEFAULT_DEVICE_ID = "000000000000000";
    public static final String UCENTER_PID = "UC_PID";
    /**
     * Read and written only under mPrefRWLock, by getAZCookies() and setAZCookies().
     */
    public static final String KEY_AZ_COOKIES = "KACSKEY";
    /**
     * Stored through CachePref; -1 means unset and 3 marks a third-party login, as
     * isThirdLoginType() tests.
     */
    public static final String ACCOUNT_TYPE = "ACCOUNT_TYPE";

    public static final String SHARE_DETAIL_URL = "SHARE_DETAIL_URL";
    public static final String SHARE_INVITE_URL_ANZHI = "SHARE_INVITE_URL_ANZHI";
    public static final String SHARE_DETAIL_TEXT = "SHARE_DETAIL_TEXT";
    public static final String SHARE_DETAIL_INFO = "DETAIL_INFO";

    public static final String PHPSESSID = "PHPSESSID=";
    /**
     * Key passed to StringUtils.decode when reading the cached user name.
     */
    public static final String NAMERANDOM = "DOEKLW";
    /**
     * Each flag is a single bit, so several can be combined in the int stored under
     * KEY_CONFIG_SWITCH_SHARE_APP; for example 1 | 4 = 5 enables SHARE_OPEN_WEIXIN_FRIEND and
     * SHARE_OPEN_QQ_FRIEND in getSwitchShareApp().
     */
    public static final int SHARE_OPEN_WEIXIN_FRIEND = 1;
    public static final int SHARE_OPEN_WEIXIN_FRIENDS_CIRCLE = 2;
    public static final int SHARE_OPEN_QQ_FRIEND = 4;
    public static final int SHARE_OPEN_QQ_ZONE = 8;
    public static final int SHARE_OPEN_WEIBO = 16;
    public static final int SHARE_OPEN_SMS = 32;
    private static final String KEY_QQ_AUTH_TOKEN = "QQ_AUTH_TOKEN";
    private static final String KEY_QQ_AUTH_EXPIRESTIME = "QQ_AUTH_EXPIRESTIME";
    private static final String KEY_QQ_AUTH_TIMESTAMP = "QQ_AUTH_TIMESTAMP";
    private static final String KEY_QQ_OPEN_ID = "QQ_OPEN_ID";
    private static final String KEY_SINA_AUTH_TOKEN = "SINA_AUTH_TOKEN";
    private static final String KEY_SINA_AUTH_EXPIRESTIME = "SINA_AUTH_EXPIRESTIME";
    private static final String KEY_SINA_AUTH_TIMESTAMP = "SINA_AUTH_TIMESTAMP";
    private static final String KEY_SINA_AUTH_UID = "KEY_SINA_AUTH_UID";
    private static final String GET_CONFIGURED_IMG_TIMESTAMP =
            "GET_CONFIGURED_IMG_TIMESTAMP";
    private static final String KEY_IP = "IP";
    /**
     * Values under the K_DEV_* and K_ANDROID_ID keys are stored encrypted and read back through
     * getDecry().
     */
    private static final String KEY_MAC_ADDRESS = "K_DEV_MC";
    private static final String KEY_MAC_ADDRESS_OLD = "MAC_ADDRESS";
    private static final String KEY_IMEI = "K_DEV_EI";
    private static final String KEY_SIMSN = "K_DEV_SN";
    private static final String KEY_IMSI = "K_DEV_SI";
    private static final String KEY_IMEI_OLD = "KI";
    private static final String KEY_ANDROID_ID = "K_ANDROID_ID";
    /**
     * 配置文件名称
     */
    private static final String CACHE_NAME = "cache";
    /**
     * Routes account-type, SID and user-name access through mValueCache.
     */
    private CachePref mCachePref;
    /**
     * Holds an int where 0, which is also the default, means videos start muted; see
     * getDefaultVolumeSilence().
     */
    private static final String KEY_VIDOE_DEFAULT_SILENCE_V649 = "KEY_VIDOE_DEFAULT_SILENCE_V649";
    /**
     * 默认视频播放端
     */
    private static final String KEY_VIDEO_PLAY_FLAG = "KEY_VIDEO_PLAY_FLAG";
    private static final String KEY_LAST_APP_VERSION = "KEY_LAST_APP_VERSION";
    /**
     * Bitmask of SHARE_OPEN_* flags; when the key is absent it reads as -1, which enables every
     * share target.
     */
    private static final String KEY_CONFIG_SWITCH_SHARE_APP = "KEY_CONFIG_SWITCH_SHARE_APP";
    private static final String KEY_CONIFG_SINA_OAUTH_URL1 = "SINA_OAUTH_URL1";
    private static final String KEY_CONIFG_SINA_OAUTH_URL2 = "SINA_OAUTH_URL2";
    private static final String KEY_CONIFG_SINA_REDIRECT_URL = "SINA_REDIRECT_URL";
    private static final String KEY_CONIFG_SINA_SHARE_URL1 = "SINA_SHARE_URL1";
    private static final String KEY_CONIFG_SINA_SHARE_URL2 = "SINA_SHARE_URL2";
    private static final String KEY_CONIFG_SINA_SHARE_ID = "SINA_SHARE_ID";
    private static final String KEY_CONIFG_SINA_SHARE_SECRET = "SINA_SHARE_SECRET";
    private static final String KEY_CONIFG_SINA_ICON_URL = "SINA_ICON_URL";
    private static final String KEY_CONIFG_QQZONE_OAUTH_URL1 = "QQZONE_OAUTH_URL1";
    private static final String KEY_CONIFG_QQZONE_OAUTH_URL2 = "QQZONE_OAUTH_URL2";
    private static final String KEY_CONIFG_QQZONE_REDIRECT_URL = "QQZONE_REDIRECT_URL";
    private static final String KEY_CONIFG_QQZONE_SHARE_URL1 = "QQZONE_SHARE_URL1";
    private static final String KEY_CONIFG_QQZONE_SHARE_ID = "QQZONE_SHARE_ID";
    private static final String KEY_CONIFG_QQZONE_ICON_URL = "QQZONE_ICON_URL";
    private static final String KEY_CONIFG_WEIXIN_ID = "WEIXIN_ID";
    private static final String KEY_CONIFG_WEIXIN_ICON_URL1 = "WEIXIN_ICON_URL1";
    private static final String KEY_CONIFG_WEIXIN_ICON_URL2 = "WEIXIN_ICON_URL2";

    /**
     * Receives changes made through CachePref: the key plus the old and new values, boxed as
     * Integer for int keys.
     */
    public interface DataPrefObserver {
        void onDataPrefChange(String key, Object oldValue, Object newValue);
    }

    /**
     * Synchronized, so concurrent first calls create just one instance; Context arguments after
     * the first call are ignored.
     */
    public static synchronized DataPref getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataPref(context);
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance(); the preferences file itself is opened
     * lazily by getPreferences().
     */
    private DataPref(Context context) {
        mContext = context;
        mPrefRWLock = new Object();
        mDataPreObs = new ArrayList<DataPrefObserver>();
        mCachePref = new CachePref();
        mValueCache = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * 获取配置图片时间戳
     */
    public long getConfiguredImgTimestamp() {
        // Returns 0 when no timestamp has been saved.
        return getPreferences().getLong(GET_CONFIGURED_IMG_TIMESTAMP, 0);
    }

    public boolean setConfiguredImgTimestamp(long time) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putLong(GET_CONFIGURED_IMG_TIMESTAMP, time);
        // commit() writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Stored value first, then the system value, then DEFAULT_DEVICE_ID.
     */
    public String getIMEI() {
        return getIMEI(false);
    }

    /**
     * Uses DEFAULT_DEVICE_ID as the fallback.
     */
    public String getIMEI(boolean needSystem) {
        return getIMEI(DEFAULT_DEVICE_ID, needSystem);
    }

    /**
     * With needSystem false, the decrypted stored value wins if it has non-blank text; otherwise
     * SystemUtils is asked. With needSystem true, only SystemUtils is read. Example: no stored
     * value and a null system value leave defaultID unchanged, e.g. DEFAULT_DEVICE_ID.
     */
    public String getIMEI(String defaultID, boolean needSystem) {
        String imei;
        if (needSystem) {
            imei = SystemUtils.getIMEI(mContext);
        } else {
            imei = getDecry(getPreferences().getString(KEY_IMEI, null));
        }
        if (!needSystem && imei != null && imei.trim().length() != 0) {
            defaultID = imei;
        } else {
            // The stored value was missing or blank, so fall back to the live system value.
            if (!needSystem) {
                imei = SystemUtils.getIMEI(mContext);
            }
            // A null or blank system value keeps the caller's default.
            if (imei != null && imei.trim().length() != 0) {
                defaultID = imei;
            }
        }
        return defaultID;
    }

    /**
     * 获取SIM唯一标识码
     *
     * @return
     */
    public String getSIMSN() {
        // Stored value first; see getSIMSN(boolean).
        return getSIMSN(false);
    }

    /**
     * 获取SIM唯一标识码
     *
     * @param isSystem
     * @return
     */
    public String getSIMSN(boolean isSystem) {
        String sn = null;
        if (!isSystem) {
            sn = getDecry(getPreferences().getString(KEY_SIMSN, null));
        } else {
            sn = SystemUtils.getSimSN(mContext);
        }
        // Unlike getIMEI() there is no default: a blank result from both sources, or from the
        // system when isSystem is true, becomes null.
        if (isSystem || sn == null || sn.trim().length() == 0) {
            if (!isSystem) {
                sn = SystemUtils.getSimSN(mContext);
            }
            if (sn == null || sn.trim().length() == 0) {
                sn = null;
            }
        }
        return sn;
    }

    public String getIMSI() {
        return getIMSI(false);
    }

    public String getIMSI(boolean needSystem) {
        return getIMSI(DEFAULT_DEVICE_ID, needSystem);
    }

    /**
     * Same lookup order as getIMEI(String, boolean), but reads KEY_IMSI and SystemUtils.getIMSI;
     * the result is never null because the default only gets replaced by non-null text.
     */
    public String getIMSI(String defaultIMSI, boolean needSystem) {
        String imsi;
        if (needSystem) {
            imsi = SystemUtils.getIMSI(mContext);
        } else {
            imsi = getDecry(getPreferences().getString(KEY_IMSI, null));
        }
        if (!needSystem && imsi != null && imsi.trim().length() != 0) {
            defaultIMSI = imsi;
        } else {
            if (!needSystem) {
                imsi = SystemUtils.getIMSI(mContext);
            }
            if (imsi != null && imsi.trim().length() != 0) {
                defaultIMSI = imsi;
            }
        }
        return defaultIMSI;
    }

    public String getAndroidId() {
        // The stored Android ID is preferred; a null or empty decrypted value falls back to
        // SystemUtils.getAndroidId().
        String aid = getDecry(getPreferences().getString(KEY_ANDROID_ID, null));
        return StringUtils.isEmpty(aid) ? SystemUtils.getAndroidId(mContext) : aid;
    }

    /**
     * A stored MAC is accepted only if its trimmed length is 17 (six hex pairs and five colons)
     * and it has no 00:00:00:00 run. Otherwise the live Wi-Fi MAC is used if its trimmed length is
     * 17, and null is returned if not.
     */
    public String getMacAddress(String defaultMac, boolean needSystem) {
        String mac = null;
        String macAddress;
        if (needSystem) {
            macAddress = SystemUtils.getWifiMacAddress(mContext);
        } else {
            macAddress = getDecry(getPreferences().getString(KEY_MAC_ADDRESS, null));
        }
        // 缓存的MAC地址无效时用系统的
        if (!needSystem && macAddress != null && !macAddress.contains("00:00:00:00")
                && TextUtils.getTrimmedLength(macAddress) == 17) {
            mac = macAddress;
        } else {
            if (!needSystem) {
                macAddress = SystemUtils.getWifiMacAddress(mContext);
            }
            // The system value is checked only for length, not for the zero pattern.
            if (macAddress != null && TextUtils.getTrimmedLength(macAddress) == 17) {
                mac = macAddress;
            }
        }
        return mac;
    }

    /**
     * Stored MAC first, then the system one.
     */
    public String getMacAddress() {
        return getMacAddress(false);
    }

    public String getMacAddress(boolean isSystem) {
        return getMacAddress("00:00:00:00:00:00", isSystem);
    }

    public String getDeviceID() {
        return getDeviceID(false);
    }

    /**
     * Tries getIMSI(isSystem) first, whose own fallback is DEFAULT_DEVICE_ID; the later null
     * checks lead to the MAC address and then to DEFAULT_DEVICE_ID.
     */
    public String getDeviceID(boolean isSystem) {
        String devID = getIMSI(isSystem);
        if (devID == null) {
            devID = getMacAddress(isSystem);
        }

        if (devID == null) {
            devID = DEFAULT_DEVICE_ID;
        }
        return devID;
    }

    /**
     * Null or empty stored text maps to null instead of being decrypted, so callers treat it as
     * not stored.
     */
    private String getDecry(String cache) {
        if (StringUtils.isEmpty(cache)) {
            return null;
        }
        return Des3Util.decrypt(cache, "123");
    }

    /**
     * Inverse of getDecry(): null or empty input gives null instead of ciphertext.
     */
    private String getEncry(String km) {
        if (StringUtils.isEmpty(km)) {
            return null;
        }
        return Des3Util.encrypt(km, "123");
    }

    /**
     * 获得文件编辑器
     *
     * @return
     */
    private SharedPreferences.Editor getEditor() {
        // Lazily creates one Editor over the same file and keeps it for reuse.
        if (mEditor == null) {
            mEditor = getPreferences().edit();
        }
        return mEditor;
    }

    /**
     * 获取配置文件
     *
     * @return
     */
    protected SharedPreferences getPreferences() {
        // Opens the "cache" file in mode 0 (MODE_PRIVATE) on first use and caches the handle.
        if (mPref == null) {
            mPref = mContext.getSharedPreferences(CACHE_NAME, 0);
        }
        return mPref;
    }

    /**
     * 设置cookies
     */
    public boolean setAZCookies(String cookies) {
        // Takes the lock that getAZCookies() also holds, so a read never overlaps this
        // put-and-commit.
        synchronized (mPrefRWLock) {
            final SharedPreferences.Editor editor = getEditor();
            editor.putString(KEY_AZ_COOKIES, cookies);
            return editor.commit();
        }
    }

    /**
     * 获取cookies
     *
     * @return
     */
    public String getAZCookies() {
        // Same lock as setAZCookies(); returns null when nothing was saved.
        synchronized (mPrefRWLock) {
            return getPreferences().getString(KEY_AZ_COOKIES, null);
        }
    }

    public boolean setIP(String ip) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_IP, ip);
        return editor.commit();
    }

    /**
     * Returns null when no IP was saved.
     */
    public String getIP() {
        return getPreferences().getString(KEY_IP, null);
    }

    public boolean saveSession(String sessionId, String SSOCookie) {
        return false;
    }

    public String[] loadSession() {
        return new String[2];
    }

    public boolean clearSession() {
        return true;
    }

    /**
     * Reads the file directly, bypassing mValueCache.
     */
    public boolean userNameIsEmpty() {
        return StringUtils.isEmpty(getPreferences().getString(TAG_USERNAME,
                null));
    }

    public String getCookie() {
        return "cookie";
    }

    // 读取缓存的用户名并解密
    public String getUserName() {
        String cookie = null;
        // Read through CachePref, so the first read is memoised in mValueCache; an absent name
        // yields null.
        String cache = mCachePref.getCachedString(TAG_USERNAME, cookie);
        try {
            // Only non-empty text is decoded with NAMERANDOM; a decode failure is logged and
            // leaves null as the result.
            if (!StringUtils.isEmpty(cache))
                cookie = StringUtils.decode(cache, NAMERANDOM);
            else
                cookie = cache;
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return cookie;
    }

    /**
     * 设置当前用户的类型
     */
    public boolean setAccountType(int accountType) {
        // Passes the current value as the earlier one so observers get both old and new; they are
        // notified only if the commit succeeds.
        return mCachePref.setCachedInt(ACCOUNT_TYPE, accountType, getAccountType());
    }

    /**
     * Returns -1 when no account type was saved.
     */
    public int getAccountType() {
        return mCachePref.getCachedInt(ACCOUNT_TYPE, -1);
    }

    // 类型3为第三方登录
    public boolean isThirdLoginType() {
        // A missing value reads as -1, which is not a third-party login.
        return mCachePref.getCachedInt(ACCOUNT_TYPE, -1) == 3;
    }

    public boolean setSID(String sid) {
        // done is false, so SID changes are cached but not reported to observers.
        return mCachePref.setCachedString(UCENTER_SID, sid, getSID(), false);
    }

    /**
     * Returns null when no SID was saved; the first read is memoised.
     */
    public String getSID() {
        return mCachePref.getCachedString(UCENTER_SID, null);
    }

    /**
     * Inner helper that shares DataPref's mValueCache and preferences file; each write uses a
     * fresh Editor, not the shared mEditor.
     */
    class CachePref {
        protected int getCachedInt(String key, int defVal) {
            int value = 0;
            // A cached entry is returned without touching the file; the cast relies on this class
            // having cached the key as an Integer.
            if (mValueCache.containsKey(key))
                value = (Integer) mValueCache.get(key);
            else {
                // On a miss, the file value (or defVal when absent) is cached, so that default is
                // what later calls see, even if they pass another one.
                value = getPreferences().getInt(key, defVal);
                mValueCache.put(key, value);
            }
            return value;
        }

        protected String getCachedString(String key, String defVal) {
            String value = null;
            if (mValueCache.containsKey(key))
                value = (String) mValueCache.get(key);
            else {
                value = getPreferences().getString(key, defVal);
                mValueCache.put(key, value);
            }
            return value;
        }

        protected boolean setCachedInt(String key, int value, int earlier) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putInt(key, value);
            boolean suc = editor.commit();
            // The cache and observers are updated only after a successful commit, which keeps them
            // in step with the file.
            if (suc) {
                mValueCache.put(key, value);
                notifyDataPrefChange(key, earlier, value);
            }
            return suc;
        }

        protected boolean setCachedString(String key, String value,
                                          String earlier, boolean done) {
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key, value);
            boolean suc = editor.commit();
            // Unlike setCachedInt, the cache is updated whatever the commit returned.
            mValueCache.put(key, value);
            if (done)
                notifyDataPrefChange(key, earlier, value);
            return suc;
        }
    }

    /**
     * Holds the mDataPreObs lock for the whole loop, so observers run on the caller's thread, in
     * list order, and other users of the list wait until every observer has returned.
     */
    protected void notifyDataPrefChange(String key, Object earlier, Object after) {
        synchronized (mDataPreObs) {
            Iterator<DataPrefObserver> iter = mDataPreObs.iterator();
            while (iter.hasNext())
                iter.next().onDataPrefChange(key, earlier, after);
        }
    }

    /**
     * 设置默认静音状态
     *
     * @param mode,0静音,其他取消静音
     */
    public boolean setDefaultVolumeSilence(int mode) {
        // Stores the mode as given; only 0 reads back as muted.
        final SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_VIDOE_DEFAULT_SILENCE_V649, mode);
        return editor.commit();
    }

    /**
     * 获取默认静音状态
     */
    public boolean getDefaultVolumeSilence() {
        // True means muted: 0 is the silence value and also the default when nothing was saved.
        return getPreferences().getInt(KEY_VIDOE_DEFAULT_SILENCE_V649, 0) == 0;
    }

    /**
     * 设置默认视频播放端
     *
     * @param playMode
     * @return
     */
    public boolean setDefaultVideoPlay(int playMode) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_VIDEO_PLAY_FLAG, playMode);
        return editor.commit();
    }

    public int getDefaultVideoPlay() {
        // Returns 2 when no play mode was saved.
        return getPreferences().getInt(KEY_VIDEO_PLAY_FLAG, 2);
    }

    /**
     * 设置最近一次应用版本号
     *
     * @param versionCode
     * @return
     */
    public boolean setLastAppVersion(int versionCode) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putInt(KEY_LAST_APP_VERSION, versionCode);
        return editor.commit();
    }

    /**
     * 获取最近一次应用版本号
     *
     * @return
     */
    public int getLastAppVersion() {
        // Returns 0 when no version was saved.
        return getPreferences().getInt(KEY_LAST_APP_VERSION, 0);
    }

    /**
     * All fields go into one commit. By the SharedPreferences contract, putString with null
     * removes the key, so a null field later reads back as the getter's default.
     */
    public boolean setSinaShareInfo(ShareConfigInfo info) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_CONIFG_SINA_OAUTH_URL1, info.getAuthoUrl1());
        editor.putString(KEY_CONIFG_SINA_OAUTH_URL2, info.getAuthoUrl2());
        editor.putString(KEY_CONIFG_SINA_REDIRECT_URL, info.getRedirectUrl());
        editor.putString(KEY_CONIFG_SINA_SHARE_URL1, info.getShareUrl1());
        editor.putString(KEY_CONIFG_SINA_SHARE_URL2, info.getShareUrl2());
        editor.putString(KEY_CONIFG_SINA_SHARE_ID, info.getAppId());
        editor.putString(KEY_CONIFG_SINA_SHARE_SECRET, info.getSecret());
        editor.putString(KEY_CONIFG_SINA_ICON_URL, info.getIconUrl1());
        return editor.commit();
    }

    /**
     * Fields absent from the file come back null, except the app id and secret, which get fixed
     * fallback strings.
     */
    public ShareConfigInfo getSinaShareInfo() {
        ShareConfigInfo info = new ShareConfigInfo();
        info.setAuthoUrl1(getPreferences().getString(KEY_CONIFG_SINA_OAUTH_URL1, null));
        info.setAuthoUrl2(getPreferences().getString(KEY_CONIFG_SINA_OAUTH_URL2, null));
        info.setRedirectUrl(getPreferences().getString(KEY_CONIFG_SINA_REDIRECT_URL, null));
        info.setShareUrl1(getPreferences().getString(KEY_CONIFG_SINA_SHARE_URL1, null));
        info.setShareUrl2(getPreferences().getString(KEY_CONIFG_SINA_SHARE_URL2, null));
        info.setAppId(getPreferences().getString(KEY_CONIFG_SINA_SHARE_ID, "YOUR_SINA_APP_KEY"));
        info.setSecret(getPreferences().getString(KEY_CONIFG_SINA_SHARE_SECRET, "YOUR_SINA_APP_SECRET"));
        info.setIconUrl1(getPreferences().getString(KEY_CONIFG_SINA_ICON_URL, null));
        return info;
    }

    /**
     * Writes six fields; no second share URL or secret is stored for this target.
     */
    public boolean setQQZoneShareInfo(ShareConfigInfo info) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_CONIFG_QQZONE_OAUTH_URL1, info.getAuthoUrl1());
        editor.putString(KEY_CONIFG_QQZONE_OAUTH_URL2, info.getAuthoUrl2());
        editor.putString(KEY_CONIFG_QQZONE_REDIRECT_URL, info.getRedirectUrl());
        editor.putString(KEY_CONIFG_QQZONE_SHARE_URL1, info.getShareUrl1());
        editor.putString(KEY_CONIFG_QQZONE_SHARE_ID, info.getAppId());
        editor.putString(KEY_CONIFG_QQZONE_ICON_URL, info.getIconUrl1());
        return editor.commit();
    }

    /**
     * Absent fields come back null, except the app id, which has a fixed fallback string.
     */
    public ShareConfigInfo getQQZoneShareInfo() {
        ShareConfigInfo info = new ShareConfigInfo();
        info.setAuthoUrl1(getPreferences().getString(KEY_CONIFG_QQZONE_OAUTH_URL1, null));
        info.setAuthoUrl2(getPreferences().getString(KEY_CONIFG_QQZONE_OAUTH_URL2, null));
        info.setRedirectUrl(getPreferences().getString(KEY_CONIFG_QQZONE_REDIRECT_URL, null));
        info.setShareUrl1(getPreferences().getString(KEY_CONIFG_QQZONE_SHARE_URL1, null));
        info.setAppId(getPreferences().getString(KEY_CONIFG_QQZONE_SHARE_ID, "YOUR_QQ_APP_ID"));
        info.setIconUrl1(getPreferences().getString(KEY_CONIFG_QQZONE_ICON_URL, null));
        return info;
    }

    public boolean setWeiXinShareInfo(ShareConfigInfo info) {
        final SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_CONIFG_WEIXIN_ID, info.getAppId());
        editor.putString(KEY_CONIFG_WEIXIN_ICON_URL1, info.getIconUrl1());
        editor.putString(KEY_CONIFG_WEIXIN_ICON_URL2, info.getIconUrl2());
        return editor.commit();
    }

    /**
     * Only the app id and two icon URLs are kept; the app id falls back to a fixed string.
     */
    public ShareConfigInfo getWeiXinShareInfo() {
        ShareConfigInfo info = new ShareConfigInfo();
        info.setAppId(getPreferences().getString(KEY_CONIFG_WEIXIN_ID, "YOUR_WEIXIN_APP_ID"));
        info.setIconUrl1(getPreferences().getString(KEY_CONIFG_WEIXIN_ICON_URL1, null));
        info.setIconUrl2(getPreferences().getString(KEY_CONIFG_WEIXIN_ICON_URL2, null));
        return info;
    }

    /**
     * An unset flag (-1) enables every type. Otherwise the type's bit is tested: with 6 (2 | 4)
     * stored, type 4 gives true, type 16 gives false, and a type outside the switch, such as 3,
     * gives false.
     */
    public boolean getSwitchShareApp(int type) {
        int shareflag = getPreferences().getInt(KEY_CONFIG_SWITCH_SHARE_APP, -1);
        if (shareflag == -1) {
            return true;
        }
        boolean isSwitch = false;
        switch (type) {
            case SHARE_OPEN_QQ_FRIEND:
                isSwitch = ((shareflag & SHARE_OPEN_QQ_FRIEND) == SHARE_OPEN_QQ_FRIEND) ? true : false;
                break;
            case SHARE_OPEN_QQ_ZONE:
                isSwitch = ((shareflag & SHARE_OPEN_QQ_ZONE) == SHARE_OPEN_QQ_ZONE) ? true : false;
                break;
            case SHARE_OPEN_WEIBO:
                isSwitch = ((shareflag & SHARE_OPEN_WEIBO) == SHARE_OPEN_WEIBO) ? true : false;
                break;
            case SHARE_OPEN_SMS:
                isSwitch = ((shareflag & SHARE_OPEN_SMS) == SHARE_OPEN_SMS) ? true : false;
                break;
            case SHARE_OPEN_WEIXIN_FRIEND:
                isSwitch = ((shareflag & SHARE_OPEN_WEIXIN_FRIEND) == SHARE_OPEN_WEIXIN_FRIEND) ? true : false;
                break;
            case SHARE_OPEN_WEIXIN_FRIENDS_CIRCLE:
                isSwitch = ((shareflag & SHARE_OPEN_WEIXIN_FRIENDS_CIRCLE) == SHARE_OPEN_WEIXIN_FRIENDS_CIRCLE) ? true : false;
                break;
            default:
                break;
        }

        return isSwitch;
    }

    /**
     * Null info is rejected without writing; the token, its two time values and the uid are
     * committed together.
     */
    public boolean setSinaAccessToken(AccessTokenInfo info) {
        if (info == null) {
            return false;
        }
        final SharedPreferences.Editor editor = getEditor();
        editor.putString(KEY_SINA_AUTH_TOKEN, info.getToken());
        editor.putLong(KEY_SINA_AUTH_EXPIRESTIME, info.getExpiresTime());
        editor.putLong(KEY_SINA_AUTH_TIMESTAMP, info.getTimeStamp());
        editor.putString(KEY_SINA_AUTH_UID, info.getOpenId());
        return editor.commit();
    }

    /**
     * Always returns a new object; missing fields read as null or 0.
     */
    public AccessTokenInfo getSinaAccessToken() {
        SharedPreferences sp = getPreferences();
        AccessTokenInfo info = new AccessTokenInfo();
        info.setToken(sp.getString(KEY_SINA_AUTH_TOKEN, null));
        info.setExpiresTime(sp.getLong(KEY_SINA_AUTH_EXPIRESTIME, 0));
        info.setTimeStamp(sp.getLong(KEY_SINA_AUTH_TIMESTAMP, 0));
        info.setOpenId(sp.getString(KEY_SINA_AUTH_UID, null));
        return info;
    }

    /**
     * 获取网络类型
     *
     * @return
     */
    public String getNetworkState() {
        // Needs an available active network, and Wi-Fi that is connected or connecting wins over
        // mobile. For mobile, the subtype picks 2G, 3G or 4G. Unknown subtypes use the mobile
        // subtype name: TD-SCDMA, WCDMA or CDMA2000 map to 3G, anything else to mobile.
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity == null) {
            return NETWORN_NONE;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isAvailable()) {
                NetworkInfo infoWifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (infoWifi != null) {
                    State state = infoWifi.getState();
                    if (state != null && (state == State.CONNECTED || state == State.CONNECTING)) {
                        return NETWORN_WIFI;
                    }
                }

                NetworkInfo infoMobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (infoMobile != null) {
                    State state = infoMobile.getState();
                    String type_name = infoMobile.getSubtypeName();
                    if (state != null && (state == State.CONNECTED || state == State.CONNECTING)) {
                        // The subtype comes from the active network info, while the name check in
                        // the default branch uses infoMobile.
                        int networkType = info.getSubtype();
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace
                                // by 11
                                return NETWORN_2G;
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11
                                // :
                                // replace
                                // by
                                // 14
                            case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9
                                // :
                                // replace
                                // by
                                // 12
                            case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13
                                // :
                                // replace
                                // by
                                // 15
                                return NETWORN_3G;
                            case TelephonyManager.NETWORK_TYPE_LTE: // api<11
                                // : replace by 13
                                return NETWORN_4G;
                            default:
                                if (type_name.equalsIgnoreCase("TD-SCDMA")
                                        || type_name.equalsIgnoreCase("WCDMA")
                                        || type_name.equalsIgnoreCase("CDMA2000")) {
                                    return NETWORN_3G;
                                } else {
                                    return NETWORN_MOBILE;
                                }
                        }
                    }
                }
            } else {
                return NETWORN_NONE;
            }
        }
        // Reached when an active network exists but neither Wi-Fi nor mobile is connected or
        // connecting.
        return NETWORN_NONE;
    }

    /**
     * 获取版本号(内部识别号)
     *
     * @return 当前应用的版本号
     */
    public int getVersionCode() {
        // Returns 0 if the package lookup fails.
        int version = 0;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            version = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取渠道号
     *
     * @return
     */
    public String getChannel() {
        // Reads the channel from the manifest meta-data under this key.
        return getChannel("BaiduMobAd_CHANNEL");
    }

    public String getChannel(String str) {
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mContext
                    .getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data value gives an empty string, and so does a failed package
            // lookup.
            return appInfo.metaData.getString(str) == null ? ""
                    : appInfo.metaData.getString(str);
        } catch (NameNotFoundException e) {

        }
        return "";
    }

    // get param
    public String getParames() {
        // Built once and then reused, so identifiers, network type and channel are fixed at the
        // first call; a later network change does not show up here.
        if (parameter == null || parameter.length() == 0) {
            parameter = new StringBuilder();
            // Same value as the release parameter below, sent under both names.
            String phoneName = android.os.Build.VERSION.RELEASE;
            // Most values are URL-encoded with an empty fallback; Build.ID, Build.SERIAL, the
            // network state, version code and channel are appended as they are.
            parameter.append("imei=")
                    .append(StringUtils.getUrlEncodedString(getIMEI(), ""))
                    .append("&sim=")
                    .append(StringUtils.getUrlEncodedString(getSIMSN(), ""))
                    .append("&androidId=")
                    .append(StringUtils.getUrlEncodedString(getAndroidId(), ""))
                    .append("&mac=")
                    .append(StringUtils.getUrlEncodedString(getMacAddress(), ""))
                    .append("&os=Android")
                    .append("&phoneVersion=")
                    .append(StringUtils.getUrlEncodedString(phoneName, ""))
                    .append("&brand=")
                    .append(StringUtils
                            .getUrlEncodedString(android.os.Build.BRAND, ""))
                    .append("&release=")
                    .append(StringUtils.getUrlEncodedString(
                            android.os.Build.VERSION.RELEASE, ""))
                    .append("&model=")
                    .append(StringUtils
                            .getUrlEncodedString(android.os.Build.MODEL, ""))
                    .append("&bid=")
                    .append(android.os.Build.ID)
                    .append("&product=")
                    .append(StringUtils.getUrlEncodedString(
                            android.os.Build.PRODUCT, ""))
                    .append("&nt=")
                    .append(getNetworkState())
                    .append("&serial=")
                    .append(android.os.Build.SERIAL)
                    .append("&apiVersion=")
                    .append(getVersionCode())
                    .append("&channel=")
                    .append(getChannel())
                    .append("&deviceId=")
                    .append(StringUtils.getUrlEncodedString(getDeviceID(), ""))
                    .append("&imsi=")
                    .append(StringUtils.getUrlEncodedString(getIMSI(), ""));
        }

        return parameter.toString();

    }

}
