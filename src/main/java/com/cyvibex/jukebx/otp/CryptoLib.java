/*
 * Crypto helpers for sign-up: a hex SHA-256 prefix, random alphanumeric strings drawn with
 * SecureRandom, and AES-CBC encryption returned as single-line Base64.
 */
package com.cyvibex.jukebx.otp;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoLib {

    private static final String CHARACTERS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * The text's SHA-256 in hex, cut to length characters.
     */
    public static String SHA256(String text, int length) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        // SHA-256 gives 32 bytes, which is 64 hex characters, so a length above 64 throws
        // StringIndexOutOfBoundsException. A length of 32 keeps the first 16 bytes.
        return hex.substring(0, length);
    }

    /**
     * A random string of that many ASCII characters.
     */
    public static String generateRandomIV(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        for (int i = 0; i < length; i++) {
            iv.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
        }
        return iv.toString();
    }

    /**
     * AES/CBC/PKCS5Padding with the key's and the IV's bytes, in Base64.
     */
    public String encrypt(String plainText, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // AES needs a key of 16, 24 or 32 bytes and a 16-byte IV, or init throws. The tests pair a
        // 32-character SHA256 prefix as the key (AES-256) with a 16-character id as the IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                new IvParameterSpec(iv.getBytes()));
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.NO_WRAP);
    }
}
