/*
 * A transfer has two phases. The constructor registers an outgoing file in the static sessions map
 * and posts the offer over HTTP. start() then blocks on a TCP socket until the file is fully sent
 * or received. send and receive share writeSend, readFrame, readLine and range for the wire
 * format. cancelled and socket are volatile, so cancel() on another thread can close the socket
 * and break a blocked read. Results reach the screen through the Handler of the
 * OnlineAnswerActivity passed as context.
 */
package com.student.chatmodule.msrp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.student.chatmodule.chat.ChatHelper;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.model.ChatModel;
import com.student.chatmodule.model.FileMessage;
import com.student.chatmodule.model.MsrpMessage;
import com.student.chatmodule.net.ApiClient;
import com.student.chatmodule.view.OnlineAnswerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One file transfer with the chat server's MSRP relay (server "host:port"), framed as MSRP SEND requests with
 * Message-ID, Byte-Range and end-lines, each answered by 200. An outgoing file (remoteId set) is offered to the
 * server when the session is made; the answer comes back as 220 and start() then sends the file in chunks of
 * chunkSize bytes. For an incoming file (msgId) start() binds the connection with an empty SEND, answers the relay's
 * chunks and writes them to a cache file, moved to the message's filePath at the end. A finished transfer posts 227
 * with the row's ChatModel; cancel() stops it.
 */
public class MsrpSession {
    /**
     * A ConcurrentHashMap, so several threads can read and write it without extra locking.
     */
    public static final Map<String, MsrpSession> sessions = new ConcurrentHashMap<>();
    /**
     * ISO-8859-1 maps bytes 0-255 one-to-one to chars, so binary bodies survive the trip through
     * String.
     */
    private static final String ISO = "ISO-8859-1";
    private static final Random random = new Random();
    private final Context context;
    private final FileMessage message;
    private final int chunkSize;
    private final String server;
    private volatile boolean cancelled;
    private volatile Socket socket;

    public MsrpSession(Context context, FileMessage message, int chunkSize, String server) {
        this.context = context;
        this.message = message;
        this.chunkSize = chunkSize;
        this.server = server;
        if (message.getRemoteId() != null) {
            //先登记，服务器的 220 才能找到本会话
            sessions.put(message.getRemoteId(), this);
            File file = new File(message.getFilePath());
            JSONObject offer = new JSONObject();
            offer.put("msgId", message.getRemoteId());
            offer.put("fileName", file.getName());
            offer.put("fileType", message.getFileType());
            offer.put("size", file.length());
            String user = AppContext.currentUser == null ? null : AppContext.currentUser.getUserName();
            // Runs on the constructor's thread. Any status other than 200 is reported at once as a
            // 220 message whose code is that status.
            int status = new ApiClient().post(AppContext.serverUrl, "file_send", user, offer.toJSONString());
            if (status != 200) {
                MsrpMessage reply = new MsrpMessage();
                reply.setCode(String.valueOf(status));
                reply.setMsgId(message.getRemoteId());
                post(220, reply);
            }
        }
    }

    /** Runs the transfer that info (ChatHelper.buildMsrpInfo) names; returns when it ends. */
    public void start(String info) {
        // info is "<kind> <to-path>": the first word picks the direction, and the rest is passed
        // on as To-Path.
        String[] parts = info.split(" ", 2);
        boolean sending = "msrp_snd_info".equals(parts[0]);
        String msgId = sending ? message.getRemoteId() : message.getMsgId();
        // Incoming data goes here first, so a partial file never appears at filePath.
        File cache = new File(ChatHelper.defaultSavePath, msgId + ".part");
        boolean done = false;
        try {
            int colon = server.lastIndexOf(':');
            // server is split at its last colon; for example, "relay:2855" gives host relay and
            // port 2855.
            socket = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
            socket.setSoTimeout(30000);
            String fromPath = "msrp://" + socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort() + "/" + msgId + ";tcp";
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            // cancelled is checked once before the exchange. A later cancel() closes the socket,
            // which makes the blocked read throw, and any exception leaves done false.
            done = !cancelled && (sending ? send(in, out, parts[1], fromPath, msgId, new File(message.getFilePath()))
                    : receive(in, out, parts[1], fromPath, msgId, cache));
        } catch (Exception ignored) {
        } finally {
            close();
        }
        ChatModel model = message.getChatModel();
        if (!sending) {
            File target = new File(message.getFilePath());
            if (done && !cancelled) {
                target.getParentFile().mkdirs();
                // Clears any old file at the target. done then takes the rename's result, so a
                // failed move posts nothing.
                target.delete();
                done = cache.renameTo(target);
                if (model != null) {
                    model.setAddress(target.getPath());
                }
            }
            // Runs in every incoming case. After a successful rename the cache no longer exists,
            // and delete just returns false.
            cache.delete();
        }
        if (done && !cancelled && model != null) {
            post(227, model);
        }
    }

    public void cancel() {
        cancelled = true;
        close();
    }

    private boolean send(InputStream in, OutputStream out, String toPath, String fromPath, String msgId, File file) throws IOException {
        long total = file.length();
        InputStream data = new FileInputStream(file);
        try {
            byte[] chunk = new byte[chunkSize];
            long start = 1;
            do {
                int n = 0;
                // Fills the chunk unless end of file comes first, because a single read may return
                // fewer bytes.
                for (int r; n < chunk.length && (r = data.read(chunk, n, chunk.length - n)) != -1; ) {
                    n += r;
                }
                // Byte ranges are 1-based. Example: 10000 bytes with chunkSize 4096 go as 1-4096
                // and 4097-8192 with '+', then 8193-10000 with '$' because 8193+1808 > 10000. An
                // empty file sends one empty SEND, 1-0/0 with '$'.
                writeSend(out, Long.toHexString(random.nextLong()), toPath, fromPath, msgId, start, total, chunk, n, start + n > total ? '$' : '+');
                Map<String, String> reply = readFrame(in);
                // A non-200 reply, a closed stream or a cancel ends the transfer with false.
                if (cancelled || reply == null || !"200".equals(reply.get("code"))) {
                    return false;
                }
                start += n;
            } while (start <= total);
            return true;
        } finally {
            data.close();
        }
    }

    private boolean receive(InputStream in, OutputStream out, String toPath, String fromPath, String msgId, File cache) throws IOException {
        //空的 SEND 绑定连接
        writeSend(out, Long.toHexString(random.nextLong()), toPath, fromPath, msgId, 1, 0, null, 0, '$');
        Map<String, String> reply = readFrame(in);
        // The relay must accept the bind with 200 before any chunk is read.
        if (reply == null || !"200".equals(reply.get("code"))) {
            return false;
        }
        cache.getParentFile().mkdirs();
        RandomAccessFile file = new RandomAccessFile(cache, "rw");
        try {
            file.setLength(0);
            for (Map<String, String> frame; !cancelled && (frame = readFrame(in)) != null; ) {
                // A '#' end-line means the sender aborted the message.
                if ("#".equals(frame.get("flag"))) {
                    return false;
                }
                String body = frame.get("body");
                if (body != null) {
                    // Each chunk is written at its Byte-Range start minus one, so order of arrival
                    // doesn't matter. For example, range 4097-8192 lands at offset 4096.
                    file.seek(range(frame.get("Byte-Range"))[0] - 1);
                    file.write(body.getBytes(ISO));
                }
                // Every frame is acknowledged with 200, reusing its transaction id and swapping
                // the paths; the final frame is acknowledged too.
                String response = "MSRP " + frame.get("tid") + " 200 OK\r\nTo-Path: " + frame.get("From-Path")
                        + "\r\nFrom-Path: " + fromPath + "\r\n-------" + frame.get("tid") + "$\r\n";
                out.write(response.getBytes(ISO));
                out.flush();
                if ("$".equals(frame.get("flag"))) {
                    return true;
                }
            }
            return false;
        } finally {
            file.close();
        }
    }

    private static void writeSend(OutputStream out, String tid, String toPath, String fromPath, String msgId, long start, long total,
                                  byte[] body, int length, char flag) throws IOException {
        String head = "MSRP " + tid + " SEND\r\nTo-Path: " + toPath + "\r\nFrom-Path: " + fromPath + "\r\nMessage-ID: " + msgId
                + "\r\nByte-Range: " + start + "-" + (start + length - 1) + "/" + total + "\r\n";
        out.write(head.getBytes(ISO));
        if (length > 0) {
            out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(ISO));
            out.write(body, 0, length);
            out.write("\r\n".getBytes(ISO));
        }
        out.write(("-------" + tid + flag + "\r\n").getBytes(ISO));
        out.flush();
    }

    /** One request or response: "tid", "method" or "code", the headers, "body" (ISO-8859-1) and the end-line's "flag". */
    private static Map<String, String> readFrame(InputStream in) throws IOException {
        String first = readLine(in);
        if (first == null) {
            return null;
        }
        // The first line is "MSRP <tid> <method-or-code> ..."; a three-digit third word is a
        // response code, and anything else is a method.
        String[] start = first.split(" ", 4);
        Map<String, String> frame = new HashMap<>();
        frame.put("tid", start[1]);
        frame.put(start[2].matches("\\d{3}") ? "code" : "method", start[2]);
        String endLine = "-------" + start[1];
        for (String line; (line = readLine(in)) != null; ) {
            if (line.startsWith(endLine)) {
                frame.put("flag", line.substring(endLine.length()));
                return frame;
            } else if (line.isEmpty()) {
                // A blank line starts the body, whose length comes from Byte-Range. For example,
                // 4097-8192 reads exactly 4096 bytes, and then the CRLF after the body is skipped.
                long[] range = range(frame.get("Byte-Range"));
                byte[] body = new byte[(int) (range[1] - range[0] + 1)];
                new DataInputStream(in).readFully(body);
                frame.put("body", new String(body, ISO));
                readLine(in);
            } else {
                int colon = line.indexOf(':');
                // Any other line is a "Name: value" header, stored under its exact name.
                frame.put(line.substring(0, colon), line.substring(colon + 1).trim());
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Reads byte by byte so nothing past the line is consumed and body reads stay aligned.
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                // At end of stream a partial line is still returned; only an empty one gives null.
                return line.size() == 0 ? null : line.toString(ISO);
            }
            line.write(b);
        }
        String text = line.toString(ISO);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    //"1-4096/10000" -> {1, 4096}
    private static long[] range(String byteRange) {
        String[] parts = byteRange.split("[-/]");
        return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Casts context to OnlineAnswerActivity and sends what and obj to its Handler, so results are
     * handled on that Handler's thread.
     */
    private void post(int what, Object obj) {
        ((OnlineAnswerActivity) context).getHandler().obtainMessage(what, obj).sendToTarget();
    }
}
