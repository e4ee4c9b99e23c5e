/*
 * Builds HTML payroll and attendance reports from the app's SQLite tables and settings. Each
 * public method writes its report to the caller's file stream and also returns the same HTML
 * string. All of them except workHistoryReport first convert their date arguments to the ISO
 * pattern with DateHelper, then run raw queries through DatabaseHelper. Each starts the page with
 * buildHeader or buildReportHeader, both of which embed styleSheet, then appends table rows while
 * adding up totals, closes the markup, writes it through a PrintStream and closes that stream. The
 * wage type strings "Day", "Hour" and "Day + Hour" decide how work quantities are shown; in the
 * "Day + Hour" branches, work and overtime figures are treated as minutes and formatted with
 * DurationFormatter.
 */
package com.zenberen.wageplus.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DateUtils;
import com.zenberen.wageplus.others.DurationFormatter;

import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * A report generator holds one instance of each data helper, built from the Context given to its
 * constructor, and reuses them for every report it produces.
 */
public class ReportGenerator {

    /**
     * Every report gets its queries from getWritableDatabase on this helper. Cursors are opened
     * with rawQuery and closed inside the report method.
     */
    DatabaseHelper database;

    EmployeeManager employees;
    LedgerDb ledger;
    AccountDao accounts;
    DateHelper utils;
    /**
     * In the "Day + Hour" branches, this turns minute totals into days, hours and minutes, and
     * into the H:M strings shown in the cells.
     */
    DurationFormatter hoursCalculator = new DurationFormatter();
    SettingDb settings;
    DateUtils dateUtils = new DateUtils();
    /**
     * The day loops in monthlyWorkHistoryReport and workHistoryReport write to this field. It
     * keeps the last attendance record looked up after a report returns. Two reports running at
     * the same time on one instance would share it.
     */
    Attendance currentRecord;
    AttendanceManager attendance;

    /**
     * Each collaborator is created from the same Context. The report methods expect all of them to
     * be ready, so nothing else needs to be set up before a report is called.
     */
    public ReportGenerator(Context context) {
        database = new DatabaseHelper(context);
        utils = new DateHelper();
        employees = new EmployeeManager(context);
        ledger = new LedgerDb(context);
        accounts = new AccountDao(context);
        settings = new SettingDb(context);
        attendance = new AttendanceManager(context);
    }

    /**
     * Returns the CSS placed inside the STYLE element of every page. The markup in this class
     * refers to its class names: tblItemList and tblItemList-Head for the main tables, qtyCol for
     * shaded amount columns, subtotal-row for total rows, border-* for the profile grid,
     * profile_pic for the photo, and font16, font22 and fontBold for emphasis.
     */
    private String styleSheet() {
        String css = " body{font-family: arial unicode ms, ARIALUNI; font-size:12px; font-weight: normal;width:850px;padding:20px; margin:0 auto;}";
        css += " .tblFooter tr{height:26px;}";
        css += " .tdFooter{width:50%;}";
        css += " .gtAmt{font-size:14pt;} ";
        css += " table{border-collapse: collapse;font-size:10px; } ";
        css += " th{font-size:12px; }";
        css += " .tblItemList-Head{table-layout: fixed;box-sizing: border-box;font-weight: bold;height: 26px;}";
        css += " .tblItemList{margin-top:10px;margin-bottom:10px;}";
        css += " .qtyCol,.subtotal-row{background-color:#e7e7e7;}";
        css += " .gTotal{background-color:#2E8B57;color:#ffffff;}";
        css += ".header-list{width:100px;font-style: italic; }";
        css += ".font16{font-size:16px;}";
        css += ".font22{font-size:22px;}";
        css += ".fontBold{font-weight: bold;;}";
        css += ".border-t {border: 1px solid #333; border-width: 1px 0 0 0;}";
        css += ".border-r {border: 1px solid #333; border-width: 0 1px 0 0;}";
        css += ".border-b {border: 1px solid #333; border-width: 0 0 1px 0;}";
        css += ".border-l {border: 1px solid #333; border-width: 0 0 0 1px;}";
        css += ".border-rb {border: 1px solid #333; border-width: 0 1px 1px 0;}";
        css += ".border-top {border-top: 1px solid #333;}";
        css += ".profile_pic {width:100px; height:100px; margin: 0 auto;}";
        css += ".vert-top {vertical-align:top;}";
        css += ".nowrap{white-space:nowrap;text-overflow:ellipsis; overflow: hidden; max-width:1px;}";
        return css;
    }

    /**
     * Opens the HTML document and leaves BODY open, so the caller must append the rest and the
     * closing tags. fromDate and toDate are printed exactly as passed, so callers give
     * display-format dates here. Empty header or subtitle strings are skipped, but both must be
     * non-null because isEmpty is called on them.
     */
    private String buildHeader(String header, String fromDate, String toDate, String subtitle) {
        String Output = " <HTML><HEAD><STYLE>" + styleSheet() + "</STYLE></HEAD><BODY>";
        // The three settings lines below appear only when setting 15 equals the exact string
        // "true". Any other value, such as "True" or "1", hides them.
        boolean companyHeaderLabel = settings.getValue(15).equals("true");
        // Settings 6, 7 and 8 are printed as centered lines at 28px bold, 20px and 18px, in that
        // order.
        if (companyHeaderLabel) {
            Output += "<div style='font-size: 28px;font-weight: bold; text-align:center;'>" + settings.getValue(6) + "</div>";
            Output += "<div style='font-size: 20px; text-align:center;'>" + settings.getValue(7) + "</div>";
            Output += "<div style='font-size: 18px; text-align:center;'>" + settings.getValue(8) + "</div>";
        }
        if (!header.isEmpty()) {
            Output += "<div  style='font-size: 22px;text-align:center;margin-top:10px;font-weight:bold;'> " + header + "</div>";
        }
        if (!subtitle.isEmpty()) {
            Output += "<div  style='font-size: 16px;text-align:center;margin-top:10px;font-weight:bold;'> " + subtitle + "</div>";
        }
        // The date range line is added in every case, even when header and subtitle are both
        // empty.
        Output += "<div  style='font-size: 12px;text-align:center;margin-top:5px;'> Date From: " + fromDate + " To: " + toDate + "</div>";
        return Output;
    }

    /**
     * Renders a bordered two-cell table: the photo on the left and a grid of the employee's
     * details on the right. getPhoto must return a non-null array, because its length is read. The
     * details grid changes only in the wage row, which depends on the wage type.
     */
    private String buildEmployeeProfile(Employee employee) {
        String Output = " <table border='1' width=100%><tr><td width='103px' style='text-align:center;'>";
        // A photo of 10 bytes or fewer counts as no photo, and the bundled profile_placeholder.png
        // asset is shown instead.
        if (employee.getPhoto().length > 10) {
            // Base64.DEFAULT breaks the encoded text into lines. The string goes straight into a
            // PNG data URI whatever the real image format is.
            String base64 = Base64.encodeToString(employee.getPhoto(), Base64.DEFAULT);
            Output += "<img class='profile_pic' src='data:image/png;base64," + base64 + "' />";
        } else {
            Output += "<img class='profile_pic' src='file:///android_asset/" + "profile_placeholder.png' />";
        }
        Output += "</td><td width='auto' valign='top'><table width='100%'><tr><td width='100px' class='border-rb'>Name</td><td width='auto' class='font16 border-b'>" + employee.getName() + "</td></tr></table>";
        Output += "<table width='100%'><tr><td width='100px' class='border-rb'>Designation</td><td width='220px' class='border-rb'>" + employee.getDesignation() + "</td><td width='150px' class='border-rb'>Department </td><td width='auto' class='border-b'>" + employee.getDepartment() + "</td></tr>";
        // The Gender cell is left open here. Each wage-type branch below starts with "</td></tr>",
        // which closes it before adding the wage row.
        Output += "<tr><td width='100px' class='border-rb'>Address</td><td width='220px' class='border-rb'>" + employee.getAddress() + " " + employee.getAddress2() + "</td><td width='150px' class='border-rb'>Gender</td><td width='auto' class='border-b'>" + employee.getGender() + "";
        // For "Day" the two figures are getWage and getHalfWage. For "Day + Hour" the same two
        // getters fill a cell labelled per day and per hour. For "Hour" only getWage is shown.
        if (employee.getWageType().equals("Day")) {
            Output += "</td></tr>" + "<tr><td width='100px" + "' class='border-rb'>Wage Type</td><td width='220px' class='border-rb'>" + employee.getWageType() + "</td>" + "<td width='150px";
            Output += "' class='border-rb'>Wage Per Day, Half day</td><td width='auto' class='border-b'>" + employee.getWage() + ", " + employee.getHalfWage() + "</td></tr>";
        } else if (employee.getWageType().equals("Day + Hour")) {
            Output += "</td></tr>" + "<tr><td width='100px" + "' class='border-rb'>Wage Type</td><td width='220px' class='border-rb'>" + employee.getWageType() + "</td>" + "<td width='150px";
            Output += "' class='border-rb'>Wage Per Day, Hour</td><td width='auto' class='border-b'>" + employee.getWage() + ", " + employee.getHalfWage() + "</td></tr>";
        } else if (employee.getWageType().equals("Hour")) {
            Output += "</td></tr>" + "<tr><td width='100px" + "' class='border-rb'>Wage Type</td><td width='220px' class='border-rb'>" + employee.getWageType() + "</td>" + "<td width='150px";
            Output += "' class='border-rb'>Wage Per Hour</td><td width='auto' class='border-b'>" + employee.getWage() + "</td></tr>";
        }
        // Overtime and join date share one row. The next row starts straight after the join date
        // cell, which is not closed first.
        Output += "<tr><td width='100px' class='border-rb'>Overtime</td><td width='220px' class='border-rb'>" + employee.getOvertime() +
        		"</td><td width='150px' class='border-rb'>Date of Join</td><td width='auto' class='border-b'>" + employee.getJoinDate() + "";
        Output += "<tr><td width='100px' class='border-rb'>Email</td><td width='220px' class='border-rb'>" + employee.getEmail() + "</td><td width='150px' class='border-rb'>Phone</td><td width='auto' class='border-b'>" + employee.getPhone() + "";
        Output += "</table></td></tr></table>";
        return Output;
    }

    /**
     * Same page opening and optional settings block as buildHeader, but header and subtitle are
     * always printed, even when empty. The date line runs both dates through isoDateToDisplayDate,
     * so callers must pass ISO dates. The employee line appears only for a non-empty empname.
     */
    private String buildReportHeader(String cat, String empname, String fromDate, String toDate,
    		String header, String subtitle) {
        String Output = " <HTML><HEAD><STYLE>" + styleSheet() + "</STYLE></HEAD><BODY>";
        boolean companyHeaderLabel = settings.getValue(15).equals("true");
        if (companyHeaderLabel) {
            Output += "<div style='font-size: 28px;font-weight: bold; text-align:center;'>" + settings.getValue(6) + "</div>";
            Output += "<div style='font-size: 20px; text-align:center;'>" + settings.getValue(7) + "</div>";
            Output += "<div style='font-size: 18px; text-align:center;'>" + settings.getValue(8) + "</div>";
        }

        Output += "<div  style='font-size: 22px;text-align:center;margin-top:10px;font-weight:bold;'> " + header + "</div>";
        Output += "<div  style='font-size: 16px;text-align:center;margin-top:10px;'> " + subtitle + "</div>";
        Output += "<TABLE border='0' width='100%' style='margin-bottom:5px;'> <tr><th style='width:50%;text-align:left;font-weight: normal;'>";
        if (!empname.isEmpty()) {
            Output += "<div>Employee: <span style='font-size: 18px;font-weight: bold;'>" + empname + "</span></div>";
        }
        Output += "<div style='padding-top:5px;'><span style='font-size: 16px;font-weight: bold;'>Date From: " + utils.isoDateToDisplayDate(fromDate) + " To: " + utils.isoDateToDisplayDate(toDate) + "</span></div></th></tr></TABLE>";
        return Output;
    }

    /**
     * Lists one employee's advance records whose apdate falls between the two dates, both ends
     * included, ordered by date, and ends with a total row. The dates arrive in display format and
     * are converted to ISO here, because apdate is stored in the ISO pattern; the row formatting
     * below parses it with getIsoDatePattern.
     */
    public String advanceReport(FileOutputStream outputStream, String empID, String arBy, String fromDate, String toDate) {
        StringBuilder reportOP = new StringBuilder();
        PrintStream myOutput = new PrintStream(outputStream);
        fromDate = utils.dateToIsoDate(fromDate);
        toDate = utils.dateToIsoDate(toDate);
        // The correlated subquery adds the employee's name from emp to each advance row as the
        // column empname. The three placeholders take empID, fromDate and toDate, in that order.
        String sql = "SELECT *, (SELECT E.ename FROM emp AS E WHERE E.eid = A.eid ) AS empname FROM advance AS A WHERE A.eid=? AND A.apdate >=? AND A.apdate <= ? ORDER BY apdate";
        Cursor cri = database.getWritableDatabase().rawQuery(sql, new String[]{empID, fromDate, toDate});
        if (!cri.moveToFirst()) {
            cri.close();
        }
        // The header gets the ISO dates and converts them back for display. The employee name
        // comes from EmployeeManager, not from the empname column.
        reportOP.append(buildReportHeader(empID, employees.findEmployeeName(empID), fromDate, toDate, "Payment Details Report", "") + "<table class='tblItemList' border='1' width='100%'><tr class='tblItemList-Head'  width='100%'><th align='left' width='15%'>Date</th><th align='left' width='55%'>Description</th><th align='left' width='20%' class='qtyCol'>Paid Amount</th></tr>");
        // Running sum of apamt over all rows. It is printed as a raw Double, so a sum of 1500
        // shows as "1500.0".
        Double dTotalAmt = 0.0;
        if (cri.moveToFirst()) {
            do {
                Double dAmount = cri.getDouble(cri.getColumnIndex("apamt"));
                dTotalAmt += dAmount;
                // The stored ISO date is reformatted as dd-MM-yyyy followed by the short weekday
                // name and upper-cased, so a weekday shows in capitals, such as "MON". The amount
                // goes out through Double.toString with no amount formatting.
                reportOP.append("<tr style='height: 22px;'  width='100%'><td  align='left' width='15%'>" +
                        utils.convertDateFormat(cri.getString(cri.getColumnIndex("apdate")), utils.getIsoDatePattern(), "dd-MM-yyyy E").toUpperCase() + "" +
                        "</td><td  align='left' width='55%'>" +
                        cri.getString(cri.getColumnIndex("apnarr")) + "" +
                        "</td><td  align='right' width='20%'  class='qtyCol'>" +
                        dAmount + "");
            } while (cri.moveToNext());
        }
        // The subtotal row reuses the column widths of the header row so the TOTAL label lines up
        // under Description.
        reportOP.append("<tr class='subtotal-row'  width='100%'><th align='left' width='15%'></th><th align='left' width='55%'>TOTAL</th><th align='right' width='20%'>" + dTotalAmt + "");
        reportOP.append("</TABLE></BODY></HTML>");
        // PrintStream encodes the text with the platform default charset. Closing it also closes
        // the FileOutputStream the caller passed in, so the caller must not write to that stream
        // afterwards.
        myOutput.append(reportOP.toString());
        cri.close();
        myOutput.flush();
        myOutput.close();
        return reportOP.toString();
    }

    /**
     * Builds one row per employee whose estatus is null or 0. Attendance and ledger figures in the
     * date range come from correlated subqueries, one per column. Each row shows work quantities
     * by wage type, then basic pay, allowances, deductions, total pay, amount paid, previous
     * balance and net pay, followed by a totals row.
     */
    public String payrollReport(FileOutputStream outputStream, String fromDate, String toDate) {
        StringBuilder reportOP = new StringBuilder();
        PrintStream myOutput = new PrintStream(outputStream);
        fromDate = utils.dateToIsoDate(fromDate);
        toDate = utils.dateToIsoDate(toDate);
        // This fragment starts and ends with a comma, so it joins ename to the first subquery in
        // the column list built below.
        String wageColumns = ", ewtype, eworkhrs, ";
        // Sum of every aworkhr in the range. For a "Day + Hour" employee this total is read as
        // minutes further down.
        String totWork = "( SELECT SUM(aworkhr) FROM attendance WHERE adate >= ? AND adate <= ? AND eid=e.eid )";

        // Adds up aworkhr but leaves out rows equal to 0.5. Rows 1, 1 and 0.5 give 2 here, 1 in
        // halfdays and 2.5 in totwork.
        String whout = "( SELECT SUM(aworkhr) FROM attendance WHERE adate >= ? AND adate <= ? and not aworkhr=0.5 AND eid=e.eid  )";

        String halfdays = "( SELECT COUNT(aworkhr) FROM attendance WHERE adate >= ? AND adate <= ? and aworkhr=0.5 AND eid=e.eid  )";
        String totOvertime = "( SELECT SUM(aovertime) FROM attendance WHERE adate >= ? AND adate <= ? AND eid=e.eid )";

        // By the labels payslipReport uses, vtype -1 is basic pay, -2 overtime, -3 cash paid, and
        // -4 and -5 are account-named earnings and deductions. This subquery adds up -1 only,
        // while basic below adds up -1 and -2 together.
        String amt = "( SELECT SUM(vamt) FROM ledger WHERE ldate >= ? AND ldate <= ? AND eid=e.eid AND vtype=-1 )";
        String basic = "( SELECT SUM(vamt) FROM ledger WHERE ldate >= ? AND ldate <= ? AND eid=e.eid AND vtype IN (-1,-2) )";
        String inc = "( SELECT SUM(vamt) FROM ledger WHERE ldate >= ? AND ldate <= ? AND eid=e.eid AND vtype = -4 )";
        String deduction = "( SELECT SUM(vamt) FROM ledger WHERE ldate >= ? AND ldate <= ? AND eid=e.eid AND vtype =-5 )";
        String paid = "( SELECT SUM(vamt) FROM ledger WHERE ldate >= ? AND ldate <= ? AND eid=e.eid AND vtype =-3 )";
        // Opening balance: the sum of every ledger entry of any vtype dated before fromDate. This
        // is the one subquery with a single placeholder.
        String prev = "( SELECT SUM(vamt) FROM ledger WHERE ldate < ? AND eid=e.eid )";
        // The order of the subqueries in this string fixes the order of the placeholders. The
        // argument array below must follow it exactly.
        String columns = "ename" + wageColumns + totWork + " AS totwork, " + whout + " AS fulldays, " + halfdays + " AS halfdays, " + totOvertime + " AS totot, " + basic + " AS basic, " + inc + " AS inc, " + deduction + " AS ded, " + paid + " AS paid, " + prev + " AS prev, " + amt + " AS amt FROM emp AS e WHERE ifnull(e.estatus,0)=0";
        // Nineteen arguments: eight from/to pairs for totwork, fulldays, halfdays, totot, basic,
        // inc, ded and paid; then fromDate alone for prev; then a pair for amt. Adding, removing
        // or reordering a subquery means editing this array to match.
        String[] payrollArgs = new String[]{
                fromDate, toDate,
                fromDate, toDate,
                fromDate, toDate,
                fromDate, toDate,
                fromDate, toDate,
                fromDate, toDate,
                fromDate, toDate,
                fromDate, toDate,
                fromDate,
                fromDate, toDate};
        // SQLite's SUM gives NULL when an employee has no matching rows. getString then returns
        // null, which the blanking checks further down turn into empty cells.
        Cursor cri = database.getWritableDatabase().rawQuery("SELECT " + columns, payrollArgs);
        if (!cri.moveToFirst()) {
            cri.close();
        }

        reportOP.append(buildReportHeader("0", "", fromDate, toDate, "Payroll Report", "") + "<table class='tblItemList' border='1' width='100%'><tr class='tblItemList-Head'  width='100%'><th align='left' width='20%'>Employee Name</th><th align='right' width='8%'>Wage Type</th><th align='right' width='8%'>Full Days/ Hours</th><th align='right' width='4%'>Half Days/ Time</th><th align='right' width='4%'>Overtime</th><th align='right' width='8%' class='qtyCol'>Basic Pay</th><th align='right' width='8%'>Allowances</th><th align='right' width='8%'>Deductions</th><th align='right' width='8%' class='qtyCol'>Total Pay</th><th align='right' width='8%'>Paid Amt</th><th align='right' width='8%'>Prev. Bal</th><th align='right' width='8%' class='qtyCol'>Net Pay</th></tr>");
        Double sumTotal = 0.0;
        Double sumPrev = 0.0;
        Double sumPaid = 0.0;
        Double sumNet = 0.0;
        Double sumDed = 0.0;
        Double sumAmt = 0.0;
        Double sumBasic = 0.0;
        if (cri.moveToFirst()) {
            // values carry over to the next row when the wage type is not recognised
            String sFullDays = "";
            String sHLF = "";
            String sOT = "";
            do {
                String sName = cri.getString(cri.getColumnIndex("ename"));
                String sWType = cri.getString(cri.getColumnIndex("ewtype"));
                // eworkhrs is read as an int. It is the per-day figure passed to getDays and
                // getRemainingMinutes in the "Day + Hour" branch.
                int iWorkMins = cri.getInt(cri.getColumnIndex("eworkhrs"));
                if (sWType.equals("Day")) {
                    sFullDays = cri.getString(cri.getColumnIndex("fulldays"));
                    sHLF = cri.getString(cri.getColumnIndex("halfdays"));
                    sOT = cri.getString(cri.getColumnIndex("totot"));
                } else if (sWType.equals("Hour")) {
                    sFullDays = cri.getString(cri.getColumnIndex("totwork"));
                    sOT = cri.getString(cri.getColumnIndex("totot"));
                    sHLF = "";
                } else if (sWType.equals("Day + Hour")) {
                    int totalWminutes = cri.getInt(cri.getColumnIndex("totwork"));
                    int totalDays = hoursCalculator.getDays(totalWminutes, iWorkMins);
                    int remainMins = hoursCalculator.getRemainingMinutes(totalWminutes, iWorkMins);
                    int remainHours = hoursCalculator.getHours(remainMins);
                    int remainMinutes = hoursCalculator.getMinutes(remainMins);

                    String sText = "";
                    // The hour part keeps a trailing space and the minutes part is added only when
                    // non-zero. Three days with 2 hours left over read "3 days, 2 hour "; with
                    // nothing left over the text is just "3 days".
                    if (remainHours > 0) {
                        sText = remainHours + " hour ";
                    }
                    if (remainMinutes > 0) {
                        sText += remainMinutes + " mins";
                    }

                    sFullDays = totalDays + " days";
                    if (sText.length() > 0) {
                        sFullDays += ", " + sText;
                    }
                    // The half-day column shows the full work total as hours:minutes with no zero
                    // padding, so a total that splits into 5 hours and 5 minutes shows as "5:5".
                    sHLF = hoursCalculator.getHours(totalWminutes) + ":" + hoursCalculator.getMinutes(totalWminutes);
                    sOT = hoursCalculator.getHours(cri.getInt(cri.getColumnIndex("totot"))) + ":" + hoursCalculator.getMinutes(cri.getInt(cri.getColumnIndex("totot")));
                }
                Double dBasic = cri.getDouble(cri.getColumnIndex("basic"));
                Double dIncome = cri.getDouble(cri.getColumnIndex("inc"));
                // Deductions and paid amounts are made positive with Math.abs whatever sign they
                // are stored with. Total pay is basic plus allowances minus deductions. Net pay is
                // total pay minus paid plus the previous balance: 1000 + 200 - 50 = 1150, then
                // 1150 - 800 + 100 = 450.
                Double dDeductions = Math.abs(cri.getDouble(cri.getColumnIndex("ded")));
                Double dOpenBal = cri.getDouble(cri.getColumnIndex("prev"));
                Double dTotalPay = (dBasic + dIncome) - dDeductions;
                Double dPaid = Math.abs(cri.getDouble(cri.getColumnIndex("paid")));
                Double dTotal = dTotalPay - dPaid + dOpenBal;
                // sumNet adds up total pay, the figure before payments, and is printed under Total
                // Pay. sumTotal adds up net pay and is printed under Net Pay.
                sumBasic += dBasic;
                sumAmt += dIncome;
                sumDed += dDeductions;
                sumNet += dTotalPay;
                sumPaid += dPaid;
                sumPrev += dOpenBal;
                sumTotal += dTotal;
                // Null and "0" show as empty cells. The "0:0" check on overtime catches the H:M
                // string the "Day + Hour" branch builds from a zero total.
                if (sFullDays == null || sFullDays.equals("0")) {
                    sFullDays = "";
                }
                if (sHLF == null || sHLF.equals("0")) {
                    sHLF = "";
                }
                if (sOT == null || sOT.equals("0") || sOT.equals("0:0")) {
                    sOT = "";
                }
                // Row amounts go through formatAmount as strings, while the totals row below uses
                // formatDouble on the sums.
                reportOP.append("<tr><td  align='left' width='20%'>" + sName + "" + "</td><td  align='right' width='8%'>" + sWType + "" + "</td><td  align='right' width='8%'>" + sFullDays + "" + "</td><td  align='right' width='4%'>" + sHLF + "" + "</td><td  align='right' width='4%'>" + sOT + "" + "</td><td  align='right' width='8%' class='qtyCol'>" + utils.formatAmount(dBasic.toString()) + "" + "</td><td  align='right' width='8%'>" + utils.formatAmount(dIncome.toString()) + "" + "</td><td  align='right' width='8%'>" + utils.formatAmount(dDeductions.toString()) + "" + "</td><td  align='right' width='8%' class='qtyCol'>" + utils.formatAmount(dTotalPay.toString()) + "" + "</td><td  align='right' width='8%'>" + utils.formatAmount(dPaid.toString()) + "" + "</td><td  align='right' width='8%'>" + utils.formatAmount(dOpenBal.toString()) + "" + "</td><td  align='right' width='8%' class='qtyCol'>" + utils.formatAmount(dTotal.toString()) + "");
            } while (cri.moveToNext());
        }
        reportOP.append("<tr class='subtotal-row'  width='100%'><th align='left' width='20%'>TOTAL</th><th align='right' width='8%'></th><th align='right' width='8%'></th><th align='right' width='4%'></th><th align='right' width='4%'></th><th align='right' width='8%'>" + utils.formatDouble(sumBasic) + "</th><th align='right' width='8%'>" + utils.formatDouble(sumAmt) + "</th><th align='right' width='8%'>" + utils.formatDouble(sumDed) + "</th><th align='right' width='8%'>" + utils.formatDouble(sumNet) + "</th><th align='right' width='8%'>" + utils.formatDouble(sumPaid) + "</th><th align='right' width='8%'>" + utils.formatDouble(sumPrev) + "</th><th align='right' width='8%'>" + utils.formatDouble(sumTotal) + "");

        reportOP.append("</TABLE>");
        reportOP.append("</BODY></HTML>");
        myOutput.append(reportOP.toString());
        cri.close();
        myOutput.flush();
        myOutput.close();
        return reportOP.toString();
    }

    /**
     * Builds one employee's payslip: the profile, an optional time summary for "Day + Hour" staff,
     * and a two-sided table pairing earnings with deductions. The opening balance is added as an
     * unpaid earning or an overpaid deduction. The net or overpaid total comes last. Dates arrive
     * in display format and are converted to ISO for the queries.
     */
    public String payslipReport(FileOutputStream outputStream, String empID, String fromDate, String toDate, Boolean groupByAmount) {
        StringBuilder reportOP = new StringBuilder();
        PrintStream myOutput = new PrintStream(outputStream);
        fromDate = utils.dateToIsoDate(fromDate);
        toDate = utils.dateToIsoDate(toDate);
        // Earnings are vtypes -1, -2 and -4 and deductions are -3 and -5. Each group of vtype and
        // aid gives one row whose AMT is the sum of absolute amounts, so a deduction stored as
        // negative shows as positive.
        String s1table1 = "SELECT *,sum(abs(vamt)) AS AMT FROM ledger WHERE vtype IN ('-1','-2','-4') AND eid=? AND ldate >=? AND ldate <= ? GROUP BY vtype,aid ORDER BY vtype";
        String s1table2 = "SELECT *,sum(abs(vamt)) AS AMT FROM ledger WHERE vtype IN ('-3','-5') AND eid=? AND ldate >=? AND ldate <= ?  GROUP BY vtype,aid";

        // When grouping by amount, vamt joins the GROUP BY and nos counts the entries. Three basic
        // pay entries of 500 become one row with AMT 1500 and nos 3, shown as "3 x" followed by
        // 500 formatted.
        if (groupByAmount) {
            s1table1 = "SELECT *,sum(abs(vamt)) AS AMT, count(vamt) AS nos FROM ledger WHERE vtype IN ('-1','-2','-4') AND eid=? AND ldate >=? AND ldate <= ? GROUP BY vtype,aid,vamt ORDER BY vtype";
            s1table2 = "SELECT *,sum(abs(vamt)) AS AMT, count(vamt) AS nos  FROM ledger WHERE vtype IN ('-3','-5') AND eid=? AND ldate >=? AND ldate <= ?  GROUP BY vtype,aid,vamt";
        }
        String[] ledgerArgs = new String[]{empID, fromDate, toDate};


        // Added after both query variants are chosen, so the ORDER BY comes after whichever GROUP
        // BY is in use.
        s1table2 += " ORDER BY " + "vtype" + " DESC";

        SQLiteDatabase db = database.getWritableDatabase();
        // Both cursors use the same arguments, in the order empID, fromDate, toDate. The deduction
        // cursor is moved both by position and by stepping through the code below.
        Cursor cssr = db.rawQuery(s1table1, ledgerArgs);
        Cursor cssr2 = db.rawQuery(s1table2, ledgerArgs);
        if (!cssr.moveToFirst()) {
            cssr.close();
        }
        // getBalanceBefore receives the date converted back to display format. A positive balance
        // is shown later as an unpaid wage earning, and a negative one as an overpaid deduction.
        Double openingBalance = Double.valueOf(ledger.getBalanceBefore(empID, utils.isoDateToDisplayDate(fromDate)));
        reportOP.append(buildHeader("Payslip", utils.isoDateToDisplayDate(fromDate), utils.isoDateToDisplayDate(toDate), ""));
        Employee employee = employees.findEmployee(empID);
        reportOP.append(buildEmployeeProfile(employee));
        //show total working hours/days against wage type day+hour
        if (employee.getWageType().equals("Day + Hour")) {
            //only if day+workhour then display this
            String workHoursText = "SELECT SUM(aworkhr) AS wmins FROM attendance WHERE adate >= ? AND adate <= ? AND eid=?";
            String totalWorkOverTime = "SELECT SUM(aovertime) AS ot FROM attendance WHERE adate >= ? AND adate <= ? AND eid=?";
            String[] attendanceArgs = new String[]{fromDate, toDate, empID};
            Cursor cr1 = db.rawQuery(workHoursText, attendanceArgs);
            Cursor cr2 = db.rawQuery(totalWorkOverTime, attendanceArgs);
            if (cr1.moveToFirst()) {
                String totalWorkMins = cr1.getString(cr1.getColumnIndex("wmins"));

                // Null, "0" and "0.0" skip the whole summary table. The sum may come back as text
                // with a decimal part, so it is parsed as a double and cut to whole minutes.
                if (totalWorkMins != null && !totalWorkMins.equals("0") && !totalWorkMins.equals("0.0")) {
                    int iTotalMins = Double.valueOf(totalWorkMins).intValue();
                    String sHrs = hoursCalculator.getHours(iTotalMins) + ":" + hoursCalculator.getMinutes(iTotalMins);
                    // getWorkHours must hold an integer string; anything else makes
                    // Integer.parseInt throw NumberFormatException and stops the report.
                    int workHrsPerDay = Integer.parseInt(employee.getWorkHours());

                    int days = hoursCalculator.getDays(iTotalMins, workHrsPerDay);
                    int remainMins = hoursCalculator.getRemainingMinutes(iTotalMins, workHrsPerDay);
                    int hours = hoursCalculator.getHours(remainMins);
                    int minutes = hoursCalculator.getMinutes(remainMins);
                    // Unlike the payroll text, hours and minutes are both printed even when zero,
                    // for example "0 hour 45 mins".
                    String sDays_Hrs = hours + " hour " + minutes + " mins";

                    reportOP.append("<table border='1' width='100%'>");
                    reportOP.append("<tr><td width='20%'>Total Working Days</td><td width='auto' class='fontBold'>" + days + " days and " + sDays_Hrs + "</td>");
                    reportOP.append("<td width='20%'>Total Time</td><td width='10%' class='fontBold'>" + sHrs + "");
                    //if Over time
                    if (cr2.moveToFirst()) {
                        String totalOvertimeMins = cr2.getString(cr2.getColumnIndex("ot"));
                        if (totalOvertimeMins != null && !totalOvertimeMins.equals("0") && !totalOvertimeMins.equals("0.0")) {
                            iTotalMins = Double.valueOf(totalOvertimeMins).intValue();
                            reportOP.append("<td width='20%'>Total Overtime</td><td width='10%' class='fontBold'>" + hoursCalculator.getHours(iTotalMins) + ":" + hoursCalculator.getMinutes(iTotalMins) + "");
                        }
                    }
                    reportOP.append("</tr></table>");
                }
            }
            cr1.close();
            cr2.close();
        }
        reportOP.append("<table class='tblItemList' border='1' width='100%'><tr class='tblItemList-Head'  width='100%'><th align='left' width='35%'>Earnings</th><th align='right' width='15%' class='qtyCol'>Amount</th><th align='left' width='35%'>Deductions</th><th align='right' width='15%' class='qtyCol'>Amount</th></tr>");
        Double dTotalAmt = 0.0;
        Double dTotalDed = 0.0;
        String sHead = "";
        String sNarr = "";
        // Row state for the two-sided table. 0 means no row yet. 1 means the last row has its
        // earning cells but no deduction cells, so empty right-hand cells must be added before a
        // new row starts. 2 means the last row has both halves.
        int itable1List = 0;
        if (cssr.moveToFirst()) {
            do {
                String recType = cssr.getString(cssr.getColumnIndex("vtype"));
                Double dAmount = cssr.getDouble(cssr.getColumnIndex("AMT"));
                Double dDeduction = 0.0;
                // -1 and -2 get fixed labels and -4 is labelled with the account name looked up by
                // aid. Any other vtype gets an empty label.
                switch (recType) {
                    case "-1":
                        sHead = "Basic Pay";
                        break;
                    case "-2":
                        sHead = "Overtime";
                        break;
                    case "-4":
                        sHead = accounts.getNameById(cssr.getString(cssr.getColumnIndex("aid")));
                        break;
                    default:
                        sHead = "";
                        break;
                }
                if (itable1List == 1) {
                    reportOP.append("<td  align='left' width='35%'></td><td  align='right' width='15%' class='qtyCol'></td>" + "</tr>");
                }
                reportOP.append("<tr style='height: 22px;'  width='100%'>");
                if (!groupByAmount) {
                    reportOP.append("<td  align='left' width='35%'>" + sHead + "");

                } else {
                    // The per-entry amount is the group sum divided by its count. The group count
                    // is at least 1, so the division never has a zero count.
                    Integer iNos = cssr.getInt(cssr.getColumnIndex("nos"));
                    Double result = dAmount / iNos;
                    sNarr = iNos + " x " + utils.formatDouble(result);
                    reportOP.append("<td  align='left' width='35%'><table width='100%'><tr><td width='60%'>" + sHead + "" + "</td><td class='border-l' align='right' width='40%'>" + sNarr + "</td></tr></table></td>");
                }
                reportOP.append("<td  align='right' width='15%' class='qtyCol'>" + utils.formatDouble(dAmount) + "");
                dTotalAmt += dAmount;
                //next part for deductions


                int pos = cssr.getPosition();
                boolean hasDeduction = cssr2.moveToPosition(pos);
                if (hasDeduction) {
                    recType = cssr2.getString(cssr2.getColumnIndex("vtype"));
                    switch (recType) {
                        case "-3":
                            sHead = "Cash Paid";
                            break;
                        case "-5":
                            sHead = accounts.getNameById(cssr2.getString(cssr2.getColumnIndex("aid")));
                            break;
                    }
                    dDeduction = cssr2.getDouble(cssr2.getColumnIndex("AMT"));
                    if (!groupByAmount) {
                        reportOP.append("<td  align='left' width='35%'>" + sHead + "");

                    } else {
                        Integer iNos = cssr2.getInt(cssr2.getColumnIndex("nos"));
                        Double result = dDeduction / iNos;
                        sNarr = iNos + " x " + utils.formatDouble(result);
                        reportOP.append("<td  align='left' width='35%'><table width='100%'><tr><td width='60%'>" + sHead + "" + "</td><td class='border-l' align='right' width='40%'>" + sNarr + "</td></tr></table></td>");
                    }
                    reportOP.append("<td  align='right' width='15%' class='qtyCol'>" + utils.formatAmount(dDeduction.toString()) + "");
                    itable1List = 2;
                } else if ((cssr.getPosition() == cssr2.getCount()) && (openingBalance < 0)) {
                    //- overpaid
                    sHead = "Overpaid wage amount";
                    reportOP.append("<td  align='left' width='35%'>" + sHead + "" + "</td><td  align='right' width='15%' class='qtyCol'>" + utils.formatDouble(Math.abs(openingBalance)) + "");
                    dTotalDed += Math.abs(openingBalance);
                    itable1List = 2;
                } else {
                    itable1List = 1;
                }

                // dDeduction stays 0.0 when this row had no deduction, so only paired deduction
                // rows add here. The overpaid amount was already added above.
                dTotalDed += dDeduction;

            } while (cssr.moveToNext());
        }
        // The unpaid balance is added as a new earning row after all grouped earnings, first
        // filling the previous row's missing deduction cells if needed. Setting state 1 lets a
        // deduction from the loop below fill this row's right half.
        if (openingBalance > 0) {
            sHead = "Unpaid wage amount";
            if (itable1List == 1) {
                reportOP.append("<td  align='left' width='35%'></td><td  align='right' width='15%' class='qtyCol'></td>" + "</tr>");
            }
            reportOP.append("<tr style='height: 22px;'  width='100%'><td  align='left' width='35%'>Unpaid wage amount</td><td  align='right' width='15%' class='qtyCol'>" + openingBalance + "");
            dTotalAmt = dTotalAmt + openingBalance;
            itable1List = 1;
        }
        // Goes on with deductions that had no earning row. If deductions outnumber earnings, the
        // cursor is still on the last paired row, so moveToNext reaches the first unpaired one. If
        // there were no earnings at all, it starts before the first row.
        if (cssr2.moveToNext()) {
            do {
                String recType = cssr2.getString(cssr2.getColumnIndex("vtype"));
                switch (recType) {
                    case "-3":
                        sHead = "Cash Paid";
                        break;
                    case "-5":
                        sHead = accounts.getNameById(cssr2.getString(cssr2.getColumnIndex("aid")));
                        break;
                }
                Double dAmount = cssr2.getDouble(cssr2.getColumnIndex("AMT"));
                // In state 2 the previous row is full, so a new row starts with empty earning
                // cells. In state 1 the deduction fills the right half of the open unpaid row.
                if (itable1List == 2) {
                    reportOP.append("<tr><td  align='left' width='35%'></td><td  align='right' width='15%' class='qtyCol'></td>");
                }
                if (!groupByAmount) {
                    reportOP.append("<td  align='left' width='35%'>" + sHead + "");
                } else {
                    Integer iNos = cssr2.getInt(cssr2.getColumnIndex("nos"));
                    Double result = dAmount / iNos;
                    sNarr = iNos + " x " + result;
                    reportOP.append("<td  align='left' width='35%'><table width='100%'><tr><td width='60%'>" + sHead + "" + "</td><td class='border-l' align='right' width='40%'>" + sNarr + "</td></tr></table></td>");
                }
                reportOP.append("<td  align='right' width='15%' class='qtyCol'>" + dAmount + "" + "");
                dTotalDed += dAmount;
                // After the last leftover deduction, a negative opening balance gets its own row
                // as an overpaid amount, and the loop exits through break.
                if (!cssr2.moveToNext()) {
                    itable1List = 2;
                    if (openingBalance < 0) {
                        //- overpaid amt
                        reportOP.append("<tr><td  align='left' width='35%'></td><td  align='right' width='15%' class='qtyCol'></td>");
                        reportOP.append("<td  align='left' width='35%'>Overpaid amount</td><td  align='right' width='15%' class='qtyCol'>" + Math.abs(openingBalance) + "");
                        dTotalDed += Math.abs(openingBalance);
                    }
                    break;
                }
                itable1List = 2;
            } while (true);
        } else if (openingBalance < 0 && cssr2.getCount() == cssr.getCount()) {
            // deductions ran out with the earnings, so neither loop showed the overpaid amount
            reportOP.append("<tr><td  align='left' width='35%'></td><td  align='right' width='15%' class='qtyCol'></td>");
            reportOP.append("<td  align='left' width='35%'>Overpaid amount</td><td  align='right' width='15%' class='qtyCol'>" + Math.abs(openingBalance) + "");
            dTotalDed += Math.abs(openingBalance);
        }
        // Pads the right half of an earning or unpaid row that is still open when no deduction
        // filled it.
        if (itable1List == 1) {
            reportOP.append("<td  align='left' width='35%'></td><td  align='right' width='15%' class='qtyCol'></td>" + "</tr>");
        }

        // Both totals are printed as raw Doubles, with earnings including any unpaid balance and
        // deductions including any overpaid amount.
        reportOP.append("<tr class='subtotal-row'  width='100%'><th align='left' width='35%'>TOTAL</th><th align='right' width='15%'>" + dTotalAmt + "" + "</th><th align='left' width='35%'>TOTAL</th><th align='right' width='15%'>" + dTotalDed + "");
        reportOP.append("</TABLE>");
        reportOP.append("<TABLE width='100%'><TR width='100%' ><TD align='right' width='80%'>Total Earnings: </TD><TD align='right' width='20%'>" + dTotalAmt + "</TD></TR>");
        reportOP.append("<TR width='100%' ><TD align='right' width='80%'>Total Deductions: </TD><TD align='right' width='20%'>" + dTotalDed + "");
        // Earnings total minus deductions total. When it is negative, its absolute value is shown
        // as overpaid: earnings 1200 against deductions 1500 prints "TOTAL OVER PAID: 300.0".
        Double netPay_OverPaid = dTotalAmt - dTotalDed;
        //if payable is negative, it is overpaid amt

        if (netPay_OverPaid < 0) {
            netPay_OverPaid = Math.abs(netPay_OverPaid);
            reportOP.append("<TR width='100%' class='font22'><TD align='right' width='80%'><B>TOTAL OVER PAID: </B></TD><TD align='right' width='20%'><B>" + netPay_OverPaid + "");
        } else {
            reportOP.append("<TR width='100%' class='font22'><TD align='right' width='80%'><B>TOTAL NET PAY: </B></TD><TD align='right' width='20%'><B>" + netPay_OverPaid + "");
        }

        reportOP.append("</BODY></HTML>");
        myOutput.append(reportOP.toString());
        cssr.close();
        cssr2.close();
        myOutput.flush();
        myOutput.close();
        return reportOP.toString();
    }

    /**
     * Draws a grid with one row per employee whose estatus is null or 0 and one column per day in
     * the range, followed by a total column. Each cell shows that day's attendance in a form that
     * depends on the employee's wage type.
     */
    public String monthlyWorkHistoryReport(FileOutputStream outputStream, String sfromDate, String stoDate) {
        StringBuilder reportOP = new StringBuilder();
        PrintStream myOutput = new PrintStream(outputStream);
        sfromDate = utils.dateToIsoDate(sfromDate);
        stoDate = utils.dateToIsoDate(stoDate);
        dateUtils.daysBetween(sfromDate, stoDate, utils.getIsoDatePattern());
        String sqlHistory = "SELECT eid, ewtype, ename FROM emp AS E  WHERE ifnull(E.estatus,0)=0";

        //get workers and loop through
        SQLiteDatabase db = database.getWritableDatabase();
        // The query has no placeholders, so null is passed as the arguments. When no employees
        // match, the stream is closed with nothing written and an empty string is returned.
        Cursor cssr3 = db.rawQuery(sqlHistory, null);
        if (!cssr3.moveToFirst()) {
            cssr3.close();
            myOutput.close();
            return "";
        }
        reportOP.append(buildReportHeader("0", "", sfromDate, stoDate, "Work History (Monthly Report)", ""));
        reportOP.append("<table class='tblItemList' border='1' width='100%'><tr class='tblItemList-Head'  width='100%'><th align='left' width='20%'>Employee Name</th><th align='right' width='8%'>Wage Type</th>");
        // Day columns are produced by walking display-format dates one day at a time until the day
        // after the end date. The start date must not be later than the end date, or the equality
        // that ends the loop is never met.
        String whdate = utils.isoDateToDisplayDate(sfromDate);

        String sHeadDate = "";
        do {
            sHeadDate = utils.getDayOfMonth(whdate, utils.getDisplayDatePattern());
            float CellWidth = ((float) 1);

            // Each header cell holds the day of the month, a newline and the weekday name in small
            // text.
            reportOP.append("<th align='center' width='" + CellWidth + "%'>" + sHeadDate + "\n" + "<span style='font-size:small;'>" + utils.getDayOfWeekName(whdate, utils.getDisplayDatePattern()) + "</span></th>");
            whdate = utils.addOneDay(whdate, utils.getDisplayDatePattern());
        } while (!whdate.equals(utils.addOneDay(utils.isoDateToDisplayDate(stoDate), utils.getDisplayDatePattern())));
        //add total row header
        reportOP.append("<th align='right' width='1%'>Total</th>");
        if (cssr3.moveToFirst()) {
            do {
                String sEmpID = cssr3.getString(cssr3.getColumnIndex("eid"));
                String sEmpName = cssr3.getString(cssr3.getColumnIndex("ename"));
                String sWageType = cssr3.getString(cssr3.getColumnIndex("ewtype"));
                reportOP.append("<tr><td  align='left' width='20%'>" + sEmpName + "" + "</td><td  align='right' width='8%'>" + sWageType + "" + "");
                whdate = utils.isoDateToDisplayDate(sfromDate);
                Double totalFullDays = 0.0;
                Double totalHlf = 0.0;
                Double totalHours = 0.0;
                String sRec = "";
                do {
                    Log.d("whdate", whdate);
                    // Attendance is looked up by employee id and display-format date. A day with
                    // no record gets an empty cell.
                    currentRecord = attendance.findAttendance(sEmpID, whdate);
                    if (currentRecord != null) {
                    	
                    	// A missing narration is treated as "0", so the parsing below does not
                    	// fail and the day counts as absent or empty.
                    	if(currentRecord.getNarration() == null) {
                    		currentRecord.setNarration("0");
                    	}
                        // For day-wage staff the narration value decides the mark: exactly 1 gives
                        // "F" and counts a full day, exactly 0.5 gives "H" and counts a half day,
                        // and any other value gives "A".
                        if (sWageType.equals("Day")) {
                        	
                            if (Double.parseDouble(currentRecord.getNarration()) == 1) {
                                sRec = "F";
                                totalFullDays = totalFullDays + 1;
                            } else if (Double.parseDouble(currentRecord.getNarration()) == 0.5) {
                                sRec = "H";
                                totalHlf = totalHlf + 1;
                            } else {
                                sRec = "A";
                            }

                        } else if (sWageType.equals("Hour")) {

                            // For hourly staff a positive narration is shown as stored and added
                            // to the hour total. Zero or negative values leave the cell empty.
                            if (Double.parseDouble(currentRecord.getNarration()) > 0) {
                                sRec = currentRecord.getNarration();
                                totalHours = totalHours + Double.valueOf(currentRecord.getNarration());
                            } else {
                                sRec = "";
                            }
                        } else if (sWageType.equals("Day + Hour")) {
                            Double standardHrsFullday = utils.formatAmount(currentRecord.getStatus());
                            Double standardMinsNormal = standardHrsFullday * 60;
                            Double standardMinsHalf = (standardHrsFullday * 60) / 2; //2="2 halfs"
                            if (utils.formatAmount(currentRecord.getNarration().toString()).equals(standardMinsNormal)) {
                                sRec = "";
                            } else if (utils.formatAmount(currentRecord.getNarration().toString()).equals(standardMinsHalf)) {
                                sRec = "";
                            } else if (utils.formatAmount(currentRecord.getNarration()) > 0) {
                                sRec = "";
                            }
                            // The cell shows the narration minutes as hours:minutes unless the
                            // narration is exactly "0"; 90 shows as "1:30", and those minutes are
                            // added to the total.
                            if (!currentRecord.getNarration().equals("0")) {
                                sRec = hoursCalculator.getHours(Double.valueOf(currentRecord.getNarration()).intValue()) + ":" + hoursCalculator.getMinutes(Double.valueOf(currentRecord.getNarration()).intValue());
                                totalHours = totalHours + Double.valueOf(currentRecord.getNarration());
                            } else sRec = "";
                        }
                        float CellWidth = ((float) 1);
                        reportOP.append("<td align='center' width='" + CellWidth + "%'>" + sRec + "" + "");
                    } else {

                        sRec = "";
                        float CellWidth = ((float) 1);
                        reportOP.append("<td align='center' width='" + CellWidth + "%'>" + "</td>");
                    }
                    whdate = utils.addOneDay(whdate, utils.getDisplayDatePattern());

                } while (!whdate.equals(utils.addOneDay(utils.isoDateToDisplayDate(stoDate), utils.getDisplayDatePattern())));

                // The day-wage total shows the full-day count, with half days added only when
                // there are any: 20 full and 2 half print "20.0 F, 2.0 H", and 20 full alone
                // prints "20.0".
                if (sWageType.equals("Day")) {
                    float CellWidth = ((float) 2);
                    reportOP.append("<td align='center' width='" + CellWidth + "%'>" + totalFullDays);
                    if (totalHlf > 0) {
                        reportOP.append(" F, " + totalHlf + " H");
                    }
                } else if (sWageType.equals("Hour")) {
                    float CellWidth = ((float) 2);
                    reportOP.append("<td align='center' width='" + CellWidth + "%'>" + totalHours + "");
                } else if (sWageType.equals("Day + Hour")) {
                    // The minute total is cut to an int before it is split into hours and minutes.
                    sRec = hoursCalculator.getHours(totalHours.intValue()) + ":" + hoursCalculator.getMinutes(totalHours.intValue());
                    float CellWidth = ((float) 2);
                    reportOP.append("<td align='center' width='" + CellWidth + "%'>" + sRec + "");
                }

            } while (cssr3.moveToNext());
        }
        reportOP.append("</TABLE>");
        reportOP.append("</BODY></HTML>");
        if (cssr3 != null && !cssr3.isClosed()) {
            cssr3.close();
        }
        myOutput.append(reportOP.toString());
        myOutput.flush();
        myOutput.close();
        return reportOP.toString();
    }

    /**
     * Adds up attendance per employee for one location within the date range, both ends included.
     * Each row shows work, wage and overtime figures, and the report ends with wage, overtime and
     * payable totals.
     */
    public String workSummaryReport(FileOutputStream outputStream, String sLoc, String fromDate, String toDate) {
        StringBuilder reportOP = new StringBuilder();
        PrintStream myOutput = new PrintStream(outputStream);
        fromDate = utils.dateToIsoDate(fromDate);
        toDate = utils.dateToIsoDate(toDate);
        // halfday counts rows equal to 0.5, and fullday adds up values above 0.5. A 0.5 row adds
        // its awageamt once, without multiplying, while other rows add awageamt times aworkhr: a
        // row of 1 at 400 plus a row of 0.5 at 250 gives wage 650. overtime_amt adds up aovertime
        // times aovertimeamt per row.
        String sql = "SELECT eid AS empID , SUM( aworkhr) AS workdays , SUM(CASE WHEN aworkhr > 0.5 THEN aworkhr ELSE 0 END) AS fullday , SUM(CASE aworkhr WHEN 0.5 THEN 1 ELSE 0 END) AS halfday , SUM(CASE aworkhr WHEN 0.5 THEN awageamt ELSE awageamt * aworkhr END) AS wage , SUM(aovertime) AS overtime_hr , SUM(aovertime * aovertimeamt) AS overtime_amt" + "  FROM attendance WHERE aloc=? AND adate BETWEEN ? AND ? GROUP BY eid";

        Cursor cr1 = database.getWritableDatabase().rawQuery(sql, new String[]{sLoc, fromDate, toDate});
        if (!cr1.moveToFirst()) {
            cr1.close();
        }
        // Setting 18 is the label for the location name in the subtitle, which reads as that
        // label, a colon and the account name found for sLoc.
        String sHeading = settings.getValue(18);
        reportOP.append(buildReportHeader("-1", "All Employees", fromDate, toDate, "Work History", sHeading + ": " + accounts.getNameById(sLoc)) + "<table class='tblItemList' border='1' width='100%'><tr class='tblItemList-Head'  width='100%'><th align='left' width='auto'>Employee Name</th><th align='left' width='8%'>Wage Type</th><th align='left' width='8%'>Full Days/ Hours</th><th align='left' width='8%'>Half Days/ Time</th><th align='right' width='10%'>Wage Amount</th><th align='left' width='8%'>OT (Hrs)</th><th align='right' width='10%'>OT Amount</th><th align='right' width='18%' class='qtyCol'>Payable Amount</th></tr>");
        Double dTotalAmt = 0.0;
        Double dOTAmt = 0.0;
        Double dTotalPayable = 0.0;

        if (cr1.moveToFirst()) {
            do {
                String sEmpID = cr1.getString(cr1.getColumnIndex("empID"));
                Employee employee = employees.findEmployee(sEmpID);
                // The wage type comes from the employee record, not from the attendance rows, so
                // it follows the employee's current type.
                String wageType = employee.getWageType();
                String sFullDays = cr1.getString(cr1.getColumnIndex("workdays"));
                String sHLF = "";
                String sOT = cr1.getString(cr1.getColumnIndex("overtime_hr"));
                Double dWageAmt = cr1.getDouble(cr1.getColumnIndex("wage"));
                Double dOTAmt1 = cr1.getDouble(cr1.getColumnIndex("overtime_amt"));
                if (wageType.equals("Day")) {
                    sFullDays = cr1.getString(cr1.getColumnIndex("fullday"));
                    sHLF = cr1.getString(cr1.getColumnIndex("halfday"));
                } else if (wageType.equals("Hour")) {
                    sHLF = "";
                } else if (wageType.equals("Day + Hour")) {
                    int workHrsPerDay = Integer.parseInt(employee.getWorkHours());
                    int totalWminutes = Double.valueOf(sFullDays).intValue();

                    int totalDays = hoursCalculator.getDays(totalWminutes, workHrsPerDay);
                    int remainMins = hoursCalculator.getRemainingMinutes(totalWminutes, workHrsPerDay);
                    int remainHours = hoursCalculator.getHours(remainMins);
                    int remainMinutes = hoursCalculator.getMinutes(remainMins);

                    String sText = "";
                    if (remainHours > 0) {
                        sText = remainHours + " hour ";
                    }
                    if (remainMinutes > 0) {
                        sText += remainMinutes + " mins";
                    }

                    sFullDays = totalDays + " days";
                    if (sText.length() > 0) {
                        sFullDays += ", " + sText;
                    }
                    sHLF = hoursCalculator.getHours(totalWminutes) + ":" + hoursCalculator.getMinutes(totalWminutes);
                    //sOT to time
                    if (sOT != null) {
                        if (!sOT.equals("0") && !sOT.equals("0.0")) {
                            int iTotalMins = Double.valueOf(sOT).intValue();
                            sOT = hoursCalculator.getHours(iTotalMins) + ":" + hoursCalculator.getMinutes(iTotalMins);
                        }
                    }
                } else {
                    sHLF = "";
                    sFullDays = "";
                }

                if (sOT == null || sOT.equals("0") || sOT.equals("0.0")) {
                    sOT = "";
                }
                // Payable is the wage sum plus the overtime amount for this employee, and both
                // feed the running totals.
                Double dAmount_Payable = dWageAmt + dOTAmt1;
                dTotalAmt += dWageAmt;
                dOTAmt += dOTAmt1;
                dTotalPayable += dAmount_Payable;
                reportOP.append("<tr style='height: 22px;'  width='100%'><td  align='left' width='auto'>" + employees.findEmployeeName(sEmpID) + "" + "</td><td  align='left' width='8%'>" + wageType + "" + "</td><td  align='left' width='8%'>" + sFullDays + "" + "</td><td  align='left' width='8%'>" + sHLF + "" + "</td><td  align='right' width='10%'>" + utils.formatAmount(dWageAmt.toString()) + "" + "</td><td  align='left' width='8%'>" + sOT + "" + "</td><td  align='right' width='10%'>" + utils.formatAmount(dOTAmt1.toString()) + "" + "</td><td  align='right' width='18%'  class='qtyCol'>" + utils.formatAmount(dAmount_Payable.toString()) + "");
            } while (cr1.moveToNext());
        }
        reportOP.append("<tr class='subtotal-row'  width='100%'><th align='left' width='auto'></th><th align='left' width='8%'></th><th align='left' width='8%'></th><th align='left' width='8%'></th><th align='right' width='10%'>" + utils.formatAmount(dTotalAmt.toString()) + "</th><th align='left' width='8%'></th><th align='right' width='10%'>" + utils.formatAmount(dOTAmt.toString()) + "</th><th align='right' width='18%'>" + utils.formatAmount(dTotalPayable.toString()) + "");
        reportOP.append("</TABLE></BODY></HTML>");
        myOutput.append(reportOP.toString());
        cr1.close();
        myOutput.flush();
        myOutput.close();
        return reportOP.toString();
    }

    /**
     * Lists one employee's attendance at location sLoc for each day from fromDate to toDate, with
     * amounts per day and summary totals. Unlike the other reports, the dates are used as passed,
     * in the display pattern, both for lookups and for stepping from day to day.
     */
    public String workHistoryReport(FileOutputStream outputStream, String empID, String cat, String fromDate,
    		String toDate, Boolean money_format, String sLoc) {
        StringBuilder reportOP = new StringBuilder();
        PrintStream myOutput = new PrintStream(outputStream);
        String strLocationFound = "";
        // The location subtitle appears only for a non-empty sLoc. sLoc must be non-null, because
        // isEmpty is called on it.
        if (!sLoc.isEmpty()){
            strLocationFound = "" +
                    settings.getValue(18) + ": " + accounts.getNameById(sLoc);
        }
        String whdate = fromDate;
        reportOP.append(buildHeader("Work History", fromDate, toDate, strLocationFound));
        Employee employee = employees.findEmployee(empID);
        reportOP.append(buildEmployeeProfile(employee));

        String sServiceHeading = "Category";
        // The column heading comes from setting 18 and falls back to "Category" when that setting
        // is null or empty.
        String sCatTxt = settings.getValue(18);
        if (sCatTxt == null || sCatTxt.length() == 0) {
            sCatTxt = sServiceHeading;
        }
        reportOP.append("<table class='tblItemList' border='1' width='100%'><tr class='tblItemList-Head'  width='100%'><th align='left' width='13%'>Date</th>" +
                "<th align='left' width='auto'>" + sCatTxt + "");
        // The number of header cells must match what each body row appends: one status or hours
        // column for "Day" and "Hour", and a status column plus a time column for "Day + Hour".
        if (employee.getWageType().equals("Day")) {
            reportOP.append("<th align='center' width='13%'><div style='text-align:center;'>Status</div>F / H / A" + "</th>");
        } else if (employee.getWageType().equals("Hour")) {
            reportOP.append("<th align='center' width='13%'><div style='text-align:center;'>Hours</div>" + "</th>");
        } else if (employee.getWageType().equals("Day + Hour")) {
            reportOP.append("<th align='center' width='8%'><div style='text-align:center;'>Status</div>F / H / M / A" + "</th>");
            reportOP.append("<th align='center' width='5%'><div style='text-align:center;'>Time</div>(HH:MM)" + "</th>");
        }
        reportOP.append("<th align='right' width='10%'>Basic Wage</th><th align='left' width='8%'>Overtime</th><th align='right' width='8%'>OT Amount</th><th align='right' width='18%' class='qtyCol'>Total Amt</th></tr>");
        Double totalAmt = 0.0;
        Double overTimeHours = 0.0;
        Double totalFullDays = 0.0;
        Double totalHlf = 0.0;
        Integer totalMinutes = 0;
        // Runs from fromDate to the day after toDate. fromDate must be on or before toDate, or the
        // loop never ends.
        do {
            Log.d("whdate", whdate);
            Double amount = 0.0;
            Double otAmount = 0.0;
            currentRecord = attendance.findAttendanceAt(empID, whdate, sLoc);
            // A record with no narration is shown as an absent day, the same as a missing record.
            if (currentRecord != null && currentRecord.getNarration() != null) {
                Log.d("dostarted", "generateWorkHistory_new: ");
                // getType holds an account id, which is turned into its name. A null or empty id
                // leaves the cell blank.
                String sRecCat = currentRecord.getType();
                if (sRecCat != null) {
                    if (sRecCat.length() > 0) {
                        sRecCat = accounts.getNameById(sRecCat);
                    } else sRecCat = "";
                } else sRecCat = "";

                // getAmount holds the overtime quantity, which counts as "0" when null. It is
                // added to the overtime total before the "Day + Hour" branch rewrites it as
                // hours:minutes.
                String sOTMins = currentRecord.getAmount();
                if (sOTMins == null) {
                    sOTMins = "0";
                }
                overTimeHours += Double.parseDouble(sOTMins);
                String sRec = "";
                String sTime = "";
                if (employee.getWageType().equals("Day")) {
                    // Narration 1 gives "F" and 0.5 gives "H". Any other non-zero value is shown
                    // as stored, and 0 leaves the mark blank.
                    if (Double.parseDouble(currentRecord.getNarration()) == 1) {
                        sRec = "F";
                        totalFullDays = totalFullDays + 1;
                    } else if (Double.parseDouble(currentRecord.getNarration()) == 0.5) {
                        sRec = "H";
                        totalHlf = totalHlf + 1;
                    } else if (Double.parseDouble(currentRecord.getNarration()) != 0) {
                        sRec = currentRecord.getNarration();
                    }
                    // A half day earns getTotal as it is, while other values multiply it:
                    // narration 2 at 400 gives 800, and 0.5 at 400 gives 400.
                    if (Double.parseDouble(currentRecord.getNarration()) == 0.5) {
                        amount = currentRecord.getTotal();
                    } else {
                        amount = currentRecord.getTotal() * Double.parseDouble(currentRecord.getNarration());
                    }
                    // Overtime pay is the overtime quantity times the rate stored in getVoucherNo.
                    if (sOTMins != null) {
                        //OT amount
                        otAmount = Double.parseDouble(sOTMins) * Double.parseDouble(currentRecord.getVoucherNo());
                    }
                } else if (employee.getWageType().equals("Hour")) {
                    // Positive hours are shown, priced at getTotal per hour and added to
                    // totalFullDays, which holds hours for this wage type.
                    if (Double.parseDouble(currentRecord.getNarration()) > 0) {
                        sRec = currentRecord.getNarration();
                        amount = currentRecord.getTotal() * Double.parseDouble(currentRecord.getNarration());
                        totalFullDays = totalFullDays + Double.valueOf(sRec);
                    } else {
                        sRec = "";
                    }
                    if (sOTMins != null) {
                        //OT amount
                        otAmount = Double.parseDouble(sOTMins) * Double.parseDouble(currentRecord.getVoucherNo());
                    }
                } else if (employee.getWageType().equals("Day + Hour")) {

                    // getStatus gives the standard hours in a full day, turned into minutes. With
                    // 8 hours, narration 480 is "F", 240 is "H", and any other non-zero value such
                    // as 300 is "M".
                    Double standardHrsFullday = utils.formatAmount(currentRecord.getStatus());
                    Double standardMinsNormal = standardHrsFullday * 60;
                    Double standardMinsHalf = (standardHrsFullday * 60) / 2; //2="2 halfs"
                    if (utils.formatAmount(currentRecord.getNarration()).equals(standardMinsNormal)) {
                        sRec = "F";
                        totalFullDays = totalFullDays + 1;
                    } else if (utils.formatAmount(currentRecord.getNarration()).equals(standardMinsHalf)) {
                        sRec = "H";
                        totalHlf = totalHlf + 1;
                    } else if (utils.formatAmount(currentRecord.getNarration()) != 0) {
                        sRec = "M";
                    }
                    totalMinutes += Double.valueOf(currentRecord.getNarration()).intValue();
                    sTime = "" + hoursCalculator.getHours(Double.valueOf(currentRecord.getNarration()).intValue()) + ":" + hoursCalculator.getMinutes(Double.valueOf(currentRecord.getNarration()).intValue());
                    // The narration is in minutes here, so getTotal is applied as a per-minute
                    // rate.
                    amount = currentRecord.getTotal() * Double.parseDouble(currentRecord.getNarration());

                    // Overtime minutes are priced at getVoucherNo per hour: 90 minutes at 120
                    // gives 180. The minutes are then shown as "1:30".
                    if (sOTMins != null && !sOTMins.equals("0") && !sOTMins.equals("0.0")) {
                        int iTotalMins = Double.valueOf(sOTMins).intValue();
                        int otInHrs = hoursCalculator.getHours(iTotalMins);
                        int otInMinutes = hoursCalculator.getMinutes(iTotalMins);
                        //OT amount
                        otAmount = Double.parseDouble(sOTMins) * (Double.parseDouble(currentRecord.getVoucherNo()) / 60);//payrate per hour=>voucherno
                        sOTMins = otInHrs + ":" + otInMinutes;
                    }
                }
                if (sOTMins == null) {
                    otAmount = 0.0;
                    sOTMins = "";
                }
                // The day total is the base amount plus overtime pay, and it is added to the
                // report's payable total.
                Double total = amount + otAmount;
                totalAmt = totalAmt + total;
                reportOP.append("<tr width='100%'><td align='left' width='13%'>" + whdate + "</td>" + "<td align='left' width='auto'>" + sRecCat + "");
                if (employee.getWageType().equals("Day")) {
                    reportOP.append("<td align='center' width='13%'>" + sRec + "");
                } else if (employee.getWageType().equals("Hour")) {
                    reportOP.append("<td align='center' width='13%'>" + sRec + "");
                } else if (employee.getWageType().equals("Day + Hour")) {
                    reportOP.append("<td align='center' width='8%'>" + sRec + "");
                    reportOP.append("<td align='center' width='5%'>" + sTime + "");
                }
                reportOP.append("<td align='right' width='10%'>" + utils.formatAmount(amount.toString()) + "</td>" + "<td align='left' width='8%'>" + sOTMins + "</td>" + "<td align='right' width='8%'>" + utils.formatAmount(otAmount.toString()) + "</td>" + "<td align='right' width='18%' class='qtyCol'>" + utils.formatAmount(total.toString()) + "");

            } else {

                //null so just print F/h header and A
                reportOP.append("<tr width='100%'><td align='left' width='13%'>" + whdate + "" + "</td><td align='left' width='auto'></td>");
                // With no record, "Day" and "Day + Hour" staff get "A" in the status cell, and
                // hourly staff get a blank cell.
                if (employee.getWageType().equals("Day")) {
                    reportOP.append("<td align='center' width='13%'>A" + "</td>");
                } else if (employee.getWageType().equals("Hour")) {

                    reportOP.append("<td align='center' width='13%'> " + "</td>");
                } else if (employee.getWageType().equals("Day + Hour")) {

                    reportOP.append("<td align='center' width='8%'>A" + "</td>");
                    reportOP.append("<td align='center' width='5%'> " + "</td>");
                }
                reportOP.append("<td align='right' width='10%'></td>" + "<td align='left' width='8%'></td>" + "<td align='right' width='8%'></td>" + "<td align='right' width='18%' class='qtyCol'></td></tr>");
            }
            whdate = utils.addOneDay(whdate, utils.getDisplayDatePattern());
        } while (!whdate.equals(utils.addOneDay(toDate, utils.getDisplayDatePattern())));
        //add row here
        reportOP.append("<tr class='subtotal-row'  width='100%'><th align='left' width='13%'></th><th align='left' width='auto'>TOTAL</th>");
        // In the totals row, only hourly staff get a figure in the quantity column, which is their
        // total hours.
        if (employee.getWageType().equals("Day")) {
            reportOP.append("<td align='center' width='13%'></td>");
        } else if (employee.getWageType().equals("Hour")) {
            reportOP.append("<td align='center' width='13%'>" + totalFullDays + "");
        } else if (employee.getWageType().equals("Day + Hour")) {
            reportOP.append("<td align='center' width='8%'></td>");
            reportOP.append("<td align='center' width='5%'></td>");
        }
        reportOP.append(" <th align='right' width='10%'></th><th align='left' width='8%'></th><th align='right' width='8%'></th><th align='right' width='18%'>" + utils.formatAmount(totalAmt.toString()) + "");

        reportOP.append("</TABLE>");

        // The summary table depends on wage type: full days, half days and overtime for "Day";
        // hours and overtime for "Hour"; and days, hours:minutes and overtime for "Day + Hour".
        if (employee.getWageType().equals("Day")) {
            //total Full & Half days (Day wage)
            reportOP.append("<table border='1' width='300px'><tr><td width='200px'>Total Full Days" + " </td><td width='100px'>" + totalFullDays + "");
            reportOP.append("<tr><td width='200px'>Total Half Days </td><td width='100px'>" + totalHlf + "");
            reportOP.append("<tr><td width='200px'>Total Overtime (Hours)</td><td width='100px'>" + overTimeHours + "");

        } else if (employee.getWageType().equals("Hour")) {
            //total hours(hour wage)
            reportOP.append("<table border='1' width='300px'><tr><td width='200px'>Total Hours" + "</td><td width='100px'>" + totalFullDays + "");
            reportOP.append("<tr><td width='200px'>Total Overtime (Hours)</td><td width='100px'>" + overTimeHours + "");
        } else if (employee.getWageType().equals("Day + Hour")) {
            // Work hours are parsed with parseInteger, with 1 as its second argument, and passed
            // with the minute total to formatDuration for the days figure.
            int workHrsPerDay = utils.parseInteger(employee.getWorkHours(), 1);
            String totalWrkHoursDay = hoursCalculator.getHours(totalMinutes) + ":" + hoursCalculator.getMinutes(totalMinutes);
            reportOP.append("<table border='1' width='300px'><tr><td width='200px'>Total Working Days" + "</td><td width='100px'>" + hoursCalculator.formatDuration(totalMinutes, workHrsPerDay) + "");
            reportOP.append("<tr><td width='200px'>Total Working Time (HH:MM)</td><td width='100px'>" + totalWrkHoursDay + "");
            // The overtime total is cut to whole minutes before it is split into hours and
            // minutes.
            String strOTHrs = "" + hoursCalculator.getHours(overTimeHours.intValue()) + ":" + hoursCalculator.getMinutes(overTimeHours.intValue()) + "";
            reportOP.append("<tr><td width='200px'>Total Overtime (HH:MM)</td><td width='100px'>" + strOTHrs + "");
        } else {
            reportOP.append("<table border='1' width='300px'>");
        }

        // The payable row uses the same total as the item table's total row, formatted with
        // formatAmount.
        reportOP.append("<tr class='font16'><td width='200px'>Total Payable Amount" + "</td><td width='100px'>" + utils.formatAmount(totalAmt.toString()) + "");

        reportOP.append("</BODY></HTML>");
        myOutput.append(reportOP.toString());
        myOutput.flush();
        myOutput.close();
        return reportOP.toString();
    }
}
