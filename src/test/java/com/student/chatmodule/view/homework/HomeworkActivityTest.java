/*
 * Runs HomeworkActivity against the shared ChatServer, whose data map the tests also read to check
 * what was stored. open() launches the activity for a CloudDataModel with a given cloud id, parent
 * id and JobSource, then waits until the question list gets its adapter. draw() goes through the
 * drawing board's result path to attach a drawn answer to a question. The tests then commit or
 * press back and check toasts, the activity result and the server's homework and answer records.
 * Names, dates, counts and scores not set in open() come from the server's data for each cloud id.
 */
package com.student.chatmodule.view.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.constant.JobSource;
import com.student.chatmodule.model.CloudDataModel;
import com.student.chatmodule.model.QuestionModel;
import com.student.chatmodule.stub.ChatServer;
import com.student.chatmodule.view.ShowPictrueActivityTest;
import com.student.chatmodule.widget.ScoreDetailPopup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeworkActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HomeworkActivity activity;
    private ListView list;

    @Before
    public void server() {
        // ChatServer.shared() is called before each test so the shared server is in place before
        // any activity starts.
        ChatServer.shared();
    }

    /**
     * Polls up to 800 times with 25 ms sleeps, about 20 seconds, idling the main looper each round
     * so results posted back to it are delivered. On timeout it returns without error, and the
     * assertions that follow then fail.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 800 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Only the id, parent id, base type name and title are set on the model. The base type name is
     * what tv_title_name is expected to show.
     */
    private void open(long cloudId, long parentId, JobSource source) throws Exception {
        CloudDataModel cloud = new CloudDataModel();
        cloud.setCloudId(cloudId);
        cloud.setParentId(parentId);
        cloud.setBaseTypeName("作业");
        cloud.setTitle("title " + cloudId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkActivity.class)
                .putExtra("CloudDataModel_to_HomeWork", cloud).putExtra("SourceOfJob", source);
        activity = Robolectric.buildActivity(HomeworkActivity.class, intent).setup().get();
        list = (ListView) activity.findViewById(R.id.homework_list);
        // The list has header views, so adapter rows are addressed as position plus
        // getHeaderViewsCount throughout.
        await(() -> list.getAdapter() != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The server's homework record by id. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(long homeworkId) {
        // Homeworks are held as a list of maps, and ids are compared through Number.longValue, so
        // any numeric type stored there matches.
        for (Map<String, Object> homework : (List<Map<String, Object>>) ChatServer.shared().data.get("homeworks")) {
            if (((Number) homework.get("homeworkId")).longValue() == homeworkId) {
                return homework;
            }
        }
        // Returns null when no record has that id.
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(long homeworkId, long questionId) {
        // Answers are keyed as homeworkId/questionId, so a question shared by two homeworks keeps
        // a separate answer in each.
        return (Map<String, Object>) ((Map<String, Object>) ChatServer.shared().data.get("answers")).get(homeworkId + "/" + questionId);
    }

    /** Draws an answer for the adapter row through the board's result. */
    private String draw(int position) throws Exception {
        // Tapping a question row must start the board for result with request code 14, passing the
        // row's position without the header offset.
        list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).performClick();
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HomeWorkDrawPictureActivity.class.getName(), board.intent.getComponent().getClassName());
        assertEquals(14, board.requestCode);
        assertEquals(position, board.intent.getIntExtra("HomeWorkDrawPictureActivity_position", -1));
        // Back from the board returns no data and changes nothing
        shadowOf(activity).receiveResult(board.intent, Activity.RESULT_CANCELED, null);
        // The board's reply uses result code 14 with the position and the path of a real image,
        // the same extras HomeWorkDrawPictureActivity returns after saving.
        String path = ShowPictrueActivityTest.image(tmp.newFile());
        shadowOf(activity).receiveResult(board.intent, 14, new Intent().putExtra("HomeWorkDrawPictureActivity_position", position)
                .putExtra("HomeWorkDrawPictureActivity_imagePath", path));
        return path;
    }

    @Test
    public void loadsAnswersAndCommitsAStudyLibraryHomework() throws Exception {
        // Cloud id 201 from the study library is expected to load server homework 301, whose
        // records are read back after the commit.
        open(201, 0, JobSource.StudyLibrary);
        assertEquals("作业", text(R.id.tv_title_name));
        assertEquals("[作业]分数练习", text(R.id.tv_homework_name));
        assertEquals("2026-12-01上传", text(R.id.tv_date));
        assertEquals("4次点击", text(R.id.tv_click_num));
        assertEquals("未完成", text(R.id.tv_status));
        assertEquals(R.mipmap.bg_studyfile_unfinished, background(R.id.tv_status));
        assertEquals(View.VISIBLE, shown(R.id.tv_category));
        assertEquals(View.GONE, shown(R.id.layout_score_and_detail));
        // The adapter count includes the list's header and footer rows as well as the questions.
        assertEquals(3 + 2, list.getAdapter().getCount());

        String path = draw(1);
        // The item in the same row must now hold the drawn file's path as its answer.
        QuestionModel drawn = (QuestionModel) list.getAdapter().getItem(1 + list.getHeaderViewsCount());
        assertEquals(path, drawn.getAnswer());

        // The commit finishes the activity. Result 15 must carry the CloudDataModel with status 1,
        // and the server must hold status 1, the answer path and a file entry for question 402.
        activity.findViewById(R.id.tv_commit_work).performClick();
        await(activity::isFinishing);
        assertEquals("作业提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(15, shadowOf(activity).getResultCode());
        CloudDataModel returned = (CloudDataModel) shadowOf(activity).getResultIntent().getSerializableExtra("CloudDataModel_to_StudyLibraryListActivity");
        assertEquals(1, returned.getStatus());
        assertEquals(1L, stored(301).get("status"));
        assertEquals(path, answer(301, 402).get("answer"));
        assertNotNull(answer(301, 402).get("file"));
        // Homework 304 shares question 402 but not its answer
        open(204, 20, JobSource.Cloud);
        assertNull(((QuestionModel) list.getAdapter().getItem(list.getHeaderViewsCount())).getAnswer());
    }

    @Test
    public void backArrowSavesAnUnfinishedHomeworkOnly() throws Exception {
        // OnlineCoach_stlx reloads the questions before saving: the drawing given here must stay
        open(202, 20, JobSource.OnlineCoach_stlx);
        // For this source the homework name is built from the type and the title passed in, not
        // taken from the server.
        assertEquals("[作业]title 202", text(R.id.tv_homework_name));
        assertEquals(2 + 1, list.getAdapter().getCount());
        String path = draw(1);
        // The back arrow on an unfinished homework saves the answers given so far and finishes,
        // while the stored status stays 0.
        activity.findViewById(R.id.title_img_back).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("作业未完成,已答题目答案保存成功。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(path, answer(302, 407).get("answer"));
        assertEquals(0L, stored(302).get("status"));
    }

    @Test
    public void statusLabelsAndScoreRow() throws Exception {
        // Cloud id 203 is a corrected homework: the score row shows 95 and the list has no footer.
        open(203, 20, JobSource.Cloud);
        assertEquals("已批改", text(R.id.tv_status));
        assertEquals(R.mipmap.bg_studyfile_corrected, background(R.id.tv_status));
        assertEquals(View.VISIBLE, shown(R.id.layout_score_and_detail));
        assertEquals("95", text(R.id.tv_score));
        // The score detail opens a ScoreDetailPopup, which is found as the application's latest
        // popup window.
        activity.findViewById(R.id.layout_score_detail).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ScoreDetailPopup);
        assertEquals(0, list.getFooterViewsCount());

        // Cloud id 204 is handed in but not corrected, so the score row stays hidden.
        open(204, 20, JobSource.Cloud);
        assertEquals("未批改", text(R.id.tv_status));
        assertEquals(R.mipmap.bg_studyfile_uncorrected, background(R.id.tv_status));
        assertEquals(View.GONE, shown(R.id.layout_score_and_detail));
    }

    @Test
    public void cloudHomeworkCommitsWithoutResultAndAHandedInOneSavesNothing() throws Exception {
        open(205, 20, JobSource.Cloud);
        // The second question row must show its number before the server's question text, and
        // trim() drops any whitespace around it.
        View stem = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
        assertEquals("2、用 apple 造句", ((TextView) stem.findViewById(R.id.tv_item_question)).getText().toString().trim());
        // A Cloud commit also stores status 1 on the server but sets no result.
        activity.findViewById(R.id.tv_commit_work).performClick();
        await(activity::isFinishing);
        assertEquals("作业提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1L, stored(305).get("status"));
        // With no setResult, the result code stays 0, which is RESULT_CANCELED.
        assertEquals(0, shadowOf(activity).getResultCode());

        open(204, 20, JobSource.Cloud);
        ShadowToast.reset();
        // Homework 204 is already handed in, so back must finish without saving.
        // ShadowToast.reset() just before clears toasts from earlier steps.
        activity.findViewById(R.id.title_img_back).performClick();
        // With no condition to poll, a fixed 300 ms sleep and one idle give any posted toast time
        // to appear before checking that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
