/*
 * Drives OnlineAnswerActivity end to end against the shared ChatServer, with the test playing the
 * teacher through server.teacher(). Every test enters through launch from a plain host activity in
 * open; most then pick a subject and wait for the teacher to take it in chat. Server replies
 * arrive asynchronously, so checks poll with waitFor, which idles the main looper between tries.
 * The microphone counter feeds the audio source, so a recording holds exactly the bytes a test
 * asks for. rows, listed and archived read the screen's list and the server's stored messages to
 * confirm that a message reached both ends.
 */
package com.student.chatmodule.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.g.RecordSessionManager;
import com.student.chatmodule.model.ChatModel;
import com.student.chatmodule.model.UserInfo;
import com.student.chatmodule.stub.ChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The online answering screen with the chat server stand-in; the test plays the teacher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OnlineAnswerActivityTest {
    /**
     * One server for all tests, so archived messages pile up across them; each test signs in under
     * its own name, and archived filters by that sender.
     */
    private static final ChatServer server = ChatServer.shared();
    private static final String SUBJECTS = "先选科目再答疑";
    /**
     * Bytes the audio source still has to deliver. record sets it and waits for it to reach zero
     * or below.
     */
    private final AtomicInteger microphone = new AtomicInteger();
    private ActivityController<OnlineAnswerActivity> controller;
    private OnlineAnswerActivity activity;

    @Before
    public void setUp() {
        // The subjects are cached in a static field; clearing it makes each test load them again.
        AppContext.subjects = null; // as in a new process
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // the microphone delivers the bytes the test gives it, then waits
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                // Returns at most size bytes but subtracts the full size. With 1000 left and size
                // 4096, getAndAdd returns 1000, the read gives 1000 bytes and the counter drops to
                // -3096, which record's wait treats as drained.
                int n = Math.max(0, Math.min(size, microphone.getAndAdd(-size)));
                // Once drained, the counter is pinned back at zero and the read returns nothing
                // after a short pause, so the recording thread does not spin.
                if (n == 0) {
                    microphone.set(0);
                    sleep(5);
                }
                return n;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        if (controller != null) {
            // Ends the screen so it releases its session before the next test; a test that has
            // already destroyed it sets controller to null.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void enterChecksTheUserAndOffersGradesThenSubjects() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // launch refuses a null user, and then a user without a name, each with a toast, and
        // starts no activity.
        OnlineAnswerActivity.launch(host, null);
        assertEquals("请传递用户信息", ShadowToast.getTextOfLatestToast());
        OnlineAnswerActivity.launch(host, new UserInfo());
        assertEquals("请传递用户名", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());

        open("enter", 0);
        GridView grades = popup("先选年级再选科目");
        // A user with grade 0 is offered six grades. Picking position 2 sets grade 3 on the
        // current user and opens the subject popup.
        assertEquals(6, grades.getCount());
        grades.performItemClick(null, 2, 2);
        GridView subjects = popup(SUBJECTS);
        assertEquals(3, AppContext.currentUser.getGrade());
        assertEquals(3, subjects.getCount()); // grade 3's, without the first entry ("全部")

        // put returns the previous route, which the finally block restores so later tests can
        // register. Meanwhile registration gets 403, the screen shows the failure dialog, and its
        // right button finishes the screen.
        ChatServer.Route register = server.routes.put("3_account", (id, body) -> 403);
        try {
            open("refused", 3);
            waitFor(() -> dialog("授权失败，无法进行答疑."));
        } finally {
            server.routes.put("3_account", register);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void askingWaitsForATeacherAndOccupiedResets() throws Exception {
        open("ask", 3);
        popup(SUBJECTS).performItemClick(null, 1, 1);
        // The first row is the question notice, whose file size field tracks its state: 1 while
        // the question waits and 2 once the teacher has answered it.
        ChatModel notice = rows().get(0);
        assertEquals(1, notice.getFileSize());
        assertEquals("数学答疑", server.teacher().takeQuestion().get("title"));
        waitFor(() -> text(R.id.tv_title_name).equals("在线答疑(T1001)"));
        assertEquals(2, notice.getFileSize());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_txt_send).getVisibility());

        // Ends the first screen and clears the cached subjects before entering again under another
        // name.
        controller.pause().stop().destroy();
        AppContext.subjects = null;
        open("busy", 3);
        popup(SUBJECTS).performItemClick(null, 0, 0);
        // When the teacher reports the session as occupied, the subject label resets and the
        // notice takes the occupied message with state 2.
        assertNotNull(server.teacher().refuseOccupied());
        waitFor(() -> text(R.id.title_subject).equals("选科"));
        assertEquals("会话被占用,请选择科目重新答疑.", rows().get(0).getContent());
        assertEquals(2, rows().get(0).getFileSize());
    }

    @Test
    public void textReachesTheTeacherAndBack() throws Exception {
        chat("text");
        // An empty input only toasts a prompt and sends nothing.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("请先输入", ShadowToast.getTextOfLatestToast());
        send("三角形内角和是多少");
        // The text is listed at once on side 0 as type 0, and later counts only once the teacher
        // has it and the server has archived it under this user.
        assertTrue(listed("三角形内角和是多少", 0, 0));
        waitFor(() -> server.teacher().texts.contains("三角形内角和是多少") && archived("text", "三角形内角和是多少"));
        server.teacher().sendText("180度");
        // The teacher's reply is listed on side 1, also as type 0.
        waitFor(() -> listed("180度", 1, 0));
    }

    @Test
    public void filesGoOverMsrpBothWaysWithinTheLimit() throws Exception {
        chat("files");
        // The contents are random, seeded by size, so the byte comparisons below check real data.
        File photo = file("photo.png", 5000);
        File notes = file("notes.txt", 9000);
        // Photos go through the popup's gallery entry with request 16 and files through img_file
        // with request 18. answer checks the request code and returns the file's URI.
        activity.findViewById(R.id.img_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_photo_gallery).performClick();
        answer(16, photo);
        activity.findViewById(R.id.img_file).performClick();
        answer(18, notes);
        waitFor(() -> archived("files", photo.getPath()) && archived("files", notes.getPath()));
        // The teacher received the photo byte for byte, and the notes file is listed by its path
        // on side 0 as type 1.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.teacher().files.get("photo.png"));
        assertTrue(listed(notes.getPath(), 0, 1));

        File sheet = file("sheet.png", 6000);
        server.teacher().sendFile(sheet);
        // A file from the teacher is listed on side 1 as type 2 and saved under ChatImage in the
        // app's external files directory with identical bytes.
        waitFor(() -> listed("sheet.png", 1, 2) && archived("files", "sheet.png"));
        File saved = new File(activity.getExternalFilesDir(null), "ChatImage/sheet.png");
        assertArrayEquals(Files.readAllBytes(sheet.toPath()), Files.readAllBytes(saved.toPath()));

        File big = file("big.bin", 0);
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 10 * 1024 * 1024 + 1 = 10485761 bytes, one past the limit. setLength sizes the file
            // without writing any content.
            out.setLength(10 * 1024 * 1024 + 1);
        }
        int listedBefore = rows().size();
        activity.findViewById(R.id.img_file).performClick();
        answer(18, big);
        // Runs pending main-looper work so the toast is shown before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("文件不能超过10M", ShadowToast.getTextOfLatestToast());
        // The oversized file adds no row.
        assertEquals(listedBefore, rows().size());
    }

    @Test
    public void voiceRecordingStatesAndLimit() throws Exception {
        chat("voice");
        activity.findViewById(R.id.img_voice).performClick();
        // 64000 bytes held for one second is rejected as too short, and its WAV file is deleted.
        String wav = record(64000, 1);
        assertEquals("录音时间太短", hint());
        assertFalse(new File(wav).exists());

        View button = activity.findViewById(R.id.btn_record);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        // Moving 1000 px above the press shows the cancel hint. Releasing there after 4 s hides
        // the popup and sends nothing, so only the notice row remains.
        touch(button, MotionEvent.ACTION_MOVE, -1000);
        assertEquals("松开手指，取消发送", hint());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_UP, -1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows().size());

        // a parent takes the gesture: the recording ends and the popup is no longer updated
        touch(button, MotionEvent.ACTION_DOWN, 10);
        touch(button, MotionEvent.ACTION_CANCEL, 10);
        // Idling well past a minute leaves the popup hidden, and the hint is back to the slide-up
        // prompt.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("手指上滑，取消发送", hint());

        // 210 KiB held for 8 s is refused as too large, and still nothing is listed.
        record(210 * 1024, 8);
        assertEquals("文件过大!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());

        // 64000 bytes held for 4 s are sent. The teacher gets 64044 bytes, the audio data plus a
        // 44-byte WAV header, and the row is listed by path on side 0 as type 3.
        String sent = record(64000, 4);
        waitFor(() -> archived("voice", sent));
        assertTrue(listed(sent, 0, 3));
        assertEquals(64044, server.teacher().files.get(new File(sent).getName()).length);
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsHandled() throws Exception {
        // The camera path needs mounted external storage and the CAMERA permission.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat("camera");
        activity.findViewById(R.id.img_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_photo_camera).performClick();
        // Request 17 starts the camera. The screen has already chosen the photo's name in
        // tempImageName, which is read by reflection so the test can write the photo there.
        assertEquals(17, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // the camera app saves the photo where the screen asked while the screen is recreated
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                (String) ReflectionHelpers.getField(activity, "tempImageName"));
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[3000]);
        // activity is reassigned so the result and the checks go to the recreated instance.
        activity = controller.recreate().get();
        shadowOf(activity).callOnActivityResult(17, Activity.RESULT_OK, null);
        // the new screen has no session, so it answers the photo as any file sent without a subject
        waitFor(() -> dialog("老师已退出答疑！"));
        // The dialog shows while the screen stays open, so the late result did not end it.
        assertFalse(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullingDownListsTheEarlierArchive() throws Exception {
        // Adds 12 archived messages from the sender "history", the name chat signs in under below,
        // so they count as this user's earlier messages. The lock matches the one archived takes.
        synchronized (server) {
            for (int i = 1; i <= 12; i++) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("senderId", "history");
                record.put("content", "m" + i);
                ((List<Object>) server.data.get("messages")).add(record);
            }
        }
        chat("history");
        // Once "now" is archived after them, this user has 13 messages: m1 to m12 and then "now".
        send("now");
        waitFor(() -> archived("history", "now"));
        View pull = activity.findViewById(R.id.pull_refresh);
        // A press, two 400 px moves and a release pull the list down far enough to load more.
        touch(pull, MotionEvent.ACTION_DOWN, 50);
        touch(pull, MotionEvent.ACTION_MOVE, 400);
        touch(pull, MotionEvent.ACTION_MOVE, 400);
        touch(pull, MotionEvent.ACTION_UP, 400);
        // the offset counts "now" but not the notice: m12..m3 come, oldest on top
        List<ChatModel> rows = rows();
        // Worked through: with an offset of 1 the next ten are m12 back to m3, shown oldest first
        // in rows 0 to 9. The notice and "now" follow them, giving 12 rows.
        assertEquals(12, rows.size());
        assertEquals("m3", rows.get(0).getContent());
        assertEquals("m12", rows.get(9).getContent());
        // Rows loaded from the archive carry 100 in their duration field.
        assertEquals(100, rows.get(0).getDuration());
        assertEquals("now", rows.get(11).getContent());
    }

    @Test
    public void leavingAsksFirstAndTheTeacherLeavingResets() throws Exception {
        chat("leave");
        // The teacher leaving shows the dialog and resets the subject label and the title to their
        // plain forms.
        server.teacher().leave();
        waitFor(() -> dialog("老师已退出答疑！"));
        assertEquals("选科", text(R.id.title_subject));
        assertEquals("在线答疑", text(R.id.tv_title_name));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();

        // Tapping the subject title reopens the subject popup, so a new question can be asked
        // without entering again.
        activity.findViewById(R.id.layout_title_subject).performClick();
        popup(SUBJECTS).performItemClick(null, 0, 0);
        assertNotNull(server.teacher().takeQuestion());
        waitFor(() -> text(R.id.tv_title_name).equals("在线答疑(T1001)"));
        // Back during a session asks first; the left button confirms and finishes the screen.
        activity.onBackPressed();
        waitFor(() -> dialog("答疑还没有结束，是否要离开答疑？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_left).performClick();
        assertTrue(activity.isFinishing());
        // The screen is ended here and controller cleared so tearDown does not end it again.
        controller.pause().stop().destroy();
        controller = null;
        // the session is released: the teacher reaches no one
        waitFor(() -> !server.teacher().sendText("还在吗"));
    }

    @Test
    @Config(shadows = ActiveInputMethod.class)
    public void aTouchAboveTheInputHidesTheKeyboard() throws Exception {
        chat("keys");
        View input = activity.findViewById(R.id.ed_text_send);
        input.requestFocus();
        shadowOf(activity).setCurrentFocus(input);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        // A touch at y 300, above the input, while the input has focus and the keyboard shows must
        // hide the keyboard. ActiveInputMethod makes isActive report true for this test.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /** An input method that is active, as on a device while its keyboard shows. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethod extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    /**
     * Enters as a new user with this grade id and builds the screen, fully set up, from the intent
     * launch started. Grade 0 leads to the grade popup first; grade 3 goes straight to subjects.
     */
    private void open(String name, int grade) {
        UserInfo user = new UserInfo();
        user.setUserName(name);
        user.setToken("token-" + name);
        user.setGradeId(grade);
        Activity host = Robolectric.setupActivity(Activity.class);
        OnlineAnswerActivity.launch(host, user);
        controller = Robolectric.buildActivity(OnlineAnswerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /** Enters with a grade, picks the first subject, and the teacher takes it. */
    private void chat(String name) throws Exception {
        open(name, 3);
        // Position 0 is the first subject. T1001 in the title marks the teacher who took the
        // question.
        popup(SUBJECTS).performItemClick(null, 0, 0);
        assertNotNull(server.teacher().takeQuestion());
        waitFor(() -> text(R.id.tv_title_name).equals("在线答疑(T1001)"));
    }

    private void send(String text) {
        ((EditText) activity.findViewById(R.id.ed_text_send)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
    }

    /** Holds the record button for some seconds while the microphone gives some bytes; returns the file. */
    private String record(int bytes, int seconds) throws Exception {
        View button = activity.findViewById(R.id.btn_record);
        // The counter is set before the press, so bytes are ready when recording starts. Waiting
        // for it to drain means every byte has been read before time moves on.
        microphone.set(bytes);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        waitFor(() -> microphone.get() <= 0);
        // The file path of this recording, from the manager for the ChatVoice folder in external
        // files.
        String wav = RecordSessionManager.getInstance(activity.getExternalFilesDir(null) + "/ChatVoice").getRecordFilePath();
        // Advancing the main looper clock sets how long the button is held before release.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        touch(button, MotionEvent.ACTION_UP, 10);
        ShadowLooper.idleMainLooper();
        return wav;
    }

    private void answer(int requestCode, File file) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Replies RESULT_OK with the file's URI as data, as a picker does.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The items of the popup that shows with this title. */
    private GridView popup(String title) throws Exception {
        PopupWindow[] popup = new PopupWindow[1];
        // The popup is stored inside the condition so the one that matched is returned; the title
        // check skips an earlier popup that is still the latest.
        waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && popup[0].isShowing()
                && title.equals(((TextView) popup[0].getContentView().findViewById(R.id.tv_popup_title)).getText().toString()));
        return (GridView) popup[0].getContentView().findViewById(R.id.gv_popup_items);
    }

    private List<ChatModel> rows() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.answer_list)).getAdapter();
        List<ChatModel> rows = new ArrayList<>();
        // The wrapped adapter excludes the list's header and footer entries, so the rows are only
        // the chat models.
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            rows.add((ChatModel) adapter.getWrappedAdapter().getItem(i));
        }
        return rows;
    }

    /**
     * side is compared with getMediaType and type with getType. In these tests side 0 is the
     * student's and side 1 the teacher's.
     */
    private boolean listed(String content, int side, int type) {
        for (ChatModel row : rows()) {
            if (content.equals(row.getContent()) && row.getMediaType() == side && row.getType() == type) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static boolean archived(String user, String content) {
        // Reads under the server's lock; the history test fills the same list under that lock.
        synchronized (server) {
            for (Map<String, Object> m : (List<Map<String, Object>>) server.data.get("messages")) {
                if (user.equals(m.get("senderId")) && content.equals(m.get("content"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean dialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matches only a dialog that is showing with exactly this message.
        return dialog != null && dialog.isShowing() && message.equals(((TextView) dialog.findViewById(R.id.tv_massage)).getText().toString());
    }

    private static String hint() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_record_hint)).getText().toString();
    }

    private static void touch(View view, int action, float y) {
        // A touch at x 10 and the given y in the view's own coordinates, with zero down and event
        // times.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    private static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size gives two files of equal size the same bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) { // up to 20 s on a loaded machine
            ShadowLooper.idleMainLooper();
            // Idles before each check so main-thread work posted by server replies has run. After
            // 800 tries the test fails.
            if (condition.call()) {
                return;
            }
            sleep(25);
        }
        fail("timed out");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }
}
