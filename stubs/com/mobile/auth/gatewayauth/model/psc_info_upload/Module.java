// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// one carrier module of a vendor query response.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import org.json.JSONObject;

public class Module {
    private String vendor_access_id;
    private String vendor_access_secret;
    private String vendor_key;

    static Module fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Module module = new Module();
        module.vendor_access_id = json.optString("vendor_access_id", null);
        module.vendor_access_secret = json.optString("vendor_access_secret", null);
        module.vendor_key = json.optString("vendor_key", null);
        return module;
    }

    public String getVendor_access_id() {
        return vendor_access_id;
    }

    public String getVendor_access_secret() {
        return vendor_access_secret;
    }

    public String getVendor_key() {
        return vendor_key;
    }
}
