/*
 * Parses a JSON response string into its code, msg and data fields, and keeps data as either an
 * array or an object depending on its JSON type. parseJson catches parse errors and returns null,
 * so both parse methods then return an instance whose code is still -1. Callers test for code 0
 * with isSuccess and read whichever data form was filled through getData or getDataString.
 */
package net.ellazo;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 网络请求返回结果外层封装
 */
public class ApiResponse {
    /**
     * -1 marks an unparsable response. A parsed response with no code gets 0 from optInt, and
     * isSuccess treats 0 as success.
     */
    public int code = -1;
    public String msg;
    public JSONArray dataArray;
    public JSONObject dataObject;

    public static JSONObject parseJson(String response) {
        JSONObject root = null;
        try {
            root = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root;
    }

    public static ApiResponse parseResponse(String response) {
        ApiResponse apiResponse = new ApiResponse();

        JSONObject root = parseJson(response);
        if (root == null) {
            return apiResponse;
        }

        try {
            apiResponse.code = root.optInt("code");
            apiResponse.msg = root.optString("msg");
            // opt returns the raw value, so a missing data key or data of any other type leaves
            // both data fields null.
            Object obj = root.opt("data");
            if (obj instanceof JSONArray) {
                apiResponse.dataArray = (JSONArray) obj;
            } else if (obj instanceof JSONObject) {
                apiResponse.dataObject = (JSONObject) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;

    }

    /*
    data 字段按数组解析
     */
    public static ApiResponse parseResponseArray(String response) {
        ApiResponse apiResponse = new ApiResponse();

        JSONObject root = parseJson(response);
        if (root == null) {
            return apiResponse;
        }

        try {
            apiResponse.code = root.optInt("code");
            apiResponse.msg = root.optString("msg");
            // Unlike parseResponse, this drops an object under data, because optJSONArray yields
            // null for anything that is not an array.
            apiResponse.dataArray = root.optJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiResponse;
    }

    public Object getData() {
        // The object form wins when both fields are set. Returns null when neither is set.
        return dataObject == null ? dataArray : dataObject;
    }

    public String getDataString() {
        return getData() == null ? "" : getData().toString();
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
