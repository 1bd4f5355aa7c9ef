/*
 * Declares the login request for protocol version 19, with encryption off and the HTTP callback
 * path on. Its static helpers report device and OS details and expose the default user agent.
 * Session data is shared through a static three-slot array: the cookie string, the save time and
 * the bare session id. Both writes and clears of that array lock on the array itself.
 */
package com.quaneza.video.async.net.protocol;

import android.content.Context;
import android.os.Build;

import com.quaneza.video.security.IEncryption;
import com.quaneza.video.util.DataPref;
import com.quaneza.video.util.StringUtils;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginProtocol extends JSONProtocol {
	public final static String KEY = "LOGIN_NEW";

	private DataPref mDataPref;
	
	/**
	 * Shared by every instance, so a lock taken by one login is seen by all callers of
	 * gainLoginLock.
	 */
	private static ReentrantLock sLoginLock = new ReentrantLock();
	
	public LoginProtocol(Context context)
	{
		super(context);
		mDataPref = DataPref.getInstance(context);
	}
	
	@Override
	protected int getProtocolVersion() {
		return 19;
	}
	
	@Override
	public JSONObject buildRequestBody(JSONObject object, Object... params) throws JSONException {
		return null;
	}

	@Override
	public int handleResult(int errorCode, JSONObject jsonObject, Object... params) throws JSONException {
		return 0;
	}

	public static String getSDKVN()
	{
		return Build.VERSION.RELEASE;
	}
	
	public static int getSDKCode()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public static String getModelNumber()
	{
		try
		{
			return Build.MODEL;
		}
		catch(Exception e)
		{}
		// Reached only if reading Build.MODEL throws.
		return "Unknown";
	}
	
	@Override
	public boolean encryptEnabled() {
		return false;
	}
	
	private static String sDefUA;
	public static String getDefUA()
	{
		// Callers get "" rather than null while no user agent has been set.
		return sDefUA == null ? "" : sDefUA;
	}
	
	private static String[] sSessionIns = new String[3];
	public static String[] getSessionIns()
	{
		// Returns the live shared array, not a copy, so later writes and clears show through;
		// writers synchronize on this same array.
		return sSessionIns;
	}
	public static void clearSessionIns()
	{
		synchronized (sSessionIns) {
			sSessionIns[0] = null;
			sSessionIns[1] = null;
			sSessionIns[2] = null;
		}
	}
	
	private void saveSessionID(JSONObject jsonObject, long now, boolean bUpdateCLTIME) throws JSONException {
		// getString throws when SESSIONID is absent, so both the session and the IP step are
		// skipped in that case.
		String sessionID = jsonObject.getString(SESSIONID);
		if (!StringUtils.isEmpty(sessionID))
		{
			// The session and its time are saved to DataPref before the in-memory slots, so the
			// stored copy is written first.
			mDataPref.saveSession(sessionID, String.valueOf(now));
			synchronized (sSessionIns) {
				// Slot 0 is ready to send as a cookie, slot 1 is the save time in milliseconds as
				// text, and slot 2 is the raw id.
				sSessionIns[0] = "PHPSESSID=" + sessionID;
				sSessionIns[1] = String.valueOf(now);
				sSessionIns[2] = sessionID;
			}
		}
		String strClientIP = jsonObject.getString(CLIENT_IP);
		if (!StringUtils.isEmpty(strClientIP))
		{
			mDataPref.setIP(strClientIP);
		}
	}
	
	@Override
	public String getKey() {
		return null;
	}
	
	public final static String SESSIONID = "SESSIONID";
	private static final String CLIENT_IP = "CLIENT_IP";
	
	@Override
	protected boolean shouldUseHttpCallback(){
		return true;
	}
	
	public static void gainLoginLock()
	{
		// Locking and at once unlocking makes the caller block until no other thread holds the
		// login lock, without keeping it.
		sLoginLock.lock();
		sLoginLock.unlock();
	}
	
	public static boolean InDHEncryption() {
		return true;
	}
	
	public static String getChannelId() {
		return "eb73e3404d5496f5af0c980376b03003f52b0f3f";
	}
	
	public static IEncryption getEncryption(Context context) {
		return null;
	}
}
