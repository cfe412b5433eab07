/*
 * A mutable bean for one chat row with no logic of its own; every field is null or 0 until set.
 * The int fields double as codes: mediaType picks the side, type the kind of content, and fileSize
 * and duration carry the markers from the class comment. MsrpSession takes the row from a
 * FileMessage, sets its address and posts it to the screen when a transfer finishes.
 */
package com.student.chatmodule.model;

/**
 * One row of the chat list: mediaType 0 own / 1 other side, type 0 text, 1 file, 2 image, 3 audio, 4-6 resource;
 * fileSize 1/2 marks a waiting notice, duration 100 a history row.
 */
public class ChatModel {
    private String content;
    private int mediaType;
    private String name;
    private String time;
    private int type;
    /**
     * This is a local file path; MsrpSession sets it to a received file's final location.
     */
    private String address;
    private int duration;
    private String filename;
    private String fileUrl;
    private String filePath;
    private int state;
    private int fileSize;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
