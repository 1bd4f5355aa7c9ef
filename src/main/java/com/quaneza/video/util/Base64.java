/*
 * Thin wrapper over android.util.Base64 that uses one fixed flag set in both directions, so decode
 * accepts exactly the form encodeToString produces.
 */
package com.quaneza.video.util;

/**
 * Base64 in the URL- and file-safe alphabet, on one line with no padding, so an encoded name can
 * stand inside a single file name.
 */
public class Base64 {
    private static final int FLAGS = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
            | android.util.Base64.NO_PADDING;

    public static String encodeToString(byte[] data) {
        return android.util.Base64.encodeToString(data, FLAGS);
    }

    public static String encodeToString(String text) {
        // Text becomes UTF-8 bytes first, so the result does not depend on the platform's default
        // charset.
        return encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static byte[] decode(String text) {
        return android.util.Base64.decode(text, FLAGS);
    }
}
