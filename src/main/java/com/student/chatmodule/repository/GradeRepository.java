package com.student.chatmodule.repository;

import com.alibaba.fastjson.JSON;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.model.SubjectItem;
import com.student.chatmodule.net.ApiClient;

import java.util.List;

/**
 * The grades the server offers; null when they cannot be had.
 */
public class GradeRepository {
    public List<SubjectItem> getGrades() {
        // Sends no id, so the query string carries "id=" with an empty value.
        String body = new ApiClient().fetch(AppContext.serverUrl, "grades", null, "");
        return body == null ? null : JSON.parseArray(body, SubjectItem.class);
    }
}
