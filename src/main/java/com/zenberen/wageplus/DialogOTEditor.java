/*
 * Edits one employee's overtime for one date. initViews loads the employee and shows a time picker
 * for the "Day + Hour" wage type, or a plain number field for any other type. loadAttendance then
 * fills the visible control from the stored record, and btDoneClick reads it back and saves
 * through saveOvertime. Both later steps read the employee set in initViews, so initViews must run
 * first.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DurationFormatter;

public class DialogOTEditor extends AppCompatActivity{

    EditText otInput;
    TimePicker timePicker;
    AttendanceManager attendanceStore = new AttendanceManager(this);
    Attendance attendance = new Attendance();
    Employee employee;
    String employeeId;
    DurationFormatter timeUtils = new DurationFormatter();

    String date;
    LinearLayout hoursLayout;
    LinearLayout timeLayout;

    DateHelper utils = new DateHelper();
    private void loadAttendance(){
        // If the lookup returns null or the stored amount is not a whole number, the exception is
        // swallowed and the controls keep their initial values.
        attendance = attendanceStore.findAttendance(employeeId, date);
        try {

            // A stored "0" clears the number field; for "Day + Hour" the picker keeps the 0:00 set
            // in initViews.
            if(attendance.getAmount().equals("0"))
                otInput.setText("");
            else if(employee.getWageType().equals("Day + Hour")){
                // overtime is stored as total minutes
                int timeMins = Integer.parseInt(attendance.getAmount());
                // The two parts go into the picker; btDoneClick rebuilds the total with
                // toTotalMinutes.
                int hours = timeUtils.getHours(timeMins);
                int minutes = timeUtils.getMinutes(timeMins);
                timePicker.setCurrentHour(hours);
                timePicker.setCurrentMinute(minutes);
            }else
                otInput.setText(attendance.getAmount());

        }catch (Exception xEx){
        }

    }

    private void initViews() {
        otInput = findViewById(R.id.txtOT);
        timeLayout = findViewById(R.id.llot_hhmm);
        hoursLayout = findViewById(R.id.llothrs);
        timePicker = findViewById(R.id.txtOT_hhmm);
        // The picker starts at 0:00 in 24-hour mode before any stored value loads, so a day with
        // no overtime shows zero.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);
        EmployeeManager employeeRepository = new EmployeeManager(this);
        employee = employeeRepository.findEmployee(employeeId);
        setTitle("Overtime of " + employee.getName());
        String wageType = employee.getWageType();
        if(wageType.equals("Day + Hour")){
            hoursLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.VISIBLE);
        }else{
            hoursLayout.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
        }

    }
    /**
     * Cancel also sets RESULT_OK, so the caller cannot tell it from Done by result code alone.
     */
    public void btCancelClick(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_oteditor);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            employeeId = extras.getString("sEID");
            date = extras.getString("sDate");
        }

        initViews();
        loadAttendance();
    }

    public void btDoneClick(View view) {
        String otDt = "";
        if(employee.getWageType().equals("Day + Hour")){
            int hours = timePicker.getCurrentHour();
            int minutes = timePicker.getCurrentMinute();
            int timeMins = timeUtils.toTotalMinutes(hours,minutes);
            otDt = String.valueOf(timeMins);
        }
        else
            otDt = otInput.getText().toString();

        // Hours go in as "0" and only the overtime is written: minutes for "Day + Hour", the typed
        // text otherwise.
        attendance.setCore(attendance.getId(), employeeId,"Demo",date,
                "0", otDt);
        attendanceStore.saveOvertime(attendance);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
}
