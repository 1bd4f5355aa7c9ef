/*
 * Static string helpers: emptiness tests, URL encoding and int parsing that fall back to a
 * default, a null-safe compare, HTML highlighting, clipboard copy and truncation.
 */
package com.quaneza.video.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String s, boolean trim) {
        // With trim set, "  " counts as empty; without it, only null and "" do.
        return s == null || (trim ? s.trim() : s).length() == 0;
    }

    /** The value URL-encoded as UTF-8, or defaultValue when it is empty or can't be encoded. */
    public static String getUrlEncodedString(String value, String defaultValue) {
        if (isEmpty(value)) {
            return defaultValue;
        }
        try {
            // URLEncoder uses form encoding, so "a b" becomes "a+b" rather than "a%20b".
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** Null-safe compare; 0 when equal, nulls first. */
    public static int Compare(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        // When both are non-null the result is String.compareTo's, so it can be any negative or
        // positive number, not only -1 or 1.
        return b == null ? 1 : a.compareTo(b);
    }

    /** Reads the text as HTML, so markup such as font colours highlights parts of it. */
    public static CharSequence getHighLightTextByHtml(CharSequence text) {
        // Null or empty text is returned as it is, without parsing.
        if (isEmpty(text)) {
            return text;
        }
        return Html.fromHtml(text.toString());
    }

    /** Reverses the key-XOR obfuscation of a stored value (Base64 of the XORed UTF-8 bytes). */
    public static String decode(String data, String key) throws Exception {
        byte[] bytes = Base64.decode(data);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        // The key bytes repeat: with a 3-byte key, byte 4 is XORed with k[1]. XOR undoes itself,
        // so the same loop over plain bytes gives the bytes that were Base64-encoded.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= k[i % k.length];
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static int parseInt(String s, int def) {
        try {
            // Surrounding spaces are trimmed, so " 42 " gives 42; null, blank or non-numeric
            // input, or a value outside the int range, gives def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** At most maxLen characters of s, with "…" after a cut when ellipsis is set. */
    public static String substring(String s, int maxLen, boolean ellipsis) {
        if (s == null || s.length() <= maxLen) {
            return s;
        }
        // The ellipsis is added after the cut, so substring("abcdef", 4, true) returns "abcd…",
        // five characters long.
        return s.substring(0, maxLen) + (ellipsis ? "…" : "");
    }
}
