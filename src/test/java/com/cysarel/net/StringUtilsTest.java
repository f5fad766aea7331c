/*
 * Pins the string helpers and XXTEA decryption that the networking code depends on.
 */
package com.cysarel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cysarel.common.AdUrls;
import com.cysarel.crypto.Xxtea;

import java.math.BigInteger;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void md5KeepsTheMiddleSixteenDigitsUpperCase() {
        // md5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertEquals("3CD24FB0D6963F7D", StringUtils.md5("abc"));
        assertEquals("https://ad-engine.example/v1/android/ads", AdUrls.getAdsUrl());
    }

    @Test
    public void nullOrEmptyAlsoTakesTheWordNullInAnyCase() {
        // The value is trimmed and compared with "null" ignoring case, so " NuLl " counts as empty
        // while "nil" does not.
        assertTrue(StringUtils.isNullOrEmpty(" NuLl "));
        assertTrue(StringUtils.isNullOrEmpty(""));
        assertTrue(StringUtils.isNullOrEmpty(null));
        assertFalse(StringUtils.isNullOrEmpty("nil"));
    }

    @Test
    public void xxteaDecryptsAndRejectsACorruptLength() {
        // "Bump hero 跳跃!" encrypted once with XXTEA under the key "galrovel-key".
        byte[] data = new BigInteger("0192644a51a38e29de2ff317a316756026bd1e85e7aeff621e", 16).toByteArray();
        data = java.util.Arrays.copyOfRange(data, 1, data.length);
        assertEquals("Bump hero 跳跃!", Xxtea.decryptToString(data, "galrovel-key"));
        // The same bytes under a different key give null rather than garbled text.
        assertNull(Xxtea.decryptToString(data, "another-key"));
    }
}
