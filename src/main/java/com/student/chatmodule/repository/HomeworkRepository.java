package com.student.chatmodule.repository;

import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.student.chatmodule.common.AppContext;
import com.student.chatmodule.model.CloudDataModel;
import com.student.chatmodule.model.HomeworkModel;
import com.student.chatmodule.model.QuestionModel;
import com.student.chatmodule.net.ApiClient;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Homework on the chat server. Blocking calls for a worker thread; a failure comes back as null or
 * false.
 */
public class HomeworkRepository {

    /** The questions last handed to the screen, whose answers a reloaded list keeps. */
    private static List<QuestionModel> shown;

    /** The full record of a cloud entry. */
    public CloudDataModel getCloudDataModel(long cloudId) {
        String body = new ApiClient().fetch(AppContext.serverUrl, "hw_cloud", String.valueOf(cloudId), "");
        return body == null ? null : JSON.parseObject(body, CloudDataModel.class);
    }

    /** The homework of the entry with its questions and saved answers; each load counts as a click. */
    public HomeworkModel getHomework(CloudDataModel cloudDataModel) {
        String body = new ApiClient().fetch(AppContext.serverUrl, "hw_homework", String.valueOf(cloudDataModel.getCloudId()), "");
        if (body == null) {
            return null;
        }
        HomeworkModel homework = JSON.parseObject(body, HomeworkModel.class);
        // Must run before getQuestionList, which reads this list.
        shown = homework.getQuestionList();
        return homework;
    }

    /**
     * The questions of the comma-separated ids, only those of the subject unless it is 0, with the
     * answers given on the screen's questions, which are not saved yet.
     */
    public List<QuestionModel> getQuestionList(String questionsId, int subjectId) {
        String body = new ApiClient().fetch(AppContext.serverUrl, "hw_questions", questionsId, "{\"subjectId\":" + subjectId + "}");
        if (body == null) {
            return null;
        }
        List<QuestionModel> questions = JSON.parseArray(body, QuestionModel.class);
        // Keeps the screen's unsaved answers: a question takes the non-empty answer of the shown
        // question with the same id. With repeated ids, the last non-empty one wins.
        for (QuestionModel question : questions) {
            for (QuestionModel given : shown) {
                if (given.getId() == question.getId() && !TextUtils.isEmpty(given.getAnswer())) {
                    question.setAnswer(given.getAnswer());
                }
            }
        }
        // The reloaded list becomes the reference for the next reload.
        shown = questions;
        return questions;
    }

    /** Stores the answers; a drawing answer, a local file, goes up with the file's bytes. */
    public boolean saveHomework(HomeworkModel homework) {
        JSONArray answers = new JSONArray();
        try {
            for (QuestionModel question : homework.getQuestionList()) {
                // Unanswered questions are left out of the body entirely.
                if (TextUtils.isEmpty(question.getAnswer())) {
                    continue;
                }
                JSONObject answer = new JSONObject();
                answer.put("id", question.getId());
                answer.put("answer", question.getAnswer());
                File file = new File(question.getAnswer());
                // The answer is tried as a path; only an answer naming an existing file gets a
                // "file" field, Base64 without line breaks.
                if (file.isFile()) {
                    answer.put("file", Base64.encodeToString(readFile(file), Base64.NO_WRAP));
                }
                answers.add(answer);
            }
        } catch (IOException e) {
            // A file that cannot be read fails the whole save before anything is sent.
            return false;
        }
        // Body example: {"answers":[{"id":3,"answer":"B"}]}. Only status 200 counts as saved.
        return new ApiClient().post(AppContext.serverUrl, "hw_save", String.valueOf(homework.getHomeworkId()), new JSONObject().fluentPut("answers", answers).toJSONString()) == 200;
    }

    /** Hands the homework in; the server refuses one that is not unfinished. */
    public boolean commitHomework(long homeworkId) {
        return new ApiClient().post(AppContext.serverUrl, "hw_commit", String.valueOf(homeworkId), "") == 200;
    }

    private static byte[] readFile(File file) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            // Reads the whole file into memory; the length is cast to int.
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            return bytes;
        }
    }
}
