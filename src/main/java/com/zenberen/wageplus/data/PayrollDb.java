/*
 * Builds payroll reports by reading the attendance, advance, emp and ledger tables together in
 * single queries. getPayrollSummary gathers one employee's hours, pay components and advances for
 * a date range into a PayrollSummary. getEmployeeBalances lists employees with opening, period and
 * closing ledger balances and labels each one as overpaid or to pay. Both convert the display
 * dates to ISO form first, because all date columns are compared as text in that form.
 */
package com.zenberen.wageplus.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;

public class PayrollDb {
    DatabaseHelper dbHelper;
    SettingDb settingDb;

    DateHelper formatter = new DateHelper();
    /**
     * Set at the start of each getEmployeeBalances call, so the value used there always reflects
     * the current setting 5.
     */
    String orderClause;

    public PayrollDb(Context context) {
        dbHelper = new DatabaseHelper(context);
        settingDb = new SettingDb(context);

    }

    public PayrollSummary getPayrollSummary(String eid, String _bdate, String _edate) {
        //get payroll summary for certain employee within 2 dates
        PayrollSummary summary = new PayrollSummary();

        String today=formatter.getCurrentDate();
        String bdate = formatter.dateToIsoDate(_bdate);
        String edate = formatter.dateToIsoDate(_edate);

        // Each of the nine subqueries below takes the same three parameters in order: eid, start
        // date and end date, with both ends inclusive.
        String cTotalWork = " (SELECT SUM(aworkhr) FROM attendance WHERE eid=?" +
                " AND adate >=? AND adate <=?) ";

        String cTotalOvertime = " (SELECT SUM(aovertime) FROM attendance WHERE eid=?" +
                " AND adate >=? AND adate <=?) ";

        // Ledger amounts are summed with ABS so debit-signed rows count as positive; types -1 and
        // -2 feed wage and overtime, -3 feeds advances and -5 feeds deductions.
        String cTotalWage = " (SELECT SUM(ABS(vamt)) FROM ledger WHERE eid=? AND vtype='-1'" +
                " AND ldate >=? AND ldate <=?) ";

        String cTotalOvertimeAmt = " (SELECT SUM(ABS(vamt)) FROM ledger WHERE eid=? AND vtype='-2'" +
                " AND ldate >=? AND ldate <=?) ";

        String cTotalGross = " (SELECT SUM(ABS(vamt)) FROM ledger WHERE eid=? AND vtype IN(-1,-2) " +
                " AND ldate >=? AND ldate <=?) ";

        String cTotalAdvancePayment = " (SELECT SUM(ABS(vamt)) FROM ledger WHERE eid=? AND vtype ='-3'" +
                " AND ldate >=? AND ldate <=?)  ";

        String cTotalPayment = " (SELECT SUM(apamt) FROM advance WHERE eid=?" +
                " AND apdate >=? AND apdate <=?) ";

        // Allowances (type -4) are the only ledger total here summed with their stored sign.
        String cTotalAllowance = " (SELECT SUM(vamt) FROM ledger WHERE eid=? AND vtype=-4 " +
                " AND ldate >=? AND ldate <=?) ";

        String cTotalDeduction = " (SELECT SUM(ABS(vamt)) FROM ledger WHERE eid=? AND vtype=-5 " +
                " AND ldate >=? AND ldate <=?) ";

        // Because every subquery takes the same eid/bdate/edate triple, args needs only nine
        // triples followed by one eid for the outer WHERE. A subquery with different parameters
        // would need its own values in the matching position.
        String clause = "SELECT *, " + cTotalWork + "AS totwork," + cTotalOvertime + "AS totovertime,"
                + cTotalGross + "AS grosspay," + cTotalWage + "AS wage ," + cTotalOvertimeAmt + "AS overtimeamt,"
                + cTotalAdvancePayment + "AS advancepay," + cTotalPayment + "AS totpayment, " + cTotalAllowance + "AS totallowance, "
                + cTotalDeduction + "AS totdeduction " +
                " From emp WHERE eid=?";

        // These are 27 values for the subqueries plus the final eid, 28 in all, matching the
        // placeholder count of the clause.
        String[] args = new String[]{
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid, bdate, edate,
                eid};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(clause, args);
        // If there is no emp row for eid, the summary is returned unfilled.
        if (cursor.moveToFirst()) {

            // Hour totals are passed through as read, while the money totals go through
            // formatAmount.
            summary.setValues("0", today, today, today,
                    eid,cursor.getString(cursor.getColumnIndex("ename")),
                    cursor.getString(cursor.getColumnIndex("ewage")),
                    cursor.getString(cursor.getColumnIndex("totwork")),
                    cursor.getString(cursor.getColumnIndex("totovertime")),
                    formatter.formatAmount(cursor.getString(cursor.getColumnIndex("grosspay"))).toString(),
                    formatter.formatAmount(cursor.getString(cursor.getColumnIndex("wage"))).toString(),
                    formatter.formatAmount(cursor.getString(cursor.getColumnIndex("overtimeamt"))).toString(),
                    formatter.formatAmount(cursor.getString(cursor.getColumnIndex("advancepay"))).toString(),
                    formatter.formatAmount(cursor.getString(cursor.getColumnIndex("totallowance"))).toString(),
                    formatter.formatAmount(cursor.getString(cursor.getColumnIndex("totdeduction"))).toString(),"0.00");



            summary.setWageType(cursor.getString(cursor.getColumnIndex("ewtype")));

        }
        cursor.close();
        return summary;
    }




    public ArrayList<AdvanceEntry> getEmployeeBalances(String _bdate, String _edate) {
        //get the balance of all employees (including overpaid employees)
        //employees with a non-zero status are excluded
        String startDate=formatter.dateToIsoDate(_bdate);
        String endDate=formatter.dateToIsoDate(_edate);

        if (settingDb.getSetting(5).getValue().equals("1")){
            orderClause=" ORDER BY  E.ename";
        }else {
            orderClause="";
        }

        ArrayList<AdvanceEntry> myList = new ArrayList<>();

        // All three balances are signed ledger sums: opbal before the start date, accbal within
        // the inclusive range and clbal up to and including the end date, so clbal = opbal +
        // accbal. For example, an opbal of 100 and an accbal of 250 give a clbal of 350.
        String accBal = "(SELECT SUM(vamt) FROM ledger WHERE eid=E.eid AND ldate>=? AND ldate<=?) AS accbal ";
        String opBal = "(SELECT SUM(vamt) FROM ledger WHERE eid=E.eid AND ldate<?) AS opbal ";
        String closingBal = "(SELECT SUM(vamt) FROM ledger WHERE eid=E.eid AND ldate<=?) AS clbal ";

        String clause = "Select E.*, "
                + opBal + "," + accBal + "," + closingBal +
                "  FROM emp AS E " +
                "WHERE ifnull(E.estatus,0)=0"+orderClause;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The arguments follow placeholder order in the clause: opbal's start, accbal's start and
        // end, then clbal's end.
        Cursor cursor = db.rawQuery(clause, new String[]{startDate, startDate, endDate, endDate});

        if (cursor.moveToFirst()) {
            do {
                AdvanceEntry advanceEntry=new AdvanceEntry();
                String mStatus;

                // The status follows the closing balance's sign: below zero is OVERPAID, above
                // zero is TO PAY and exactly zero is blank, so 350 gives TO PAY.
                if (formatter.formatAmount(cursor.getString(cursor.getColumnIndex("clbal"))) < 0) {
                    mStatus="OVERPAID";
                }else if (formatter.formatAmount(cursor.getString(cursor.getColumnIndex("clbal"))) > 0) {
                    mStatus="TO PAY";
                }else{
                    mStatus="";
                }

                // AdvanceEntry serves as a row holder here: id "-1", the period balance in the
                // amount slot, the status in the narration slot and the closing balance last.
                advanceEntry.setValues("-1",
                        cursor.getString(cursor.getColumnIndex("eid")),
                        cursor.getString(cursor.getColumnIndex("ename")),
                        "01/01/2016",
                        formatter.formatAmount(cursor.getString(cursor.getColumnIndex("accbal"))).toString(),
                        mStatus,
                        formatter.formatAmount(cursor.getString(cursor.getColumnIndex("clbal"))).toString());

                advanceEntry.setOpeningBalance(formatter.formatAmount(cursor.getString(cursor.getColumnIndex("opbal"))).toString());
                // These receive the ISO dates, not the display dates passed in.
                advanceEntry.setFromDate(startDate);
                advanceEntry.setToDate(endDate);

                myList.add(advanceEntry);

            } while (cursor.moveToNext());
        }
        cursor.close();


        return myList;

    }


}
