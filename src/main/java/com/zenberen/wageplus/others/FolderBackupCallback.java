/*
 * Continues a backup after createBackupFolder. On success it receives the new folder's id, uploads
 * into that folder, and passes the upload's outcome to the original callback. Errors from creating
 * the folder pass straight through.
 */
package com.zenberen.wageplus.others;

class FolderBackupCallback implements DriveBackupManager.BackupCallback {
    final DriveBackupManager manager;
    final DriveBackupManager.BackupCallback callback;
    final DriveFileInfo folder;

    FolderBackupCallback(DriveBackupManager manager, DriveBackupManager.BackupCallback callback, DriveFileInfo driveFileInfo) {
        this.manager = manager;
        this.callback = callback;
        this.folder = driveFileInfo;
    }

    @Override
    public void onError(String s) {
        this.callback.onError(s);
    }

    // s is the id of the newly created folder
    @Override
    public void onSuccess(String s) {
        // The upload's own success string, "true", replaces the folder id before it reaches the
        // caller.
        this.manager.uploadBackupFile(s, new DriveBackupManager.BackupCallback() {
            @Override
            public void onError(String s) {
                FolderBackupCallback.this.callback.onError(s);
            }

            @Override
            public void onSuccess(String s) {
                FolderBackupCallback.this.callback.onSuccess(s);
            }
        });
    }
}
