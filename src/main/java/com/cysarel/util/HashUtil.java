/*
 * Puts device ids through StringUtils.md5, so all callers hash them the same way.
 */
package com.cysarel.util;

import com.cysarel.net.StringUtils;

public class HashUtil {

    /**
     * One-way digest of a device id, so the raw id never leaves the device.
     */
    public static String hash(String id) {
        return StringUtils.md5(id);
    }
}
