/*
 * Rows come straight from homework.getQuestionList(), which is read afresh on each call. A
 * question counts as drawing when its type's label in AppExecutors.typeMap is the drawing label.
 * Such a row's answer is read as a local image path and shown as a bitmap instead of text. A click
 * on it starts HomeWorkDrawPictureActivity for result.
 */
package com.student.chatmodule.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.chatmodule.R;
import com.student.chatmodule.common.AppExecutors;
import com.student.chatmodule.model.HomeworkModel;
import com.student.chatmodule.model.QuestionModel;
import com.student.chatmodule.view.homework.HomeWorkDrawPictureActivity;

/**
 * One row per question of the homework: the stem and the answer so far. A drawing question's row
 * opens the drawing board for request 14 with the row's position; its drawing shows as a thumbnail.
 */
public class QuestionListAdapter extends BaseAdapter {

    private final Context context;
    private final HomeworkModel homework;

    public QuestionListAdapter(Context context, HomeworkModel homework) {
        this.context = context;
        this.homework = homework;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem does no such check, but the list asks only for
        // positions below this count.
        return homework.getQuestionList() == null ? 0 : homework.getQuestionList().size();
    }

    @Override
    public Object getItem(int position) {
        return homework.getQuestionList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_question, parent, false);
        }
        QuestionModel question = (QuestionModel) getItem(position);
        TextView questionText = (TextView) convertView.findViewById(R.id.tv_item_question);
        ImageView answerImage = (ImageView) convertView.findViewById(R.id.iv_item_answer);
        // Matched by label: typeMap stores the drawing label under 7, so a type with no entry or
        // with another label is not drawing.
        boolean drawing = "作图".equals(AppExecutors.typeMap.get(question.getType()));
        String answer = question.getAnswer();
        // The text is the 1-based number (position 0 shows as "1、"), then the stem, rendered as
        // HTML when contentType is 1. For a non-drawing question with an answer, the answer
        // follows; TextUtils.concat keeps the HTML spans.
        questionText.setText(TextUtils.concat((position + 1) + "、",
                question.getContentType() == 1 ? Html.fromHtml(question.getContent()) : question.getContent(),
                drawing || TextUtils.isEmpty(answer) ? "" : "  答：" + answer));
        // Visibility is set on every bind. The image shows only for a drawing question with a
        // non-empty answer, decoded from that path.
        answerImage.setVisibility(drawing && !TextUtils.isEmpty(answer) ? View.VISIBLE : View.GONE);
        if (drawing && !TextUtils.isEmpty(answer)) {
            answerImage.setImageBitmap(BitmapFactory.decodeFile(answer));
        }
        // Reset on every bind, so a recycled non-drawing row loses a drawing click. The cast below
        // requires context to be an Activity.
        convertView.setOnClickListener(!drawing ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeWorkDrawPictureActivity.class);
                intent.putExtra("HomeWorkDrawPictureActivity_position", position);
                ((Activity) context).startActivityForResult(intent, 14);
            }
        });
        return convertView;
    }
}
