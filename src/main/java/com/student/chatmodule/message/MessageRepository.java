/*
 * Talks to the server's message archive through ApiClient. sendMessage packs a record into JSON
 * and posts it to the "message" endpoint on AppContext.executorService. fetchHistory instead
 * blocks its caller on the "history" endpoint and parses the reply with fastjson. Neither method
 * uses its Context argument.
 */
package com.student.chatmodule.message;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.model.HistoryRecord;
import com.student.chatmodule.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's message archive: a record is sent by userName to sessionId; history lists a user's records,
 * newest first.
 */
public class MessageRepository {

    //存档（在后台线程进行，可在界面线程调用）
    public void sendMessage(Context context, final String userName, String sessionId, String content, int mediaType, int type, String time) {
        final JSONObject json = new JSONObject();
        json.put("sessionId", sessionId);
        json.put("content", content);
        json.put("mediaType", mediaType);
        json.put("type", type);
        json.put("time", time);
        AppContext.executorService.submit(new Runnable() {
            @Override
            public void run() {
                new ApiClient().post(AppContext.serverUrl, "message", userName, json.toJSONString());
            }
        });
    }

    public List<HistoryRecord> fetchHistory(String userName, Context context, int offset, int count) {
        JSONObject json = new JSONObject();
        json.put("offset", offset);
        json.put("count", count);
        // A null body yields an empty list rather than null. offset and count page through the
        // history.
        String body = new ApiClient().fetch(AppContext.serverUrl, "history", userName, json.toJSONString());
        return body == null ? new ArrayList<HistoryRecord>() : JSON.parseArray(body, HistoryRecord.class);
    }
}
