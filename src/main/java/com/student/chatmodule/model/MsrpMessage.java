/*
 * A bean for one server reply or incoming text. MsrpSession fills code with the HTTP status of a
 * failed file offer, as a string, and msgId with the transfer's remoteId.
 */
package com.student.chatmodule.model;

/**
 * A server reply or incoming text: code "200" is OK.
 */
public class MsrpMessage {
    private String code;
    private String msgId;
    private String content;
    private String date;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
