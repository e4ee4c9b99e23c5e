/*
 * Edits one employee's attendance for one date. onCreate takes the employee ID and date from the
 * intent. initViews looks up the employee to shape the form by wage type, and loadAttendance fills
 * the fields from the stored record. saveAttendance writes the fields back and returns RESULT_OK.
 * initViews must run before loadAttendance, because the fields that loadAttendance fills are
 * looked up there.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;

public class DialogAttendanceEditor extends AppCompatActivity {

    EditText hoursField;
    EditText overtimeField;
    TextView wageLabel;
    AttendanceManager attendanceStore = new AttendanceManager(this);
    Attendance attendance = new Attendance();
    TextView notesField;
    String employeeId;
    EditText narrationField;
    String date;
    private void loadAttendance(){
        // Hours are filled from the record's narration, overtime from its amount, and the
        // narration field from its reference. If the lookup yields null, the exception is
        // swallowed and the fields keep what initViews put there.
        attendance = attendanceStore.findAttendance(employeeId, date);
        try {
            hoursField.setText(attendance.getNarration());
            overtimeField.setText(attendance.getAmount());
            narrationField.setText(attendance.getReference());
        }catch (Exception xEx){
        }

    }

    private void initViews() {
        hoursField = findViewById(R.id.txtWorkHr);
        overtimeField  = findViewById(R.id.txtOvertime);
        wageLabel = findViewById(R.id.txtWageLabel);
        notesField = findViewById(R.id.txtNotes);
        narrationField = findViewById(R.id.txtNarration);

        EmployeeManager employeeRepository = new EmployeeManager(this);
        Employee employee = employeeRepository.findEmployee(employeeId);
        String wageType= employee.getWageType();
        wageLabel.setText("Working " + wageType);
        // For the "Hour" wage type the notes view is hidden. Any other type prefills hours with 1
        // and selects it on focus, so typing replaces it.
        if (wageType.equals("Hour")){
            notesField.setVisibility(View.GONE);
        }
        else {
            hoursField.setText("1");
            hoursField.setSelectAllOnFocus(true);
        }
        setTitle(employee.getName());
    }
    public void btCancelClick(View view) {
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_attendance_editor);



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            employeeId = extras.getString("sEID");
            date = extras.getString("sDate");

        }
        initViews();
        loadAttendance();
    }

    public void saveAttendance(View view) {
        // The stored record's ID is reused, with "Demo" passed as a fixed value; hours and
        // overtime go in as the raw field text.
        attendance.setCore(attendance.getId(), employeeId,"Demo",date,
                hoursField.getText().toString(), overtimeField.getText().toString());
        attendance.setReference(narrationField.getText().toString());
        attendanceStore.saveAttendance(attendance);
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }
}
