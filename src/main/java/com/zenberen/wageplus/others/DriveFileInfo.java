package com.zenberen.wageplus.others;

import com.google.api.client.util.DateTime;

public class DriveFileInfo {
    private String fileId;
    private DateTime driveFile;
    private String name;
    private long size;

    public String getFileId() {
        return fileId;
    }

    public DateTime getDriveFile() {
        return driveFile;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setMetadata(DateTime file) {

    }

    public void setFileId(String appFolderId) {
        this.fileId=appFolderId;

    }

    public void setDriveFile(DateTime driveFile) {
        this.driveFile=driveFile;

    }

    public void setReady(Boolean aBoolean) {

    }

    public void setName(String createFileName) {
        this.name=createFileName;
    }

    public void setSize(long fileSize) {
        this.size= fileSize;
    }
}
