/*
 * Lazily built singleton that reads video playback preferences from DataPref and picks a default
 * download storage slot.
 */
package com.quaneza.video.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

public class SettingsManager {

	private Context mContext;
	private static SettingsManager mInstance;
	private static final String KEY_VIDEO_AUTO_PLAY_FLAG = "KEY_VIDEO_AUTO_PLAY_FLAG";
	private static final String KEY_VIDEO_SILENCE_PLAY = "KEY_VIDEO_SILENCE_PLAY";
	private static final String KEY_VIDEO_SILENCE_PLAY_V649 = "KEY_VIDEO_SILENCE_PLAY_V649";
	
	public SettingsManager(Context context) {
		mContext = context;
	}

	public static SettingsManager getInstance(Context context) {
        // Not synchronized. The first context given is kept, and later ones are ignored.
        if (mInstance == null) {
            mInstance = new SettingsManager(context);
        }

        return mInstance;
	}

	/**
	 * Returns 1 on KitKat. Otherwise it returns 1 only when the external storage path with "/"
	 * appended differs from storagePaths[0] but equals storagePaths[1]. For example, with paths
	 * {"/storage/sdcard1/", "/storage/emulated/0/"} and external storage /storage/emulated/0, the
	 * result is 1. storagePaths needs at least two entries.
	 */
	public int getDefaultDownloadStorageLocation() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return 1;
        }

        Object storageManager = mContext.getSystemService(Context.STORAGE_SERVICE);
        
        String[] storagePaths = StorageUtils.getStoragePath(storageManager);

        if (!(Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(storagePaths[0])
                && (Environment.getExternalStorageDirectory().getAbsolutePath() + "/").equals(storagePaths[1])) {
            return 1;
        } else {
            return 0;
        }
    }

	public int getVideoAutoPlayFlag() {
        return DataPref.getInstance(mContext).getDefaultVideoPlay();
    }
	
	public boolean isSilencePlay() {
        return DataPref.getInstance(mContext).getDefaultVolumeSilence();
    }

	public void setVideoSilencePlayState(final boolean state) {
	}

	public boolean isShowIcon() {
        return true;
    }
}
