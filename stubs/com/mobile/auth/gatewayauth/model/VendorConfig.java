// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// a carrier gateway account.
package com.mobile.auth.gatewayauth.model;

/**
 * Plain holder of four strings, each with a getter and setter; fields start null and nothing is
 * checked.
 */
public class VendorConfig {
    private String requestId;
    private String vendorAccessId;
    private String vendorAccessSecret;
    private String vendorKey;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getVendorAccessId() {
        return vendorAccessId;
    }

    public void setVendorAccessId(String vendorAccessId) {
        this.vendorAccessId = vendorAccessId;
    }

    public String getVendorAccessSecret() {
        return vendorAccessSecret;
    }

    public void setVendorAccessSecret(String vendorAccessSecret) {
        this.vendorAccessSecret = vendorAccessSecret;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public void setVendorKey(String vendorKey) {
        this.vendorKey = vendorKey;
    }
}
