// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): maps a carrier vendor key to the carrier's code; 4 stands for an unknown carrier.
package com.mobile.auth.gatewayauth.utils;

public class c_2 {
    public static int a(String vendorKey) {
        if (vendorKey == null) {
            return 4;
        }
        if (vendorKey.startsWith("cm")) {
            return 1;
        }
        if (vendorKey.startsWith("cu")) {
            return 2;
        }
        if (vendorKey.startsWith("ct")) {
            return 3;
        }
        return 4;
    }
}
