package com.garsaria.dlna.util;

/**
 * Storage volumes of the device.
 */
public class DevMountInfo {
    /** One mounted storage volume. */
    public static class DevInfo {
        private final String path;

        public DevInfo(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
