package com.quaneza.video.control;

/**
 * Supplies the permissions and request code PermissionHelper uses, and receives the overall
 * outcome.
 */
public interface PermissionInterface {

    /**
     * @return 需要申请的权限集合
     */
    String[] getPermissions();

    /**
     * @return request code that is used by requesting permissions
     */
    int getPermissionsRequestCode();

    /**
     * do sth. when the permissions was accepted
     */
    void requestPermissionsSuccess();

    /**
     * the method will be called after <code>Activity.onRequestPermissionsResult</code> if a permission was denied.
     * you can do nothing or sth.
     */
    void requestPermissionsFail();
}
