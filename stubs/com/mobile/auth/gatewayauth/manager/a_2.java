// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated names kept): the sign-in result holder (b) and its callback (a_3).
package com.mobile.auth.gatewayauth.manager;

public class a_2 {
    public static class b {
        private final String key;

        public b(String key) {
            this.key = key;
        }

        public String b() {
            return key;
        }
    }

    public interface a_3 {
    }
}
