/*
 * Describes one transfer that MsrpSession runs: the id that names it, the file to send or the
 * place to write, and the chat row to update when it ends.
 */
package com.student.chatmodule.model;

/**
 * A file in transfer: msgId is the sender's id of an incoming file, remoteId the id of an outgoing one.
 */
public class FileMessage {
    private String msgId;
    private String fileName;
    private String fileType;
    private String time;
    private long size;
    /**
     * For an outgoing file, this is the file MsrpSession reads and offers. For an incoming one, it
     * is the final location the finished download is moved to.
     */
    private String filePath;
    private String savePath;
    private String remoteId;
    /**
     * This is the row MsrpSession updates and posts when the transfer completes. If it is null,
     * nothing is posted.
     */
    private ChatModel chatModel;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public ChatModel getChatModel() {
        return chatModel;
    }

    public void setChatModel(ChatModel chatModel) {
        this.chatModel = chatModel;
    }
}
