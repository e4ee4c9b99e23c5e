/*
 * Builds one week of payroll for three employees paid by day, by hour and by day plus hour, then
 * checks the HTML that ReportGenerator writes for each report. Later tests cover the Reports menu,
 * the premium prompt, the filter picker and MainReport's PDF view and share. setUp records
 * attendance, overtime, advances and ledger entries around 02-03-2026 to 08-03-2026. has()
 * flattens the HTML to plain text before looking for expected parts. Gated actions are first tried
 * unpaid, expecting the prompt and no started activity, and then again after
 * PremiumTest.buyPremium. MainReport writes its report asynchronously, so waitForReport polls
 * until reportPath is set.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenberen.wageplus.PaymentsTest.idle;
import static com.zenberen.wageplus.PaymentsTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.zenberen.wageplus.data.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The reports: their figures from a week of payroll, the filter picker, the premium gate and the PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    Context context;
    /**
     * Employee ids returned by PayrollRulesTest.employee, used as the eid in every entry and
     * report call.
     */
    String asha, ben, chen;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new SettingDb(context).initDefaults();
        new AccountDao(context).seedDefaults(); // 1 Travelling Allowance, 4 Tax, 6 Showroom
        // Asha's figures yield the payslip's basic pay, traced: 4 full days × 500 + 1 half day ×
        // 250 = 2250, and 2 overtime hours add 100.
        asha = PayrollRulesTest.employee(context, "Asha", "Day", "500", "250", "50");
        ben = PayrollRulesTest.employee(context, "Ben", "Hour", "100", "0", "30");
        chen = PayrollRulesTest.employee(context, "Chen", "Day + Hour", "0", "120", "120");
        String[] days = {"02-03-2026", "03-03-2026", "04-03-2026", "05-03-2026", "06-03-2026"};
        // One row per employee, in the units of the pay type: day fractions for Asha, hours for
        // Ben, minutes for Chen; Ben and Chen have only three days.
        String[][] work = {{"1", "1", "0.5", "1", "1"}, {"8", "6", "8"}, {"480", "240", "510"}};
        String[] eids = {asha, ben, chen};
        for (int e = 0; e < 3; e++) {
            for (int d = 0; d < work[e].length; d++) {
                Attendance day = new Attendance();
                day.setCore("-1", eids[e], "", days[d], work[e][d], "0");
                // Only Asha's and Ben's first two days carry the Showroom type "6"; the
                // location-filtered reports depend on that split.
                day.setType(d < 2 && e < 2 ? "6" : "");
                new AttendanceManager(context).saveWork(day);
                // Overtime goes on Asha's fifth day as "2" (shown as 2 hours, 100.0) and Chen's
                // third day as "30" (shown as 0:30, 60.0).
                if (e == 0 && d == 4 || e == 2 && d == 2) {
                    // The saved day's id is reused so the overtime attaches to the same attendance
                    // row.
                    day.setCore(day.getId(), eids[e], "", days[d], "", e == 0 ? "2" : "30");
                    new AttendanceManager(context).saveOvertime(day);
                }
            }
        }
        advance(asha, "05-03-2026", "1000");
        advance(ben, "06-03-2026", "500");
        // This advance predates the period, so reports show it as "Overpaid amount 3000.0" in the
        // opening balance, not as cash paid.
        advance(chen, "25-02-2026", "3000");
        advance(chen, "07-03-2026", "200");
        LedgerEntry entry = new LedgerEntry(); // an allowance (credit) and a deduction (debit), as AddAccountEntry saves them
        // Type -4 with account "1" credits Asha 300 as Travelling Allowance; the loop below debits
        // 100 of Tax to Asha and Chen with type -5 and account "4".
        entry.setValues("-1", "08-03-2026", -4, "1", "1", asha, "300");
        new LedgerDb(context).saveEntry(entry, 0, false);
        for (String eid : new String[]{asha, chen}) {
            entry.setValues("-1", "08-03-2026", -5, "2", "4", eid, "100");
            new LedgerDb(context).saveEntry(entry, 1, false);
        }
    }

    @After
    public void tearDown() {
        StartApp.closeAll();
        BillingClient.clearTestPurchases();
    }

    void advance(String eid, String date, String amount) {
        AdvanceEntry pay = new AdvanceEntry();
        pay.setValues("-1", eid, "", date, amount, "cash", "0");
        new AdvanceDb(context).saveAdvance(pay, false);
    }

    /** The report's text (tags dropped) holds each part. */
    static void has(String html, String... parts) {
        // Tags become spaces and runs of whitespace one space, so an expected part spanning table
        // cells is written with single spaces.
        String text = html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
        // The failure message carries the whole flattened text so a mismatch can be read off
        // directly.
        for (String part : parts) assertTrue(part + " in: " + text, text.contains(part));
    }

    FileOutputStream out() throws Exception {
        // Every report call overwrites the same file; the checks use the HTML string each call
        // returns.
        return new FileOutputStream(new File(context.getFilesDir(), "test.html"));
    }

    @Test
    public void everyReportShowsTheLedgerFigures() throws Exception {
        ReportGenerator reports = new ReportGenerator(context);
        String from = "02-03-2026", to = "08-03-2026";
        LedgerDb balances = new LedgerDb(context);
        // Net pay is taken from the ledger balance instead of a literal, so the report must agree
        // with LedgerDb.
        has(reports.payslipReport(out(), asha, from, to, false), "Name Asha", "Date From: 02-03-2026 To: 08-03-2026",
                "Basic Pay 2250.0 Tax 100.0 Overtime 100.0 Cash Paid 1000.0 Travelling Allowance 300.0",
                "TOTAL NET PAY: " + balances.getBalanceUpTo(asha, to));
        // With the last flag true, basic pay is split per rate: 1 × 250 and 4 × 500.
        has(reports.payslipReport(out(), asha, from, to, true), "Basic Pay 1 x 250.0 250.0", "Basic Pay 4 x 500.0 2000.0");
        // Chen worked 480 + 240 + 510 = 1230 minutes, shown as 20:30, which is 2 days of 480
        // minutes plus 4 hours 30. Net is 2520 earned − 100 tax − 200 cash − 3000 overpaid = −780,
        // shown as over paid.
        has(reports.payslipReport(out(), chen, from, to, false), "Total Working Days 2 days and 4 hour 30 mins Total Time 20:30 Total Overtime 0:30",
                "Overtime 60.0 Cash Paid 200.0 Overpaid amount 3000.0", "TOTAL OVER PAID: 780.0");
        // Totals row, traced: earnings 2350 + 2200 + 2520 = 7070, plus 300 allowance minus 200 tax
        // = 7170, and balances 1550 + 1700 − 780 = 2470.
        has(reports.payrollReport(out(), from, to),
                "Asha Day 4 1 2 2350.0 300.0 100.0 2550.0 1000.0 0.0 " + balances.getBalanceUpTo(asha, to),
                "Ben Hour 22 2200.0 0.0 0.0 2200.0 500.0 0.0 " + balances.getBalanceUpTo(ben, to),
                "Chen Day + Hour 2 days, 4 hour 30 mins 20:30 0:30 2520.0 0.0 100.0 2420.0 200.0 -3000.0 " + balances.getBalanceUpTo(chen, to),
                "TOTAL 7070.0 300.0 200.0 7170.0 1700.0 -3000.0 2470.0");
        has(reports.advanceReport(out(), asha, "", from, to), "Employee: Asha", "05-03-2026 THU cash 1000.0 TOTAL 1000.0");
        // F, H and A mark full, half and absent days; the overtime column on 06-03-2026 adds 100
        // to that day's 500.
        has(reports.workHistoryReport(out(), asha, "", from, to, true, ""), "02-03-2026 Showroom F 500.0", "04-03-2026 H 250.0",
                "06-03-2026 F 500.0 2 100.0 600.0 07-03-2026 A", "Total Full Days 4.0 Total Half Days 1.0 Total Overtime (Hours) 2.0 Total Payable Amount 2350.0");
        has(reports.workHistoryReport(out(), chen, "", from, to, true, ""), "04-03-2026 M 8:30 1020.0 0:30 60.0 1080.0", "Total Payable Amount 2520.0");
        // With filter "6" only Showroom days are listed: Ben's 8 + 6 hours at 100 give 1400.
        has(reports.workHistoryReport(out(), ben, "", from, to, true, "6"), "Work Location: Showroom", "03-03-2026 Showroom 6 600.0 0 0.0 600.0 04-03-2026 05",
                "Total Payable Amount 1400.0");
        // Summary for location "6": Asha's two Showroom full days give 1000 and Ben's 14 hours
        // give 1400, totalling 2400.
        has(reports.workSummaryReport(out(), "6", from, to), "Asha Day 2 0 1000.0", "Ben Hour 14 1400.0", "2400.0 0.0 2400.0");
        has(reports.monthlyWorkHistoryReport(out(), "01-03-2026", "31-03-2026"), "01 Sun 02 Mon", "Asha Day A F F H F F A",
                "4.0 F, 1.0 H Ben Hour 8 6 8 22.0 Chen Day + Hour 8:0 4:0 8:30 20:30");
    }

    @Test
    public void dayHourReportsKeepTheDaysAndOverpaidRowsAddUp() throws Exception {
        // 8-hour days at 1 a minute: two full days and a day typed as 270.5 minutes, all at the Showroom
        String dev = PayrollRulesTest.employee(context, "Dev", "Day + Hour", "0", "60", "60");
        // The last day's 270.5 minutes are paid in full but shown as 4:30, so pay and displayed
        // time differ by the half minute.
        String[][] work = {{"02-03-2026", "480"}, {"03-03-2026", "480"}, {"04-03-2026", "270.5"}};
        for (String[] d : work) {
            Attendance day = new Attendance();
            day.setCore("-1", dev, "", d[0], d[1], "0");
            day.setType("6");
            new AttendanceManager(context).saveWork(day);
        }
        advance(dev, "25-02-2026", "2000");
        advance(dev, "05-03-2026", "100");
        LedgerEntry tax = new LedgerEntry();
        tax.setValues("-1", "08-03-2026", -5, "2", "4", dev, "100");
        new LedgerDb(context).saveEntry(tax, 1, false);
        ReportGenerator reports = new ReportGenerator(context);
        String from = "02-03-2026", to = "08-03-2026";

        // one earning row against two deductions, then the overpaid opening balance
        has(reports.payslipReport(out(), dev, from, to, false), "Total Working Days 2 days and 4 hour 30 mins Total Time 20:30",
                "Basic Pay 1230.5 Tax 100.0 Cash Paid 100.0 Overpaid amount 2000.0", "Total Deductions: 2200.0",
                "TOTAL OVER PAID: 969.5");
        has(reports.workSummaryReport(out(), "6", from, to), "Dev Day + Hour 2 days, 4 hour 30 mins 20:30 1230.5");
        has(reports.workHistoryReport(out(), dev, "", from, to, true, ""), "04-03-2026 Showroom M 4:30 270.5",
                "Total Working Days 2 days and 4 hour 30 mins Total Working Time (HH:MM) 20:30");
        has(reports.monthlyWorkHistoryReport(out(), "01-03-2026", "31-03-2026"), "Dev Day + Hour 8:0 8:0 4:30 20:30");
        // a week without work still pays what was left unpaid before it
        has(reports.payslipReport(out(), ben, "09-03-2026", "15-03-2026", false), "Unpaid wage amount 1700.0",
                "TOTAL NET PAY: 1700.0");
    }

    static void assertPrompt() {
        assertEquals("Upgrade to Premium", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The prompt is closed so the activity behind it takes the test's next tap.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** Taps the menu's item by section and place: (2, 0) is "Payslip of Employee". */
    static void pick(Activity reports, int section, int item) {
        ExpandableListView list = reports.findViewById(R.id.lvReportsMenu);
        // The packed group and child position is converted to a flat list position, which accounts
        // for how the groups are expanded before the click.
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(section, item));
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    static String waitForReport(MainReport report) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds; each idle() delivers results posted to
        // the main looper. A timeout is not reported, and the URL returned then is whatever was
        // last loaded.
        for (int i = 0; i < 500 && report.reportPath.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        return shadowOf(report.reportView).getLastLoadedUrl();
    }

    String shownReport() throws Exception {
        // MainReport writes the report it shows to rptHtml.html in the files directory.
        return new String(java.nio.file.Files.readAllBytes(new File(context.getFilesDir(), "rptHtml.html").toPath()));
    }

    /** Sets the period as the date picker does, then taps Done. */
    static void period(Activity picker, String from, String to) {
        ((TextView) picker.findViewById(R.id.txtDateFrom)).setText(from);
        ((TextView) picker.findViewById(R.id.txtDateTo)).setText(to);
        tap(picker, "Done");
    }

    @Test
    public void reportsOpenBehindTheGateAndThePickerChecksTheFilters() throws Exception {
        Activity reports = StartApp.start(new Intent(context, Reports.class));
        // Unpaid, the payslip entry shows the upgrade prompt and starts nothing.
        pick(reports, 2, 0);
        assertPrompt();
        assertNull(shadowOf(reports).getNextStartedActivity());

        PremiumTest.buyPremium(reports);
        pick(reports, 2, 0);
        // follow started MainReport, which at once asked the picker for filters, so the picker is
        // what follow returns.
        DialogReportPicker picker = (DialogReportPicker) StartApp.follow(reports);
        tap(picker, "Done");
        assertEquals("Select Employee", ShadowToast.getTextOfLatestToast());
        tap(picker, "Select");
        // The picker's employee chooser is answered by hand with the eID and eName it reads back.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("eID", asha).putExtra("eName", "Asha"));
        // A "from" date after the "to" date is refused with a toast, and the picker stays open.
        period(picker, "08-03-2026", "02-03-2026");
        assertEquals("Invalid Date Period", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
        period(picker, "02-03-2026", "08-03-2026");
        Intent filters = shadowOf(picker).getResultIntent();
        assertEquals(asha, filters.getStringExtra("EID"));
        // The payslip item sends report type 5.
        assertEquals(5, filters.getIntExtra("RTYPE", 0));

        // started holds controllers in start order: Reports at 0, MainReport at 1, the picker at
        // 2.
        MainReport report = (MainReport) StartApp.started.get(1).get();
        assertEquals("Payslip Report", report.getTitle());
        // The picker's result is handed to MainReport by hand; nothing routes it here.
        shadowOf(report).receiveResult(new Intent(report, DialogReportPicker.class), shadowOf(picker).getResultCode(), filters);
        assertEquals("file://" + new File(context.getFilesDir(), "rptHtml.html"), waitForReport(report));
        // Traced: 2350 earned + 300 allowance − 100 tax − 1000 cash = 1550.
        has(shownReport(), "Name Asha", "TOTAL NET PAY: 1550.0");
    }

    @Test
    public void pdfViewAndShareBeginBehindTheGate() throws Exception {
        // Type 1 yields the work history; the PDF name checked below starts with "WorkHistory-".
        MainReport report = (MainReport) StartApp.start(new Intent(context, MainReport.class).putExtra("EID", ben)
                .putExtra("DTFROM", "02-03-2026").putExtra("DTTO", "08-03-2026").putExtra("RTYPE", 1));
        waitForReport(report);
        has(shownReport(), "Name Ben", "Total Payable Amount 2200.0");
        tap(report, "View PDF");
        assertPrompt();
        assertNull(shadowOf(report).getNextStartedActivity());
        // The Pdf directory does not exist yet, so list() returns null; no file was written before
        // the gate.
        assertNull(new File(context.getExternalCacheDir(), "Pdf").list());

        PremiumTest.buyPremium(report);
        tap(report, "View PDF");
        Intent view = shadowOf(report).getNextStartedActivity();
        // The PDF is opened through a content URI of the app's provider authority, not a file
        // path.
        assertEquals(Intent.ACTION_VIEW + " application/pdf content://com.zenberen.wageplus.provider",
                view.getAction() + " " + view.getType() + " " + view.getData().getScheme() + "://" + view.getData().getAuthority());
        File pdf = new File(context.getExternalCacheDir(), "Pdf/" + view.getData().getLastPathSegment());
        assertTrue(pdf.getName().startsWith("WorkHistory-") && pdf.length() > 0);

        tap(report, "Share");
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        StringBuilder items = new StringBuilder();
        StartApp.texts(menu, items);
        // The share menu lists exactly these three items, each text indented by texts().
        assertEquals("  Gmail\n  WhatsApp\n  More\n", items.toString());
        int more = menu.getPositionForView(StartApp.find(menu, "More"));
        menu.performItemClick(menu.getChildAt(more), more, more);
        // More starts a chooser, whose EXTRA_INTENT carries the ACTION_SEND with the PDF as a
        // content stream.
        Intent share = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }
}
