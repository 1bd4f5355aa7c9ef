/*
 * Describes an app that content can be shared to. It holds a display name, an icon URL or bitmap,
 * a type code from the constants below, an installed flag and an optional local ResolveInfo. It is
 * Parcelable: writeToParcel and CREATOR move the five fields other than info.
 */
package com.quaneza.video.model;

import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppShareInfo implements Parcelable {
	private String iconUrl;
	private String name;
	private int appType;
	private boolean isInstalled;
	private Bitmap appBitmap;
	private ResolveInfo info;//安卓本地应用
	//0短信，1新浪，2QQ空间，3微信好友，4微信朋友圈，6 qq好友
	public static final int APP_SMS = 0x0;
	/**
	 * Type codes for setAppType. The values go from 4 straight to 6, so no constant has the value
	 * 5.
	 */
	public static final int APP_SINA = 0x1;
	public static final int APP_QQ_ZONE = 0x02;
	public static final int APP_WEIXIN_FRIEND = 0x3;
	public static final int APP_WEIXIN_FRIEND_CIRCLE = 0x4;
	public static final int APP_QQ_FRIEND = 0x6;


	public ResolveInfo getInfo() {
		return info;
	}

	public void setInfo(ResolveInfo info) {
		this.info = info;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getAppType() {
		return appType;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public void setInstalled(boolean installed) {
		isInstalled = installed;
	}

	public Bitmap getAppBitmap() {
		return appBitmap;
	}

	public void setAppBitmap(Bitmap appBitmap) {
		this.appBitmap = appBitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(iconUrl);
		parcel.writeString(name);
		parcel.writeInt(appType);
		parcel.writeInt((isInstalled ? 1 : 0));
		// When no bitmap is set, writeParcelable records a null marker, and readParcelable then
		// returns null.
		parcel.writeParcelable(appBitmap, 0);
	}


	/**
	 * Builds the object through the implicit no-argument constructor and setters, reading fields
	 * in write order. The installed flag comes back true only for the int 1. info is never
	 * written, so an unparceled copy has info null.
	 */
	public static final Creator<AppShareInfo> CREATOR = new Creator<AppShareInfo>() {
		@Override
		public AppShareInfo createFromParcel(Parcel parcel) {
			AppShareInfo appShareInfo = new AppShareInfo();
			appShareInfo.setIconUrl(parcel.readString());
			appShareInfo.setName(parcel.readString());
			appShareInfo.setAppType(parcel.readInt());
			appShareInfo.setInstalled(parcel.readInt()==1);
			appShareInfo.setAppBitmap((Bitmap) parcel.readParcelable(Bitmap.class.getClassLoader()));
			return appShareInfo;
		}

		@Override
		public AppShareInfo[] newArray(int i) {
			return new AppShareInfo[i];
		}
	};
}
