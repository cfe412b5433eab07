package com.student.chatmodule.common;

import com.student.chatmodule.model.SubjectItem;
import com.student.chatmodule.model.UserInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * The chat module's global state. serverUrl is the chat server's HTTP API (system property "chat.server").
 */
public class AppContext {
    /**
     * Holds the same pool as AppExecutors, captured at load, so reassigning one leaves the other
     * unchanged.
     */
    public static ExecutorService executorService = AppExecutors.executorService;
    public static UserInfo currentUser;
    //科目列表，进程内只取一次
    public static List<SubjectItem> subjects;
    /**
     * Read once at class load, so set the property before first use.
     */
    public static String serverUrl = System.getProperty("chat.server", "http://localhost:8090/chat/api");
    //MSRP 分块大小（字节）
    public static int msrpConfig = 4096;
}
