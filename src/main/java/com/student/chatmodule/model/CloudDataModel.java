/*
 * A Serializable holder for one library or cloud entry: its own and its parent's long ids, a
 * subject id, a status, a title and a type name. It has no behavior beyond getters and setters.
 * Being Serializable, an instance can be passed whole in an Intent extra or a Bundle.
 */
package com.student.chatmodule.model;

import java.io.Serializable;

/**
 * One entry of the study library or the cloud list that a homework belongs to.
 */
public class CloudDataModel implements Serializable {

    private long cloudId;
    private long parentId;
    private int subjectId;
    private int status;
    private String title;
    private String baseTypeName;

    public long getCloudId() {
        return cloudId;
    }

    public void setCloudId(long cloudId) {
        this.cloudId = cloudId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBaseTypeName() {
        return baseTypeName;
    }

    public void setBaseTypeName(String baseTypeName) {
        this.baseTypeName = baseTypeName;
    }
}
