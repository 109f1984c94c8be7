/*
 * Computes lower-case MD5 hex digests. A missing algorithm or an unknown charset name becomes an
 * unchecked RuntimeException.
 */
package com.lanmerix.wxpay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    /**
     * The lower-case hex MD5 of the text's bytes in that charset.
     */
    public static String MD5Encode(String origin, String charsetname) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetname));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff removes sign extension, so byte -1 prints as ff and 10 as 0a. The
                // 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
