/*
 * Keeps the ledger table, a signed list of vouchers per employee and account from which the app's
 * balances are summed. Writers such as AdvanceDb call saveEntry with a voucher type and number,
 * and may later find, check or delete that row through the same pair. Debit entries are stored
 * negative, so a positive SUM(vamt) for an employee is what PayrollDb reports as TO PAY and a
 * negative one as OVERPAID. The query methods differ only in their filters (employee, voucher
 * type, date range with inclusive or exclusive bounds) and in whether they sum signed or absolute
 * amounts. Every method opens a writable handle and closes it before returning.
 */
package com.zenberen.wageplus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;

public class LedgerDb {

    DatabaseHelper dbHelper;
    DateHelper formatter = new DateHelper();

    public LedgerDb(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * drcr decides the sign: 1 negates the amount, and any other value stores it unchanged. With
     * edit false a new lid is taken from nextId and written; with edit true the entry must already
     * hold the lid of the row to update.
     */
    public void saveEntry(LedgerEntry entry, int drcr, boolean edit) {
        //drcr=1  - Debit entry,
        //drcr=0  - Credit entry
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tempAmt = entry.getAmount();

        //make the amount negative (-ve) if one ledger entry of an amount had a +ve effect on first account
        //and -ve amount will have a -ve effect on another account
        if (drcr == 1) {
            // formatAmount turns the text into a number, which is negated and turned back into
            // text, so an amount of 250 is stored as -250.0.
            tempAmt = Double.valueOf(formatter.formatAmount(tempAmt) * -1.0).toString();
        }

        ContentValues cv = new ContentValues();
        if (!edit) {
            entry.setLid(dbHelper.nextId("ledger", "lid"));
            //lid field will be excluded from update list
            cv.put("lid", entry.getLid());
        }

        Log.w("Ledger- ID = ", entry.getLid());

        // Stored through dateToIsoDate, the same conversion the queries use on their bounds. The range
        // filters compare these values as text, so dateToIsoDate output must sort in date order.
        cv.put("ldate", formatter.dateToIsoDate(entry.getDate()));
        cv.put("vtype", entry.getVoucherType());
        cv.put("vno", entry.getVoucherNo());
        // vamt holds the signed value, not the caller's original amount; readers that need the
        // magnitude apply ABS.
        cv.put("vamt", tempAmt);
        cv.put("eid", entry.getEmployeeId());
        cv.put("aid", entry.getAccountId());
        cv.put("lnarr", entry.getNarration());

        if (!edit) {
            db.insert("ledger", null, cv);
        } else {
            db.update("ledger", cv, "lid=?", new String[]{entry.getLid()});
        }

        db.close();
    }

    /**
     * The strict < leaves tdate itself out, giving the opening balance for that day, while
     * getBalanceUpTo uses <= for the closing balance. With +500 on the 1st and -200 on the 5th,
     * the balance before the 5th is 500 and the balance up to the 5th is 300.
     */
    public String getBalanceBefore(String eid, String tdate) {
        String clause;
        clause = " SELECT SUM(vamt)  From ledger WHERE eid=? AND ldate <?";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(tdate)});
        if (cursor.moveToFirst()) {
            // SUM always returns one row, so the "" default is always replaced by formatAmount's
            // result, even when the employee has no rows and the sum is null.
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }

    public String getBalanceUpTo(String eid, String tdate) {
        String clause;
        clause = " SELECT SUM(vamt)  From ledger WHERE eid=? AND ldate <=?";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(tdate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }

    public String getWagesBetween(String eid, String fromdate, String todate) {
        String clause;
        // Voucher types -1 and -2 are summed together with their stored signs, unlike
        // getAbsTotalByTypeBetween, which sums the magnitudes of one type.
        clause = " SELECT SUM(vamt)  From ledger WHERE eid=? AND vtype IN(-1,-2) " +
                " AND ldate >=? AND ldate <=?";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(fromdate), formatter.dateToIsoDate(todate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }

    public LedgerEntry getEntryById(String lid) {
        String clause;
        // ABS strips the sign saveEntry added to debits, so a debit saved as 250 reads back as
        // 250.
        clause = " SELECT *,  ABS(vamt) AS absAmt From ledger WHERE lid=?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{lid});
        LedgerEntry entry = new LedgerEntry();
        // If no row has this lid, the new LedgerEntry is returned unfilled.
        if (cursor.moveToFirst()) {
            entry.setValues(cursor.getString(cursor.getColumnIndex("lid")),
                    formatter.isoDateToDisplayDate(cursor.getString(cursor.getColumnIndex("ldate"))),
                    cursor.getInt(cursor.getColumnIndex("vtype")),
                    cursor.getString(cursor.getColumnIndex("vno")),
                    cursor.getString(cursor.getColumnIndex("aid")),
                    cursor.getString(cursor.getColumnIndex("eid")),
                    cursor.getString(cursor.getColumnIndex("absAmt")));

            entry.setNarration(cursor.getString(cursor.getColumnIndex("lnarr")));
        }
        cursor.close();
        db.close();
        return entry;
    }

    public LedgerEntry getEntryByEmployeeTypeDate(String eid, String tdate, int type) {
        String clause;
        // The type is concatenated as an int, and only eid and date are bound. Only the first
        // matching row is read, and unlike the other readers its amount keeps the stored sign.
        clause = " SELECT *  From ledger WHERE eid=? AND vtype=" + type + " AND ldate =?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(tdate)});
        LedgerEntry entry = new LedgerEntry();
        if (cursor.moveToFirst()) {
            entry.setValues(cursor.getString(cursor.getColumnIndex("lid")),
                    formatter.isoDateToDisplayDate(cursor.getString(cursor.getColumnIndex("ldate"))),
                    cursor.getInt(cursor.getColumnIndex("vtype")),
                    cursor.getString(cursor.getColumnIndex("vno")),
                    cursor.getString(cursor.getColumnIndex("aid")),
                    cursor.getString(cursor.getColumnIndex("eid")),
                    cursor.getString(cursor.getColumnIndex("vamt")));

            entry.setNarration(cursor.getString(cursor.getColumnIndex("lnarr")));
        }
        cursor.close();
        db.close();
        return entry;
    }

    public ArrayList<LedgerEntry> getEntriesBetween(String eid, String fromdate, String todate,int type) {
        //get wage amount for a type (wages or overtime) of an employee between certain dates
        ArrayList<LedgerEntry> myList = new ArrayList<>();
        String clause;
        // Both date bounds are inclusive, and amounts come back as magnitudes through absAmt.
        clause = " SELECT *,ABS(vamt) AS absAmt  From ledger WHERE eid=? AND vtype=" + type +
                " AND ldate >=? AND ldate <=?";

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(fromdate), formatter.dateToIsoDate(todate)});
        if (cursor.moveToFirst()) {
            do {
                LedgerEntry entry = new LedgerEntry();
                entry.setValues(cursor.getString(cursor.getColumnIndex("lid")),
                        formatter.isoDateToDisplayDate(cursor.getString(cursor.getColumnIndex("ldate"))),
                        cursor.getInt(cursor.getColumnIndex("vtype")),
                        cursor.getString(cursor.getColumnIndex("vno")),
                        cursor.getString(cursor.getColumnIndex("aid")),
                        cursor.getString(cursor.getColumnIndex("eid")),
                        cursor.getString(cursor.getColumnIndex("absAmt")));

                entry.setNarration(cursor.getString(cursor.getColumnIndex("lnarr")));
                myList.add(entry);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return myList;

    }

    /**
     * Returns the lid of the first row with this voucher type and number, or "-1" when there is
     * none; AdvanceDb also uses "-1" as its insert marker.
     */
    public String getLidByVoucher(int vtype, String vno) {
        //get the ledger id (lid) for a specific voucher
        String clause;
        clause = " SELECT lid From ledger WHERE vtype=" + vtype + " AND vno =?";
        String lid = "-1"; // no ledger id found
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{vno});
        if (cursor.moveToFirst()) {
            lid = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return lid;
    }

    /**
     * Nets the signed amounts of all employees and accounts over the inclusive range, so debits
     * and credits cancel each other.
     */
    public String getTotalBetween(String fromdate, String todate) {
        String clause;
        clause = " SELECT SUM(vamt)  From ledger WHERE ldate >=? AND ldate <=?";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{formatter.dateToIsoDate(fromdate), formatter.dateToIsoDate(todate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;

    }

    /**
     * isExcluded true gives < and leaves edate out; false gives <= and includes it. With entries
     * only on edate, true sums no rows and false returns their total.
     */
    public String getTotalBefore(String edate,boolean isExcluded) {
        //get net balance of all accounts before (or up to) the given date
        String criteria=isExcluded?"":"=";
        String clause = " SELECT SUM(vamt)  From ledger WHERE ldate <" + criteria + "?";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{formatter.dateToIsoDate(edate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }

    public String getNegativeBalanceTotal(String edate,boolean isExcluded) {
        //get total of negative employee balances from all accounts
        String criteria=isExcluded?"":"=";
        // The inner query nets each employee's vouchers, and rows with a null eid form one group
        // of their own. The outer query adds only the groups that end negative. With per-employee
        // balances +300, -100 and -50 this returns -150, and getPositiveBalanceTotal returns 300.
        String clause = "SELECT SUM(amt) FROM " +
                "( SELECT SUM(vamt) AS amt From ledger WHERE ldate <" + criteria + "? GROUP BY eid) "+
                "WHERE  amt<0";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{formatter.dateToIsoDate(edate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }

    public String getPositiveBalanceTotal(String edate,boolean isExcluded) {
        //get positive balance (total amount to pay) to employees on all accounts
        String criteria=isExcluded?"":"=";
        // Uses the same per-employee grouping as getNegativeBalanceTotal but keeps only balances
        // above zero, so an employee at exactly 0 is counted in neither total.
        String clause = "SELECT SUM(amt) FROM (" +
                "  SELECT SUM(vamt) AS amt  From ledger WHERE ldate <" + criteria + "? GROUP BY eid)" +
                " WHERE  amt>0";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{formatter.dateToIsoDate(edate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }


    public String getAbsTotalByTypeBetween(String eid, int vtype, String fromdate, String todate) {
        //get ABSOLUTE VALUE NOT MINUS VALUE
        String clause;
        // ABS is applied to each row before summing, so a type stored as negative debits still
        // totals positive: rows of -200 and -50 give 250.
        clause = " SELECT SUM(ABS(vamt))  From ledger WHERE eid=? AND vtype=" + vtype +
                " AND ldate >=? AND ldate <=?";
        String amt="";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid, formatter.dateToIsoDate(fromdate), formatter.dateToIsoDate(todate)});
        if (cursor.moveToFirst()) {
            amt = formatter.formatAmount(cursor.getString(0)).toString();
        }
        cursor.close();
        db.close();
        return amt;
    }

    public boolean hasEntriesForEmployee(String eid) {
        //check if there are ledger entries for given employee
        String clause;
        // Any single row is enough; the cursor is only tested for a first row.
        clause = " SELECT * FROM ledger WHERE eid=?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{eid});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        db.close();
        return result;
    }


    public boolean hasEntriesForAccount(String aid) {
        //check if there are ledger entries for given account
        String clause;
        clause = " SELECT * FROM ledger WHERE aid=?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{aid});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        db.close();
        return result;
    }

    public boolean voucherExists(int vtype, String vno) {
        String clause;
        clause = " SELECT * FROM ledger WHERE vtype='" + vtype + "' AND vno=?";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, new String[]{vno});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Removes every row with this voucher type and number, so all entries posted for one voucher
     * go together. AdvanceDb calls it with type -3 and the advance id.
     */
    public void deleteByVoucher(int vtype, String vno) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String clause;
        clause = "DELETE FROM ledger WHERE vtype='" + vtype + "' AND vno=?";
        db.execSQL(clause, new Object[]{vno});
        db.close();
    }

    /**
     * Deletes one ledger row by its key and leaves the source record, such as an advance, in
     * place.
     */
    public void deleteById(String lid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String clause;
        clause = "DELETE FROM ledger WHERE lid=?";
        db.execSQL(clause, new Object[]{lid});
        db.close();
    }
}
