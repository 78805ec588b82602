// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// the result part of a vendor query response.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import org.json.JSONObject;

public class Result {
    private String code;
    private ModuleList module_list;

    static Result fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Result result = new Result();
        result.code = json.optString("code", null);
        result.module_list = ModuleList.fromJson(json.optJSONObject("module_list"));
        return result;
    }

    public String getCode() {
        return code;
    }

    public ModuleList getModule_list() {
        return module_list;
    }
}
