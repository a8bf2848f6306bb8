/*
 * Hashes text to a fixed-length lowercase hex string with MD5.
 */
package com.jieli.remarry.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    /**
     * The MD5 digest of the text's UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String encode(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high half first. The mask drops the sign bits
                // that shifting a negative byte brings in, so 0xA3 gives "a3" and 0x05 keeps its
                // leading zero as "05".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16));
                hex.append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
