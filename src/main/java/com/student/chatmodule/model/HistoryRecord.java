/*
 * A bean that fastjson fills from each element of the server's history array, matching JSON keys
 * to these property names. MessageRepository.fetchHistory returns a list of them. Each record
 * carries the sender and receiver ids, the content with its mediaType and type codes, and the date
 * kept as a string.
 */
package com.student.chatmodule.model;

/**
 * An archived message, as the server's history returns it.
 */
public class HistoryRecord {
    private int mediaType;
    private String senderId;
    private String receiverId;
    private String content;
    private int type;
    private String date;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
