/*
 * Backup callback that passes onSuccess and onError unchanged to the wrapped callback.
 * DriveBackupManager uses it when the backup folder already exists.
 */
package com.zenberen.wageplus.others;

class DelegatingBackupCallback implements DriveBackupManager.BackupCallback {
    final DriveBackupManager.BackupCallback callback;
    DelegatingBackupCallback(DriveBackupManager manager, DriveBackupManager.BackupCallback backupCallback) {
        this.callback = backupCallback;
    }

    @Override
    public void onError(String s) {
        this.callback.onError(s);
    }

    @Override
    public void onSuccess(String s) {
        this.callback.onSuccess(s);
    }
}
