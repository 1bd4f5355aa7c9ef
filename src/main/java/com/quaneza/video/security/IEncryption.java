/*
 * Declares a byte-array encrypt and decrypt pair whose implementations may throw any exception.
 */
package com.quaneza.video.security;

public interface IEncryption {
    byte[] encrypt(byte[] bytes) throws Exception;

    byte[] decrypt(byte[] bytes) throws Exception;
}
