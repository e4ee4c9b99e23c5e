/*
 * Runs a Drive backup as a WorkManager task. doWork builds a DriveBackupManager with the
 * application context and starts the backup with a callback that only logs success or failure,
 * then returns success as soon as startDriveBackup returns, so the backup's outcome never changes
 * the worker's Result.
 */
package com.zenberen.wageplus.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenberen.wageplus.others.DriveBackupManager;

public class AutoBackupWorker extends Worker {
    DriveBackupManager backupManager;
    public AutoBackupWorker(@NonNull Context context,
                            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = this.getApplicationContext();
        // Created anew on each run, so no manager state carries over between runs.
        backupManager=new DriveBackupManager(context,true);

        Log.d("AutoBackupWorker","doWork: STARTED");
        backupManager.startDriveBackup(new DriveBackupManager.BackupCallback() {
            @Override
            public void onSuccess(String nwId) {
                Log.d("AutoBackupWorker","onSuccess: "+nwId);
            }

            @Override
            public void onError(String errorMessage) {
                Log.d("AutoBackupWorker","onFailure: "+errorMessage);
            }
        });
        Log.d("RefreshDataWorker","refreshing data....");
        // Reported whether or not the backup callback has run or failed, so WorkManager never
        // retries this work.
        return Result.success();
    }
}
