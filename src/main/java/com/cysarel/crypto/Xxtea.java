/*
 * Decrypts XXTEA-style ciphertext into a UTF-8 string. The key string is encoded as UTF-8 and cut
 * or zero-padded to 16 bytes, and both key and data are packed little-endian into ints. decodeInts
 * undoes the rounds in place, and intsToBytes then treats the last decrypted int as the plaintext
 * byte length. An encoding error or a failed length check gives a null result rather than an
 * exception.
 */
package com.cysarel.crypto;

import java.io.UnsupportedEncodingException;

/**
 * XXTEA 解密
 */
public final class Xxtea {

    private static final int DELTA = 0x9e3779b9;

    /**
     * The key index is (p & 3) ^ e, which always falls in 0..3, so k must hold exactly four ints.
     */
    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[p & 3 ^ e] ^ z));
    }

    public static String decryptToString(byte[] data, String key) {
        String result = null;
        try {
            byte[] bytes = decryptWithKey(data, key);
            if (bytes != null) {
                result = new String(bytes, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {

        }
        return result;
    }

    /**
     * Keys longer than 16 bytes are truncated and shorter ones are right-padded with zero bytes;
     * e.g. a 5-byte key keeps its bytes at 0..4 and has zeros at 5..15.
     */
    private static byte[] padKey(byte[] key) {
        if (key.length != 16) {
            byte[] paddedKey = new byte[16];
            if (key.length < 16) {
                System.arraycopy(key, 0, paddedKey, 0, key.length);
            } else {
                System.arraycopy(key, 0, paddedKey, 0, 16);
            }
            key = paddedKey;
        }
        return key;
    }

    private static byte[] decryptBytes(byte[] data, byte[] key) {
        // Empty input is returned as is, because decodeInts reads v[0] and would fail on an empty
        // array.
        if (data.length == 0)
            return data;

        return intsToBytes(decodeInts(bytesToInts(data, false)
                , bytesToInts(padKey(key), false)), true);
    }

    private static byte[] intsToBytes(int[] v, boolean includeLength) {
        byte[] result;
        int length = v.length << 2;
        if (includeLength) {
            // The last int holds the original byte length m; with 3 ints (12 bytes) only m from 5
            // to 8 is accepted, and anything else returns null.
            int m = v[v.length - 1];
            if (((length - 4) < m) ||
                    (m < (length - 7))) return null ;
            length = m;
        }
        result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte)(v[i >>> 2] >>> ((i & 3) << 3));
        }
        return result ;
    }

    private static int[] bytesToInts(byte[] data, boolean includeLength) {
        int[] result;
        // The int count is rounded up; e.g. 5 bytes give 2 ints, and the unused high bytes of the
        // second int stay zero.
        int	n = (((data.length & 3) == 0) ? (data.length >>> 2) : ((data.length >>> 2) + 1)) ;

        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n] ;
        }
        n = data.length;
        for (int i = 0; i < n; i++) {
            result[i >>> 2] |= (0x000000ff & data[i]) << ((i & 3) << 3);
        }

        return result ;
    }

    private static int[] decodeInts(int[] v, int[] k) {
        int z, sum, y = v[0], p, e;
        int rounds, end = v.length - 1;
        z = v[end];

        // 执行 解密
        if (end < 1) return v ;

        // For 4 ints, end is 3 and rounds is 6 + 52/4 = 19; sum starts at rounds times DELTA with
        // int wraparound and reaches exactly zero after 19 subtractions.
        rounds = 6 + 52 / (end + 1) ;
        sum = rounds * DELTA;
        while (sum != 0) {
            e = (sum >>> 2) & 3;
            // Walks from the last int down to index 1, each step using the just-updated neighbour
            // as y; index 0 is handled after the loop, with p left at 0.
            for (p = end; p > 0; p--) {
                z = v[p - 1];
                y = (v[p] -= mix(sum, y, z, p, e, k));
            }
            z = v[end];
            y = (v[0] -= mix(sum, y, z, p, e, k));
            sum -= DELTA;
        }
        return v;
    }

    private static byte[] decryptWithKey(byte[] encryptedBytes, String key) {

        byte[] plainBytes = null;
        try {
            byte[] keys = key.getBytes("UTF-8");
            plainBytes = decryptBytes(encryptedBytes, keys);

        } catch (UnsupportedEncodingException e) {

        }
        return plainBytes;
    }

}
