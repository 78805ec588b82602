// Stand-in for the Aliyun phone-number sign-in SDK (com.mobile.auth), which cannot be had:
// the carrier modules of a vendor query response.
package com.mobile.auth.gatewayauth.model.psc_info_upload;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ModuleList {
    private List<Module> module;

    static ModuleList fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ModuleList list = new ModuleList();
        JSONArray array = json.optJSONArray("module");
        if (array != null) {
            list.module = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.module.add(Module.fromJson(array.optJSONObject(i)));
            }
        }
        return list;
    }

    public List<Module> getModule() {
        return module;
    }
}
