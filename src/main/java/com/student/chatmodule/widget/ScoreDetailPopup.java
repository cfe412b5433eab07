/*
 * Builds a wrap-content popup whose only content is a padded TextView showing the homework's score
 * and its answered count over its question total, on a coloured background. Because it is
 * focusable and outside-touchable and has a background set, a touch outside the popup dismisses
 * it.
 */
package com.student.chatmodule.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.model.HomeworkModel;

/**
 * The score detail of a corrected homework: the score and how many questions were answered.
 */
public class ScoreDetailPopup extends PopupWindow {

    public ScoreDetailPopup(Context context, HomeworkModel homework) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A null question list counts as zero questions, so the text shows the answered count over
        // 0 instead of throwing.
        int total = homework.getQuestionList() == null ? 0 : homework.getQuestionList().size();
        TextView detailText = new TextView(context);
        detailText.setText("得分：" + homework.getScore() + "\n已答题目：" + homework.getAnswerCount() + "/" + total);
        detailText.setTextColor(context.getResources().getColor(R.color.txt_nol_zw));
        // The one-argument setTextSize is in sp, but setPadding below takes raw pixels, so the
        // padding does not scale with screen density.
        detailText.setTextSize(20);
        detailText.setPadding(32, 24, 32, 24);
        setContentView(detailText);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.beige_bg_zw)));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
