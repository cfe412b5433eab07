package com.student.chatmodule.repository;

import com.alibaba.fastjson.JSON;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.model.SubjectItem;
import com.student.chatmodule.net.ApiClient;

import java.util.List;

/**
 * The subjects for the current user's grade; the first entry is the "all subjects" placeholder. Null when they
 * cannot be had.
 */
public class SubjectRepository {
    public List<SubjectItem> getSubjects() {
        // Without a current user the id is null, which the client sends as an empty value.
        String user = AppContext.currentUser == null ? null : AppContext.currentUser.getUserName();
        String body = new ApiClient().fetch(AppContext.serverUrl, "subjects", user, "");
        return body == null ? null : JSON.parseArray(body, SubjectItem.class);
    }
}
