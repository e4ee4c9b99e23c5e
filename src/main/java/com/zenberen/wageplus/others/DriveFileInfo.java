package com.zenberen.wageplus.others;

import c.b.c.a.d.l;

public class DriveFileInfo {
    private String fileId;
    private l driveFile;
    private String name;
    private long size;

    public String getFileId() {
        return fileId;
    }

    public l getDriveFile() {
        return driveFile;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public void setMetadata(l file) {

    }

    public void setFileId(String appFolderId) {
        this.fileId=appFolderId;

    }

    public void setDriveFile(l driveFile) {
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
