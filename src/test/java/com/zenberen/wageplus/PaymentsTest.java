/*
 * Robolectric tests drive the payment, payslip and account entry screens and compare what they
 * show with the balance LedgerDb computes for the employee up to today. setUp makes Asha a "Day"
 * employee at 500 and records one full day today, so every test starts owing her 500. The tall
 * screen qualifier lets whole lists lay out as children, which row needs because it searches only
 * laid-out rows. The static helpers chain screens by hand: tap idles around a click, next starts
 * the activity started last, and back hands the child's result to its parent.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.PayrollRulesTest;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AdvanceDb;
import com.zenberen.wageplus.data.AdvanceEntry;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Payments, the payslip list and payslip, allowances and deductions, through their screens. Its static
 * helpers (idle, text, type, tap, row, pick, next, back) serve the other screen tests too. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class PaymentsTest {

    Context context;
    LedgerDb ledger;
    DateHelper dates = new DateHelper();
    /**
     * The same dd-MM-yyyy form the period strings and date headers use, so formatted dates compare
     * as text.
     */
    SimpleDateFormat display = new SimpleDateFormat("dd-MM-yyyy");
    String today, asha;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new SettingDb(context).initDefaults();
        ledger = new LedgerDb(context);
        // Screens and ledger calls take dates as strings in DateHelper's form, so today is kept as
        // that string.
        today = dates.getCurrentDate();
        // Wages 500 and 250 with overtime 50; the one full day below posts 500 to her ledger.
        asha = PayrollRulesTest.employee(context, "Asha", "Day", "500", "250", "50");
        Attendance day = new Attendance();
        day.setCore("-1", asha, "", today, "1", "0");
        new AttendanceManager(context).saveWork(day);
    }

    @After
    public void tearDown() {
        StartApp.closeAll();
    }

    static void idle() {
        // Runs every message pending on the main looper, which is where the screens' clicks and
        // results are handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        // Searching the decor view finds any view in the activity's window.
        return text(screen.getWindow().getDecorView(), id);
    }

    static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    static double num(View view, int id) {
        return Double.parseDouble(text(view, id));
    }

    static void tap(View root, String label) {
        // Idling first lets pending updates add the label; idling after lets the click's work
        // finish before the caller checks anything.
        idle();
        StartApp.find(root, label).performClick();
        idle();
    }

    static void tap(Activity screen, String label) {
        tap(screen.getWindow().getDecorView(), label);
    }

    /** Starts the activity started last (Robolectric keeps them last in, first out). */
    static Activity next(Activity screen) {
        // Each call removes the activity it returns, so calling twice gives the one started
        // before.
        return StartApp.start(shadowOf(screen).getNextStartedActivity());
    }

    static Activity open(Activity screen, String label) {
        tap(screen, label);
        return next(screen);
    }

    /** Hands the child's result back to the screen that started it. */
    static void back(Activity screen, Activity child) {
        // Gives back the child's own starting intent with its result code and data, as the system
        // does when a child finishes.
        shadowOf(screen).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** The shown row of the list that shows text. */
    static View row(Activity screen, int listId, String text) {
        idle();
        ListView list = screen.findViewById(listId);
        // Only laid-out children are searched; a row scrolled off screen would not be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartApp.find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new IllegalStateException("no row shows " + text);
    }

    /** Taps the list row that shows text. */
    static void pick(Activity screen, int listId, String text) {
        View hit = row(screen, listId, text);
        ListView list = screen.findViewById(listId);
        // The position and adapter id are passed as a real click would pass them.
        int position = list.getPositionForView(hit);
        list.performItemClick(hit, position, list.getItemIdAtPosition(position));
        idle();
    }

    static void menu(String label) {
        // Finds the label in the latest dialog's window, such as the Edit and Delete choices.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /** Adds an allowance or a deduction through the account picker. */
    static void entry(Activity screen, String account, String amount) {
        // The picker's result must be handed back before typing, so the account is set when Save
        // runs.
        Activity accounts = open(screen, "Select Account");
        pick(accounts, R.id.lvAccounts, account);
        back(screen, accounts);
        type(screen, R.id.txtAmount, amount);
        tap(screen, "Save");
    }

    String balance() {
        return ledger.getBalanceUpTo(asha, today);
    }

    @Test
    public void payslipRunFromHomeMatchesTheLedger() {
        Activity home = StartApp.start(new Intent(context, MainActivity.class));
        Activity pay = open(home, "Payments");
        Activity employees = open(pay, "Select Employee");
        pick(employees, R.id.lvEmployee, "Asha");
        back(pay, employees);
        // One day at 500 with nothing paid yet.
        assertEquals("500.0", text(pay, R.id.txtBal));
        type(pay, R.id.txtPaidAmt, "200");
        tap(pay, "Save");
        // 500 owed minus 200 paid leaves 300.
        assertEquals("300.0", balance());
        assertEquals(200.0, num(pay.getWindow().getDecorView(), R.id.txtTotalAmt), 0.001);
        RecyclerView day = pay.findViewById(R.id.lvPayment);
        assertEquals(200.0, num(day.getChildAt(0), R.id.txtPaidToday), 0.001);

        Activity list = open(home, "Payslips");
        shadowOf(list).clickMenuItem(R.id.menu_period);
        tap(list, "Month");
        tap(list, "This month");
        tap(list, "Done");
        // With Month and This month chosen, the header shows only the month's name.
        assertEquals(dates.convertDateFormat(today, "dd-MM-yyyy", "MMMM"), text(list, R.id.txtDatePeriod));
        pick(list, R.id.lvPayslip, "Asha");
        Activity slip = next(list);
        // Gross 500, paid 200 and opening balance 0 give a net of 300, matching the ledger.
        assertEquals("500.0", text(slip, R.id.txtGrossPay));
        assertEquals("200.0", text(slip, R.id.txtPaidAmt));
        assertEquals("300.0", text(slip, R.id.txtNetpay));
        assertEquals("0.0", text(slip, R.id.txtOpeningBal));
        assertEquals(balance(), text(slip, R.id.txtBalance));

        Activity allowance = open(slip, "Add Allowance");
        entry(allowance, "Food Allowance", "100");
        back(slip, allowance);
        assertEquals("100.0", text(slip, R.id.txtAllowance));
        // Net becomes 500 + 100 − 200 = 400.
        assertEquals("400.0", text(slip, R.id.txtNetpay));
        assertEquals(balance(), text(slip, R.id.txtBalance));
        Activity deduction = open(slip, "Add Deduction");
        entry(deduction, "Tax", "50");
        back(slip, deduction);
        assertEquals("50.0", text(slip, R.id.txtDeduction));
        // The 50 deduction takes net to 400 − 50 = 350.
        assertEquals("350.0", text(slip, R.id.txtNetpay));
        assertEquals(balance(), text(slip, R.id.txtBalance));

        Activity editor = open(slip, "Pay Now");
        // Pay Now proposes the whole net, 350.
        assertEquals("350.0", text(editor, R.id.txtPaidAmt));
        tap(editor, "Save");
        back(slip, editor);
        // Paid totals 200 + 350 = 550, so net is 0 and the ledger balance matches.
        assertEquals("550.0", text(slip, R.id.txtPaidAmt));
        assertEquals("0.0", text(slip, R.id.txtNetpay));
        assertEquals(balance(), text(slip, R.id.txtBalance));

        Activity payments = open(slip, "Payments");
        ListView paid = payments.findViewById(R.id.lvPayments);
        idle();
        double sum = 0;
        // Only laid-out rows are summed, so the total is right only while every payment row is
        // shown.
        for (int i = 0; i < paid.getChildCount(); i++) {
            sum += num(paid.getChildAt(i), R.id.txtPaidToday);
        }
        assertEquals(550.0, sum, 0.001);
        shadowOf(payments).clickMenuItem(R.id.menu_period);
        Activity period = next(payments);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Both ends of the period are set to tomorrow, a day with no payments, so the list ends
        // empty.
        for (int field : new int[]{R.id.txtDateFrom, R.id.txtDateTo}) {
            period.findViewById(field).performClick();
            idle();
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        tap(period, "OK");
        back(payments, period);
        String next = display.format(tomorrow.getTime());
        assertEquals(next + " - " + next, text(payments, R.id.txtDatePeriod));
        assertEquals(0, paid.getCount());
    }

    @Test
    public void editingOrDeletingAPaymentOrEntryMovesTheLedger() {
        AdvanceEntry advance = new AdvanceEntry();
        advance.setValues("-1", asha, "Asha", today, "200", "", "0");
        // The 200 advance on today is what AddPayment lists as the day's payment, leaving a
        // balance of 300.
        new AdvanceDb(context).saveAdvance(advance, false);
        Activity pay = StartApp.start(new Intent(context, AddPayment.class));
        idle();
        assertEquals(today, ((AddPayment) pay).payments.get(0).getDate());
        RecyclerView day = pay.findViewById(R.id.lvPayment);
        day.getChildAt(0).performClick();
        menu("Edit");
        Activity editor = next(pay);
        type(editor, R.id.txtPaidAmt, "150");
        tap(editor, "Save");
        back(pay, editor);
        // Editing the 200 down to 150 gives 500 − 150 = 350.
        assertEquals("350.0", balance());
        assertEquals(150.0, num(pay.getWindow().getDecorView(), R.id.txtTotalAmt), 0.001);
        day.getChildAt(0).performClick();
        menu("Delete");
        // Deleting the payment returns the balance to the full 500, and the empty view shows.
        assertEquals("500.0", balance());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.llEmptyList).getVisibility());

        // The account picker needs the "Tax" account in the table before the entry below.
        new AccountDao(context).seedDefaults();
        // aType 1 opens the screen for deductions, for Asha on today only.
        Activity deductions = StartApp.start(new Intent(context, AddAccountEntry.class).putExtra("aType", 1)
                .putExtra("EID", asha).putExtra("vDate", today).putExtra("dtFrom", today).putExtra("dtTo", today));
        entry(deductions, "Tax", "80");
        // An 80 deduction lowers the balance to 500 − 80 = 420.
        assertEquals("420.0", balance());
        pick(deductions, R.id.lvEntries, "Tax");
        menu("Edit");
        assertEquals(80.0, num(deductions.getWindow().getDecorView(), R.id.txtAmount), 0.001);
        type(deductions, R.id.txtAmount, "30");
        tap(deductions, "Save");
        // Changing 80 to 30 gives 470, and deleting it returns to 500.
        assertEquals("470.0", balance());
        pick(deductions, R.id.lvEntries, "Tax");
        menu("Delete");
        assertEquals("500.0", balance());
        assertEquals(Activity.RESULT_OK, shadowOf(deductions).getResultCode());

        // save and new, the employee picker cancelled: the cleared form asks for an employee
        editor = StartApp.start(new Intent(context, DialogPaymentEditor.class).putExtra("eid", asha)
                .putExtra("amt", "100").putExtra("date", today));
        tap(editor, "Save and New");
        // "Save and New" keeps the 100 payment, so the balance is 400.
        assertEquals("400.0", balance());
        next(editor).finish();
        type(editor, R.id.txtPaidAmt, "50");
        tap(editor, "Save");
        assertEquals("Select Employee", ((TextView) editor.findViewById(R.id.txtEmployee)).getError().toString());
        // Saving with no employee chosen shows the error and posts nothing, so the balance stays
        // 400.
        assertEquals("400.0", balance());
    }

    @Test
    public void anOverpaidBalanceShowsOnTheListAndPayslip() {
        AdvanceEntry advance = new AdvanceEntry();
        // The 800 advance predates the shown period, so it lands in the opening balance.
        advance.setValues("-1", asha, "Asha", "01-01-2020", "800", "", "0");
        new AdvanceDb(context).saveAdvance(advance, false);
        Activity list = StartApp.start(new Intent(context, ListPayslip.class));
        // The list row for Asha shows OVERPAID because her balance is below zero.
        pick(list, R.id.lvPayslip, "OVERPAID");
        Activity slip = next(list);
        assertEquals("-800.0", text(slip, R.id.txtOpeningBal));
        // Opening −800 plus the day's 500 gives a balance of −300, while net pay for the period is
        // the 500.
        assertEquals("-300.0", text(slip, R.id.txtBalance));
        assertEquals("500.0", text(slip, R.id.txtNetpay));
        assertEquals("OVERPAID", text(slip, R.id.lblTotNetPay));
    }

    /** The period the list hands to a payslip. */
    static String period(Activity list) {
        pick(list, R.id.lvPayslip, "Asha");
        // Reads the dates the list passes to the payslip from the started intent, without starting
        // it.
        Bundle slip = shadowOf(list).getNextStartedActivity().getExtras();
        return slip.getString("dtfrom") + "," + slip.getString("dtto");
    }

    void level(Activity list, String level, String choice) {
        shadowOf(list).clickMenuItem(R.id.menu_period);
        tap(list, level);
        tap(list, choice);
        tap(list, "Done");
    }

    String days(Calendar from, int shift) {
        // Works on a clone so the caller's calendar is not moved.
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.DATE, shift);
        return display.format(c.getTime());
    }

    @Test
    public void thePeriodMovesByLevel() {
        Activity list = StartApp.start(new Intent(context, ListPayslip.class));
        Calendar now = Calendar.getInstance();
        level(list, "Day", "Today");
        assertEquals(today + "," + today, period(list));
        tap(list, "Prev");
        // Prev at Day level moves both ends back one day.
        assertEquals(days(now, -1) + "," + days(now, -1), period(list));

        level(list, "Week", "This week");
        tap(list, "Prev");
        // Weeks run Sunday to Saturday; on a Wednesday (day 4) this gives 1 − 4 − 7 = −10, so last
        // week is 10 days back to 4 days back.
        int sunday = Calendar.SUNDAY - now.get(Calendar.DAY_OF_WEEK) - 7;
        assertEquals(days(now, sunday) + "," + days(now, sunday + 6), period(list));

        level(list, "Month", "Last month");
        tap(list, "Next");
        int day = now.get(Calendar.DAY_OF_MONTH);
        // Next from last month lands on this month; on the 10th of a 31-day month the offsets are
        // −9 and +21.
        assertEquals(days(now, 1 - day) + "," + days(now, now.getActualMaximum(Calendar.DAY_OF_MONTH) - day), period(list));

        shadowOf(list).clickMenuItem(R.id.menu_period);
        tap(list, "Range");
        // The typed range spans ten days, 1 to 10 March.
        type(list, R.id.txtStartDate, "Sunday, Mar 01, 2026");
        type(list, R.id.txtEndDate, "Tuesday, Mar 10, 2026");
        tap(list, "Done");
        assertEquals("01-03-2026,10-03-2026", period(list));
        tap(list, "Next");
        // Next moves a custom range by its own length, ten days, to 11 to 20 March.
        assertEquals("11-03-2026,20-03-2026", period(list));
    }
}
