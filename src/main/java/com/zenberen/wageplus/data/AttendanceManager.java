/*
 * Stores per-day attendance rows for employees in the attendance table and turns the work and
 * overtime recorded there into amounts posted to the employee ledger through LedgerDb. Each save
 * method fills the same aid-keyed row and chooses update or insert by whether that aid already
 * exists. The saves that carry pay then call postWageEntry or postOvertimeEntry, and those methods
 * read the employee's rates again through EmployeeManager. The Attendance object carries
 * attendance columns in its generic fields: narration holds work, amount holds overtime, reference
 * holds the narration text and type holds the location. The sort order of the date list comes from
 * setting 5.
 */
package com.zenberen.wageplus.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;

/**
 * Writes attendance rows and posts the matching wage or overtime amounts to the employee ledger.
 */
public class AttendanceManager {
    Context context;
    DatabaseHelper databaseHelper;
    /**
     * Shared converter: dateToIsoDate gives the form adate is stored and compared in, and
     * formatAmount turns stored amount strings into numbers.
     */
    DateHelper converter = new DateHelper();
    /**
     * Ledger that receives the wage and overtime postings made after a save.
     */
    LedgerDb ledger;
    /**
     * Read only for setting 5, which chooses the sort order of listAttendanceForDate.
     */
    SettingDb settings;

    public AttendanceManager(Context context) {
        this.context = context;
        this.databaseHelper = new DatabaseHelper(this.context);
        this.ledger = new LedgerDb(this.context);
        this.settings = new SettingDb(this.context);
    }

    /**
     * Computes the wage for one saved attendance and writes it to the ledger. The narration is
     * parsed as the amount of work, and a value that is not a number throws here. Day + Hour
     * employees are paid the attendance total times that amount. A value of exactly 0.5 pays the
     * half wage as a flat sum. Anything else pays the full wage times the amount, so a wage of 500
     * with 2 gives 1000.
     */
    private void postWageEntry(Attendance atWage) {
        Employee emp = new EmployeeManager(context).findEmployee(atWage.getEmployeeId());
        Double hrs = Double.parseDouble(atWage.getNarration());
        Double total=0.0;
        if (emp.getWageType().equals("Day + Hour")) {
            Double rate = atWage.getTotal();
            total = rate * hrs;
        } else if (hrs.equals(Double.valueOf("0.5"))) {
            String sAmt = emp.getHalfWage();
            total = converter.formatAmount(sAmt);
        } else {
            String sAmt = emp.getWage();
            Double rate = converter.formatAmount(sAmt);
            total = rate * hrs;
        }

        LedgerEntry entry = new LedgerEntry();
        // This call differs from the one in postOvertimeEntry only in the third argument: this one
        // passes -1 and that one passes -2, each beside the attendance id.
        entry.setValues("-1", atWage.getDate(), -1, atWage.getId(), "-1", atWage.getEmployeeId(), total.toString());

        // If the ledger already holds an entry with this voucher type and number, its lid is
        // copied onto the entry and exists is passed to saveEntry, so saving the same attendance
        // again targets that existing ledger row.
        boolean exists= ledger.voucherExists(entry.getVoucherType(), entry.getVoucherNo());
        if (exists) {
            entry.setLid(ledger.getLidByVoucher(entry.getVoucherType(), entry.getVoucherNo()));
        }
        ledger.saveEntry(entry, 0, exists);
    }

    /**
     * Posts the overtime pay for one attendance row, using the amount field as the overtime
     * quantity and the employee's overtime field as the rate. For Day + Hour the rate is divided
     * by 60 first, and only a positive rate pays: a rate of 120 with 30 gives 30 × 2 = 60, and a
     * rate of 0 leaves 0. Other wage types pay rate times quantity, so 50 with 2 gives 100. A zero
     * total is still posted.
     */
    private void postOvertimeEntry(Attendance atWage) {
        //create overtime post in emp ledger for the overtime entry
        Employee emp = new EmployeeManager(context).findEmployee(atWage.getEmployeeId());
        Double hrs = converter.formatAmount(atWage.getAmount());
        Double total = 0.0;
        Double rate = converter.formatAmount(emp.getOvertime());

        if (emp.getWageType().equals("Day + Hour")) {
            if (rate > 0) {
                total = hrs * (rate / 60);
            }
        } else {
            total = rate * hrs;
        }


        LedgerEntry entry = new LedgerEntry();
        // Passes -2 where postWageEntry passes -1. The existing-entry lookup below works as it
        // does there.
        entry.setValues("-1", atWage.getDate(), -2, atWage.getId(), "-1", atWage.getEmployeeId(), total.toString());
        boolean exists= ledger.voucherExists(entry.getVoucherType(), entry.getVoucherNo());
        if (exists) {
            entry.setLid(ledger.getLidByVoucher(entry.getVoucherType(), entry.getVoucherNo()));
        }
        ledger.saveEntry(entry, 0, exists);
    }

    /**
     * Returns 1 when a row with this aid exists and 0 otherwise, not a row count. Only the cursor
     * is closed here; the callers close the database after writing.
     */
    private int attendanceExists(String id) {
        int exist = 0;
        String sql = "SELECT * FROM attendance AS A WHERE A.aid=?";
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, new String[]{String.valueOf(id)});
        if (vals.moveToFirst()) {
            exist = 1;
        }
        vals.close();
        return exist;
    }

    /**
     * Saves the full attendance row for one day and then posts its wage and overtime. The postings
     * run after the row is written and the database closed, so a failure there leaves the
     * attendance row in place.
     */
    public void saveAttendance(Attendance atWage) {
        Employee emp = new EmployeeManager(context).findEmployee(atWage.getEmployeeId());
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        // An id below 1, such as 0 or -1, marks a new row and gets an aid from nextId. The id is
        // written back into atWage so that the ledger postings below use it.
        double id = converter.formatAmount(atWage.getId());
        if (id < 1) {
            atWage.setId(databaseHelper.nextId("attendance", "aid"));
        }
        vals.put("aid", atWage.getId());
        vals.put("eid", atWage.getEmployeeId());
        vals.put("ename", atWage.getEmployeeName());
        vals.put("adate", converter.dateToIsoDate(atWage.getDate()));
        // This mapping matches the other saves: narration goes to aworkhr, amount to aovertime and
        // reference to anarration.
        vals.put("aworkhr", atWage.getNarration());
        vals.put("aovertime", atWage.getAmount());
        vals.put("anarration", atWage.getReference());
        // A narration of exactly 0.5 stores the half wage and any other number stores the full
        // wage. A narration that does not parse stores 0 and the save goes on.
        try {
            Double hrs = Double.valueOf(atWage.getNarration());
            if (hrs.equals(Double.valueOf("0.5"))) {
                vals.put("awageamt", emp.getHalfWage());
            } else {
                vals.put("awageamt", emp.getWage());
            }
        } catch (Exception ex) {
            vals.put("awageamt", 0);
        }
        // Stores the employee's overtime rate unchanged. postOvertimeEntry derives the posted
        // amount again from the employee record, not from this column.
        vals.put("aovertimeamt", emp.getOvertime());

        // Because the choice is made by aid, saving an Attendance whose aid already exists
        // overwrites that row's columns instead of adding a second row.
        if (attendanceExists(atWage.getId()) == 1) {
            datBse.update("attendance", vals, "aid=?", new String[]{atWage.getId()});
        } else {
            datBse.insert("attendance", null, vals);
        }
        datBse.close();
        postWageEntry(atWage);
        postOvertimeEntry(atWage);
    }
    /**
     * Writes only the identity columns plus aloc, taken from the type field, and posts nothing to
     * the ledger. On update, the work, overtime and amount columns of the row keep their values.
     */
    public void saveAttendanceLocation(Attendance atWage) {
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        double id = converter.formatAmount(atWage.getId());
        if (id < 1) {
            atWage.setId(databaseHelper.nextId("attendance", "aid"));
        }
        vals.put("aid", atWage.getId());
        vals.put("eid", atWage.getEmployeeId());
        vals.put("ename", atWage.getEmployeeName());
        vals.put("adate", converter.dateToIsoDate(atWage.getDate()));
        vals.put("aloc", atWage.getType());
        if (attendanceExists(atWage.getId()) == 1) {
            datBse.update("attendance", vals, "aid=?", new String[]{atWage.getId()});
        } else {
            datBse.insert("attendance", null, vals);
        }
        datBse.close();
    }


    /**
     * Follows saveAttendanceLocation but sets anarration from reference. Other columns keep their
     * values on update, and nothing is posted.
     */
    public void saveAttendanceNarration(Attendance atWage) {
        new EmployeeManager(context).findEmployee(atWage.getEmployeeId());
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        double id = converter.formatAmount(atWage.getId());
        if (id < 1) {
            atWage.setId(databaseHelper.nextId("attendance", "aid"));
        }
        vals.put("aid", atWage.getId());
        vals.put("eid", atWage.getEmployeeId());
        vals.put("ename", atWage.getEmployeeName());
        vals.put("adate", converter.dateToIsoDate(atWage.getDate()));

        vals.put("anarration", atWage.getReference());

        if (attendanceExists(atWage.getId()) == 1) {
            datBse.update("attendance", vals, "aid=?", new String[]{atWage.getId()});
        } else {
            datBse.insert("attendance", null, vals);
        }
        datBse.close();

    }

    /**
     * Records the overtime amount for a day and then posts its pay. For Day + Hour, aovertimeamt
     * holds the per-minute rate, so an overtime rate of 120 stores 2.0; other wage types store the
     * rate string unchanged. A non-numeric Day + Hour rate throws at the parse, before the row is
     * written.
     */
    public void saveOvertime(Attendance atOvertime) {
        Employee emp = new EmployeeManager(context).findEmployee(atOvertime.getEmployeeId());
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        double id = converter.formatAmount(atOvertime.getId());
        if (id < 1) {
            atOvertime.setId(databaseHelper.nextId("attendance", "aid"));
        }
        vals.put("aid", atOvertime.getId());
        vals.put("eid", atOvertime.getEmployeeId());
        vals.put("ename", atOvertime.getEmployeeName());
        vals.put("adate", converter.dateToIsoDate(atOvertime.getDate()));
        vals.put("aovertime", atOvertime.getAmount());
        String wageType = emp.getWageType();
        if (wageType.equals("Day + Hour")) {
            String mins = emp.getOvertime();
            Double rate = Double.parseDouble(mins);
            vals.put("aovertimeamt", rate / 60);
        } else {
            vals.put("aovertimeamt", emp.getOvertime());
        }

        if (attendanceExists(atOvertime.getId()) == 1) {
            datBse.update("attendance", vals, "aid=?", new String[]{atOvertime.getId()});
        } else {
            datBse.insert("attendance", null, vals);
        }
        datBse.close();
        postOvertimeEntry(atOvertime);
    }

    /**
     * Records worked time for a day and posts only the wage, not overtime. For Day + Hour
     * employees the half-wage field is read as a rate and divided by 60; the result is stored in
     * awageamt and set as atWage's total. postWageEntry then multiplies that total by the
     * narration, so a half wage of 600 gives 10, and a narration of 90 posts 900.
     */
    public void saveWork(Attendance atWage) {
        Employee emp = new EmployeeManager(context).findEmployee(atWage.getEmployeeId());
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        ContentValues vals = new ContentValues();
        double id = converter.formatAmount(atWage.getId());
        if (id < 1) {
            atWage.setId(databaseHelper.nextId("attendance", "aid"));
        }
        vals.put("aid", atWage.getId());
        vals.put("eid", atWage.getEmployeeId());
        vals.put("ename", atWage.getEmployeeName());
        vals.put("adate", converter.dateToIsoDate(atWage.getDate()));
        vals.put("aworkhr", atWage.getNarration());

        // aloc is set only for a non-blank type, so an update keeps a location saved earlier by
        // saveAttendanceLocation.
        if (atWage.getType() != null && atWage.getType().trim().length() > 0) {
            vals.put("aloc",atWage.getType());
        }
        try {

            String wageType = emp.getWageType();
            if (wageType.equals("Day + Hour")) {
                String mins = emp.getHalfWage();
                Double rate = Double.parseDouble(mins);
                vals.put("awageamt", rate / 60);
                // The employee's work hours go both to aeworkinghrs and to atWage's status.
                vals.put("aeworkinghrs", emp.getWorkHours());
                atWage.setTotal(rate / 60);
                atWage.setStatus(emp.getWorkHours());
            } else {
                Double work = Double.valueOf(atWage.getNarration());
                // Other wage types store the half wage for exactly 0.5 and the full wage
                // otherwise.
                if(work == 0.5) {
                    vals.put("awageamt", emp.getHalfWage());
                } else {
                    vals.put("awageamt", emp.getWage());
                }
            }
        } catch (Exception ex) {
            // Any failure in the block, such as a missing wage type or a non-numeric value, stores
            // 0 and the save goes on.
            vals.put("awageamt", 0);
        }

        if (attendanceExists(atWage.getId()) == 1) {
            datBse.update("attendance", vals, "aid=?", new String[]{atWage.getId()});
        } else {
            datBse.insert("attendance", null, vals);
        }
        datBse.close();
        postWageEntry(atWage);
    }

    public Attendance findAttendance(String empId, String oDate) {
        // Looks up the day's row with no location filter by passing an empty position.
        return findAttendanceAt(empId, oDate, "");
    }
    /**
     * An empty position means no location filter, and a null position throws. With no match the
     * returned Attendance is empty, never null. With several matches only the first row is used.
     */
    public Attendance findAttendanceAt(String empId, String oDate, String position) {
        String sql = "SELECT A.*, E.* FROM attendance AS A  LEFT JOIN emp AS E ON E.eid=A.eid WHERE A.eid=? AND A.adate=?";
        String isoDate = String.valueOf(converter.dateToIsoDate(oDate));
        String[] args = new String[]{String.valueOf(empId), isoDate};
        // A location adds a third bound parameter, so sql and args change together.
        if (!position.isEmpty()) {
            sql = sql + " AND A.aloc=?";
            args = new String[]{String.valueOf(empId), isoDate, position};
        }
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, args);
        Attendance atWage = new Attendance();
        if (vals.moveToFirst()) {
            // The stored adate is turned back into display form here, while listAttendanceForDate
            // returns it as stored.
            atWage.setCore(vals.getString(vals.getColumnIndex("aid")), vals.getString(vals.getColumnIndex("eid")), vals.getString(vals.getColumnIndex("ename")), converter.isoDateToDisplayDate(vals.getString(vals.getColumnIndex("adate"))), vals.getString(vals.getColumnIndex("aworkhr")), vals.getString(vals.getColumnIndex("aovertime")));
            atWage.setNote(vals.getString(vals.getColumnIndex("ewtype")));
            atWage.setTotal(vals.getDouble(vals.getColumnIndex("awageamt")));
            // voucherNo carries the employee's current eovertime from the joined emp row, not the
            // aovertimeamt stored with the attendance.
            atWage.setVoucherNo(vals.getString(vals.getColumnIndex("eovertime")));
            atWage.setReference(vals.getString(vals.getColumnIndex("anarration")));
            atWage.setType(vals.getString(vals.getColumnIndex("aloc")));
            atWage.setStatus(vals.getString(vals.getColumnIndex("aeworkinghrs")));

        }
        vals.close();
        return atWage;
    }

    /**
     * Returns one entry per active employee of etype '0', whether or not that employee has
     * attendance on the date; without a row, the attendance fields are null. An employee with
     * several rows on that date appears once per row.
     */
    public ArrayList<Attendance> listAttendanceForDate(String oDate) {

        ArrayList<Attendance> attendances = new ArrayList<Attendance>();
        String order = "";
        // A setting 5 value of "1" sorts by employee name; any other value leaves the order to
        // SQLite.
        Setting res= settings.getSetting(5);
        String sortOrder = res.getValue();
        if ( sortOrder.equals("1"))
            order = " ORDER BY  E.ename";
        // The date is filtered inside the subquery rather than in WHERE, so employees with no
        // attendance that day stay in the LEFT JOIN result.
        String qr1 = " (SELECT * FROM attendance AS A WHERE A.adate=?) ";
        String sql = "SELECT E.*, A.adate, A.aworkhr, A.aovertime, A.awageamt, A.aovertimeamt, A.anarration, A.aloc, A.aid "
                + " From emp AS E LEFT JOIN "+ qr1 + " AS A ON A.eid =  E.eid "
                + "WHERE E.etype='0' AND ifnull(E.estatus,0)=0 "+ order;

        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, new String[]{String.valueOf(converter.dateToIsoDate(oDate))});
        if (vals.moveToFirst()) {
            do {
                Attendance atWage = new Attendance();
                atWage.setCore(vals.getString(vals.getColumnIndex("aid")), vals.getString(vals.getColumnIndex("eid")), vals.getString(vals.getColumnIndex("ename")), vals.getString(vals.getColumnIndex("adate")), vals.getString(vals.getColumnIndex("aworkhr")), vals.getString(vals.getColumnIndex("aovertime")));
                atWage.setNote(vals.getString(vals.getColumnIndex("ewtype")));
                atWage.setTotal(vals.getDouble(vals.getColumnIndex("awageamt")));
                // Here voucherNo holds the aovertimeamt stored with the row, whereas
                // findAttendanceAt puts the employee's eovertime there.
                atWage.setVoucherNo(vals.getString(vals.getColumnIndex("aovertimeamt")));
                atWage.setReference(vals.getString(vals.getColumnIndex("anarration")));
                atWage.setType(vals.getString(vals.getColumnIndex("aloc")));
                // A photo that cannot be read leaves the attachment unset and keeps the employee
                // in the list.
                try {
                    atWage.setAttachment(vals.getBlob(vals.getColumnIndex("epic")));
                } catch (Exception ex) {
                }

                // Status and remark come from the employee record, here eworkhrs and edesig, not
                // from the attendance row.
                atWage.setStatus(vals.getString(vals.getColumnIndex("eworkhrs")));
                atWage.setRemark(vals.getString(vals.getColumnIndex("edesig")));
                attendances.add(atWage);
            } while (vals.moveToNext());
        }
        vals.close();
        return attendances;
    }

    /**
     * Sums aovertime for one employee between two dates, both ends included. adate is compared as
     * text, with both bounds converted by dateToIsoDate. An aggregate query always yields one row,
     * so with no matching rows SUM is NULL and the result is null.
     */
    public String sumOvertime(String empId, String date1, String date2) {
        String sql = "SELECT SUM(aovertime) AS totwork FROM attendance WHERE eid=? AND adate >=? AND adate <=?";
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, new String[]{String.valueOf(empId), String.valueOf(converter.dateToIsoDate(date1)), String.valueOf(converter.dateToIsoDate(date2))});
        if (vals.moveToFirst()) {
            String totwork = vals.getString(vals.getColumnIndex("totwork"));
            vals.close();
            return totwork;
        }
        vals.close();
        return null;
    }

    public String sumWorkHours(String empId, String date1, String date2) {
        // Same as sumOvertime but over aworkhr, the column that saveWork and saveAttendance fill
        // from narration.
        String sql = "SELECT SUM(aworkhr) AS totwork FROM attendance WHERE eid=? AND adate >=? AND adate <=?";
        SQLiteDatabase datBse = databaseHelper.getWritableDatabase();
        Cursor vals = datBse.rawQuery(sql, new String[]{String.valueOf(empId), String.valueOf(converter.dateToIsoDate(date1)), String.valueOf(converter.dateToIsoDate(date2))});
        if (vals.moveToFirst()) {
            String totwork = vals.getString(vals.getColumnIndex("totwork"));
            vals.close();
            return totwork;
        }
        vals.close();
        return null;
    }
}
