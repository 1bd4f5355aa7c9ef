package com.garsaria.dlna.util;

/**
 * Storage volumes of the device.
 */
public class DevMountInfo {
    /** One mounted storage volume. */
    public static class DevInfo {
    }
}
