// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// it decrypts the carrier accounts with the SDK's own scheme, which is not known here, so nothing
// can be decrypted and the answer is null.
package com.mobile.auth.gatewayauth.utils;

public class AESUtils {
    public static String decrypt(String content, String key) {
        return null;
    }
}
