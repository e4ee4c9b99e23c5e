/*
 * Runs the attendance sheet, its editor screens and the work history under Robolectric, and checks
 * what each action posts to the ledger. setUp creates one employee per wage type: Asha is paid by
 * the day, Ben by the hour and Chen by day plus hour. The expected amounts below are their rates
 * multiplied out. editor starts whatever screen the sheet queued. finish presses the editor's
 * button and hands its result back.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zenberen.wageplus.PaymentsTest.back;
import static com.zenberen.wageplus.PaymentsTest.idle;
import static com.zenberen.wageplus.PaymentsTest.pick;
import static com.zenberen.wageplus.PaymentsTest.row;
import static com.zenberen.wageplus.PaymentsTest.text;
import static com.zenberen.wageplus.PaymentsTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.PayrollRulesTest;
import com.zenberen.wageplus.data.AttendanceManager;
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
import org.robolectric.shadows.ShadowToast;

/** The daily attendance sheet, its editors and the work history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class AttendanceTest {

    Context context;
    LedgerDb ledger;
    DateHelper dates = new DateHelper();
    String today, yesterday, asha, ben, chen;
    /**
     * Set by editor to the last intent it started, so a test can check the extras the screen sent.
     */
    Intent request;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        new SettingDb(context).initDefaults();
        ledger = new LedgerDb(context);
        today = dates.getCurrentDate();
        // Dates are display-pattern strings, split later as day, month and year.
        yesterday = dates.subtractOneDay(today, dates.getDisplayDatePattern());
        asha = PayrollRulesTest.employee(context, "Asha", "Day", "500", "250", "50");
        ben = PayrollRulesTest.employee(context, "Ben", "Hour", "100", "0", "30");
        chen = PayrollRulesTest.employee(context, "Chen", "Day + Hour", "0", "120", "120");
    }

    @After
    public void tearDown() {
        StartApp.closeAll();
    }

    double posted(String eid, String date, int vtype) {
        // Reads the ledger row for one employee, date and voucher type. The tests use -1 for the
        // wage row and -2 for overtime.
        return Double.parseDouble(ledger.getEntryByEmployeeTypeDate(eid, date, vtype).getAmount());
    }

    View sheetRow(Activity sheet, String name) {
        return row(sheet, R.id.lvAttendance, name);
    }

    void tap(Activity sheet, String name, int viewId) {
        sheetRow(sheet, name).findViewById(viewId).performClick();
        // Idles so any save or screen start the click triggered completes before the next check.
        idle();
    }

    /** Starts the editor the screen asked for; finish hands its result back. */
    Activity editor(Activity screen, Class<?> type) {
        request = shadowOf(screen).getNextStartedActivity();
        // Fails unless the screen opened exactly the expected editor.
        assertEquals(type.getName(), request.getComponent().getClassName());
        return StartApp.start(request);
    }

    void finish(Activity screen, Activity editor, String button) {
        StartApp.click(editor, button);
        back(screen, editor);
    }

    static void time(Activity editor, int field, int hour, int minute) {
        // The click opens a TimePickerDialog, which is the latest dialog. Its positive button
        // writes the chosen time back into the field.
        editor.findViewById(field).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A row view of the sheet's own adapter bound to one employee, then recycled for another. */
    View recycled(Activity sheet, String from, String to) {
        ListView list = sheet.findViewById(R.id.lvAttendance);
        // The first row view is passed back as the convert view, so the adapter must reset
        // whatever it showed for the first employee.
        View view = list.getAdapter().getView(list.getPositionForView(sheetRow(sheet, from)), null, list);
        return list.getAdapter().getView(list.getPositionForView(sheetRow(sheet, to)), view, list);
    }

    boolean checked(Activity sheet, String name, int id) {
        return ((RadioButton) sheetRow(sheet, name).findViewById(id)).isChecked();
    }

    @Test
    public void sheetFromHomeMarksThreeWageTypesAndPostsThroughTheEditors() {
        Activity sheet = StartApp.click(StartApp.start(new Intent(context, MainActivity.class)), "Add Attendance");
        assertEquals(AddAttendance.class, sheet.getClass());

        tap(sheet, "Asha", R.id.rbFullDay);
        assertEquals(500.0, posted(asha, today, -1), 0.001);
        tap(sheet, "Asha", R.id.rbHalfDay);
        // Half day replaces the full day instead of adding a row: there is still one wage row, now
        // 250, half of 500.
        assertEquals(250.0, posted(asha, today, -1), 0.001);
        assertEquals(1, ledger.getEntriesBetween(asha, today, today, -1).size());
        assertTrue(checked(sheet, "Asha", R.id.rbHalfDay));

        // a category needs a marked day
        tap(sheet, "Ben", R.id.cbCategory);
        assertEquals("Mark the attendance first.", ShadowToast.getTextOfLatestToast());
        // No screen is started, so the refusal comes before any picker opens.
        assertNull(shadowOf(sheet).getNextStartedActivity());

        tap(sheet, "Ben", R.id.rbWorkHr);
        Activity hours = editor(sheet, DialogWorkHourEditor.class);
        assertEquals(ben, request.getStringExtra("sEID"));
        assertEquals(today, request.getStringExtra("sDate"));
        type(hours, R.id.txtWorkHr, "3");
        finish(sheet, hours, "Done");
        // Three hours at 100 an hour posts 300.
        assertEquals(300.0, posted(ben, today, -1), 0.001);

        tap(sheet, "Chen", R.id.rbFullDay);
        // A full day for Chen posts 960.
        assertEquals(960.0, posted(chen, today, -1), 0.001);

        // category: stored on the day, nothing posted
        TextView category = sheetRow(sheet, "Chen").findViewById(R.id.cbCategory);
        // Until a category is chosen, the box shows the category label as its hint.
        assertEquals("Work Location", category.getHint().toString());
        tap(sheet, "Chen", R.id.cbCategory);
        Activity accounts = editor(sheet, DialogAccounts.class);
        assertEquals(2, request.getIntExtra("aType", -1));
        pick(accounts, R.id.lvAccounts, "Showroom");
        back(sheet, accounts);
        // Kept to check later that the manual editor receives the same stored value and keeps it.
        String showroom = new AttendanceManager(context).findAttendance(chen, today).getType();
        assertEquals("Showroom", text(sheetRow(sheet, "Chen"), R.id.cbCategory));
        // Choosing a category leaves the wage row count and amount unchanged.
        assertEquals(1, ledger.getEntriesBetween(chen, today, today, -1).size());
        assertEquals(960.0, posted(chen, today, -1), 0.001);

        // manual minutes keep the category
        tap(sheet, "Chen", R.id.rbManual);
        hours = editor(sheet, DialogWorkHourEditor.class);
        assertEquals(showroom, request.getStringExtra("sCategory"));
        // a shift from 23:00 to 00:45 crosses midnight
        time(hours, R.id.txtInTime, 23, 0);
        time(hours, R.id.txtOutTime, 0, 45);
        // From 23:00 to 00:45 the total is 1 hour 45 minutes, not a negative span.
        assertEquals("1", text(hours, R.id.txtTotHr));
        assertEquals("45", text(hours, R.id.txtTotMin));
        // the minutes selected and typed over
        ((TextView) hours.findViewById(R.id.txtTotMin)).getEditableText().replace(0, 2, "30");
        finish(sheet, hours, "Done");
        // Retyping 45 as 30 gives 1:30. 1.5 hours at 120 posts 180, replacing the full day's 960.
        assertEquals(180.0, posted(chen, today, -1), 0.001);
        assertEquals(showroom, new AttendanceManager(context).findAttendance(chen, today).getType());
        assertEquals("W-Hrs: 1:30", text(sheetRow(sheet, "Chen"), R.id.txtWorkHrLabel));

        // Chen's row recycled for Asha: no category, no manual button
        View recycled = recycled(sheet, "Chen", "Asha");
        assertEquals("", text(recycled, R.id.cbCategory));
        assertEquals(View.GONE, recycled.findViewById(R.id.rbManual).getVisibility());
        CheckBox box = recycled.findViewById(R.id.cbCategory);
        box.performClick();
        assertFalse(box.isChecked());
        // Pops whatever start the click queued, so the next editor call sees the overtime editor.
        shadowOf(sheet).getNextStartedActivity();

        // overtime: typed for a day wage, hours and minutes for Day + Hour
        tap(sheet, "Asha", R.id.cbOT);
        Activity overtime = editor(sheet, DialogOTEditor.class);
        type(overtime, R.id.txtOT, "2");
        finish(sheet, overtime, "Done");
        // Two overtime hours at 50 posts 100 as a -2 row.
        assertEquals(100.0, posted(asha, today, -2), 0.001);
        // Asha's row recycled for Chen, who has no overtime yet
        assertEquals("OT", text(recycled(sheet, "Asha", "Chen"), R.id.cbOT));
        tap(sheet, "Chen", R.id.cbOT);
        overtime = editor(sheet, DialogOTEditor.class);
        ((TimePicker) overtime.findViewById(R.id.txtOT_hhmm)).setMinute(30);
        finish(sheet, overtime, "Done");
        // Thirty minutes set on the hour-minute picker is 0.5 hours at 120, which is 60.
        assertEquals(60.0, posted(chen, today, -2), 0.001);
        assertEquals("OT: 0:30", text(sheetRow(sheet, "Chen"), R.id.cbOT));

        // a note posts nothing
        tap(sheet, "Ben", R.id.llNarration);
        Activity note = editor(sheet, DialogNarrationEditor.class);
        type(note, R.id.txtNarration, "came late");
        finish(sheet, note, "Done");
        assertEquals("came late", text(sheetRow(sheet, "Ben"), R.id.txtNarration));
        assertEquals(1, ledger.getEntriesBetween(ben, today, today, -1).size());
        // The balance up to today is Ben's 300 wage alone.
        assertEquals("300.0", ledger.getBalanceUpTo(ben, today));
    }

    @Test
    public void sheetMovesBetweenDates() {
        Activity sheet = StartApp.start(new Intent(context, AddAttendance.class));
        StartApp.click(sheet, "Prev");
        // Prev has moved the sheet to yesterday, so this full day posts there.
        tap(sheet, "Asha", R.id.rbFullDay);
        assertEquals(500.0, posted(asha, yesterday, -1), 0.001);
        StartApp.click(sheet, "Next");
        // Back on today, Asha has no attendance, so absent is checked.
        assertTrue(checked(sheet, "Asha", R.id.rbAbsent));
        StartApp.click(sheet, "Prev");
        StartApp.click(sheet, "Today");
        // Today jumps straight back from yesterday.
        assertTrue(checked(sheet, "Asha", R.id.rbAbsent));

        sheet.findViewById(R.id.llDate).performClick();
        idle();
        // the picker outlives a rotation and writes into the recreated sheet
        sheet = StartApp.started.get(StartApp.started.size() - 1).recreate().get();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] day = yesterday.split("-");
        // updateDate takes the year, a zero-based month and the day, hence the minus one on the
        // month part.
        picker.updateDate(Integer.parseInt(day[2]), Integer.parseInt(day[1]) - 1, Integer.parseInt(day[0]));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The date field shows the day part, and yesterday's full day is checked again.
        assertEquals(day[0], text(sheet, R.id.txtDate));
        assertTrue(checked(sheet, "Asha", R.id.rbFullDay));
    }

    @Test
    public void workHistoryTotalsTheDaysAndEditsADay() {
        AttendanceManager attendance = new AttendanceManager(context);
        for (String date : new String[]{yesterday, today}) {
            Attendance day = new Attendance();
            day.setCore("-1", asha, "Asha", date, "1", "0");
            // Two days of one unit each, as the total of 2 below confirms.
            attendance.saveWork(day);
        }
        // the period starts on a day without attendance
        String blank = dates.subtractOneDay(yesterday, dates.getDisplayDatePattern());
        Intent intent = new Intent(context, AddPayslip.class);
        // The period runs from the blank day to today. The history is reached through the payslip
        // screen's Attendance button.
        intent.putExtra("eid", asha).putExtra("dtfrom", blank).putExtra("dtto", today).putExtra("cdate", today);
        Activity history = StartApp.click(StartApp.start(intent), "Attendance");
        assertEquals(ListAttendance.class, history.getClass());
        // Three rows, because the blank day is listed even though it has no attendance.
        assertEquals(3, ((ListView) history.findViewById(R.id.lvAttendance)).getCount());
        assertEquals("2", text(history, R.id.txtTotWork));
        // Two days at 500 make 1000.
        assertEquals("1000.0", text(history, R.id.txtTotWage));
        // a period that ends before it starts lists its first day
        intent = new Intent(context, ListAttendance.class).putExtra("eid", asha).putExtra("dtfrom", today).putExtra("dtto", yesterday);
        assertEquals(1, ((ListView) StartApp.start(intent).findViewById(R.id.lvAttendance)).getCount());

        // the blank day is filled from the list, then its overtime edited from 2 to 4
        String shown = dates.convertDateFormat(blank, dates.getDisplayDatePattern(), "EEE - dd MMM, yyyy");
        for (String overtime : new String[]{"2", "4"}) {
            pick(history, R.id.lvAttendance, shown);
            Activity editor = editor(history, DialogAttendanceEditor.class);
            assertEquals(blank, request.getStringExtra("sDate"));
            type(editor, R.id.txtWorkHr, "1");
            type(editor, R.id.txtOvertime, overtime);
            // The first pass creates the blank day's attendance and the second edits it. Overtime
            // goes from 2 to 4 on that same day.
            finish(history, editor, "Save");
        }
        assertEquals(500.0, posted(asha, blank, -1), 0.001);
        // Four overtime hours at 50 make 200, kept in a single -2 row.
        assertEquals(200.0, posted(asha, blank, -2), 0.001);
        assertEquals(1, ledger.getEntriesBetween(asha, blank, blank, -2).size());
        assertEquals("4", text(history, R.id.txtTotOvertime));
        // 1000 for the two earlier days, plus 500 and 200 for the filled day, makes 1700.
        assertEquals("1700.0", text(history, R.id.txtTotWage));
        // Filling the blank day adds no row, because it was already listed.
        assertEquals(3, ((ListView) history.findViewById(R.id.lvAttendance)).getCount());

        shown = dates.convertDateFormat(yesterday, dates.getDisplayDatePattern(), "EEE - dd MMM, yyyy");
        pick(history, R.id.lvAttendance, shown);
        Activity editor = editor(history, DialogAttendanceEditor.class);
        type(editor, R.id.txtWorkHr, "0.5");
        finish(history, editor, "Save");
        // Half a day at 500 is 250.
        assertEquals(250.0, posted(asha, yesterday, -1), 0.001);
        assertEquals("2.5", text(history, R.id.txtTotWork));
        // 1700 less the 250 taken off yesterday's wage is 1450, and total work drops from 3 to
        // 2.5.
        assertEquals("1450.0", text(history, R.id.txtTotWage));

        // Day + Hour days show hours and minutes, a day with overtime only included
        Attendance work = new Attendance();
        work.setCore("-1", chen, "Chen", today, "90", "0");
        // Chen's 90 minutes show as 1:30 and pay 1.5 hours at 120, which is 180.
        attendance.saveWork(work);
        Attendance overtime = new Attendance();
        overtime.setCore("-1", chen, "Chen", yesterday, "0", "30");
        // Yesterday holds only 30 overtime minutes yet still lists, paying 60.
        attendance.saveOvertime(overtime);
        intent = new Intent(context, ListAttendance.class);
        intent.putExtra("eid", chen).putExtra("dtfrom", yesterday).putExtra("dtto", today);
        history = StartApp.start(intent);
        View row = row(history, R.id.lvAttendance, "1:30");
        assertEquals("180", text(row, R.id.txtWorkAmt));
        row = row(history, R.id.lvAttendance, "0:30");
        assertEquals("60", text(row, R.id.txtOvertimeAmt));
    }
}
