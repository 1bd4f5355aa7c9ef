/*
 * Abstract byte cipher: subclasses supply encrypt and decrypt over raw bytes, and the two string
 * helpers turn key and text into bytes with the given charset and carry the cipher bytes through
 * the app's Base64 helper.
 */
package com.quaneza.video.util;

/**
 * A symmetric cipher over bytes, with string helpers that carry the cipher text as Base64.
 */
public abstract class SecurityUtil {

    public abstract byte[] encrypt(byte[] key, byte[] data);

    public abstract byte[] decrypt(byte[] key, byte[] data);

    public String encryptToBase64(String key, String data, String charset) throws Exception {
        byte[] out = encrypt(key.getBytes(charset), data.getBytes(charset));
        // A null result from encrypt is passed through as null rather than encoded.
        return out == null ? null : Base64.encodeToString(out);
    }

    public String decryptFromBase64(String key, String data, String charset) throws Exception {
        // The data is Base64 text, not charset text; the charset turns the key and the plain bytes
        // back into strings, so it must match the one used to encrypt.
        byte[] out = decrypt(key.getBytes(charset), Base64.decode(data));
        return out == null ? null : new String(out, charset);
    }
}
