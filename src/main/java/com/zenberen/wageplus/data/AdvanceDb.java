/*
 * Stores salary advances paid to employees in the advance table and copies each one into the
 * shared ledger, so ledger balances include it. Each copy is a voucher of type -3 whose voucher
 * number is the advance id. Saving writes the advance row first and then its ledger row, and
 * deleting removes both by that id. Reads return AdvanceEntry objects, with the ISO dates stored
 * in the database turned back into display dates. Sums and lists filter on apdate as text after
 * converting their bounds through the same dateToIsoDate call used when saving, and setting 5
 * decides whether lists are sorted by employee name.
 */
package com.zenberen.wageplus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;

public class AdvanceDb {
    DatabaseHelper dbHelper;
    DateHelper formatter = new DateHelper();
    /**
     * Used to write and remove the ledger copy of each advance; see saveLedgerEntry and
     * deleteAdvance.
     */
    LedgerDb ledgerDb;
    /**
     * Read again on each list call for setting 5, so a change to the sort option takes effect on
     * the next query.
     */
    SettingDb settingDb;

    public AdvanceDb(Context context) {
        dbHelper = new DatabaseHelper(context);
        ledgerDb = new LedgerDb(context);
        settingDb = new SettingDb(context);
    }


    /**
     * Builds the ledger row for an advance with voucher type -3, the advance id as voucher number,
     * account "-1", and the advance's date, employee and amount. Passing drcr=1 makes
     * LedgerDb.saveEntry store the amount negated, so an advance of 200 lowers the employee's
     * summed ledger balance by 200.
     */
    private void saveLedgerEntry(AdvanceEntry entry,boolean isEdit){
        String lid="-1";
        // On edit the existing ledger row is found by voucher type and advance id; on insert lid
        // stays "-1" and saveEntry assigns a new one.
        if (isEdit){
            lid=ledgerDb.getLidByVoucher(-3,entry.getId());
        }
        LedgerEntry ledgerEntry=new LedgerEntry();
        ledgerEntry.setValues(lid,entry.getDate(),-3,entry.getId(),"-1",entry.getEmployeeId(),entry.getAmount());
        ledgerDb.saveEntry(ledgerEntry,1,isEdit);
    }

    public void saveAdvance(AdvanceEntry entry,boolean isEdit) {
        //insert new advance or edit
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        if (!isEdit){
            // The id must be assigned here, before saveLedgerEntry runs, because the ledger row
            // uses it as its voucher number.
            entry.setId(dbHelper.nextId("advance", "apid"));
            //apid field will be excluded from update list
            cv.put("apid", entry.getId());
        }



        cv.put("eid", entry.getEmployeeId());
        cv.put("ename", entry.getEmployeeName());
        // Stored in ISO form so the range queries below can compare dates as text.
        cv.put("apdate", formatter.dateToIsoDate(entry.getDate()));
        cv.put("apamt", entry.getAmount());
        cv.put("apnarr", entry.getNarration());

        if (!isEdit) {
            db.insert("advance", null, cv);
        } else {
            // On edit the entry must already carry its apid; apid itself is not in cv, so the key
            // is never rewritten.
            db.update("advance", cv, "apid=?", new String[]{entry.getId()});
        }

        db.close();
        // Runs only after the advance row is written, since it depends on the id set above and
        // opens its own database handle.
        saveLedgerEntry(entry, isEdit);


    }

    /**
     * Removes the advance row and then its ledger voucher (type -3, vno = apid). The same message
     * is returned whatever number of rows was deleted, including zero for an unknown id.
     */
    public String deleteAdvance(String apid){
        //delete advance entry
        String mymsg="";
        String clause;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        clause = "DELETE FROM advance WHERE apid=?";
        db.execSQL(clause, new Object[]{apid});
        db.close();
        ledgerDb.deleteByVoucher(-3, apid);
        mymsg = "Payment deleted successfully.";

        return mymsg;

    }

    public AdvanceEntry getAdvance(String apid){
        //display advance info
        AdvanceEntry advanceEntry=new AdvanceEntry();

        // The LEFT JOIN keeps the advance even when no emp row matches; epic and edesig then come
        // back null.
        String clause = "SELECT p.*, e.epic,e.edesig  FROM advance p " +
                "LEFT JOIN emp e ON e.eid= p.eid WHERE p.apid=?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{apid});
        // If apid matches nothing, the freshly constructed AdvanceEntry is returned with none of
        // these values set.
        if (cursor.moveToFirst()) {

            advanceEntry.setValues(cursor.getString(cursor.getColumnIndex("apid")),
                        cursor.getString(cursor.getColumnIndex("eid")),
                        cursor.getString(cursor.getColumnIndex("ename")),
                        formatter.isoDateToDisplayDate(cursor.getString(cursor.getColumnIndex("apdate"))),
                        cursor.getString(cursor.getColumnIndex("apamt")),
                        cursor.getString(cursor.getColumnIndex("apnarr")), "0");
            advanceEntry.setPhoto(cursor.getBlob(cursor.getColumnIndex("epic")));
            advanceEntry.setDesignation(cursor.getString(cursor.getColumnIndex("edesig")));

        }
        cursor.close();
        return advanceEntry;
    }

    public String getTotalAdvanceOnDate(String _date) {
        String clause;
        // SUM without GROUP BY always yields exactly one row, so moveToFirst succeeds; on a date
        // with no advances sumAmt is null rather than "0.00".
        clause="SELECT sum(apamt) AS sumAmt " +
                " FROM advance AS P " +
                "WHERE P.apdate=?";

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{formatter.dateToIsoDate(_date)});
        if (cursor.moveToFirst()) {
            String sumAmt = cursor.getString(cursor.getColumnIndex("sumAmt"));
            cursor.close();
            return sumAmt;
        }else {
            cursor.close();
            return "0.00";
        }

    }

    public String getTotalAdvanceBetween(String eid, String tdate1, String tdate2) {
        //for certain employee get advances payment that fall within 2 dates
        String clause;
        // Both bounds are inclusive: with tdate1 equal to tdate2 this is the employee's total for
        // that one day. As above, no matching rows gives null.
        clause="SELECT sum(apamt) AS sumAmt " +
                " FROM advance " +
                "WHERE eid=? AND apdate>=? AND apdate<=?";

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(tdate1), formatter.dateToIsoDate(tdate2)});
        if (cursor.moveToFirst()) {
            String sumAmt = cursor.getString(cursor.getColumnIndex("sumAmt"));
            cursor.close();
            return sumAmt;
        }else {
            cursor.close();
            return "0.00";
        }

    }

    public ArrayList<AdvanceEntry> getAdvancesOnDate(String _date) {
        //get all advance given to all employees on a certain date

        String _dateForSql=formatter.dateToIsoDate(_date);

        ArrayList<AdvanceEntry> myList = new ArrayList<>();

        String clause = "SELECT p.*, e.epic,e.edesig  FROM advance p " +
                "LEFT JOIN emp e ON e.eid= p.eid " +
                "WHERE p.apdate=?" +
                (settingDb.getSetting(5).getValue().equals("1")?" ORDER BY p.ename":"");


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{_dateForSql});
        if (cursor.moveToFirst()) {
            do {
                AdvanceEntry advanceEntry=new AdvanceEntry();
                advanceEntry.setValues(cursor.getString(cursor.getColumnIndex("apid")),
                        cursor.getString(cursor.getColumnIndex("eid")),
                        cursor.getString(cursor.getColumnIndex("ename")),
                        formatter.isoDateToDisplayDate(cursor.getString(cursor.getColumnIndex("apdate"))),
                        cursor.getString(cursor.getColumnIndex("apamt")),
                        cursor.getString(cursor.getColumnIndex("apnarr")), "0");
                advanceEntry.setPhoto(cursor.getBlob(cursor.getColumnIndex("epic")));
                advanceEntry.setDesignation(cursor.getString(cursor.getColumnIndex("edesig")));
                myList.add(advanceEntry);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return myList;

    }

    public ArrayList<AdvanceEntry> getAdvancesBetween(String eid, String _date1, String _date2) {
        //get all advance given to specific employee that fall within 2 dates
        String _dateForSql=formatter.dateToIsoDate(_date1);
        String _dateForSql2=formatter.dateToIsoDate(_date2);

        ArrayList<AdvanceEntry> myList = new ArrayList<>();

        // Unlike getAdvancesOnDate, this reads only the advance table, so photo and designation
        // stay unset on the returned entries.
        String clause = "SELECT * FROM advance " +
                "WHERE eid=? AND apdate>=? AND apdate<=?" +
                (settingDb.getSetting(5).getValue().equals("1")?" ORDER BY ename":"");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, _dateForSql, _dateForSql2});
        if (cursor.moveToFirst()) {
            do {
                AdvanceEntry advanceEntry=new AdvanceEntry();
                advanceEntry.setValues(cursor.getString(cursor.getColumnIndex("apid")),
                        cursor.getString(cursor.getColumnIndex("eid")),
                        cursor.getString(cursor.getColumnIndex("ename")),
                        formatter.isoDateToDisplayDate(cursor.getString(cursor.getColumnIndex("apdate"))),
                        cursor.getString(cursor.getColumnIndex("apamt")),
                        cursor.getString(cursor.getColumnIndex("apnarr")), "0");

                myList.add(advanceEntry);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return myList;

    }
}
