/*
 * Computes MD5 digests of byte arrays, strings, files and input streams, and renders them as
 * 32-character lowercase hex strings. Each string method calls the matching byte method, so any
 * failure logged there through LogUtils comes back as null. File and stream input is read in
 * 1024-byte chunks.
 */
package com.quaneza.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    public static byte[] encode(byte[] buf) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(buf);
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard JDK algorithm, but if it were missing, callers get null instead of
            // an exception.
            LogUtils.e(e);
            return null;
        }
    }

    public static String encodeToString(String str) {
        // The string is turned into bytes with the platform default charset before hashing.
        return encodeToString(str.getBytes());
    }

    public static String encodeToString(byte[] buf) {
        byte[] md5Bytes = encode(buf);
        if (md5Bytes == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = 0; j < md5Bytes.length; j += 1) {
            // Masking with 255 turns the signed byte into 0 to 255. For example, byte -1 becomes
            // 255, which is "ff", and byte 10 becomes "a", which is padded to "0a".
            String hexStr = Integer.toHexString(md5Bytes[j] & 255);
            if (hexStr.length() == 1) {
                stringBuffer.append('0');
                stringBuffer.append(hexStr);
            } else {
                stringBuffer.append(hexStr);
            }
        }
        return stringBuffer.toString();
    }

    public static byte[] encode(File file) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md = MessageDigest.getInstance("MD5");
            while (true) {
                int length = fileInputStream.read(buffer);
                // read returns -1 at end of stream, so any non-positive length ends the loop.
                if (length <= 0) {
                    break;
                }
                md.update(buffer, 0, length);
            }
            return md.digest();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * The caller's stream is read to its end and then closed in finally, so it can't be reused
     * afterward.
     */
    public static byte[] encode(InputStream is) {
        try {
            byte[] buffer = new byte[1024];
            MessageDigest md = MessageDigest.getInstance("MD5");
            while (true) {
                int length = is.read(buffer);
                if (length <= 0) {
                    break;
                }
                md.update(buffer, 0, length);
            }
            return md.digest();
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    public static String encodeToString(InputStream is) {
        byte[] md5Bytes = encode(is);
        if (md5Bytes == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = 0; j < md5Bytes.length; j += 1) {
            String hexStr = Integer.toHexString(md5Bytes[j] & 255);
            if (hexStr.length() == 1) {
                stringBuffer.append('0');
                stringBuffer.append(hexStr);
            } else {
                stringBuffer.append(hexStr);
            }
        }
        return stringBuffer.toString();
    }

    public static String encodeToString(File file) {
        String str = null;
        try {
            // The stream opened here is closed inside encode(InputStream). If the file can't be
            // opened, the exception is swallowed and null is returned without logging.
            str = encodeToString(new FileInputStream(file));
        } catch (Exception e) {
        }
        return str;
    }
}
