/*
 * Small string helpers: a null-or-empty test that also rejects the text "null", and a short hex
 * hash taken from MD5.
 */
package com.cysarel.net;

import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    public static boolean isNullOrEmpty(String str) {
        // Trimming only feeds the "null" comparison: " NULL " counts as empty, but "  " does not,
        // since TextUtils.isEmpty only checks length.
        if (TextUtils.isEmpty(str) || str.trim().toLowerCase().equals("null")) {
            return true;
        }
        return false;
    }

    // Returns the middle 16 hex characters of the MD5 digest, upper case
    public static String md5(String str) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            byte[] digest = messageDigest.digest();
            StringBuilder stringBuilder = new StringBuilder("");
            for (byte b : digest) {
                int i;
                // Bytes are signed, so -1 becomes 255; values below 16 get a leading zero, keeping
                // every byte at two digits and the string at 32 characters.
                if (b < 0) {
                    i = b + 256;
                } else {
                    i = b;
                }
                if (i < 16) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(i));
            }
            // substring(8, 24) keeps hex digits 8 to 23, which are digest bytes 4 to 11.
            result = stringBuilder.toString().substring(8, 24).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            Log.d("StringUtils", e.getMessage());
        }
        // Null when MD5 is unavailable.
        return result;
    }
}
