/*
 * Holds what the backup code reads about a Drive file: its id, name, size and last modified time,
 * filled through setters and read through getters. DriveBackupManager treats a null file id as a
 * folder that does not exist.
 */
package com.zenberen.wageplus.others;

import com.google.api.client.util.DateTime;

public class DriveFileInfo {
    private String fileId;
    private DateTime modifiedTime;
    private String name;
    private long size;

    public String getFileId() {
        return fileId;
    }

    public DateTime getModifiedTime() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setCreatedTime(DateTime createdTime) {

    }

    public void setFileId(String fileId) {
        this.fileId=fileId;

    }

    public void setModifiedTime(DateTime modifiedTime) {
        this.modifiedTime=modifiedTime;

    }

    public void setStarred(Boolean starred) {

    }

    public void setName(String name) {
        this.name=name;
    }

    public void setSize(long fileSize) {
        this.size= fileSize;
    }
}
