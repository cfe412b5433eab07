/*
 * A Serializable holder for a student's login data (user name, password, token, credential) and
 * grade, with getters and setters and no logic. Being Serializable, it can travel whole in an
 * Intent extra.
 */
package com.student.chatmodule.model;

/**
 * The student handed to OnlineAnswerActivity.launch; the grade is set with setGradeId and read with getGrade.
 */
public class UserInfo implements java.io.Serializable {
    private String userName;
    private String password;
    private String token;
    private String credential;
    private int grade;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * This writes the same grade field that getGrade reads; there is no separate id field.
     */
    public void setGradeId(int grade) {
        this.grade = grade;
    }
}
