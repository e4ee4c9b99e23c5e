/*
 * Holds the backup controls and the restore lists on one screen. onCreate shows the last backup
 * times and the stored auto-backup choices, then attaches listeners that store each change and
 * reschedule the periodic work. The file list is shared: a local folder walk and the Drive backup
 * list each replace its adapter and click listener. A tapped file goes to DatabaseRestorer; a
 * Drive file is first downloaded into the cache folder. Drive results arrive through Task
 * listeners, so the list fills only after both the folder search and the listing succeed.
 */
package com.zenberen.wageplus;

import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zenberen.wageplus.adapters.FileListAdapter;
import com.zenberen.wageplus.others.DatabaseRestorer;
import com.zenberen.wageplus.others.DriveBackupManager;
import com.zenberen.wageplus.others.DriveFileInfo;
import com.zenberen.wageplus.others.DriveService;
import com.zenberen.wageplus.others.PrefsHelper;
import com.zenberen.wageplus.services.AutoBackupWorker;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Backup screen: backs the database up to Google Drive now or, while automatic backup is on, every
 * few days through WorkManager; shows the last backup times; restores from a backup file on the
 * device or from the Drive backup folder.
 */
public class Backup extends AppCompatActivity {

    DriveBackupManager backupManager;
    PrefsHelper prefs;
    /**
     * Set in clickRestoreDrive and reused by restoreFromDrive, so a download can only follow a
     * Drive listing.
     */
    DriveService driveService;
    TextView tvLastBackup, tvLastAutoBackup, tvListTitle;
    SwitchCompat swAutoBackup;
    Spinner spinBackupInterval;
    ListView lvFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        backupManager = new DriveBackupManager(this, false);
        prefs = new PrefsHelper(this);
        tvLastBackup = findViewById(R.id.tvLastBackup);
        tvLastAutoBackup = findViewById(R.id.tvLastAutoBackup);
        tvListTitle = findViewById(R.id.tvListTitle);
        swAutoBackup = findViewById(R.id.swAutoBackup);
        spinBackupInterval = findViewById(R.id.spinBackupInterval);
        lvFiles = findViewById(R.id.lvFiles);

        showBackupTimes();
        // loaded before the listeners are attached, so loading saves nothing
        swAutoBackup.setChecked(backupManager.isAutoBackupEnabled());
        // The stored interval is matched by its text against backup_intervals; an unknown value
        // gives -1.
        spinBackupInterval.setSelection(Arrays.asList(getResources().getStringArray(R.array.backup_intervals))
                .indexOf(backupManager.getAutoBackupInterval()));

        swAutoBackup.setOnCheckedChangeListener((compoundButton, checked) -> {
            // The choice is stored before scheduleAutoBackup runs, which decides between
            // enqueueing and cancelling from backupManager's view of the setting.
            prefs.putBoolean("EnableAutoDriveBackup", checked);
            scheduleAutoBackup();
        });
        spinBackupInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the spinner also reports its first layout: only a new interval reschedules
                String interval = spinBackupInterval.getSelectedItem().toString();
                if (!interval.equals(backupManager.getAutoBackupInterval())) {
                    prefs.putString("AutoDriveBackupInterval", interval);
                    scheduleAutoBackup();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void showBackupTimes() {
        tvLastBackup.setText("Last backup: " + backupManager.getLastBackupText());
        tvLastAutoBackup.setText("Last automatic backup: " + backupManager.getLastAutoBackupText());
    }

    /** While automatic backup is on, WorkManager runs AutoBackupWorker once every interval (days). */
    private void scheduleAutoBackup() {
        WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        if (backupManager.isAutoBackupEnabled()) {
            PeriodicWorkRequest backupWork = new PeriodicWorkRequest.Builder(AutoBackupWorker.class,
                    Long.parseLong(backupManager.getAutoBackupInterval()), TimeUnit.DAYS).build();
            // REPLACE drops any schedule already held under this name, so a changed interval takes
            // the place of the old job instead of adding a second one.
            workManager.enqueueUniquePeriodicWork("AutoDriveBackup", ExistingPeriodicWorkPolicy.REPLACE, backupWork);
        } else {
            // Cancels by the same unique name used when enqueueing.
            workManager.cancelUniqueWork("AutoDriveBackup");
        }
    }

    public void clickBackup(View view) {
        backupManager.startDriveBackup(new DriveBackupManager.BackupCallback() {
            @Override
            public void onSuccess(String message) {
                // The times are read again so the new backup shows at once.
                showBackupTimes();
                Toast.makeText(Backup.this, "Backup completed", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(String error) {
                Toast.makeText(Backup.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void clickRestoreFile(View view) {
        // Browsing starts at the root of shared external storage.
        showFolder(Environment.getExternalStorageDirectory());
    }

    /** Lists a folder's files: a folder opens, a file is restored. */
    private void showFolder(File folder) {
        tvListTitle.setText(folder.getAbsolutePath());
        File[] found = folder.listFiles();
        // listFiles gives null for a path that is not a readable folder, and an empty list is
        // shown instead.
        if (found == null) {
            found = new File[0];
        }
        // Files are sorted by their path names, so the entries of one folder appear in name order.
        Arrays.sort(found);
        // Arrays.asList wraps the sorted array, so the adapter and the click listener index the
        // same order.
        List<File> files = Arrays.asList(found);
        lvFiles.setAdapter(new FileListAdapter(this, files));
        // Each call replaces the listener, so a tap acts on the folder now shown.
        lvFiles.setOnItemClickListener((adapterView, view, i, l) -> {
            if (files.get(i).isDirectory()) {
                showFolder(files.get(i));
            } else {
                new DatabaseRestorer(this, this).restoreDatabase(files.get(i));
            }
        });
    }

    /** Lists the backups in the Drive folder "Wage Plus Payroll"; a backup is downloaded and restored. */
    public void clickRestoreDrive(View view) {
        // Uses the last Google account signed in on this app.
        driveService = backupManager.createDriveService(GoogleSignIn.getLastSignedInAccount(this));
        driveService.findFolder("Wage Plus Payroll").addOnSuccessListener(folder -> {
            // A found folder with a null id is handled as the no-backup case.
            if (folder.getFileId() == null) {
                Toast.makeText(this, "No backup found", Toast.LENGTH_LONG).show();
                return;
            }
            driveService.listFiles(folder.getFileId()).addOnSuccessListener(backups -> {
                tvListTitle.setText("Google Drive: Wage Plus Payroll");
                lvFiles.setAdapter(new FileListAdapter(this, backups, true));
                lvFiles.setOnItemClickListener((adapterView, row, i, l) -> restoreFromDrive(backups.get(i)));
            }).addOnFailureListener(e -> Toast.makeText(this, "Error while listing backups", Toast.LENGTH_LONG).show());
        }).addOnFailureListener(e -> Toast.makeText(this, "Error while searching folder", Toast.LENGTH_LONG).show());
    }

    private void restoreFromDrive(DriveFileInfo backup) {
        // The backup is downloaded under its Drive name into the app's cache folder and restored
        // only after the download succeeds.
        File download = new File(getCacheDir(), backup.getName());
        driveService.downloadFile(download, backup.getFileId())
                .addOnSuccessListener(done -> new DatabaseRestorer(this, this).restoreDatabase(download))
                .addOnFailureListener(e -> Toast.makeText(this, "Download failed", Toast.LENGTH_LONG).show());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
