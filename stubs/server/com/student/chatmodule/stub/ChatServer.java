// Stand-in for the chat module's server (HTTP API, account connections, MSRP relay, teacher side); see the class comment.
package com.student.chatmodule.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the chat module's server, on 127.0.0.1 (JDK only). Its data (grades, subjects, the teacher, shared
 * resources, archived messages) is chat-data.json beside it; each answer is computed from that data, the server's
 * state and the request. Three services:
 * - the HTTP API: POST /chat/api/{action}?id={user or token} with a JSON body; a route answers null (404), an
 *   Integer (that status, no body) or an object (200, its JSON). Add one with {@code routes.put(action, route)};
 * - the account connections: JSON lines, {"cmd":"register","user",...} answered {"what":100,"obj":status}, then
 *   {"what":code,"obj":...} events, the codes the chat screen handles;
 * - an MSRP relay between the student and the teacher side: SEND chunks answered by 200.
 * The teacher side is the Java API {@link #teacher()}. Sign-in is plain: any non-empty user is accepted.
 */
public class ChatServer {
    private static ChatServer shared;
    /** The parsed chat-data.json; routes read and add to it. */
    public final Map<String, Object> data;
    public final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final LinkedBlockingDeque<Map<String, Object>> waiting = new LinkedBlockingDeque<>();
    private final Map<String, Transfer> transfers = new ConcurrentHashMap<>();
    private final Teacher teacher = new Teacher();
    private final String httpUrl, accountUrl, msrpAddress;

    public interface Route {
        Object handle(String id, Map<String, Object> body) throws Exception;
    }

    /** Starts once per JVM and points the app's settings (chat.server, chat.register, chat.msrp) at it. */
    public static synchronized ChatServer shared() {
        if (shared == null) {
            try {
                shared = new ChatServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("chat.server", shared.httpUrl);
            System.setProperty("chat.register", shared.accountUrl);
            System.setProperty("chat.msrp", shared.msrpAddress);
        }
        return shared;
    }

    @SuppressWarnings("unchecked")
    private ChatServer() throws IOException {
        InputStream in = ChatServer.class.getResourceAsStream("chat-data.json");
        data = (Map<String, Object>) Json.parse(new String(readAll(in), "UTF-8"));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(ChatServer::daemon));
        http.createContext("/chat/api/", exchange -> {
            String action = exchange.getRequestURI().getPath().substring("/chat/api/".length());
            String query = exchange.getRequestURI().getRawQuery();
            String id = query != null && query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "";
            String text = new String(readAll(exchange.getRequestBody()), "UTF-8").trim();
            Object result;
            try {
                Map<String, Object> body = text.isEmpty() ? new HashMap<String, Object>() : (Map<String, Object>) Json.parse(text);
                Route route = routes.get(action);
                synchronized (this) {
                    result = route == null ? null : route.handle(id, body);
                }
            } catch (Exception e) {
                result = 400;
            }
            int status = result == null ? 404 : result instanceof Integer ? (Integer) result : 200;
            byte[] reply = result instanceof Integer || result == null ? new byte[0] : Json.write(result).getBytes("UTF-8");
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        http.start();
        httpUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/chat/api";
        accountUrl = "tcp://127.0.0.1:" + listen(new ServerSocket(0, 50, loopback), this::serveAccount);
        msrpAddress = "127.0.0.1:" + listen(new ServerSocket(0, 50, loopback), this::relay);
        addRoutes();
        HomeworkRoutes.add(this);
    }

    private void addRoutes() {
        routes.put("3_account", (id, body) -> {
            if (id.isEmpty()) {
                return 400;
            }
            Account a = account(id);
            a.token = (String) body.get("token");
            a.credential = (String) body.get("credential");
            a.grade = num(body.get("grade"));
            return 200;
        });
        routes.put("M_userinfo", (token, body) -> {
            for (Account a : accounts.values()) {
                if (token.equals(a.token)) {
                    a.grade = num(body.get("grade"));
                    return 200;
                }
            }
            return 404;
        });
        routes.put("grades", (id, body) -> data.get("grades"));
        routes.put("subjects", (id, body) -> {
            int grade = accounts.containsKey(id) ? accounts.get(id).grade : 0;
            List<Object> subjects = new ArrayList<>();
            for (Map<String, Object> s : list("subjects")) {
                Object grades = s.get("grades");
                if (grade == 0 || grades == null || ((List<?>) grades).contains((long) grade)) {
                    subjects.add(s);
                }
            }
            return subjects;
        });
        routes.put("ask", (id, body) -> {
            Account a = accounts.get(id);
            if (a == null || a.connection == null) {
                return 404;
            }
            if (id.equals(teacher.student)) {
                return 409;
            }
            Map<String, Object> question = new LinkedHashMap<>(body);
            question.put("user", id);
            waiting.removeIf(q -> id.equals(q.get("user")));
            waiting.add(question);
            return 200;
        });
        routes.put("text", (id, body) -> {
            if (!id.equals(teacher.student)) {
                return 409;
            }
            teacher.texts.add((String) body.get("text"));
            return 200;
        });
        routes.put("release", (id, body) -> {
            waiting.removeIf(q -> id.equals(q.get("user")));
            if (id.equals(teacher.student)) {
                teacher.student = null;
            }
            return 200;
        });
        routes.put("message", (id, body) -> {
            if (!accounts.containsKey(id)) {
                return 404;
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("senderId", id);
            record.put("receiverId", body.get("sessionId"));
            record.put("content", body.get("content"));
            record.put("mediaType", body.get("mediaType"));
            record.put("type", body.get("type"));
            record.put("date", body.get("time"));
            list("messages").add(record);
            return 200;
        });
        routes.put("history", (id, body) -> {
            List<Object> own = new ArrayList<>();
            for (Map<String, Object> m : list("messages")) {
                if (id.equals(m.get("senderId"))) {
                    own.add(0, m);
                }
            }
            int from = Math.min(num(body.get("offset")), own.size());
            return own.subList(from, Math.min(from + num(body.get("count")), own.size()));
        });
        routes.put("fileinfo", (id, body) -> resource(Long.parseLong(id)));
        routes.put("file_send", (id, body) -> {
            if (!id.equals(teacher.student)) {
                return 409;
            }
            Transfer t = new Transfer((String) body.get("msgId"), id, (String) body.get("fileName"), null);
            transfers.put(t.msgId, t);
            push(id, 220, reply("200", t.msgId));
            return 200;
        });
    }

    public Teacher teacher() {
        return teacher;
    }

    /** The teacher side: one teacher (data "teacher") who serves one student at a time. */
    public class Teacher {
        /** Texts and files (by name) the student sent in this teacher's sessions. */
        public final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        volatile String student;

        /** Takes the oldest waiting question (waits up to 5 s; null if none): the student gets 204 and 205. */
        public Map<String, Object> takeQuestion() throws InterruptedException {
            Map<String, Object> question = waiting.poll(5, TimeUnit.SECONDS);
            if (question != null) {
                synchronized (ChatServer.this) {
                    student = (String) question.get("user");
                    push(student, 204, sessionId());
                    push(student, 205, "200");
                }
            }
            return question;
        }

        /** Refuses the oldest waiting question (waits up to 5 s): that student gets 201. */
        public Map<String, Object> refuseOccupied() throws InterruptedException {
            Map<String, Object> question = waiting.poll(5, TimeUnit.SECONDS);
            if (question != null) {
                push((String) question.get("user"), 201, null);
            }
            return question;
        }

        public boolean sendText(String text) {
            Map<String, Object> message = reply("200", "T" + System.nanoTime());
            message.put("content", text);
            message.put("date", now());
            return push(student, 206, message);
        }

        /** Offers a file; the student fetches it through the relay. Returns its message id. */
        public String sendFile(File file) throws IOException {
            String name = file.getName().toLowerCase();
            String type = name.matches(".*\\.(png|jpe?g|gif|bmp)") ? "image" : name.matches(".*\\.(mp3|wav|amr|aac)") ? "audio" : "file";
            Transfer t = new Transfer("F" + System.nanoTime(), student, file.getName(), Files.readAllBytes(file.toPath()));
            transfers.put(t.msgId, t);
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("msgId", t.msgId);
            message.put("fileName", t.name);
            message.put("fileType", type);
            message.put("time", now());
            message.put("size", t.data.length);
            return push(student, 221, message) ? t.msgId : null;
        }

        /** Shares a resource of the data's "files" (207). */
        public boolean sendResource(long id) {
            Map<String, Object> file = resource(id);
            if (file == null) {
                return false;
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("fileType", String.valueOf(file.get("type")));
            message.put("fileName", "resId:" + id + ";title:" + file.get("title") + ";size:" + file.get("size"));
            message.put("time", now());
            return push(student, 207, message);
        }

        /** Cancels the latest unfinished transfer with the student (222); returns its id or null. */
        public String cancelTransfer() {
            Transfer last = null;
            for (Transfer t : transfers.values()) {
                if (!t.done && t.user != null && t.user.equals(student) && (last == null || t.created > last.created)) {
                    last = t;
                }
            }
            if (last == null) {
                return null;
            }
            last.cancelled = true;
            push(student, 222, reply("200", last.msgId));
            return last.msgId;
        }

        /** Leaves the session (224). */
        public boolean leave() {
            boolean sent = push(student, 224, null);
            student = null;
            return sent;
        }

        public String sessionId() {
            return (String) ((Map<?, ?>) data.get("teacher")).get("id");
        }
    }

    private static class Account {
        String token, credential;
        int grade;
        OutputStream connection;
    }

    private static class Transfer {
        final String msgId, user, name;
        final byte[] data; // null for a file the student sends
        final long created = System.nanoTime();
        volatile boolean cancelled, done;

        Transfer(String msgId, String user, String name, byte[] data) {
            this.msgId = msgId;
            this.user = user;
            this.name = name;
            this.data = data;
        }
    }

    private synchronized Account account(String name) {
        Account a = accounts.get(name);
        if (a == null) {
            accounts.put(name, a = new Account());
        }
        return a;
    }

    private synchronized boolean push(String user, int what, Object obj) {
        Account a = user == null ? null : accounts.get(user);
        if (a == null || a.connection == null) {
            return false;
        }
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("what", what);
        event.put("obj", obj);
        try {
            a.connection.write((Json.write(event) + "\n").getBytes("UTF-8"));
            a.connection.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // An account connection: register, then events until the app closes it.
    @SuppressWarnings("unchecked")
    private void serveAccount(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String line = in.readLine();
        Map<String, Object> request = line == null ? null : (Map<String, Object>) Json.parse(line);
        String user = request == null ? null : (String) request.get("user");
        boolean ok = request != null && "register".equals(request.get("cmd")) && user != null && !user.isEmpty();
        Account a = ok ? account(user) : null;
        OutputStream out = socket.getOutputStream();
        synchronized (this) {
            if (ok) {
                a.connection = out;
            }
            out.write(("{\"what\":100,\"obj\":" + (ok ? 200 : 401) + "}\n").getBytes("UTF-8"));
            out.flush();
        }
        while (ok && in.readLine() != null) {
            // the app sends nothing more; the end of the stream is its logout, which drops its waiting question
        }
        synchronized (this) {
            if (ok && a.connection == out) {
                a.connection = null;
                waiting.removeIf(q -> user.equals(q.get("user")));
            }
        }
    }

    // The MSRP relay: the first SEND names the transfer (Message-ID); an upload's chunks are answered by 200 and kept
    // for the teacher, a download is sent in chunks of data "msrpChunk" bytes, each awaiting its 200.
    private void relay(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        Map<String, String> frame = Msrp.read(in);
        Transfer t = frame == null ? null : transfers.get(frame.get("Message-ID"));
        if (frame == null || t == null || t.cancelled) {
            Msrp.respond(out, frame, 481);
            return;
        }
        if (t.data == null) {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            for (; frame != null; frame = Msrp.read(in)) {
                if (t.cancelled || "#".equals(frame.get("flag")) || Msrp.range(frame)[0] != received.size() + 1) {
                    Msrp.respond(out, frame, 481);
                    return;
                }
                received.write(frame.getOrDefault("body", "").getBytes(Msrp.ISO));
                if ("$".equals(frame.get("flag"))) {
                    teacher.files.put(t.name, received.toByteArray());
                    t.done = true;
                }
                Msrp.respond(out, frame, 200);
                if (t.done) {
                    return;
                }
            }
            return;
        }
        Msrp.respond(out, frame, 200);
        int chunk = num(data.get("msrpChunk"));
        int start = 1;
        do {
            int n = Math.min(chunk, t.data.length - start + 1);
            boolean last = start + n > t.data.length;
            Msrp.send(out, frame.get("From-Path"), frame.get("To-Path"), t.msgId, start, t.data, n, t.cancelled ? '#' : last ? '$' : '+');
            Map<String, String> reply = Msrp.read(in);
            if (t.cancelled || reply == null || !"200".equals(reply.get("code"))) {
                return;
            }
            start += n;
        } while (start <= t.data.length);
        t.done = true;
    }

    /** MSRP framing (RFC 4975): a frame is a map of "tid", "method" or "code", the headers, "body" and "flag". */
    static final class Msrp {
        static final String ISO = "ISO-8859-1";

        static Map<String, String> read(InputStream in) throws IOException {
            String first = line(in);
            if (first == null) {
                return null;
            }
            String[] start = first.split(" ", 4);
            Map<String, String> frame = new HashMap<>();
            frame.put("tid", start[1]);
            frame.put(start[2].matches("\\d{3}") ? "code" : "method", start[2]);
            String endLine = "-------" + start[1];
            for (String line; (line = line(in)) != null; ) {
                if (line.startsWith(endLine)) {
                    frame.put("flag", line.substring(endLine.length()));
                    return frame;
                } else if (line.isEmpty()) {
                    // The body length comes from the Byte-Range header, not from scanning for the
                    // end-line as RFC 4975 describes. A body here must therefore be exactly as
                    // long as its range says, and a frame without Byte-Range cannot carry one.
                    long[] range = range(frame);
                    byte[] body = new byte[(int) (range[1] - range[0] + 1)];
                    new DataInputStream(in).readFully(body);
                    frame.put("body", new String(body, ISO));
                    line(in);
                } else {
                    int colon = line.indexOf(':');
                    frame.put(line.substring(0, colon), line.substring(colon + 1).trim());
                }
            }
            return null;
        }

        static void send(OutputStream out, String toPath, String fromPath, String msgId, int start, byte[] data, int n, char flag) throws IOException {
            String tid = Long.toHexString(System.nanoTime());
            StringBuilder head = new StringBuilder("MSRP ").append(tid).append(" SEND\r\nTo-Path: ").append(toPath)
                    .append("\r\nFrom-Path: ").append(fromPath).append("\r\nMessage-ID: ").append(msgId)
                    .append("\r\nByte-Range: ").append(start).append('-').append(start + n - 1).append('/').append(data.length).append("\r\n");
            if (n > 0 && flag != '#') {
                out.write(head.append("Content-Type: application/octet-stream\r\n\r\n").toString().getBytes(ISO));
                out.write(data, start - 1, n);
                head.setLength(0);
                head.append("\r\n");
            }
            out.write(head.append("-------").append(tid).append(flag).append("\r\n").toString().getBytes(ISO));
            out.flush();
        }

        static void respond(OutputStream out, Map<String, String> request, int code) throws IOException {
            if (request != null) {
                String tid = request.get("tid");
                // Every code other than 200 gets the reason phrase "No Such Session". RFC 4975
                // ties that phrase to 481, which is the only other code passed here.
                out.write(("MSRP " + tid + " " + code + (code == 200 ? " OK" : " No Such Session") + "\r\nTo-Path: " + request.get("From-Path")
                        + "\r\nFrom-Path: " + request.get("To-Path") + "\r\n-------" + tid + "$\r\n").getBytes(ISO));
                out.flush();
            }
        }

        /**
         * Only the start and end of Byte-Range are parsed, both as numbers. RFC 4975 also lets a
         * sender write "*" as the end when it does not yet know it, and Long.parseLong rejects
         * that with a NumberFormatException. The total after the slash is never checked.
         */
        static long[] range(Map<String, String> frame) {
            String[] parts = frame.get("Byte-Range").split("[-/]");
            return new long[]{Long.parseLong(parts[0]), Long.parseLong(parts[1])};
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != '\n'; ) {
                if (b == -1) {
                    return line.size() == 0 ? null : line.toString(ISO);
                }
                line.write(b);
            }
            String text = line.toString(ISO);
            return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
        }
    }

    /** A small JSON reader (maps, lists, strings, Long/Double, booleans, null) and writer. */
    public static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        public static Object parse(String text) {
            return new Json(text).value();
        }

        private Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (close('}')) {
                    return map;
                }
                do {
                    String key = (String) value();
                    skip();
                    i++; // ':'
                    map.put(key, value());
                    skip();
                } while (s.charAt(i++) == ',');
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (close(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    skip();
                } while (s.charAt(i++) == ',');
                return list;
            } else if (c == '"') {
                StringBuilder b = new StringBuilder();
                i++;
                for (char ch; (ch = s.charAt(i++)) != '"'; ) {
                    if (ch == '\\') {
                        ch = s.charAt(i++);
                        if (ch == 'u') {
                            ch = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            int k = "nrtbf".indexOf(ch);
                            ch = k >= 0 ? "\n\r\t\b\f".charAt(k) : ch;
                        }
                    }
                    b.append(ch);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "+-.0123456789Eaeflnrstu".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String t = s.substring(start, i);
            return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t)
                    : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
        }

        private boolean close(char end) {
            i++;
            skip();
            if (s.charAt(i) == end) {
                i++;
                return true;
            }
            return false;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        public static String write(Object o) {
            if (o == null || o instanceof Number || o instanceof Boolean) {
                return String.valueOf(o);
            }
            StringBuilder b = new StringBuilder();
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(b.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
                }
                return b.length() == 0 ? "{}" : b.append('}').toString();
            } else if (o instanceof Collection) {
                for (Object item : (Collection<?>) o) {
                    b.append(b.length() == 0 ? "[" : ",").append(write(item));
                }
                return b.length() == 0 ? "[]" : b.append(']').toString();
            }
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
    }

    private interface Connection {
        void serve(Socket socket) throws IOException;
    }

    private static int listen(final ServerSocket server, final Connection connection) {
        daemon(() -> {
            while (true) {
                try {
                    final Socket socket = server.accept();
                    daemon(() -> {
                        try (Socket s = socket) {
                            connection.serve(s);
                        } catch (IOException ignored) {
                        }
                    }).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        return server.getLocalPort();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "chat-stub");
        t.setDaemon(true);
        return t;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.get(key);
    }

    private Map<String, Object> resource(long id) {
        for (Map<String, Object> file : list("files")) {
            if (num(file.get("id")) == id) {
                return file;
            }
        }
        return null;
    }

    private static Map<String, Object> reply(String code, String msgId) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("code", code);
        message.put("msgId", msgId);
        return message;
    }

    private static int num(Object o) {
        return o == null ? 0 : ((Number) o).intValue();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
