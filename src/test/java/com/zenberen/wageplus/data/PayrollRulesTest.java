package com.zenberen.wageplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        e.setAll("-1", name, "", "", "", wage, overtime, wageType);
        e.setType(half);
        e.setOvertime("0");
        e.setWorkHours("8");
        e.setStatus(0);
        e.setDepartment("");
        new EmployeeManager(context).saveEmployee(e, false);
        return e.getId();
    }

    /** Marks one day's work (hours, a day fraction or minutes) through saveWork and returns the row. */
    Advance work(String attendanceId, String eid, String quantity) {
        Advance day = new Advance();
        day.setCore(attendanceId, eid, "", DAY, quantity, "0");
        attendance.saveWork(day);
        return day;
    }

    double posted(String eid, int vtype) {
        return Double.parseDouble(ledger.getEntryByEmployeeTypeDate(eid, DAY, vtype).getAmount());
    }

    @Test
    public void ledgerSignFollowsDebitOrCredit() {
        LedgerEntry credit = new LedgerEntry();
        credit.setValues("-1", DAY, -4, "1", "1", "7", "300");
        ledger.saveEntry(credit, 0, false);
        LedgerEntry debit = new LedgerEntry();
        debit.setValues("-1", DAY, -5, "2", "4", "7", "100");
        ledger.saveEntry(debit, 1, false);
        assertEquals(-100.0, Double.parseDouble(ledger.getEntryByEmployeeTypeDate("7", DAY, -5).getAmount()), 0.001);
        assertEquals("200.0", ledger.getBalanceUpTo("7", DAY));
        assertEquals("0.0", ledger.getBalanceBefore("7", DAY));
        assertEquals("200.0", ledger.getBalanceBefore("7", "11-03-2026"));
    }

    @Test
    public void wagePostsByWageType() {
        String day = employee(context, "Asha", "Day", "500", "250", "50");
        String hour = employee(context, "Ben", "Hour", "100", "0", "30");
        String mixed = employee(context, "Chen", "Day + Hour", "0", "120", "120");
        Advance full = work("-1", day, "1");
        assertEquals(500.0, posted(day, -1), 0.001);
        work(full.getId(), day, "0.5");
        assertEquals(250.0, posted(day, -1), 0.001);
        assertEquals(1, ledger.getEntriesBetween(day, DAY, DAY, -1).size());
        work("-1", hour, "3");
        assertEquals(300.0, posted(hour, -1), 0.001);
        work("-1", mixed, "90");
        assertEquals(180.0, posted(mixed, -1), 0.001);
    }

    @Test
    public void overtimePostsAtTheEmployeesRate() {
        String day = employee(context, "Asha", "Day", "500", "250", "50");
        String mixed = employee(context, "Chen", "Day + Hour", "0", "120", "120");
        for (String[] row : new String[][]{{day, "2"}, {mixed, "30"}}) {
            Advance ot = new Advance();
            ot.setCore("-1", row[0], "", DAY, "", row[1]);
            attendance.saveOvertime(ot);
        }
        assertEquals(100.0, posted(day, -2), 0.001);
        assertEquals(60.0, posted(mixed, -2), 0.001);
    }

    @Test
    public void advanceIsMirroredInTheLedgerAndDeletedWithIt() {
        String eid = employee(context, "Asha", "Day", "500", "250", "50");
        work("-1", eid, "1");
        AdvanceDb advances = new AdvanceDb(context);
        AdvanceEntry pay = new AdvanceEntry();
        pay.setValues("-1", eid, "Asha", DAY, "200", "cash", "0");
        advances.saveAdvance(pay, false);
        assertEquals(-200.0, posted(eid, -3), 0.001);
        assertEquals("300.0", ledger.getBalanceUpTo(eid, DAY));

        PayrollSummary summary = new PayrollDb(context).getPayrollSummary(eid, DAY, DAY);
        assertEquals("500.0", summary.getGrossPay());
        assertEquals("200.0", summary.getPaidAmount());
        assertEquals("Day", summary.getWorkUnit());
        ArrayList<AdvanceEntry> balances = new PayrollDb(context).getEmployeeBalances(DAY, DAY);
        assertEquals("300.0", balances.get(0).getPaidToday());
        assertEquals("TO PAY", balances.get(0).getNarration());

        advances.deleteAdvance(pay.getId());
        assertEquals(0, ledger.getEntriesBetween(eid, DAY, DAY, -3).size());
        assertEquals("500.0", ledger.getBalanceUpTo(eid, DAY));
    }

    @Test
    public void deletionIsRefusedWhileEntriesExist() {
        String eid = employee(context, "Asha", "Day", "500", "250", "50");
        AccountDao accounts = new AccountDao(context);
        accounts.seedDefaults();
        LedgerEntry allowance = new LedgerEntry();
        allowance.setValues("-1", DAY, -4, "1", "1", eid, "100");
        ledger.saveEntry(allowance, 0, false);
        assertTrue(accounts.delete("1").startsWith("You cannot delete"));
        assertTrue(accounts.delete("2").startsWith("Item deleted"));
        EmployeeManager employees = new EmployeeManager(context);
        assertTrue(employees.deleteEmployee(eid).startsWith("You cannot delete"));
        employees.deleteEmployeeEntries(eid);
        assertTrue(employees.deleteEmployee(eid).startsWith("Employee deleted"));
        assertEquals("", employees.findEmployeeName(eid));
    }

    @Test
    public void settingsDefaultsKeepStoredValues() {
        SettingDb settings = new SettingDb(context);
        assertEquals("0", settings.getValue(0));
        assertEquals("6", settings.getValue(1));
        assertEquals("No", settings.getValue(2));
        assertEquals("Work Location", settings.getValue(18));
        DriveEntry label = new DriveEntry();
        label.set(18, "", "Site");
        settings.saveSetting(label);
        settings.initDefaults();
        assertEquals("Site", settings.getValue(18));
    }
}
