/*
 * A question record that implements Parcelable so it can move between Android components. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * is what the framework calls to rebuild instances. The rest is plain getters and setters.
 */
package com.student.chatmodule.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question. contentType is the format of the stem (0 text, 1 HTML, 2 image URL, 3 web URL);
 * correctCount and wrongCount carry the answer mode and the formats of analysis and source, as
 * AnswerQuestionActivity reads them. A drawing answer is a local file path.
 */
public class QuestionModel implements Parcelable {

    private long id;
    private int type;
    private String content;
    private int contentType;
    private String[] options;
    private int correctCount;
    private int wrongCount;
    private String answer;
    private String analysis;
    private String source;
    private String audioUrl;

    /**
     * No-argument constructor; it leaves every field null or 0 until the setters run.
     */
    public QuestionModel() {
    }

    /**
     * Reads must mirror writeToParcel field for field. Adding, removing or reordering a field on
     * one side alone shifts every later value.
     */
    protected QuestionModel(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        content = in.readString();
        contentType = in.readInt();
        // createStringArray pairs with writeStringArray and restores a null array as null.
        options = in.createStringArray();
        correctCount = in.readInt();
        wrongCount = in.readInt();
        answer = in.readString();
        analysis = in.readString();
        source = in.readString();
        audioUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeInt(contentType);
        dest.writeStringArray(options);
        dest.writeInt(correctCount);
        dest.writeInt(wrongCount);
        dest.writeString(answer);
        dest.writeString(analysis);
        dest.writeString(source);
        dest.writeString(audioUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents flag is set.
        return 0;
    }

    /**
     * Parcel readers such as getParcelableExtra use this to rebuild instances. The field must be
     * public, static and named CREATOR.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            // Lets the framework allocate typed arrays when it unparcels arrays or lists of
            // questions.
            return new QuestionModel[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String[] getOptions() {
        return options;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(int correctCount) {
        this.correctCount = correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }
}
