/*
 * String helpers: null-or-empty checks, a lowercase hex MD5 of the UTF-8 bytes, and a reversible
 * per-character XOR.
 */
package com.dralaro.utils;

import java.security.MessageDigest;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 空串、null 以及字面值 "null" 都视为空
     */
    public static boolean isEmptyOrNull(String str) {
        // The value is trimmed before the comparison, so " NULL " counts as empty. A blank "   "
        // does not count, because its length is non-zero and its trimmed form is not "null".
        return isEmpty(str) || "null".equalsIgnoreCase(str.trim());
    }

    /**
     * 32 位小写 md5
     */
    public static String md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking drops the sign, so a byte above 0x7F still gives two hex digits; 0x0A
                // gives 10, which gets a leading '0' to become "0a".
                int v = b & 0xFF;
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 按字符与 key 异或，加密与解密是同一操作
     */
    public static String encrypt(String origin, int key) {
        if (origin == null) {
            return null;
        }
        char[] chars = origin.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The int result is cast back to char, so only the low 16 bits of key take effect.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
