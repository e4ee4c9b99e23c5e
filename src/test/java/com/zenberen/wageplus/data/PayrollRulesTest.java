/*
 * Robolectric tests that save an employee, a day's attendance and an advance through the app's
 * data classes, then read back the ledger entries, balances and payroll summaries built from them.
 * Before each test, setUp makes fresh LedgerDb and AttendanceManager objects on the Robolectric
 * application and runs SettingDb.initDefaults. Every row uses the one date DAY, so a summary or
 * balance taken from DAY to DAY covers everything a test saved.
 */
package com.zenberen.wageplus.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The ledger rules the payroll jobs rest on, through the app's own data classes. */
@RunWith(RobolectricTestRunner.class)
public class PayrollRulesTest {

    static final String DAY = "10-03-2026";
    Context context;
    LedgerDb ledger;
    AttendanceManager attendance;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ledger = new LedgerDb(context);
        attendance = new AttendanceManager(context);
        new SettingDb(context).initDefaults();
    }

    /** Saves an employee as the form does: wage type, day (or hourly) wage, half-day (or per-hour) wage, overtime rate. */
    public static String employee(Context context, String name, String wageType, String wage, String half, String overtime) {
        Employee e = new Employee();
        // The id is read back after saveEmployee, so that call has to replace the "-1" passed here
        // with the saved row's id.
        e.setAll("-1", name, "", "", "", wage, overtime, wageType);
        e.setHalfWage(half);
        e.setType("0");
        e.setWorkHours("8");
        e.setStatus(0);
        e.setDepartment("");
        new EmployeeManager(context).saveEmployee(e, false);
        return e.getId();
    }

    /** Marks one day's work (hours, a day fraction or minutes) through saveWork and returns the row. */
    Attendance work(String attendanceId, String eid, String quantity) {
        Attendance day = new Attendance();
        day.setCore(attendanceId, eid, "", DAY, quantity, "0");
        attendance.saveWork(day);
        return day;
    }

    double posted(String eid, int vtype) {
        // Reads the amount the ledger holds for this employee, DAY and vtype; parseDouble throws
        // if that amount is not a number.
        return Double.parseDouble(ledger.getEntryByEmployeeTypeDate(eid, DAY, vtype).getAmount());
    }

    @Test
    public void advanceIsMirroredInTheLedgerAndDeletedWithIt() {
        String eid = employee(context, "Asha", "Day", "500", "250", "50");
        work("-1", eid, "1");
        AdvanceDb advances = new AdvanceDb(context);
        AdvanceEntry pay = new AdvanceEntry();
        pay.setValues("-1", eid, "Asha", DAY, "200", "cash", "0");
        advances.saveAdvance(pay, false);
        // A day wage of 500 for a quantity of "1", less the 200 advance posted as -200 under vtype
        // -3, leaves a balance of 500 - 200 = 300.
        assertEquals(-200.0, posted(eid, -3), 0.001);
        assertEquals("300.0", ledger.getBalanceUpTo(eid, DAY));

        PayrollSummary summary = new PayrollDb(context).getPayrollSummary(eid, DAY, DAY);
        assertEquals("500.0", summary.getGrossPay());
        assertEquals("200.0", summary.getPaidAmount());
        assertEquals("Day", summary.getWorkUnit());
        ArrayList<AdvanceEntry> balances = new PayrollDb(context).getEmployeeBalances(DAY, DAY);
        // The 300 still owed shows as paidToday with the narration "TO PAY".
        assertEquals("300.0", balances.get(0).getPaidToday());
        assertEquals("TO PAY", balances.get(0).getNarration());

        advances.deleteAdvance(pay.getId());
        // Deleting the advance also removes its -3 ledger entry, so the balance goes back to the
        // full 500.
        assertEquals(0, ledger.getEntriesBetween(eid, DAY, DAY, -3).size());
        assertEquals("500.0", ledger.getBalanceUpTo(eid, DAY));
    }
}
