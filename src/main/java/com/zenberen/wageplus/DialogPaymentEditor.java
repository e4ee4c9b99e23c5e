/*
 * Adds or edits a payment, stored as an advance entry, for an employee. onCreate picks edit mode,
 * keyed by a payment ID, or new mode, prefilled from employee ID, amount and date extras.
 * initViews then wires the pickers and fills the form. Choosing an employee goes through
 * DialogEmployee and onActivityResult, which keep the chosen ID in the employee field's tag.
 * Saving validates that tag and the amount, then writes an AdvanceEntry through AdvanceDb.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.zenberen.wageplus.data.AdvanceDb;
import com.zenberen.wageplus.data.AdvanceEntry;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.others.DatePickerFragment;
import com.zenberen.wageplus.others.DateHelper;

public class DialogPaymentEditor extends AppCompatActivity {

    TextInputEditText paidAmountField;
    TextInputEditText narrationField;
    TextInputEditText employeeField;
    EmployeeManager employeeRepository = new EmployeeManager(this);
    TextInputEditText dateField;
    /**
     * Set from the "paymentID" extra or to "0" by clearForm; otherwise it stays null.
     */
    String paymentId;
    String employeeId;
    String amount;
    String date;
    boolean isEditing = false;
    DateHelper utils = new DateHelper();

    /**
     * The date field is left as is, so the next entry keeps the last date.
     */
    private void clearForm() {
        employeeField.setText("");
        employeeField.setTag(null);
        paidAmountField.setText("");
        narrationField.setText("");
        paymentId = "0";
        isEditing = false;
    }
    private void loadPayment()
    {
        AdvanceDb myDb = new AdvanceDb(this);
        AdvanceEntry advance = myDb.getAdvance(paymentId);

        narrationField.setText(advance.getNarration());
        paidAmountField.setText(advance.getAmount());
        employeeField.setText(advance.getEmployeeName());
        employeeField.setTag(advance.getEmployeeId());
        dateField.setText(advance.getDate());
    }
    private void initViews(){
        paidAmountField = findViewById(R.id.txtPaidAmt);
        narrationField = findViewById(R.id.txtNarration);
        employeeField = findViewById(R.id.txtEmployee);
        dateField = findViewById(R.id.txtDate);

        // Both a click and gaining focus open the picker, so moving into the field by keyboard
        // opens it too.
        dateField.setOnClickListener(v -> showDatePicker(v));
        dateField.setOnFocusChangeListener((v, hasFocus) -> {
             if(hasFocus) showDatePicker(v);
         });

        employeeField.setOnClickListener(v -> showEmployeePicker());
        employeeField.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) showEmployeePicker();
        });
        String title ;
        if(isEditing){
            loadPayment();
            title = "Edit Payment";
        }else{
            // In new mode the tag holds the employee ID from the extras, which validateInput and
            // savePaymentRecord read. A missing "eid" leaves the tag null.
            employeeField.setTag(employeeId);
            employeeField.setText(employeeRepository.findEmployeeName(employeeId));
            paidAmountField.setText(amount);
            dateField.setText(date);
            title = "New Payment";
        }
        setTitle(title);
    }



    private boolean savePaymentRecord(){
        if (validateInput()){
          String empId =  employeeField.getTag().toString();
          Employee employee = employeeRepository.findEmployee(empId);
            AdvanceDb myDb = new AdvanceDb(this);

            AdvanceEntry advance = new AdvanceEntry();
            advance.setValues(paymentId, empId, employee.getName(),dateField.getText().toString(),
                    paidAmountField.getText().toString(), narrationField.getText().toString(),"0");
            myDb.saveAdvance(advance,isEditing);
            // RESULT_OK is set but the screen stays open; savePayment and savePaymentAndNew decide
            // whether to finish.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }else
            return false;
        return true;
    }

    private void showDatePicker(View v) {
        DatePickerFragment datePicker = new DatePickerFragment(v,utils.getDisplayDatePattern(),utils.getDisplayDatePattern());
        datePicker.show(getSupportFragmentManager().beginTransaction(), "DatePicker");
    }

    private boolean validateInput() {
        EditText focusField;
        // The employee is checked before the amount, so only the first failing field gets an error
        // and focus. An amount that formatAmount turns into zero or less fails.
        if(employeeField.getTag()==null) {
            employeeField.setError("Select Employee");
            focusField = employeeField;
        } else if( utils.formatAmount(paidAmountField.getText().toString())<=0) {
            paidAmountField.setError("Enter Amount");
            focusField = paidAmountField;
        }
        else
            return true;
        focusField.requestFocus();
        return false;
    }

    public void btCancelClick(View view) {
        finish();
    }
    public void showEmployeePicker(){

        Intent intent = new Intent(this, DialogEmployee.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        // Request code 2 is the one onActivityResult handles; DialogEmployee's "eID" and "eName"
        // extras end up in the field's tag and text.
        startActivityForResult(intent,2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode){
            case 2:
                if(resultCode==RESULT_OK){

                    if(data!=null) {
                        String selEmpID = data.getStringExtra("eID");
                        String selEmpName = data.getStringExtra("eName");
                        employeeField.setText(selEmpName);
                        employeeField.setTag(selEmpID);
                    }
                }
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_payment_editor1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // A "paymentID" extra selects edit mode; without it, a "date" extra only sets the
            // date. An "eid" extra, checked afterwards, switches to new mode and overwrites the
            // date, even when a payment ID was given.
            if (bundle.getString("paymentID") != null) {
                paymentId = bundle.getString("paymentID");
                isEditing = true;
            }else if (bundle.getString("date") != null) {
                date = bundle.getString("date");

            }
        if (bundle.getString("eid") != null) {
            employeeId = bundle.getString("eid");
            amount = bundle.getString("amt");
            date = bundle.getString("date");
            isEditing = false;
        }
        }


        initViews();

    }

    public void savePayment(View view) {
        if(savePaymentRecord())
        finish();
    }

    public void savePaymentAndNew(View view) {
        // After saving, the form is cleared and the employee picker opens for the next entry; the
        // RESULT_OK from the first save stays in place.
        if(savePaymentRecord()) {
            clearForm();
            showEmployeePicker();
        }
    }
}
