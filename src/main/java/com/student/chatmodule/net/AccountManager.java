/*
 * Keeps one process-wide account connection. register first drops any earlier socket, then starts
 * a daemon thread that connects, sends the register line and hands each server line to the
 * screen's Handler. logout closes the socket, which ends that thread's read loop. The socket field
 * is the only state shared between callers and the thread, and it is guarded by the instance lock.
 */
package com.student.chatmodule.net;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.student.chatmodule.model.FileMessage;
import com.student.chatmodule.model.MsrpMessage;
import com.student.chatmodule.view.OnlineAnswerActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;

/**
 * The account's connection to the chat server (ApiPaths.initRegister, "tcp://host:port"): JSON lines. It sends
 * {"cmd":"register","user","credential"}; the server answers {"what":100,"obj":status} and then sends each event as
 * {"what":code,"obj":...}, which is posted to the screen's handler as is (FileMessage for 207 and 221, MsrpMessage
 * for 206, 220 and 222).
 */
public class AccountManager {
    private static AccountManager instance;
    private Context context;
    private Socket socket;

    /**
     * A null context keeps the last one given; register casts the stored context to
     * OnlineAnswerActivity, so it must be that screen.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager();
        }
        if (context != null) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * Connects in the background; the events go to the screen's getHandler() (the screen passes no listener).
     */
    public void register(final String url, final String userName, final String credential, Object listener) {
        logout();
        // The handler is fetched on the calling thread before the worker starts, and every event
        // is delivered through it.
        final Handler target = ((OnlineAnswerActivity) context).getHandler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(url, userName, credential, target);
            }
        }, "chat-account");
        // Daemon, so a thread blocked in readLine does not keep the process from exiting.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void logout() {
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            socket = null;
        }
    }

    private void listen(String url, String userName, String credential, Handler target) {
        boolean answered = false;
        Socket s = null;
        try {
            URI uri = URI.create(url);
            s = new Socket(uri.getHost(), uri.getPort());
            // Published under the same lock as logout, so a later logout closes this socket,
            // readLine then throws and the loop ends.
            synchronized (this) {
                socket = s;
            }
            JSONObject request = new JSONObject();
            request.put("cmd", "register");
            request.put("user", userName);
            request.put("credential", credential);
            OutputStream out = s.getOutputStream();
            out.write((request.toJSONString() + "\n").getBytes("UTF-8"));
            out.flush();
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                JSONObject event = JSON.parseObject(line);
                int what = event.getIntValue("what");
                Object obj = event.get("obj");
                if (obj instanceof JSONObject) {
                    // Only object payloads are converted; numbers, strings and arrays are posted
                    // as parsed, such as the status of what 100.
                    obj = ((JSONObject) obj).toJavaObject(what == 207 || what == 221 ? FileMessage.class : MsrpMessage.class);
                }
                // Set once any line has been relayed, including the register answer, so the
                // fallback below is skipped.
                answered = true;
                target.obtainMessage(what, obj).sendToTarget();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (s != null) {
                    s.close();
                }
            } catch (Exception ignored) {
            }
        }
        // Nothing was relayed, from a connect, write or parse failure, a server that closed first
        // or a logout before the answer, so a register answer of -1 is posted on what 100.
        if (!answered) {
            target.obtainMessage(100, -1).sendToTarget();
        }
    }
}
