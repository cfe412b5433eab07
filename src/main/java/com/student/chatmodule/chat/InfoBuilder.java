package com.student.chatmodule.chat;

import com.alibaba.fastjson.JSONObject;
import com.student.chatmodule.model.UserInfo;

/**
 * Builds the JSON body of an account request ("3_account" registers, "M_userinfo" updates the grade).
 */
public class InfoBuilder {
    public static String build(String action, UserInfo user) {
        JSONObject json = new JSONObject();
        json.put("userName", user.getUserName());
        json.put("grade", user.getGrade());
        // Only registration carries token and credential, while a grade update sends name and
        // grade alone.
        if ("3_account".equals(action)) {
            json.put("token", user.getToken());
            json.put("credential", user.getCredential());
        }
        return json.toJSONString();
    }
}
