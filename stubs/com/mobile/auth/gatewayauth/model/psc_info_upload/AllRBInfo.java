// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// the envelope of a carrier vendor query response, read from its JSON.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import org.json.JSONException;
import org.json.JSONObject;

public class AllRBInfo {
    private PnsVendorQueryResponse response;

    /** Null for an empty or malformed text. */
    public static AllRBInfo fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AllRBInfo info = new AllRBInfo();
            info.response = PnsVendorQueryResponse.fromJson(object.optJSONObject("pns_vendor_query_response"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    public PnsVendorQueryResponse getResponse() {
        return response;
    }
}
