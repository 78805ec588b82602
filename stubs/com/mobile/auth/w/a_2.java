// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had
// (obfuscated name kept): a carrier vendor query response; c() is its JSON text, d() the key its
// accounts are decrypted with, e() the carrier accounts by carrier code.
package com.mobile.auth.w;

import android.util.SparseArray;

import com.mobile.auth.gatewayauth.model.VendorConfig;
import com.nirvana.tools.requestqueue.TimeoutResponse;

public abstract class a_2 extends TimeoutResponse {
    private final String response;
    private final String decryptKey;
    private String requestId;
    private boolean success;

    public a_2(boolean timeout, String response, String decryptKey) {
        super(timeout);
        this.response = response;
        this.decryptKey = decryptKey;
    }

    public String c() {
        return response;
    }

    public String d() {
        return decryptKey;
    }

    public void a(String requestId) {
        this.requestId = requestId;
    }

    public void a(boolean success) {
        this.success = success;
    }

    public abstract SparseArray<VendorConfig> e();
}
