/*
 * Shows and edits the attendance of every listed employee for one date. currentDate, in the
 * display pattern, is changed by the today, next and previous buttons or by the date picker. Each
 * change goes through showDate, which redraws the header and rebuilds the list. The adapter's
 * listeners either save a choice at once through AttendanceManager or open an editor with the
 * row's attendance id, employee id, date and category. Every returning editor lands in
 * onActivityResult, which saves a picked category and reloads. records is both the adapter's data
 * and what findRecord searches, so it is reloaded after each save.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.adapters.AttendanceAdapter;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DatePickerFragment;

import java.util.ArrayList;

/**
 * The attendance sheet of one date: one row per active employee. A changed attendance choice is
 * saved at once; overtime, note, work hours and category go through their editors, and the sheet
 * reloads when one returns.
 */
public class AddAttendance extends AppCompatActivity {
    ListView attendanceList;
    AttendanceManager attendanceManager;
    AttendanceAdapter attendanceAdapter;
    ArrayList<Attendance> records = new ArrayList<>();
    DateHelper dateHelper;

    TextView dayView;
    TextView dateText;
    TextView yearView;
    TextView weekdayView;
    // currentDate is in the display pattern; the row picked for a category is kept until
    // DialogAccounts returns.
    String currentDate, categoryId, categoryEid;

    // The row of this attendance id (empty for an unmarked day) and employee.
    private Attendance findRecord(String id, String eid) {
        for (Attendance record : records) {
            // A null id, as on an unmarked day, is compared as the empty string, so such a row
            // matches an id of "".
            String recordId = record.getId() == null ? "" : record.getId();
            if (recordId.equals(id) && record.getEmployeeId().equals(eid)) {
                return record;
            }
        }
        // No match returns a new, empty Attendance rather than null, so callers can call its
        // getters without a null check.
        return new Attendance();
    }

    // editors: request code 1 for the attendance editors, 2 for the category picker
    private void openEditor(Class<?> editor, String id, String eid) {
        Intent intent = new Intent(this, editor);
        Bundle extras = new Bundle();
        extras.putString("sID", id);
        extras.putString("sEID", eid);
        extras.putString("sDate", currentDate);
        // The row's current category goes along so the editor receives it.
        extras.putString("sCategory", findRecord(id, eid).getType());
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    private void saveWork(String id, String eid, String storeValue) {
        Attendance work = new Attendance();
        // Only storeValue carries the chosen attendance; the employee name is copied from the
        // listed row, and the last field is "0".
        work.setCore(id, eid, findRecord(id, eid).getEmployeeName(), currentDate, storeValue, "0");
        attendanceManager.saveWork(work);
        // reload, so the row carries the id of the attendance just saved
        refreshAttendance();
    }

    /**
     * A new adapter with new listeners is built on each refresh, bound to the freshly loaded
     * records.
     */
    private void refreshAttendance() {
        records = attendanceManager.listAttendanceForDate(currentDate);
        attendanceAdapter = new AttendanceAdapter(this, this, records);

        attendanceAdapter.setAttendanceChangeListener((radioName, id, eid, storeValue) -> {
            // work hours and manual minutes are typed in the work-hour editor
            if (radioName.equals("rbWorkHr") || radioName.equals("rbManual")) {
                openEditor(DialogWorkHourEditor.class, id, eid);
            } else {
                saveWork(id, eid, storeValue);
            }
        });
        attendanceAdapter.setOvertimeListener((position, id, eid) -> openEditor(DialogOTEditor.class, id, eid));
        attendanceAdapter.setNarrationListener((position, id, eid) -> openEditor(DialogNarrationEditor.class, id, eid));
        attendanceAdapter.setCategoryListener((position, id, eid) -> {
            // The row's ids are kept in fields because the picker's result arrives later in
            // onActivityResult, which has no row of its own.
            categoryId = id;
            categoryEid = eid;
            Intent intent = new Intent(this, DialogAccounts.class);
            Bundle extras = new Bundle();
            // Type 2 asks DialogAccounts for attendance categories.
            extras.putInt("aType", 2);
            intent.putExtras(extras);
            startActivityForResult(intent, 2);
        });
        attendanceList.setAdapter(attendanceAdapter);
    }

    private void showDate() {
        // Each header field reformats the same date: "dd" gives the day of the month, "MMM yyyy"
        // the month and year, and "EEEE" the weekday name.
        dayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "dd"));
        yearView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "MMM yyyy"));
        weekdayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "EEEE"));
        refreshAttendance();
    }

    private void initViews() {
        attendanceManager = new AttendanceManager(this);
        dateHelper = new DateHelper();

        attendanceList = (ListView) findViewById(R.id.lvAttendance);
        dayView = (TextView) findViewById(R.id.txtDate);
        dateText = (TextView) findViewById(R.id.txtDateDay);
        weekdayView = (TextView) findViewById(R.id.txtDay);
        yearView = (TextView) findViewById(R.id.txtYear);

        // Starts on today's date, in the same display pattern the other date helpers are given.
        currentDate = dateHelper.getCurrentDate();
        LinearLayout dateLayout = (LinearLayout) findViewById(R.id.llDate);
        dateLayout.setOnClickListener(rootView -> {
            // The picker writes the chosen date into txtDateDay; its watcher shows that date.
            DatePickerFragment newFragment = new DatePickerFragment(rootView.findViewById(R.id.txtDateDay), dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern());
            newFragment.show(getSupportFragmentManager().beginTransaction(), "DatePicker");
        });

        dateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Ignores the text being emptied, so only a chosen date reloads the sheet.
                if (charSequence.length() != 0) {
                    currentDate = dateText.getText().toString();
                    showDate();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    // click events
    public void clickNextButton(View view) {
        // The date is stepped as text: it is parsed and formatted again with the display pattern.
        currentDate = dateHelper.addOneDay(currentDate, dateHelper.getDisplayDatePattern());
        showDate();
    }

    public void clickPrevButton(View view) {
        currentDate = dateHelper.subtractOneDay(currentDate, dateHelper.getDisplayDatePattern());
        showDate();
    }

    public void clickTodayButton(View view) {
        currentDate = dateHelper.getCurrentDate();
        showDate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed category pick is saved, using the row ids kept in categoryId and
        // categoryEid; the other results, including request code 1 from the editors, only reload.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Attendance category = new Attendance();
            category.setCore(categoryId, categoryEid, findRecord(categoryId, categoryEid).getEmployeeName(), currentDate, "0", "0");
            category.setType(data.getStringExtra("aID"));
            attendanceManager.saveAttendanceLocation(category);
        }
        // Runs for every result, cancelled or not, so a change saved by an editor appears.
        refreshAttendance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_attendance);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        initViews();
        // initViews must run first, because showDate needs dateHelper, the views and the
        // currentDate that it sets.
        showDate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
