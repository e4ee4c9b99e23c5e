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

    public DateTime getDriveFile() {
        return modifiedTime;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setMetadata(DateTime createdTime) {

    }

    public void setFileId(String fileId) {
        this.fileId=fileId;

    }

    public void setDriveFile(DateTime modifiedTime) {
        this.modifiedTime=modifiedTime;

    }

    public void setReady(Boolean starred) {

    }

    public void setName(String name) {
        this.name=name;
    }

    public void setSize(long fileSize) {
        this.size= fileSize;
    }
}
