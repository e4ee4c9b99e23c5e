/*
 * Edits every field of one employee and stores them through EmployeeManager. With an "eid" extra,
 * onCreate loads that employee into the form. Otherwise it fills the work hours from setting 25
 * and sets the overtime rate to 0, and in both cases it then shows the stored or empty photo. The
 * wage-type spinner relabels the wage fields and hides the second one. clickSave checks the
 * fields, copies them back into the same Employee object and saves it as an insert or an update,
 * according to isUpdate. A photo picked through the system content chooser is scaled, compressed
 * to JPEG and held in photo until the save.
 */
package com.zenberen.wageplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DatePickerFragment;
import com.zenberen.wageplus.others.FieldValidator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * New or edited employee: "eid" opens that employee for editing, otherwise a new one is added.
 * The fields go into Employee as EmployeeManager.saveEmployee stores them: the wage (ewage), the
 * overtime rate (eovertime), the wage type (ewtype), the half-day or hourly wage (ehalfwage) and
 * the employee type (etype).
 */
public class AddEmployee extends AppCompatActivity {

    EditText nameField, designationField, departmentField, addressField, address2Field, phoneField, phone2Field, emailField;
    EditText pid1Field, pid2Field, pid3Field, dobField, genderField, maritalStatusField, maritalSinceField, joinDateField;
    EditText wageField, halfWageField, overtimeField, workHoursField;
    EditText bankField, bankAccountField, bankIfscField, bankBranchField;
    TextInputLayout wageLayout, halfWageLayout;
    Spinner wageTypeSpinner;
    ImageView photoView;

    EmployeeManager employeeManager;
    SettingDb settings;
    DateHelper dateHelper = new DateHelper();
    /**
     * Replaced by the stored employee when editing, so an edit keeps its id and, because setType
     * is called only for new employees, its stored employee type.
     */
    Employee employee = new Employee();
    /**
     * True only when an "eid" extra was given; it chooses update over insert and keeps the stored
     * employee type.
     */
    boolean isUpdate = false;
    /**
     * Stays empty until an employee with a photo is loaded or a picture is picked; an empty array
     * shows the placeholder.
     */
    byte[] photo = new byte[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_employee);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        employeeManager = new EmployeeManager(this);
        settings = new SettingDb(this);
        initViews();

        Bundle bundle = getIntent().getExtras();
        // A bundle without "eid" is handled as a new employee.
        if (bundle != null && bundle.getString("eid") != null) {
            isUpdate = true;
            employee = employeeManager.findEmployee(bundle.getString("eid"));
            // loadEmployee also sets the spinner, whose listener then relabels the wage fields for
            // the stored wage type.
            loadEmployee();
            setTitle("Edit Employee");
        } else {
            workHoursField.setText(settings.getValue(25));
            overtimeField.setText("0");
            setTitle("New Employee");
        }
        // Runs after loadEmployee so that an edited employee's stored photo, not the empty
        // default, is shown.
        loadPhoto();
    }

    private void initViews() {
        nameField = findViewById(R.id.txtName);
        designationField = findViewById(R.id.txtDesignation);
        departmentField = findViewById(R.id.txtDepartment);
        addressField = findViewById(R.id.txtAddress);
        address2Field = findViewById(R.id.txtAddress2);
        phoneField = findViewById(R.id.txtPhone);
        phone2Field = findViewById(R.id.txtPhone2);
        emailField = findViewById(R.id.txtEmail);
        pid1Field = findViewById(R.id.txtPid1);
        pid2Field = findViewById(R.id.txtPid2);
        pid3Field = findViewById(R.id.txtPid3);
        dobField = findViewById(R.id.txtDob);
        genderField = findViewById(R.id.txtGender);
        maritalStatusField = findViewById(R.id.txtMaritalStatus);
        maritalSinceField = findViewById(R.id.txtMaritalSince);
        joinDateField = findViewById(R.id.txtDoj);
        wageField = findViewById(R.id.txtWage);
        halfWageField = findViewById(R.id.txtHalfWage);
        overtimeField = findViewById(R.id.txtOvertime);
        workHoursField = findViewById(R.id.txtWorkHours);
        bankField = findViewById(R.id.txtBank);
        bankAccountField = findViewById(R.id.txtBankAcc);
        bankIfscField = findViewById(R.id.txtBankIfsc);
        bankBranchField = findViewById(R.id.txtBankBranch);
        wageLayout = findViewById(R.id.tilWage);
        halfWageLayout = findViewById(R.id.tilHalfWage);
        wageTypeSpinner = findViewById(R.id.spinWageType);
        photoView = findViewById(R.id.imgPhoto);

        // The personal id labels are settings 22 to 24, as in Profile and Settings.
        ((TextInputLayout) findViewById(R.id.tilPid1)).setHint(settings.getValue(22));
        ((TextInputLayout) findViewById(R.id.tilPid2)).setHint(settings.getValue(23));
        ((TextInputLayout) findViewById(R.id.tilPid3)).setHint(settings.getValue(24));

        // "Hour" has no second wage; for "Day + Hour" the second wage is the hourly one.
        wageTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The choice is read as the spinner's text, so the "Hour" and "Day + Hour" items
                // of wage_types decide the labels; any other type shows a per-day wage and a
                // per-half-day wage.
                String wageType = wageTypeSpinner.getSelectedItem().toString();
                wageLayout.setHint(wageType.equals("Hour") ? "Wage per hour" : "Wage per day");
                halfWageLayout.setHint(wageType.equals("Day + Hour") ? "Wage per hour" : "Wage per half day");
                halfWageLayout.setVisibility(wageType.equals("Hour") ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void loadEmployee() {
        nameField.setText(employee.getName());
        designationField.setText(employee.getDesignation());
        departmentField.setText(employee.getDepartment());
        addressField.setText(employee.getAddress());
        address2Field.setText(employee.getAddress2());
        phoneField.setText(employee.getPhone());
        phone2Field.setText(employee.getPhone2());
        emailField.setText(employee.getEmail());
        pid1Field.setText(employee.getPid1());
        pid2Field.setText(employee.getPid2());
        pid3Field.setText(employee.getPid3());
        dobField.setText(employee.getDob());
        genderField.setText(employee.getGender());
        maritalStatusField.setText(employee.getMaritalStatus());
        maritalSinceField.setText(employee.getMaritalSince());
        joinDateField.setText(employee.getJoinDate());
        // The stored wage type is matched by its text against the wage_types array; a type missing
        // from it gives an index of -1.
        wageTypeSpinner.setSelection(Arrays.asList(getResources().getStringArray(R.array.wage_types)).indexOf(employee.getWageType()));
        wageField.setText(employee.getWage());
        halfWageField.setText(employee.getHalfWage());
        overtimeField.setText(employee.getOvertime());
        workHoursField.setText(employee.getWorkHours());
        bankField.setText(employee.getBank());
        bankAccountField.setText(employee.getBankAccount());
        bankIfscField.setText(employee.getBankIfsc());
        bankBranchField.setText(employee.getBankBranch());
        // Holds the stored bytes for loadPhoto; they are written back unchanged unless a new
        // picture is picked.
        photo = employee.getPhoto();
    }

    private void loadPhoto() {
        // As in Profile and EmployeeAdapter, 10 bytes or fewer count as no photo.
        if (photo.length > 10) {
            Glide.with(this).load(photo).into(photoView);
        } else {
            Glide.with(this).load(R.drawable.profile_placeholder).into(photoView);
        }
    }

    /**
     * The checks run in order and stop at the first field that fails.
     */
    private boolean validateForm() {
        if (FieldValidator.validateNotEmpty(nameField) == 0) return false;
        if (!InputValidator.validateInput(wageField)) return false;
        // The second wage is checked only while its field is shown, so an hourly employee needs no
        // half-day wage.
        if (halfWageLayout.getVisibility() == View.VISIBLE && !InputValidator.validateInput(halfWageField)) return false;
        // The overtime rate may be 0, but AttendanceManager parses it, so it may not be blank.
        if (FieldValidator.validateNotEmpty(overtimeField) == 0) return false;
        return InputValidator.validateInput(workHoursField);
    }

    public void clickSave(View view) {
        if (!validateForm()) return;
        // The id passed is the loaded employee's id for an edit, or the fresh object's id for a
        // new one.
        employee.setAll(employee.getId(), nameField.getText().toString(), addressField.getText().toString(),
                phoneField.getText().toString(), emailField.getText().toString(),
                wageField.getText().toString(), overtimeField.getText().toString(),
                wageTypeSpinner.getSelectedItem().toString());
        // The half-day wage is stored even while its field is hidden, so it keeps whatever text
        // the field held.
        employee.setHalfWage(halfWageField.getText().toString());
        // etype '0' is the type the attendance sheet and the employee pickers list.
        if (!isUpdate) employee.setType("0");
        employee.setWorkHours(workHoursField.getText().toString());
        employee.setDesignation(designationField.getText().toString());
        employee.setDepartment(departmentField.getText().toString());
        employee.setAddress2(address2Field.getText().toString());
        employee.setPhone2(phone2Field.getText().toString());
        employee.setPid1(pid1Field.getText().toString());
        employee.setPid2(pid2Field.getText().toString());
        employee.setPid3(pid3Field.getText().toString());
        employee.setDob(dobField.getText().toString());
        employee.setGender(genderField.getText().toString());
        employee.setMaritalStatus(maritalStatusField.getText().toString());
        employee.setMaritalSince(maritalSinceField.getText().toString());
        employee.setJoinDate(joinDateField.getText().toString());
        employee.setBank(bankField.getText().toString());
        employee.setBankAccount(bankAccountField.getText().toString());
        employee.setBankIfsc(bankIfscField.getText().toString());
        employee.setBankBranch(bankBranchField.getText().toString());
        employee.setPhoto(photo);
        // isUpdate chooses an update of the loaded row over the insert of a new one.
        employeeManager.saveEmployee(employee, isUpdate);
        Toast.makeText(this, "Employee saved", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void btCancelClick(View view) {
        // Leaves without saving, so a newly picked photo is dropped.
        finish();
    }

    public void clickDate(View view) {
        // The clicked view is handed to the picker, which fills it with the chosen date.
        DatePickerFragment datePicker = new DatePickerFragment(view, dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern());
        datePicker.show(getSupportFragmentManager().beginTransaction(), "DatePicker");
    }

    public void clickPhoto(View view) {
        // Request code 1 is the picture chooser, which accepts any image type.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser or missing data leaves the photo as it was.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            // The picture is scaled down to 400 px wide before it is stored in the epic column.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap picked = BitmapFactory.decodeStream(in);
                // The height keeps the aspect ratio: a 1200 x 900 picture becomes 400 x
                // (400*900/1200) = 400 x 300. Integer division rounds the height down.
                Bitmap scaled = Bitmap.createScaledBitmap(picked, 400, 400 * picked.getHeight() / picked.getWidth(), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // JPEG quality 90 keeps the stored bytes small, and the result replaces any
                // earlier photo.
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                photo = out.toByteArray();
                loadPhoto();
            } catch (Exception ex) {
                Toast.makeText(this, "Photo could not be read", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
