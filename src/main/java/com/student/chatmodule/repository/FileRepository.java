package com.student.chatmodule.repository;

import com.alibaba.fastjson.JSON;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.model.FileInfo;
import com.student.chatmodule.net.ApiClient;

/**
 * Shared resources' records; null when the server knows no such resource.
 */
public class FileRepository {
    public FileInfo findById(long id) {
        // Any non-200 answer or an unreachable server also gives null, not only an unknown id.
        String body = new ApiClient().fetch(AppContext.serverUrl, "fileinfo", String.valueOf(id), "");
        return body == null ? null : JSON.parseObject(body, FileInfo.class);
    }
}
