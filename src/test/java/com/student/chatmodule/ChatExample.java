/*
 * Runs one whole chat session through OnlineAnswerActivity under Robolectric and prints each step,
 * so it works as a runnable walkthrough and asserts nothing. The shared ChatServer plays the
 * teacher. The student picks a grade and a subject through two popups. The teacher takes the
 * question, reads the student's text, replies with a text, a picture and a resource, and then
 * leaves. The server's replies reach the screen asynchronously, so each stage waits on a condition
 * before it goes on. Screenshots are saved of both popups, the filled chat and the dialog shown
 * when the teacher leaves.
 */
package com.student.chatmodule;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.student.chatmodule.model.UserInfo;
import com.student.chatmodule.stub.ChatServer;
import com.student.chatmodule.view.OnlineAnswerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.mj.tv.xxyy_tbfd.Screens.save;
import static com.mj.tv.xxyy_tbfd.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat module's example, not a test (README "Starts"): `mvn -q test -Dtest=ChatExample`. With the chat
 * stand-in it launches OnlineAnswerActivity.launch(context, user) for a student without a grade, picks a grade and
 * a subject, plays the teacher (takes the question, answers, sends a picture and a resource, leaves), prints what happens and
 * saves screenshots under target/screens/ (Screens).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ChatExample {
    /**
     * The launched screen, kept in a field so that the rows and text helpers can read it from
     * inside waitFor lambdas.
     */
    private OnlineAnswerActivity screen;

    @Test
    public void run() throws Exception {
        ChatServer server = ChatServer.shared();
        ChatServer.Teacher teacher = server.teacher();
        System.out.println("chat stand-in at " + System.getProperty("chat.server"));
        UserInfo student = new UserInfo();
        student.setUserName("student01");
        student.setToken("token01");
        student.setCredential("secret");
        Activity host = Robolectric.setupActivity(Activity.class);
        OnlineAnswerActivity.launch(host, student);
        // launch only starts an intent from the host, so the screen is built from the intent the
        // host recorded as started, with whatever launch put into it.
        screen = Robolectric.buildActivity(OnlineAnswerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        System.out.println("screen: " + screen.getClass().getName() + " for " + student.getUserName());

        // Position 2 is the third grade. choose waits for a popup by its title, and the subject
        // popup follows the grade pick, so these two calls must stay in this order.
        choose("先选年级再选科目", 2, "grades");
        choose("先选科目再答疑", 1, "subjects");
        System.out.println("teacher takes: " + teacher.takeQuestion());
        // The test treats a parenthesis in the title as the sign that the teacher has taken the
        // question; the other test expects the form "在线答疑(T1001)".
        waitFor(() -> text(R.id.tv_title_name).contains("("));
        System.out.println("title: " + text(R.id.tv_title_name));

        ((EditText) screen.findViewById(R.id.ed_text_send)).setText("老师好，这道分数题怎么做？");
        screen.findViewById(R.id.btn_send).performClick();
        // Sending is asynchronous, so wait until the teacher has received at least one text before
        // replying.
        waitFor(() -> !teacher.texts.isEmpty());
        System.out.println("teacher reads: " + teacher.texts);
        teacher.sendText("先通分，再把分子相加。看这张图。");
        File picture = picture(new File(screen.getCacheDir(), "fractions.png"), Color.rgb(255, 183, 77));
        teacher.sendFile(picture);
        teacher.sendResource(101);
        // Wait until the teacher's three replies are all listed. The count of five also includes
        // the student's text and the first row, which OnlineAnswerActivityTest reads as the
        // question notice.
        waitFor(() -> rows() == 5);
        System.out.println("rows listed: " + rows());
        save(screen.getWindow().getDecorView(), "chat-chat");

        teacher.leave();
        // The teacher leaving is reported by a dialog; wait until it exists and is showing before
        // reading its message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog left = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + ((TextView) left.findViewById(R.id.tv_massage)).getText());
        save(left.getWindow().getDecorView(), "chat-teacher-left");
        // The right button closes the notice. The printed finishing flag then shows whether back
        // ends the screen.
        left.findViewById(R.id.tv_right).performClick();
        screen.onBackPressed();
        System.out.println("back: finishing=" + screen.isFinishing());
    }

    /**
     * Waits for the latest popup to show this title, saves it, prints its item count and the label
     * at position, then clicks that item. The title check stops it from acting on an earlier popup
     * that is still the latest one.
     */
    private void choose(String title, int position, String shot) throws Exception {
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && title.equals(((TextView) p.getContentView().findViewById(R.id.tv_popup_title)).getText());
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gv_popup_items);
        save(popup.getContentView().getRootView(), "chat-" + shot);
        System.out.println("popup \"" + title + "\": " + grid.getCount() + " items, picked "
                + ((TextView) grid.getAdapter().getView(position, null, grid)).getText());
        // With a null view, performItemClick still reaches the grid's item click listener with
        // this position and id.
        grid.performItemClick(null, position, position);
    }

    private int rows() {
        // The ListView's adapter counts one entry beyond the chat rows, and it is subtracted here.
        // OnlineAnswerActivityTest reads the same list through HeaderViewListAdapter's wrapped
        // adapter.
        return ((ListView) screen.findViewById(R.id.answer_list)).getAdapter().getCount() - 1;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fills a 160 by 120 ARGB bitmap with one colour and writes it as PNG, where the quality of
     * 100 has no effect. Returns the same file so it can go straight to sendFile.
     */
    private static File picture(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
