/*
 * Makes a zero-padded HOTP code: HMAC-SHA1 of the counter as 8 big-endian bytes, then dynamic
 * truncation and the remainder modulo 10^digits.
 */
package com.cyvibex.jukebx.otp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 4226's HMAC-based one-time password.
 */
public class HOTP {

    public String gen(String secret, int counter, int digits) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());

        // The low four bits of the last byte pick an offset from 0 to 15, so offset+3 stays inside
        // the 20-byte hash.
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        int otp = binary % (int) Math.pow(10, digits);
        return String.format("%0" + digits + "d", otp);
    }
}
