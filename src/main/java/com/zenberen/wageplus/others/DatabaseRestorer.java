/*
 * Replaces the app's wageplus.db with a backup file the user picks, after three checks in order:
 * the name must end in bak or back, the first bytes must be the SQLite header, and the schema must
 * list the emp, attendance and advance tables. The copy overwrites the live database file byte for
 * byte. Every outcome is reported with a toast, and any exception during restore ends in a failure
 * toast instead of propagating.
 */
package com.zenberen.wageplus.others;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class DatabaseRestorer {
    Context context;
    Activity activity;

    public DatabaseRestorer(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Takes the text after the last dot and compares it case-sensitively; a path with no dot is
     * compared whole and so is rejected. This method shows its own toast on rejection, so callers
     * need not.
     */
    private boolean hasBackupExtension(String backupFilePath) {
        String[] fileSegments = backupFilePath.split("\\.");
        String fileExt = fileSegments[fileSegments.length - 1];

        if ((fileExt.equals("bak") || fileExt.equals("back"))) {
            return true;
        }

        Toast.makeText(context, "Invalid file extension", Toast.LENGTH_LONG).show();
        return false;
    }

    /**
     * Counts schema rows whose name matches any required table, ignoring case, and counts each row
     * at most once. With the three restore tables present, validCount reaches 3 and equals the
     * list size, so extra tables do not matter; one missing table gives 2 and fails.
     */
    private Boolean hasRequiredTables(File sqlFile, ArrayList<String> tableNames) {//check required tables exists in backup file
        Boolean result = false;
        if (!isSqliteFile(sqlFile)) {
            return false;
        }
        SQLiteDatabase myDB = null;
        Cursor c = null;
        try {
            String databaseFile = sqlFile.getAbsolutePath();
            myDB = SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READWRITE);
            c = myDB.query("sqlite_master", null, null, null, null, null, null);
            int validCount = 0;
            while (c.moveToNext()) {
                for (String tbl : tableNames) {
                    if (tbl.toLowerCase().equals(c.getString(c.getColumnIndex("name")).toLowerCase())) {
                        validCount++;
                        break;
                    }
                }
            }
            c.close();
            myDB.close();
            if (validCount == tableNames.size()) {//success
                result = true;
            }

        } catch (SQLiteException sle) {
            if (c != null) c.close();
            if (myDB != null) myDB.close();
            return false;
        }

        return result;
    }


    /**
     * Compares the first 15 bytes, decoded as UTF-8, with the SQLite header text; a shorter file
     * leaves trailing zero bytes in buff, so it never matches.
     */
    private Boolean isSqliteFile(File file) {//check SQLite file
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        if (file.isFile()) {
            byte[] buff = new byte[15];
            FileInputStream fs;
            BufferedInputStream ins;
            try {
                fs = new FileInputStream(file);
                ins = new BufferedInputStream(fs);

                try {
                    ins.read(buff, 0, 15);
                } finally {
                    // Closing the buffered stream also closes the file stream it wraps.
                    ins.close();
                }

                String txt = new String(buff, "UTF-8");
                Log.e("header", txt);
                if (!txt.equals("SQLite format 3")) {
                    fs.close();
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        } else {//not valid file
            return false;
        }
        return true;
    }

    public void restoreDatabase(File f) {
        final String LOG_TAG = "retoreDB: ";
        try {
            if (!hasBackupExtension(f.getAbsolutePath())) {
                return;
            }
            ArrayList<String> tblList = new ArrayList<>();
            tblList.add("emp");
            tblList.add("attendance");
            tblList.add("advance");
            if (!hasRequiredTables(f, tblList)) {
                Toast.makeText(context, "Invalid backup file.", Toast.LENGTH_LONG).show();
                return;
            }
            String backupFile = f.getAbsolutePath();

            File currentDB = context.getDatabasePath("wageplus.db");
            File backupDB = new File(backupFile);

            // Try-with-resources closes both channels even if the transfer throws; opening the
            // output stream truncates the current database before the copy starts.
            try (FileChannel src = new FileInputStream(backupDB).getChannel();
                 FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                dst.transferFrom(src, 0, src.size());
            }

            Toast.makeText(FacebookSdk.getApplicationContext(), "Restore Successfull!", Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            Toast.makeText(FacebookSdk.getApplicationContext(), "Restore Failed!", Toast.LENGTH_SHORT).show();
        }
    }
}
