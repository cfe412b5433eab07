/*
 * A plain bean for a shared resource's record: a long id, a type name and an integer status. Each
 * has a getter and a setter, and there is no further logic.
 */
package com.student.chatmodule.model;

/**
 * A shared resource's record: its type name and status.
 */
public class FileInfo {
    private long id;
    private String baseTypeName;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBaseTypeName() {
        return baseTypeName;
    }

    public void setBaseTypeName(String baseTypeName) {
        this.baseTypeName = baseTypeName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
