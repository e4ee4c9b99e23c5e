/*
 * Records the work done by one employee on one date, given by the "sEID" and "sDate" extras. An
 * employee with the "Hour" wage type gets one hours field. A "Day + Hour" employee gets hour and
 * minute fields, which are filled by hand or from in and out times picked in TimePickerDialogs,
 * and saved as a total in minutes. onCreate runs init, which loads the employee and lays out the
 * screen, before loadExisting, which needs that employee. Done validates the amount and saves
 * through AttendanceManager.
 */
package com.zenberen.wageplus;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DurationFormatter;
import com.zenberen.wageplus.others.NumberRangeFilter;

public class DialogWorkHourEditor extends androidx.appcompat.app.AppCompatActivity {
    EditText workHourField;
    EditText totalHoursField;
    EditText totalMinutesField;
    LinearLayout dayHourLayout;
    LinearLayout hourLayout;
    String employeeId;
    String date;
    TextInputEditText inTime;
    TextInputEditText outTime;
    TimePickerDialog timePicker;
    Employee employee;
    /**
     * Taken from "sCategory" and applied as the attendance type only when it is neither null nor
     * empty.
     */
    String category = "";


    AttendanceManager attendanceManager = new AttendanceManager(this);
    Attendance attendance = new Attendance();
    DurationFormatter durationFormatter = new DurationFormatter();
    DateHelper dateHelper = new DateHelper();

    /**
     * A stored "0" clears all fields. "Hour" shows the stored text as it is. "Day + Hour" parses
     * it as total minutes and splits it into the two fields. Any exception while reading leaves
     * the fields as they were.
     */
    private void loadExisting()
    {
        // This replaces the blank Attendance from the field initializer, so btDoneClick saves with
        // the id of the record found here.
        attendance = attendanceManager.findAttendance(employeeId, date);
        try {
            if (attendance.getNarration().equals("0") == true) {
                workHourField.setText("");
                totalHoursField.setText("");
                totalMinutesField.setText("");
            } else if (employee.getWageType().equals("Hour")) {
                workHourField.setText(attendance.getNarration());
            } else if (employee.getWageType().equals("Day + Hour")) {
                int totalMinutes = Integer.parseInt(attendance.getNarration());
                int hours = durationFormatter.getHours(totalMinutes);
                int minutes = durationFormatter.getMinutes(totalMinutes);
                totalHoursField.setText(String.valueOf(hours));
                totalMinutesField.setText(String.valueOf(minutes));
            }
        }
        catch(Exception ex){}
    }

    private void init()
    {
        workHourField = findViewById(R.id.txtWorkHr);

        inTime = findViewById(R.id.txtInTime);
        outTime = findViewById(R.id.txtOutTime);

        totalHoursField = findViewById(R.id.txtTotHr);
        totalMinutesField = findViewById(R.id.txtTotMin);

        dayHourLayout = findViewById(R.id.llWorkHHMM);
        hourLayout = findViewById(R.id.llWorkHr);

        // Only the minutes field is held to 0–59; hours have no upper limit.
        totalMinutesField.setFilters(new InputFilter[]{ new NumberRangeFilter("0", "59")});

        EmployeeManager employeeManager = new EmployeeManager(this);
        // employee is read by init, loadExisting and btDoneClick, so it must be loaded before any
        // of them use it.
        employee = employeeManager.findEmployee(employeeId);

        setTitle(employee.getName());

        // A wage type other than these two leaves both layouts as the layout file sets them.
        if(employee.getWageType().equals("Hour"))
        {
            hourLayout.setVisibility(View.VISIBLE);
            dayHourLayout.setVisibility(View.GONE);
        }
        else if(employee.getWageType().equals("Day + Hour"))
        {
            hourLayout.setVisibility(View.GONE);
            dayHourLayout.setVisibility(View.VISIBLE);
        }

        setupTimeListeners();
    }

    /**
     * Each time field keeps its pick in its tag as total minutes. Reopening a picker starts from
     * the last pick, or from 00:00 when none was made.
     */
    private void setupTimeListeners()
    {
        inTime.setOnClickListener(view -> {
            int hour = 0;
            int minute = 0;
            if(inTime.getTag() != null) {
                hour = durationFormatter.getHours(Integer.parseInt(inTime.getTag().toString()));
                minute = durationFormatter.getMinutes(Integer.parseInt(inTime.getTag().toString()));
            }

            timePicker = new TimePickerDialog(this, (timePicker, pickedHour, pickedMinute) -> {
                // The text is not zero-padded, so 9 h 5 min shows as "9:5".
                String time = pickedHour + ":" + pickedMinute;
                inTime.setText(time);
                inTime.setTag(durationFormatter.toTotalMinutes(pickedHour, pickedMinute));
                updateTotal();
            }, hour, minute, true);
            timePicker.show();
        });

        outTime.setOnClickListener(view -> {

            int hour = 0;
            int minute = 0;
            if(outTime.getTag() != null) {
                hour = durationFormatter.getHours(Integer.parseInt(outTime.getTag().toString()));
                minute = durationFormatter.getMinutes(Integer.parseInt(outTime.getTag().toString()));
            }

            timePicker = new TimePickerDialog(this, (timePicker, pickedHour, pickedMinute) -> {
                String time = pickedHour + ":" + pickedMinute;
                outTime.setText(time);
                outTime.setTag(durationFormatter.toTotalMinutes(pickedHour, pickedMinute));
                updateTotal();
            }, hour, minute, true);
            timePicker.show();
        });
    }

    /**
     * The total is out-time minus in-time, in minutes, split into the hour and minute fields; an
     * out-time before the in-time is on the next day. If either tag is unset or 0 (00:00), the
     * total shown is zero.
     */
    private void updateTotal()
    {
        int totalMinutes = 0;
        int inTimeTag = 0;
        int outTimeTag = 0;
        if(inTime.getTag() != null)
            inTimeTag = Integer.parseInt(inTime.getTag().toString());
        if(outTime.getTag() != null)
            outTimeTag = Integer.parseInt(outTime.getTag().toString());

        // An out-time before the in-time wraps across midnight. For example, in 1320 (22:00) and
        // out 360 (06:00) give -960, and adding 1440 makes 480 minutes.
        if(inTimeTag > 0 && outTimeTag > 0)
            totalMinutes = outTimeTag - inTimeTag;
        if(totalMinutes < 0)
            totalMinutes += 24 * 60;

        int hours = durationFormatter.getHours(totalMinutes);
        int minutes = durationFormatter.getMinutes(totalMinutes);

        totalHoursField.setText(String.valueOf(hours));
        totalMinutesField.setText(String.valueOf(minutes));
    }

    public void btCancelClick(View view)
    {
        // Cancel also returns RESULT_OK, so callers refresh the same way after either button.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A wage type other than "Hour" or "Day + Hour" leaves workHours "" and is refused below.
     * Nothing is saved unless the amount parses to a non-zero number.
     */
    public void btDoneClick(View view)
    {

        String workHours="";
        if(employee.getWageType().equals("Hour"))
            workHours = workHourField.getText().toString();
        else if(employee.getWageType().equals("Day + Hour"))
        {
            int hours = 0;
            int minutes = 0;
            if(totalHoursField.getText().toString().length() > 0)
                hours = Integer.parseInt(totalHoursField.getText().toString());
            if(totalMinutesField.getText().toString().length() > 0)
                minutes = Integer.parseInt(totalMinutesField.getText().toString());

            // Blank fields count as 0, so hours 2 and minutes left empty give the total for 2 h 0
            // min.
            int totalMin = durationFormatter.toTotalMinutes(hours, minutes);
            workHours = String.valueOf(totalMin);
        }
        if(workHours.equals(""))
        {
            Toast.makeText(this, "Please enter a valid number", Toast.LENGTH_LONG).show();
            return;
        }
        if(workHours.trim().isEmpty())
        {
            Toast.makeText(this, "Please enter a valid number", Toast.LENGTH_LONG).show();
            return;
        }

        // With the default of 0D, text that does not parse is refused together with a real zero.
        Double workHrs = dateHelper.parseDouble(workHours, 0D);
        if( workHrs == 0D)
        {
            Toast.makeText(this, "Please enter a valid number", Toast.LENGTH_LONG).show();
            return;
        }

        // The id of the record loaded in loadExisting is reused, so the save applies to that
        // record.
        attendance.setCore(attendance.getId(), employeeId, "Demo", date, workHours, "0");
        if(category != null)
            if(category.equals("") == false)
                attendance.setType(category);

        attendanceManager.saveWork(attendance);
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_work_hour_editor1);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            employeeId = extras.getString("sEID");
            date  = extras.getString("sDate");
            category = extras.getString("sCategory");
        }


        // init must come first, because loadExisting reads employee and the fields that init looks
        // up.
        init();
        loadExisting();
    }
}
