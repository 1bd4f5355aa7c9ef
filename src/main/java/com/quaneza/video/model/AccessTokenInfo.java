/*
 * Holds an access token together with two long values, expiresTime and timeStamp, and an openId,
 * and moves them between Android components as a Parcelable. writeToParcel writes the four fields
 * in a fixed order. The private Parcel constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccessTokenInfo implements Parcelable {
	private String token;
	private long expiresTime;
	private long timeStamp;
	private String openId;
	public AccessTokenInfo(){

	}

	public AccessTokenInfo(String token, long expiresTime, long timeStamp, String openId) {
		this.token = token;
		this.expiresTime = expiresTime;
		this.timeStamp = timeStamp;
		this.openId = openId;
	}

	/**
	 * Reads string, long, long, string, exactly as writeToParcel writes them. Changing the order
	 * on only one side would shift every later value into the wrong field.
	 */
	private AccessTokenInfo(Parcel parcel){
		token = parcel.readString();
		expiresTime = parcel.readLong();
		timeStamp = parcel.readLong();
		openId = parcel.readString();
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getOpenId() {
		return openId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(token);
		parcel.writeLong(expiresTime);
		parcel.writeLong(timeStamp);
		parcel.writeString(openId);
	}

	/**
	 * The Parcelable contract requires this static CREATOR field, and the system uses it to
	 * rebuild instances and arrays.
	 */
	public static final Creator<AccessTokenInfo> CREATOR = new Creator<AccessTokenInfo>() {
		@Override
		public AccessTokenInfo[] newArray(int i) {
			return new AccessTokenInfo[i];
		}

		@Override
		public AccessTokenInfo createFromParcel(Parcel parcel) {
			return new AccessTokenInfo(parcel);
		}
	};
}
