/*
 * Edits the free-text narration of one employee's attendance for one date. onCreate reads the
 * employee ID and date from the intent, and initViews titles the screen with the employee's name.
 * loadNarration shows the stored reference text, and btDoneClick writes it back through
 * saveAttendanceNarration. initViews must run before loadNarration, since it looks up the input
 * that loadNarration fills.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AttendanceManager;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;

public class DialogNarrationEditor extends AppCompatActivity {


    AttendanceManager attendanceStore = new AttendanceManager(this);
    TextInputEditText narrationInput;
    Attendance attendance = new Attendance();

    String employeeId;
    String date;
    private void loadNarration(){
        // If the lookup returns null, setText throws; the exception is swallowed and the input
        // keeps its inflated content.
        attendance = attendanceStore.findAttendance(employeeId, date);
        try {

            narrationInput.setText(attendance.getReference());
        }catch (Exception xEx){
        }

    }

    private void initViews() {
        narrationInput = findViewById(R.id.txtNarration);

        EmployeeManager employeeRepository = new EmployeeManager(this);
        Employee employee = employeeRepository.findEmployee(employeeId);
        setTitle(employee.getName());
    }
    /**
     * Cancel also sets RESULT_OK with an empty intent, so callers cannot tell it from Done by
     * result code.
     */
    public void btCancelClick(View view) {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_narration_editor);



        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            employeeId = extras.getString("sEID");
            date = extras.getString("sDate");

        }
        initViews();
        loadNarration();
        // Focus goes to the input only after loading, so the user can type straight away.
        narrationInput.requestFocus();
    }

    public void btDoneClick(View view) {
        // Hours and overtime go in as "0"; the record is written through saveAttendanceNarration, not
        // saveAttendance.
        attendance.setCore(attendance.getId(), employeeId,"Demo",date,
                "0", "0");
        attendance.setReference(narrationInput.getText().toString());
        attendanceStore.saveAttendanceNarration(attendance);
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }
}
