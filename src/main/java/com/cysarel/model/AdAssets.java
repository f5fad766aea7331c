/*
 * Builds one URL query pair from a long value.
 */
package com.cysarel.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdAssets {

    /**
     * One query pair, "key=value", with the value URL-encoded.
     */
    public static String toParam(String key, long value) {
        try {
            return key + "=" + URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return key + "=" + value;
        }
    }
}
