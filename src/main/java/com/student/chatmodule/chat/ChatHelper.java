package com.student.chatmodule.chat;

import com.alibaba.fastjson.JSONObject;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.net.ApiClient;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The answering session of the current user: asks for a teacher, hands on typed text, ends the session, and
 * names the MSRP transfers (defaultServer is the MSRP relay, system property "chat.msrp").
 */
public class ChatHelper {
    /**
     * Read once at class load, so later property changes are not seen.
     */
    public static String defaultServer = System.getProperty("chat.msrp", "localhost:8092");
    //文件的本地缓存目录
    public static String defaultSavePath = new File(System.getProperty("java.io.tmpdir"), "chatmodule").getPath();
    /**
     * Keeps ids unique for files named in the same millisecond.
     */
    private static final AtomicLong fileCount = new AtomicLong();

    //请求答疑：按年级和科目请求老师，并记录
    public void saveRecord(int grade, int subjectId, String date, String title, int flag) {
        JSONObject json = new JSONObject();
        json.put("grade", grade);
        json.put("subject", subjectId);
        json.put("date", date);
        json.put("title", title);
        json.put("flag", flag);
        // Marked busy (0) before the request, even when call sends nothing for lack of a user.
        ChatState.state = 0;
        call("ask", json);
    }

    //把文字发给会话中的老师
    public static void logText(String text) {
        JSONObject json = new JSONObject();
        json.put("text", text);
        call("text", json);
    }

    //结束会话
    public static void release() {
        // Back to idle (1), whether or not the request is sent.
        ChatState.state = 1;
        call("release", new JSONObject());
    }

    //删除该消息未收完的缓存
    public static void clearCache(String msgId) {
        // Deleting a missing file is silently ignored.
        new File(defaultSavePath, msgId + ".part").delete();
    }

    public static String buildFileId(String fileType, String fileName) {
        // fileName must be non-null. Example result: img-<millis>-1-<hex hash of name>.
        return fileType + "-" + System.currentTimeMillis() + "-" + fileCount.incrementAndGet() + "-" + Integer.toHexString(fileName.hashCode());
    }

    /**
     * The start info of a transfer: its kind ("msrp_snd_info" or "msrp_rcv_info") and the relay's To-Path; null
     * for another kind or no id.
     */
    public static String buildMsrpInfo(String kind, String msgId) {
        if (msgId == null || msgId.isEmpty() || !("msrp_snd_info".equals(kind) || "msrp_rcv_info".equals(kind))) {
            return null;
        }
        return kind + " msrp://" + defaultServer + "/" + msgId + ";tcp";
    }

    private static int call(String action, JSONObject json) {
        if (AppContext.currentUser == null) {
            // -1 means no signed-in user, and nothing is sent.
            return -1;
        }
        return new ApiClient().post(AppContext.serverUrl, action, AppContext.currentUser.getUserName(), json.toJSONString());
    }
}
