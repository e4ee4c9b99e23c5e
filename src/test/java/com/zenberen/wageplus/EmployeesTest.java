/*
 * Robolectric tests fill and read the employee screens through StartApp and PaymentsTest's
 * helpers, then check what EmployeeManager, AttendanceManager and LedgerDb hold. add fills
 * AddEmployee and saves it, option long-presses a ListEmployee row and picks a dialog item, and
 * posted saves one attendance day on DAY and reads back the ledger amount, which ties the form's
 * wages to pay. Each test starts from default settings and ends with all started screens closed.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenberen.wageplus.PaymentsTest.idle;
import static com.zenberen.wageplus.PaymentsTest.text;
import static com.zenberen.wageplus.PaymentsTest.type;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.SettingDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Employees: AddEmployee's form, ListEmployee's row options, Profile and the picker. */
@RunWith(RobolectricTestRunner.class)
public class EmployeesTest {

    /**
     * The fixed day, in dd-MM-yyyy form, on which posted records attendance and the inactive test
     * lists it.
     */
    static final String DAY = "10-03-2026";
    Application app;
    EmployeeManager employees;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new SettingDb(app).initDefaults();
        employees = new EmployeeManager(app);
    }

    @After
    public void tearDown() {
        StartApp.closeAll();
    }

    /** Types name, department, wage type (spinner position), wage, second wage and overtime rate, then Save. */
    static void add(Activity form, String name, int wageType, String wage, String second, String overtime) {
        // Checking the class first makes a wrong navigation fail here rather than at a missing
        // view.
        assertEquals(AddEmployee.class, form.getClass());
        type(form, R.id.txtName, name);
        type(form, R.id.txtDepartment, "Site " + name);
        ((Spinner) form.findViewById(R.id.spinWageType)).setSelection(wageType);
        // The wage type spinner's listener must run before typing, since it decides which wage
        // fields are shown.
        idle();
        type(form, R.id.txtWage, wage);
        type(form, R.id.txtHalfWage, second);
        type(form, R.id.txtOvertime, overtime);
        StartApp.click(form, "Save");
        // A validation error keeps the form open, so this fails whenever Save was refused.
        assertTrue(form.isFinishing());
    }

    Activity addForm() {
        return StartApp.start(new Intent(app, AddEmployee.class));
    }

    Activity list() {
        return StartApp.start(new Intent(app, ListEmployee.class));
    }

    /** Long-presses a row of ListEmployee and picks an option; a confirm dialog is accepted. */
    static Activity option(Activity list, int row, int option) {
        ListView rows = list.findViewById(R.id.lvEmployee);
        // The long-click listener is called directly with a row built by the adapter, so the row
        // need not be laid out.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
        // Options 2 and up ask for confirmation, which is accepted; the tests use 0 to edit, 1 to
        // toggle active, 2 to delete and 3 to delete the employee's entries.
        if (option >= 2) ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns whatever the list started, which for option 0 is the edit form.
        return StartApp.follow(list);
    }

    double posted(String eid, String quantity) {
        Attendance day = new Attendance();
        // Id "-1" marks a new record; quantity is the amount of work on DAY, such as 0.5 for half
        // a day or 90 for minutes.
        day.setCore("-1", eid, "", DAY, quantity, "0");
        new AttendanceManager(app).saveWork(day);
        // The entry is found by employee, DAY and type -1, and its amount is parsed as a double.
        return Double.parseDouble(new LedgerDb(app).getEntryByEmployeeTypeDate(eid, DAY, -1).getAmount());
    }

    @Test
    public void addTwoFromHomeThenListProfileAndWages() {
        Activity home = StartApp.start(new Intent(app, MainActivity.class));
        Activity form = StartApp.click(home, "Add Employee");
        assertEquals("Personal Id 1", ((TextInputLayout) form.findViewById(R.id.tilPid1)).getHint().toString());
        form.findViewById(R.id.txtDob).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month index is zero-based, so 4 is May and the field reads 12-05-1990.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("12-05-1990", text(form, R.id.txtDob));
        type(form, R.id.txtPid1, "P-77");
        add(form, "Ravi", 0, "500", "250", "50");
        // Wage type 2 is shown on the profile as "Day + Hour", with 120 as its hourly wage.
        add(StartApp.click(home, "Add Employee"), "Sita", 2, "600", "120", "90");

        Activity list = StartApp.click(home, "All Employees");
        String shown = StartApp.describe(list);
        assertTrue(shown, shown.contains("Ravi") && shown.contains("Site Ravi") && shown.contains("Sita"));

        ListView rows = list.findViewById(R.id.lvEmployee);
        // Position 1 is Sita because she was added second; the same order holds for
        // listEmployees(0) below.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Activity profile = StartApp.follow(list);
        assertEquals(Profile.class, profile.getClass());
        assertEquals("Sita", text(profile, R.id.name));
        assertEquals("Day + Hour", text(profile, R.id.tvWageType));
        assertEquals("600", text(profile, R.id.tvWagePerDay));
        assertEquals("120", text(profile, R.id.tvWagePerHour));
        // For "Day + Hour" the second wage is per hour, so the half-day row is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.rlWagePerHalfDay).getVisibility());
        assertEquals("90", text(profile, R.id.tvOtAmt));
        // No working time is typed in this test, so the 8 does not come from the form.
        assertEquals("8", text(profile, R.id.tvWorkingTime));
        ((TabLayout) profile.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting the second tab swaps the work section in and the basic section out.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llWorkInformation).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.llBasicInfo).getVisibility());
        assertEquals("Sita", text(StartApp.click(profile, "Edit Profile"), R.id.txtName));

        // Index 0 is Ravi, the first employee added.
        String ravi = employees.listEmployees(0).get(0).getId();
        assertEquals("12-05-1990", employees.findEmployee(ravi).getDob());
        assertEquals("P-77", employees.findEmployee(ravi).getPid1());
        // The form's wages land where attendance reads them: half day, and minutes at the hourly rate.
        assertEquals(250.0, posted(ravi, "0.5"), 0.001);
        // Sita's 90 minutes at 120 per hour post 120 × 90 / 60 = 180.
        assertEquals(180.0, posted(employees.listEmployees(0).get(1).getId(), "90"), 0.001);
    }

    @Test
    public void pickedPhotoIsStoredScaled() throws Exception {
        Activity form = addForm();
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StartApp.click(form, "Choose Photo");
        // The pick request is taken from the started activity and answered with the file's URI, as
        // a gallery would.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        add(form, "Ravi", 0, "500", "250", "50");
        byte[] photo = employees.listEmployees(0).get(0).getPhoto();
        // The 800 × 600 image comes back 400 wide, half its width.
        assertEquals(400, BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
    }

    @Test
    public void editFromListKeepsTheId() {
        // Wage type 1 is "Hour"; the empty second wage is accepted because its field is hidden for
        // this type.
        add(addForm(), "Ravi", 1, "80", "", "10");
        Activity list = list();
        String id = employees.listEmployees(0).get(0).getId();

        Activity form = option(list, 0, 0);
        assertEquals("Ravi", text(form, R.id.txtName));
        assertEquals("80", text(form, R.id.txtWage));
        assertEquals(View.GONE, form.findViewById(R.id.tilHalfWage).getVisibility());
        type(form, R.id.txtName, "Ravi Kumar");
        StartApp.click(form, "Save");
        AccountsSettingsLockTest.back(list);
        assertTrue(StartApp.describe(list).contains("Ravi Kumar"));

        // Exactly one employee with the same id shows the edit updated the record instead of
        // adding one.
        ArrayList<Employee> all = employees.listEmployeesFiltered(-1, true);
        assertEquals(1, all.size());
        assertEquals(id, all.get(0).getId());
        assertEquals("Ravi Kumar", all.get(0).getName());
        assertEquals("Hour", all.get(0).getWageType());
    }

    @Test
    public void requiredFieldsAreChecked() {
        Activity form = addForm();
        type(form, R.id.txtName, "Ravi");
        StartApp.click(form, "Save");
        // Errors show one at a time: first the wage, and once it is filled, the second wage.
        assertTrue(((TextView) form.findViewById(R.id.txtWage)).getError() != null);
        type(form, R.id.txtWage, "500");
        StartApp.click(form, "Save");
        assertTrue(((TextView) form.findViewById(R.id.txtHalfWage)).getError() != null);
        // Neither refused Save stored an employee.
        assertEquals(0, employees.listEmployeesFiltered(-1, true).size());
    }

    @Test
    public void deleteRefusedWhileLedgerHoldsEntries() {
        add(addForm(), "Ravi", 0, "500", "250", "50");
        String id = employees.listEmployees(0).get(0).getId();
        // One posted day leaves a ledger entry, which blocks deleting the employee.
        posted(id, "1");
        Activity list = list();

        option(list, 0, 2);
        assertEquals("You cannot delete this employee at this time. Some entries belongs with this employee!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, employees.listEmployeesFiltered(-1, true).size());

        // Deleting the employee's entries removes what blocked the delete, so the next delete
        // succeeds.
        option(list, 0, 3);
        assertEquals("All entries of this employee deleted successfully.", ShadowToast.getTextOfLatestToast());
        option(list, 0, 2);
        assertEquals("Employee deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, employees.listEmployeesFiltered(-1, true).size());
        // The list's adapter is refreshed after the delete as well as the table.
        assertEquals(0, ((ListView) list.findViewById(R.id.lvEmployee)).getAdapter().getCount());
    }

    @Test
    public void inactiveEmployeeLeavesTheActiveLists() {
        add(addForm(), "Ravi", 0, "500", "250", "50");
        add(addForm(), "Sita", 0, "400", "200", "40");
        Activity list = list();

        // Option 1 marks Ravi inactive, but ListEmployee still shows him, with a status label.
        option(list, 0, 1);
        ListView rows = list.findViewById(R.id.lvEmployee);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.txtStatus).getVisibility());
        // With Ravi inactive, the attendance list for DAY holds only one row.
        assertEquals(1, new AttendanceManager(app).listAttendanceForDate(DAY).size());

        Activity picker = StartApp.start(new Intent(app, DialogEmployee.class));
        ListView choices = picker.findViewById(R.id.lvEmployee);
        // The picker offers only active employees, so Sita is the only choice and her name comes
        // back as "eName".
        assertEquals(1, choices.getAdapter().getCount());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        assertEquals("Sita", shadowOf(picker).getResultIntent().getStringExtra("eName"));

        // Toggling again makes Ravi active, and listEmployees(0) counts two again.
        option(list, 0, 1);
        assertEquals(2, employees.listEmployees(0).size());
    }
}
