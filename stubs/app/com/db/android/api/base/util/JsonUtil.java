// Stand-in for the DangBei ad SDK's internal request encoder: the body fields go out as one JSON text in the form field "data".
package com.db.android.api.base.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class JsonUtil {

    public static Map<String, String> toRequestParams(Map<String, String> body) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("data", new JSONObject(body).toString());
        return params;
    }
}
