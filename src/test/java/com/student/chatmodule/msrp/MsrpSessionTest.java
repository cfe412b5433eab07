/*
 * Checks two MsrpSession edge cases against the shared ChatServer. A file transfer the teacher
 * cancels leaves nothing on disk, and a file offered after the teacher has left is refused with
 * code 409. Screen replaces the activity's handler with one that only records posted messages, so
 * results are read by message code through await instead of through views. signIn must run first:
 * it registers the account, saves the question record, lets the teacher take it and consumes the
 * session messages.
 */
package com.student.chatmodule.msrp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.student.chatmodule.chat.ChatHelper;
import com.student.chatmodule.chat.InfoBuilder;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.config.ApiPaths;
import com.student.chatmodule.model.ChatModel;
import com.student.chatmodule.model.FileMessage;
import com.student.chatmodule.model.MsrpMessage;
import com.student.chatmodule.model.UserInfo;
import com.student.chatmodule.net.AccountManager;
import com.student.chatmodule.net.ApiClient;
import com.student.chatmodule.stub.ChatServer;
import com.student.chatmodule.view.OnlineAnswerActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsrpSessionTest {
    private static ChatServer server;

    /** The chat screen, whose handler only collects what the engine posts. */
    public static class Screen extends OnlineAnswerActivity {
        /**
         * Copies of the received messages; a copy is needed because the looper recycles the
         * original after handleMessage returns.
         */
        final List<Message> messages = new ArrayList<>();
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };

        @Override
        public Handler getHandler() {
            return handler;
        }

        /**
         * Polls up to 500 times at 20 ms intervals, about 10 s, and runs the main looper each
         * round so posted messages get delivered. The first match is removed and its obj returned,
         * so a second await for the same code waits for a new message.
         */
        Object await(int what) throws InterruptedException {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Message m : messages) {
                    if (m.what == what) {
                        messages.remove(m);
                        return m.obj;
                    }
                }
                Thread.sleep(20);
            }
            throw new AssertionError("no message " + what);
        }
    }

    @BeforeClass
    public static void startServer() {
        server = ChatServer.shared();
    }

    private Screen signIn(String name) throws Exception {
        UserInfo user = new UserInfo();
        user.setUserName(name);
        user.setToken("tk-" + name);
        user.setGradeId(3);
        // The current user is set globally before registering, with grade id 3 to match the saved
        // question.
        AppContext.currentUser = user;
        // Posts the account info to the "3_account" route and expects HTTP 200;
        // OnlineAnswerActivityTest makes this route answer 403 to force an authorisation failure.
        assertEquals(200, new ApiClient().post(AppContext.serverUrl, "3_account", name, InfoBuilder.build("3_account", user)));
        Screen screen = new Screen();
        AccountManager.getInstance(screen).register(ApiPaths.initRegister, name, "c", null);
        // Message 100 carries the registration status as an Integer.
        assertEquals(200, screen.await(100));
        new ChatHelper().saveRecord(3, 2, "20261212", "数学答疑", 1);
        // The saved question reaches the teacher with this student's name as its user.
        assertEquals(name, server.teacher().takeQuestion().get("user"));
        // After the question is taken, message 204 carries a session id equal to the teacher's and
        // 205 the status string "200". Both are consumed here so they cannot match a later await.
        assertEquals(server.teacher().sessionId(), screen.await(204));
        assertEquals("200", screen.await(205));
        return screen;
    }

    @Test
    public void aCancelledTransferIsDroppedAndNoFileMovesOutsideASession() throws Exception {
        Screen screen = signIn("student-cancel");
        File sent = File.createTempFile("notes", ".txt");
        // 5000 bytes, more than the 4096 passed to MsrpSession below.
        Files.write(sent.toPath(), new byte[5000]);
        server.teacher().sendFile(sent);
        // Message 221 announces the incoming file. cancelTransfer must return this file's message
        // id, and 222 then reports status "200".
        FileMessage incoming = (FileMessage) screen.await(221);
        assertEquals(incoming.getMsgId(), server.teacher().cancelTransfer());
        assertEquals("200", ((MsrpMessage) screen.await(222)).getCode());
        File target = new File(sent.getParent(), "received/" + incoming.getFileName());
        incoming.setFilePath(target.getPath());
        incoming.setChatModel(new ChatModel());
        // Starting a receive session for the cancelled transfer must create neither the target
        // file nor a .part file named after the message id in the default save path.
        new MsrpSession(screen, incoming, 4096, ChatHelper.defaultServer).start(ChatHelper.buildMsrpInfo("msrp_rcv_info", incoming.getMsgId()));
        assertFalse(target.exists());
        assertFalse(new File(ChatHelper.defaultSavePath, incoming.getMsgId() + ".part").exists());

        // Wait for 224, which follows the teacher leaving. A new outgoing session is then built
        // but never started.
        server.teacher().leave();
        screen.await(224);
        FileMessage outgoing = new FileMessage();
        outgoing.setFilePath(sent.getPath());
        outgoing.setFileType("file");
        outgoing.setRemoteId(ChatHelper.buildFileId("file", sent.getName()));
        new MsrpSession(screen, outgoing, 4096, ChatHelper.defaultServer);
        // Creating the session alone posts message 220 with code 409.
        assertEquals("409", ((MsrpMessage) screen.await(220)).getCode());
        // The refusal was the only message posted.
        assertTrue(screen.messages.isEmpty());
    }
}

