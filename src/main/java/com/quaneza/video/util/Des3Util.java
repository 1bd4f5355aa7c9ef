/*
 * Triple-DES helpers plus MD5 digests. The instance methods run DESede with the provider's default
 * mode and padding, and log and return null on any failure. The static String wrappers build a
 * fresh instance and delegate to the SecurityUtil Base64 methods with UTF-8. getSigned returns the
 * MD5 digest in Base64 and getMd5 returns it in lowercase hex.
 */
package com.quaneza.video.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3des加密解密
 */
public class Des3Util extends SecurityUtil {

	private static final String ALGORITHM = "DESede";

	@Override
	public final byte[] encrypt(byte[] keyBytes, byte[] encryptedContent) {
		try {
			// Key bytes of a length DESede rejects make init throw, so the method returns null.
			SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM);
			Cipher c1 = Cipher.getInstance(ALGORITHM);
			c1.init(Cipher.ENCRYPT_MODE, key);
			return c1.doFinal(encryptedContent);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}

	@Override
	public final byte[] decrypt(byte[] keyBytes, byte[] encryptedData) {
		try {
			SecretKeySpec key = new SecretKeySpec(keyBytes, ALGORITHM);
			Cipher c1 = Cipher.getInstance(ALGORITHM);
			c1.init(Cipher.DECRYPT_MODE, key);
			return c1.doFinal(encryptedData);
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}

	/**
	 * The data argument comes first and the key second, the reverse of the order in the inherited
	 * call below.
	 */
	public static final String decrypt(String data, String key) {
		String decryptedData = null;
		try {
			decryptedData = new Des3Util().decryptFromBase64(key, data, "UTF-8");
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return decryptedData;
	}

	public static final String encrypt(String data, String key) {
		String encryptedData = null;
		try {
			encryptedData = new Des3Util().encryptToBase64(key, data, "UTF-8");
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return encryptedData;
	}


	public static final String getSigned(String data) {
		try {
			byte[] input = data.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input);
			byte[] byteArray = md.digest();
			if (byteArray != null) {
				return Base64.encodeToString(byteArray);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return null;
	}


	public static final String getMd5(String strObj){
		try {
			// Create MD5 Hash
			byte[] buffer = strObj.getBytes();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(buffer);
			byte[] digest = md.digest();

			if (digest == null)
				return null;

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns negative bytes into values 0 to 255, and single digits
				// get a leading zero, so every byte yields exactly two characters. For example,
				// 0x0A gives "0a", and a 16-byte digest gives 32 characters.
				String str = Integer.toHexString(0xFF & digest[i]);
				if (str.length() == 1) {
					hexString.append('0').append(str);
				} else {
					hexString.append(str);
				}
			}
			return hexString.toString();
		} catch (Exception ex) {
			LogUtils.e(ex);
		}
		return null;
	}




}
