/*
 * Lets an Activity request the permissions named by a PermissionInterface and routes the outcome
 * back to that interface. requestPermissions asks only for permissions not yet granted. The
 * Activity must then forward its onRequestPermissionsResult arguments to requestPermissionsResult,
 * which turns them into a success or fail callback.
 */
package com.quaneza.video.control;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.quaneza.video.util.PermissionUtil;

/**
 * 辅助Activity进行权限申请与回调
 */

public class PermissionHelper {
    private Activity mActivity;
    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity activity, @NonNull PermissionInterface permissionInterface) {
        mActivity = activity;
        mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // When nothing is denied, no system request is made and the success callback runs at once
        // on the calling thread.
        if (deniedPermissions != null && deniedPermissions.length > 0) {
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    /**
     * Returns true when the request code matches and the result was handled, and false when the
     * result belongs to another request so the caller can pass it on.
     */
    public boolean requestPermissionsResult(int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        //validate request code
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()) {
            boolean res = true;
            // One denied permission fails the whole request. An empty grantResults leaves res true
            // and is reported as success.
            for (int gr : grantResults) {
                if (gr == PackageManager.PERMISSION_DENIED) {
                    res = false;
                    break;
                }
            }
            if (res) {
                mPermissionInterface.requestPermissionsSuccess();
            } else {
                mPermissionInterface.requestPermissionsFail();
            }
            return true;
        }
        return false;
    }

}
