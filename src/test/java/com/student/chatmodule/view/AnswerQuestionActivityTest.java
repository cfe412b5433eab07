/*
 * Opens AnswerQuestionActivity with a QuestionModel passed in its intent and checks which answer
 * controls each type code shows and how they respond to clicks. question builds the same model for
 * every test, varying only type, correct count and options. open runs the full activity setup, so
 * views are bound before any check. The tests cover the drawing type's round trip through the
 * drawing screen and picture viewer, the input layout for fill-in and unlabelled types, the
 * true/false pair, and single versus multiple choice selection.
 */
package com.student.chatmodule.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.model.QuestionModel;
import com.student.chatmodule.view.homework.HomeWorkDrawPictureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerQuestionActivityTest {
    /**
     * A fresh folder per test for the drawn image, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A question of the type code (AppExecutors.typeMap: 1 单选, 2 多选, 4 判断, 5 填空, 7 作图). */
    static QuestionModel question(int type, int correctCount, String... options) {
        // Fixed values let the assertions see where each field lands: source is expected in
        // tv_true_fenxi and the audio URL field in tv_knowledge.
        QuestionModel question = new QuestionModel();
        question.setType(type);
        question.setContent("1+1=?");
        question.setOptions(options);
        question.setCorrectCount(correctCount);
        question.setAnalysis("<b>2</b>");
        question.setSource("一加一等于二");
        question.setWrongCount(0);
        question.setAudioUrl("加法");
        return question;
    }

    private AnswerQuestionActivity open(QuestionModel question) {
        // The model travels as an intent extra under this key. setup runs the lifecycle through
        // resume, so the returned activity already shows the question.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerQuestionActivity.class)
                .putExtra("QuestionModel_to_AnswerQuestionActivity", question);
        return Robolectric.buildActivity(AnswerQuestionActivity.class, intent).setup().get();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void drawingQuestionShowsItsPartsAndTakesADrawing() throws Exception {
        AnswerQuestionActivity activity = open(question(7, 1));
        // The title is the question number 1, the "、" separator and the content.
        assertEquals("1、1+1=?", ((TextView) activity.findViewById(R.id.tv_question_title)).getText().toString());
        assertEquals(View.VISIBLE, shown(activity, R.id.rl_other_layout));
        assertEquals(View.VISIBLE, shown(activity, R.id.ll_click_to_answer));
        assertEquals(View.GONE, shown(activity, R.id.ll_input_answer));
        // correctCount 1 also makes the answer HTML; wrongCount 0 makes the analysis text
        assertEquals(View.VISIBLE, shown(activity, R.id.web_true_answer));
        assertEquals("一加一等于二", ((TextView) activity.findViewById(R.id.tv_true_fenxi)).getText().toString());
        assertEquals("加法", ((TextView) activity.findViewById(R.id.tv_knowledge)).getText().toString());

        // The analysis section toggles: the first click shows it and the second hides it again.
        activity.findViewById(R.id.ll_click_fenxi).performClick();
        assertEquals(View.VISIBLE, shown(activity, R.id.ll_fenxi));
        activity.findViewById(R.id.ll_click_fenxi).performClick();
        assertEquals(View.GONE, shown(activity, R.id.ll_fenxi));

        // Tapping to answer a drawing question starts HomeWorkDrawPictureActivity for a result
        // with request code 14.
        activity.findViewById(R.id.ll_click_to_answer).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult draw = shadow.getNextStartedActivityForResult();
        assertEquals(HomeWorkDrawPictureActivity.class.getName(), draw.intent.getComponent().getClassName());
        assertEquals(14, draw.requestCode);
        String path = ShowPictrueActivityTest.image(tmp.newFile("paint.png"));
        // The drawn image path comes back under the extra key the activity reads; the preview
        // click below proves it was kept.
        shadow.receiveResult(draw.intent, 14, new Intent().putExtra("HomeWorkDrawPictureActivity_imagePath", path));
        // Back from the board returns no data and changes nothing
        shadow.receiveResult(draw.intent, Activity.RESULT_CANCELED, null);

        // The preview opens ShowPictrueActivity with that same path, so the cancelled result after
        // it did not replace it.
        activity.findViewById(R.id.iv_answer_preview).performClick();
        Intent picture = shadow.getNextStartedActivity();
        assertEquals(ShowPictrueActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(path, picture.getStringExtra("Answer_to_ShowPictrueActivity"));
    }

    @Test
    public void answerControlsFollowTheTypeLabel() {
        // Type 5 shows the text input and hides the choice list.
        AnswerQuestionActivity activity = open(question(5, 0));
        assertEquals(View.VISIBLE, shown(activity, R.id.ll_input_answer));
        assertEquals(View.GONE, shown(activity, R.id.ll_choice_layout));
        // A type code with no label gets the same default controls
        activity = open(question(99, 0));
        assertEquals(View.VISIBLE, shown(activity, R.id.ll_input_answer));
        activity = open(question(4, 0));
        // Type 4 shows the true/false pair and hides the layout the drawing type uses.
        assertEquals(View.VISIBLE, shown(activity, R.id.ll_judge_layout));
        assertEquals(View.GONE, shown(activity, R.id.rl_other_layout));
        TextView yes = (TextView) activity.findViewById(R.id.tv_answer_true);
        TextView no = (TextView) activity.findViewById(R.id.tv_answer_false);
        // The two judge buttons exclude each other: after yes and then no, only no's tag is true.
        yes.performClick();
        no.performClick();
        assertEquals(false, yes.getTag());
        assertEquals(true, no.getTag());
    }

    @Test
    public void singleChoiceKeepsOneOptionMultipleChoiceKeepsEach() {
        // Three options give three child views lettered from A, so the third reads "C".
        LinearLayout options = (LinearLayout) open(question(1, 0, "1", "2", "3")).findViewById(R.id.ll_choice_layout);
        assertEquals(3, options.getChildCount());
        assertEquals("C", ((TextView) options.getChildAt(2)).getText().toString());
        // In single choice a new pick clears the previous one, and clicking the picked option
        // again clears it too, leaving nothing selected.
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        assertFalse((Boolean) options.getChildAt(0).getTag());
        assertTrue((Boolean) options.getChildAt(1).getTag());
        options.getChildAt(1).performClick();
        assertFalse((Boolean) options.getChildAt(1).getTag());

        // In multiple choice, picks accumulate.
        options = (LinearLayout) open(question(2, 0, "1", "2", "3")).findViewById(R.id.ll_choice_layout);
        options.getChildAt(0).performClick();
        options.getChildAt(1).performClick();
        assertTrue((Boolean) options.getChildAt(0).getTag());
        assertTrue((Boolean) options.getChildAt(1).getTag());
    }
}
