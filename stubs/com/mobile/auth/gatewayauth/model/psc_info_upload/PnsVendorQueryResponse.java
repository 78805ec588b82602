// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// the response to a carrier vendor query.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import org.json.JSONObject;

public class PnsVendorQueryResponse {
    private String request_id;
    private Result result;

    static PnsVendorQueryResponse fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        PnsVendorQueryResponse response = new PnsVendorQueryResponse();
        response.request_id = json.optString("request_id", null);
        response.result = Result.fromJson(json.optJSONObject("result"));
        return response;
    }

    public String getRequest_id() {
        return request_id;
    }

    public Result getResult() {
        return result;
    }
}
