/*
 * Keeps app settings as rows of an id, a name and a value in the "sett" table, reached through a
 * DatabaseHelper built once per instance. Each method opens the database, runs its query or write,
 * and closes the database before it returns. saveSetting and clearSetting first ask hasSetting
 * whether the id has a row, then insert or update to match. initDefaults uses hasSetting and
 * saveSetting to fill in only the ids that have no row, so it can run at every start without
 * changing stored values.
 */
package com.zenberen.wageplus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingDb {

    /**
     * Source of every database handle used here; each method takes a fresh handle from it and
     * closes it before returning.
     */
    DatabaseHelper dbHelper;

    public SettingDb(Context context) {
        this.dbHelper = new DatabaseHelper(context);
    }

    /**
     * Finds whether the id has a row by checking whether the cursor has a first row; the cursor
     * and database are closed on both paths. The int id is joined straight into the SQL text.
     */
    private boolean hasSetting(int sid) {
        String selectQuery = "SELECT * " +
                "FROM " + "sett" + " " +
                "WHERE " + "sid" + "=" + sid;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            db.close();
            return false;
        }
        cursor.close();
        db.close();
        return true;
    }

    /**
     * When no row matches, the Setting comes back without set() having been called.
     */
    public Setting getSetting(int sid) {
        Setting settingVal = new Setting();

        String selectQuery = "SELECT * " +
                " From " + "sett" +
                " WHERE " + "sid" + "=" + sid;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Only the first matching row is read, and columns are found by name, so their order in
        // the table does not matter.
        if (cursor.moveToFirst()) {
            settingVal.set(sid,
                    cursor.getString(cursor.getColumnIndex("sname")),
                    cursor.getString(cursor.getColumnIndex("sval")));
        }
        cursor.close();
        db.close();

        return settingVal;
    }

    public String getValue(int sid) {

        String selectQuery = "SELECT * " +
                " From " + "sett" +
                " WHERE " + "sid" + "=" + sid;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // A missing id gives an empty string, so callers cannot tell a missing row from a stored
        // empty value.
        String strVal = "";
        if (cursor.moveToFirst()) {
            strVal = cursor.getString(cursor.getColumnIndex("sval"));
        }
        cursor.close();
        db.close();

        return strVal;
    }

    /**
     * Keeps a row for the id but blanks its name and value; if no row existed, a blank one is
     * inserted, so hasSetting(sid) is true afterwards.
     */
    public void clearSetting(int sid) {
        ContentValues values = new ContentValues();
        values.put("sid", sid);
        values.put("sname", "");
        values.put("sval","");
        // The existence check runs before this method opens its own handle, since the check opens
        // and closes a separate one.
        Boolean hasSetting = hasSetting(sid);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (!hasSetting) {
            db.insert("sett", null, values);
        } else {
            db.update("sett", values,"sid" + "=?",
                    new String[]{String.valueOf(sid)});
        }
        db.close();
    }


    /**
     * Writes a default only for ids that have no row yet, so stored values are never overwritten.
     * The same Setting is reused, and each set() replaces all three fields before its save.
     */
    public void initDefaults() {
        Setting setVal = new Setting();
        if (!hasSetting(0)) {
            setVal.set(0,"Work From", "0");
            saveSetting(setVal);
        }
        // Values are stored as strings even when numeric, e.g. id 1 gets "6", so readers of
        // getValue must parse them.
        if (!hasSetting(1)) {
            setVal.set(1,"Work To", "6");
            saveSetting(setVal);
        }
        if (!hasSetting(2)) {
            setVal.set(2,"", "No");
            saveSetting(setVal);
        }
        if (!hasSetting(3)) {
            setVal.set(3,"", "DriveId:CAESABiAQSDIqObP4VgoAQ==");
            saveSetting(setVal);
        }
        if (!hasSetting(5)) {
            setVal.set(5,"", "0");
            saveSetting(setVal);
        }
        if (!hasSetting(12)) {
            setVal.set(12,"", "1");
            saveSetting(setVal);
        }
        if (!hasSetting(9)) {
            setVal.set(9,"", "0");
            saveSetting(setVal);
        }
        if (!hasSetting(18)) {
            setVal.set(18,"", "Work Location");
            saveSetting(setVal);
        }
        if (!hasSetting(16)) {
            setVal.set(16,"", "0");
            saveSetting(setVal);
        }
        if (!hasSetting(19)) {
            setVal.set(19,"", "");
            saveSetting(setVal);
        }
        if (!hasSetting(2)) {
            setVal.set(2,"", "-100");
            saveSetting(setVal);
        }
        if (!hasSetting(21)) {
            setVal.set(21,"", "1");
            saveSetting(setVal);
        }
        if (!hasSetting(22)) {
            setVal.set(22,"", "Personal Id 1");
            saveSetting(setVal);
        }
        if (!hasSetting(23)) {
            setVal.set(23,"", "Personal Id 2");
            saveSetting(setVal);
        }
        if (!hasSetting(24)) {
            setVal.set(24,"", "Personal Id 3");
            saveSetting(setVal);
        }
        if (!hasSetting(25)) {
            setVal.set(25, "", "8");
            saveSetting(setVal);
        }
    }

    /**
     * Inserts or updates the row for the Setting's id, so the table keeps one row per id written
     * through here.
     */
    public void saveSetting(Setting setVal) {
        ContentValues values = new ContentValues();
        values.put("sid", setVal.getId());
        values.put("sname", setVal.getName());
        values.put("sval", setVal.getValue());
        // The string id is parsed with Integer.valueOf, so an id that is not a decimal integer
        // throws NumberFormatException before anything is written.
        Boolean hasSetting = hasSetting(Integer.valueOf(setVal.getId()));
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        if (!hasSetting) {
            db.insert("sett", null, values);
        } else {
            // The id is passed as a bound argument, and the update replaces the row's name and
            // value with the Setting's.
            db.update("sett", values,"sid" + "=?",
                    new String[]{setVal.getId()});
        }
        db.close();
    }


}
