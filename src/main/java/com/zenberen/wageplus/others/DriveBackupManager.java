/*
 * Backs up the app's SQLite database to a Google Drive folder and records when the last manual or
 * automatic backup happened. startDriveBackup checks premium status and the signed-in account,
 * builds a Drive client into the shared driveService field, and calls findBackupFolder. That
 * method either goes straight to uploadBackupFile or has createBackupFolder make the folder first.
 * The upload copies the database into the cache on a background thread and sends the copy. Results
 * travel back through nested BackupCallback wrappers, and driveService must be set before any
 * folder or upload method runs.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.zenberen.wageplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveBackupManager {

    Context context;
    /**
     * Picks the name prefix of uploaded files and the preference key that saveBackupTime writes.
     */
    boolean autoBackup;
    DateUtils dateFormatter = new DateUtils();
    PrefsHelper prefs;
    SubscriptionManager premiumChecker;
    /**
     * Set by startDriveBackup or createDriveService; every later Drive call in this class reads
     * it.
     */
    private DriveService driveService;

    /**
     * Runs the database copy off the main thread. Being single-threaded, it makes copies run one
     * after another.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public DriveBackupManager(Context context, boolean autoBackup) {
        this.context = context;
        this.autoBackup=autoBackup;
        prefs = new PrefsHelper(context);
        premiumChecker = new SubscriptionManager(context);
    }
    /**
     * The success string depends on the step: a folder id from createBackupFolder, or "true" after
     * an upload. Errors carry a short message.
     */
    public interface BackupCallback {
        void onSuccess(String message);
        void onError(String error);
    }
    /**
     * Looks up the backup folder by name. An existing folder id goes straight to the upload;
     * otherwise FolderBackupCallback uploads once the folder has been created.
     */
    private void findBackupFolder(final BackupCallback callback) {
        Task<DriveFileInfo> findFolderTask = driveService.findFolder("Wage Plus Payroll");
        findFolderTask.addOnSuccessListener(new OnSuccessListener<DriveFileInfo>() {
            @Override
            public void onSuccess(DriveFileInfo appFolder) {
                //if no folder exist in google drive create one
                if (appFolder.getFileId() == null) {
                    createBackupFolder(new FolderBackupCallback(DriveBackupManager.this, callback, appFolder));
                } else {
                    uploadBackupFile(appFolder.getFileId(), new DelegatingBackupCallback(DriveBackupManager.this, callback));
                }
            }
        });
        findFolderTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("DriveBackup", "no folder exist"+e.getLocalizedMessage());
                // The exception text is only logged; callers see a fixed message.
                callback.onError("Error while searching folder");
            }
        });

    }

    /**
     * Reports the new folder's id through onSuccess. A null id counts as an error even though the
     * task itself succeeded.
     */
    private void createBackupFolder(final BackupCallback callback) {
        Task<DriveFileInfo> driveFileInfoTask = driveService.createFolder("Wage Plus Payroll", null);
        driveFileInfoTask.addOnSuccessListener(new OnSuccessListener<DriveFileInfo>() {
            @Override
            public void onSuccess(DriveFileInfo driveFileInfo) {
                if (driveFileInfo.getFileId() != null) {
                    callback.onSuccess(driveFileInfo.getFileId());
                } else {
                    callback.onError("Error get folder id");
                }

            }
        });
        driveFileInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("DriveBackup", "createAppFolder: " + e.getMessage());
                callback.onError("Error while create folder");
            }
        });
    }

    /**
     * Copies the live database file into the cache as TempBackup.bak and resolves true. Any
     * exception resolves false instead, so copy errors reach the success listener with false
     * rather than the failure listener.
     */
    private Task<Boolean> copyDatabaseToCache () {
        return Tasks.call(executor, () -> {
            try {
                File cacheDir = context.getCacheDir();
                File currentDB = context.getDatabasePath("wageplus.db");
                File backupDB = new File(cacheDir, "/TempBackup.bak");
                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Produces text in the pattern yyyy-MM-dd_HH-mm-ss, with no spaces or colons, for use inside a
     * file name.
     */
    private String currentTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    /**
     * Manual and automatic backups keep separate timestamps, which getLastBackupText and
     * getLastAutoBackupText read back.
     */
    private void saveBackupTime () {
        long timestamp = System.currentTimeMillis();
        if (autoBackup) {
            prefs.putLong("AutoDriveBackupTime", timestamp);
        } else {
            prefs.putLong("DriveBackupTime", timestamp);
        }
    }

    /**
     * Package-private so FolderBackupCallback can continue the chain once it has a new folder id.
     */
    final void uploadBackupFile(String appFolderId, final BackupCallback callback) {

        Task<Boolean> copyDatabaseToCacheTask = copyDatabaseToCache();
        // Listeners added without an executor run on the main thread once the background copy
        // finishes.
        copyDatabaseToCacheTask.addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean copied) {
                if (copied) {
                    File tempFile = new File(context.getCacheDir(), "/TempBackup.bak");
                    // Gives WP_<timestamp>.bak, or Auto_WP_<timestamp>.bak for automatic backups,
                    // so names differ from one second to the next.
                    String fileName = "WP_" + currentTimestamp() + ".bak";
                    if(autoBackup){
                        fileName="Auto_"+fileName;
                    }

                    Task<DriveFileInfo> uploadTask = driveService.uploadFile(tempFile, "application/x-sqlite3", fileName, appFolderId);
                    uploadTask.addOnSuccessListener(new OnSuccessListener<DriveFileInfo>() {
                        @Override
                        public void onSuccess(DriveFileInfo driveFileInfo) {
                            // This fixed "true" is what the caller of startDriveBackup finally
                            // receives on success.
                            callback.onSuccess("true");
                        }
                    });
                    uploadTask.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            callback.onError("Upload failed");
                        }
                    });
                } else {
                    callback.onError("Upload failed");
                }

            }
        });
        copyDatabaseToCacheTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onError("Upload failed");
            }
        });

    }
    public void startDriveBackup(BackupCallback callback) {
        // Users without premium are stopped before any sign-in or network work.
        boolean isPremium= premiumChecker.checkPremium(false);
        if(!isPremium) {
            callback.onError("Premium expired");
            return;
        }

        // Relies on an earlier Google sign-in; no sign-in flow is started here.
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context.getApplicationContext());
        if (signInAccount==null) {
            callback.onError("Login Failed");
        }else{
            Log.d("DriveBackup", "doDriveBackup: started");
            Log.d("DriveBackup", signInAccount.getEmail());
            // The drive.file scope limits access to files this app has created or opened.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(signInAccount.getAccount());
            Drive googleDriveService =
                    new Drive.Builder(
                            AndroidHttp.newCompatibleTransport(),
                            new GsonFactory(),
                            credential)
                            .setRootUrl(prefs.getStringOrDefault("DriveRootUrl", Drive.DEFAULT_ROOT_URL))
                            .setApplicationName(context.getResources().getString(R.string.app_name))
                            .build();
            driveService = new DriveService(googleDriveService);
            //check for parent folder
            findBackupFolder(new BackupCallback() {
                @Override
                public void onSuccess(String s) {
                    // The time is stored only after the whole upload chain succeeds, so a failed
                    // attempt leaves the previous time in place.
                    saveBackupTime();
                    callback.onSuccess(s);
                }

                @Override
                public void onError(String s) {
                    callback.onError(s);
                }
            });
        }


    }
    public String getAutoBackupInterval(){
        // The interval is stored as a string, and "1" is returned when none was saved.
        return prefs.getStringOrDefault("AutoDriveBackupInterval","1");
    }
    public String getLastAutoBackupText () {
        // 0 means no backup yet, which gives an empty string instead of a formatted date.
        long timestamp = prefs.getLong("AutoDriveBackupTime", 0L);
        if (timestamp > 0) {
            return dateFormatter.formatMillis(timestamp, "MMM dd, yyyy hh:mm:ss a");
        }
        return "";
    }
    public String getLastBackupText () {
        long timestamp = prefs.getLong("DriveBackupTime", 0L);
        if (timestamp > 0) {
            return dateFormatter.formatMillis(timestamp, "MMM dd, yyyy hh:mm:ss a");
        }
        return "";
    }
    /**
     * Builds the same client as startDriveBackup for the given account and also replaces the
     * shared driveService, so later backup calls use this account.
     */
    public DriveService createDriveService(GoogleSignInAccount googleSignInAccount) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(googleSignInAccount.getAccount());
        Drive googleDriveService =
            new Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        new GsonFactory(),
                        credential)
                        .setRootUrl(prefs.getStringOrDefault("DriveRootUrl", Drive.DEFAULT_ROOT_URL))
                        .setApplicationName(context.getResources().getString(R.string.app_name))
                        .build();
        driveService = new DriveService(googleDriveService);
        return driveService;
    }
    public boolean isAutoBackupEnabled(){
        // Off unless the EnableAutoDriveBackup preference has been set to true.
        return prefs.getBoolean("EnableAutoDriveBackup",false);
    }
}
