/*
 * Robolectric tests drive the Backup screen against a LocalDriveServer, whose root URL is written
 * to the "DriveRootUrl" preference before any screen starts, so uploads and listings go to that
 * server. Each test clicks labelled buttons and then waits on the main looper for a toast or a
 * preference change, because the Drive tasks report there. Results are checked through the
 * server's file list, the stored preferences and the employee table. tearDown cancels all
 * WorkManager work, closes started screens, clears test purchases and stops the server, so no
 * periodic backup or premium state leaks into the next test.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.zenberen.wageplus.data.PayrollRulesTest;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localdrive.LocalDriveServer;

/** Backup: to Drive now and by WorkManager, behind the premium gate; restore from Drive and from a file. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * JUnit builds a fresh instance per test, so this and the fields below are per test; drive and
     * prefs are set only in setUp.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDriveServer drive;
    private PrefsHelper prefs;

    @Before
    public void setUp() throws Exception {
        // Providers and default settings come first so the screens and managers used later find
        // their tables filled.
        StartApp.startProviders(app);
        new SettingDb(app).initDefaults();
        drive = LocalDriveServer.start();
        prefs = new PrefsHelper(app);
        // Must be stored before any Backup activity starts, which is why it sits in setUp rather
        // than in the tests.
        prefs.putString("DriveRootUrl", drive.getRootUrl());
    }

    @After
    public void tearDown() {
        // The auto backup test leaves unique periodic work enqueued; cancelling it first keeps it
        // from uploading after the server is stopped.
        WorkManager.getInstance(app).cancelAllWork();
        StartApp.closeAll();
        BillingClient.clearTestPurchases();
        drive.stop();
    }

    private String employee(String name) {
        // A "Day" employee with wages 500 and 250 and overtime 0; the returned id is what nameOf
        // and deleteEmployee take.
        return PayrollRulesTest.employee(app, name, "Day", "500", "250", "0");
    }

    private String nameOf(String eid) {
        // The tests read an empty string here as "no such employee", as after the delete before a
        // restore.
        return new EmployeeManager(app).findEmployeeName(eid);
    }

    /** Idles the main looper (where the Drive tasks report) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep, so roughly ten seconds plus idle time before it
        // fails; the looper is idled before each check so results already posted are handled
        // first.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toast after a match stops the next wait for the same text, such as the
        // second "Backup completed", from passing on the earlier toast.
        ShadowToast.reset();
    }

    private static void clickRow(Activity backup, String name) {
        ListView list = backup.findViewById(R.id.lvFiles);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are built through the adapter rather than taken from the list's children, so a
            // row that is not laid out is still found.
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tvName)).getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // The failure message carries the screen's description to show which rows were there.
        fail("no row " + name + " in " + StartApp.describe(backup));
    }

    /** The files in Drive's "Wage Plus Payroll" folder, which must be there once. */
    private List<JsonObject> backupsInDrive() {
        List<JsonObject> folders = new ArrayList<>();
        List<JsonObject> backups = new ArrayList<>();
        // Only files named exactly "Wage Plus Payroll" count as the folder; any second copy fails
        // the assertion below.
        for (JsonObject f : drive.listAll()) {
            if (f.get("name").getAsString().equals("Wage Plus Payroll")) folders.add(f);
        }
        assertEquals(1, folders.size());
        assertEquals("application/vnd.google-apps.folder", folders.get(0).get("mimeType").getAsString());
        // A file belongs to the folder when its first parent is the folder's id; other parents are
        // not looked at.
        for (JsonObject f : drive.listAll()) {
            if (f.get("parents").getAsJsonArray().get(0).getAsString().equals(folders.get(0).get("id").getAsString())) backups.add(f);
        }
        return backups;
    }

    @Test
    public void backupUploadsIntoOneFolderThenDriveListRestores() throws Exception {
        // Without this purchase the screen refuses with "Premium expired", as the next test shows.
        PremiumTest.buyPremium(app);
        String eid = employee("Asha");
        // Read before backing up, so the comparison below proves the upload is the database file
        // byte for byte.
        byte[] database = Files.readAllBytes(app.getDatabasePath("wageplus.db").toPath());
        Activity backup = StartApp.start(new Intent(app, Backup.class));
        StartApp.click(backup, "Back up now");
        waitForToast("Backup completed");
        // A second backup must reuse the folder: backupsInDrive fails if two folders named "Wage
        // Plus Payroll" exist.
        StartApp.click(backup, "Back up now");
        waitForToast("Backup completed");

        List<JsonObject> backups = backupsInDrive();
        assertEquals(2, backups.size());
        // Manual backups are named WP_, then year-month-day, an underscore, hour-minute-second,
        // and ".bak".
        assertTrue(backups.get(0).get("name").getAsString().matches("WP_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.bak"));
        assertArrayEquals(database, drive.getContent(backups.get(0).get("id").getAsString()));
        // A manual backup sets only DriveBackupTime; AutoDriveBackupTime stays 0, the reverse of
        // what the auto backup test checks.
        assertTrue(prefs.getLong("DriveBackupTime", 0L) > 0);
        assertEquals(0L, (long) prefs.getLong("AutoDriveBackupTime", 0L));
        assertTrue(StartApp.describe(backup).contains("Last backup: " + new SimpleDateFormat("MMM dd, yyyy").format(new Date())));

        // Both backups were made after Asha was added, so restoring either one must bring her
        // back.
        new EmployeeManager(app).deleteEmployee(eid);
        assertEquals("", nameOf(eid));
        StartApp.click(backup, "Restore from Drive");
        ListView list = backup.findViewById(R.id.lvFiles);
        // The file list is filled after the Drive listing returns, so the test waits for an
        // adapter holding both files.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        clickRow(backup, backups.get(1).get("name").getAsString());
        waitForToast("Restore Successfull!");
        assertEquals("Asha", nameOf(eid));
    }

    @Test
    public void withoutPurchaseBackupIsRefused() throws Exception {
        Activity backup = StartApp.start(new Intent(app, Backup.class));
        StartApp.click(backup, "Back up now");
        // The refusal comes before any upload: not even the folder exists and no backup time is
        // stored.
        waitForToast("Premium expired");
        assertTrue(drive.listAll().isEmpty());
        assertEquals(0L, (long) prefs.getLong("DriveBackupTime", 0L));
    }

    @Test
    public void autoBackupRunsTheWorkerEveryIntervalWhileOn() throws Exception {
        PremiumTest.buyPremium(app);
        Activity backup = StartApp.start(new Intent(app, Backup.class));
        backup.findViewById(R.id.swAutoBackup).performClick();
        // The preference is written within the click, so it is checked without waiting.
        assertTrue(prefs.getBoolean("EnableAutoDriveBackup", false));
        // WorkManager starts the periodic work's first run at once
        waitFor(() -> prefs.getLong("AutoDriveBackupTime", 0L) > 0);
        // Worker uploads are prefixed "Auto_WP_" and leave the manual DriveBackupTime at 0.
        assertTrue(backupsInDrive().get(0).get("name").getAsString().startsWith("Auto_WP_"));
        assertEquals(0L, (long) prefs.getLong("DriveBackupTime", 0L));

        ((Spinner) backup.findViewById(R.id.spinBackupInterval)).setSelection(1);
        // Idling lets the spinner's selection listener run; position 1 is stored as "7".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", prefs.getStringOrDefault("AutoDriveBackupInterval", "1"));
        WorkInfo work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoDriveBackup").get().get(0);
        // The stored WorkSpec interval must be seven days, 604,800,000 ms; the query runs on
        // another thread and the test waits for its result.
        assertEquals(TimeUnit.DAYS.toMillis(7), (long) CompletableFuture.supplyAsync(() -> WorkManagerImpl.getInstance(app)
                .getWorkDatabase().workSpecDao().getWorkSpec(work.getId().toString()).intervalDuration).get());

        backup.findViewById(R.id.swAutoBackup).performClick();
        assertFalse(prefs.getBoolean("EnableAutoDriveBackup", true));
        // BooleanSupplier cannot throw checked exceptions, so failures of the future are rethrown
        // unchecked.
        waitFor(() -> {
            try {
                return WorkManager.getInstance(app).getWorkInfosForUniqueWork("AutoDriveBackup").get().get(0).getState() == WorkInfo.State.CANCELLED;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void fileRestoreReplacesDataAndRefusesWrongFiles() throws Exception {
        String eid = employee("Ben");
        File folder = new File(Environment.getExternalStorageDirectory(), "Backups");
        folder.mkdirs();
        // wage.bak and wage.txt are copies of the live database holding Ben, differing only in
        // extension.
        Files.copy(app.getDatabasePath("wageplus.db").toPath(), new File(folder, "wage.bak").toPath());
        Files.copy(app.getDatabasePath("wageplus.db").toPath(), new File(folder, "wage.txt").toPath());
        // other.bak is a valid SQLite file but holds only a notes table, so it opens yet is not a
        // backup.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(new File(folder, "other.bak"), null);
        other.execSQL("CREATE TABLE notes (id INTEGER)");
        other.close();
        // Ben is deleted after the copies are made, so only a good restore can bring him back.
        new EmployeeManager(app).deleteEmployee(eid);

        Activity backup = StartApp.start(new Intent(app, Backup.class));
        StartApp.click(backup, "Restore from file");
        // The picker starts above the folder, so the "Backups" row is opened first.
        clickRow(backup, "Backups");
        clickRow(backup, "wage.txt");
        // The extension is refused before the content is read; the toast is checked at once, as
        // file restore completes within the click.
        assertEquals("Invalid file extension", ShadowToast.getTextOfLatestToast());
        clickRow(backup, "other.bak");
        assertEquals("Invalid backup file.", ShadowToast.getTextOfLatestToast());
        // Neither refused file changed the data.
        assertEquals("", nameOf(eid));
        clickRow(backup, "wage.bak");
        assertEquals("Restore Successfull!", ShadowToast.getTextOfLatestToast());
        assertEquals("Ben", nameOf(eid));
    }
}
