/*
 * Holds one homework record with no logic of its own. status follows the codes in the class
 * comment. questionsId lists the question ids as one string, while questionList holds Parcelable
 * QuestionModel objects. uploadTime stays a string. The numeric fields default to 0 and the
 * references to null until set.
 */
package com.student.chatmodule.model;

import java.util.List;

/**
 * A homework as the server keeps it: status 0 unfinished, 1 and 2 not yet corrected, 3 corrected.
 */
public class HomeworkModel {

    private long homeworkId;
    private int status;
    private int answerCount;
    private String questionsId;
    private String uploadTime;
    private int clickCount;
    private int score;
    private List<QuestionModel> questionList;

    public long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(long homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    /** 题目id，以逗号分隔 */
    public String getQuestionsId() {
        return questionsId;
    }

    public void setQuestionsId(String questionsId) {
        this.questionsId = questionsId;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public List<QuestionModel> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<QuestionModel> questionList) {
        this.questionList = questionList;
    }
}
