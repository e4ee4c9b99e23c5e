/*
 * Collects the parameters for one report and hands them back to the caller as a result bundle with
 * the keys EID, AID, DTFROM, DTTO, RTYPE and RDETAILED. The "reporttype" extra decides which rows
 * are shown: employee, category, all-employees box, detailed box, and either a free date range or
 * month and year spinners. Employee and category are picked in sub-activities under request codes
 * 2 and 3, and their ids come back into view tags. The month and year spinners rebuild the date
 * range through PeriodCalculator. Done validates only the rows that are visible, then submits.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DatePeriod;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DatePickerFragment;
import com.zenberen.wageplus.others.PeriodCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DialogReportPicker extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Set from the "reporttype" extra and left at 0 without extras; onCreate uses it to choose the
     * visible rows, and it is returned as RTYPE.
     */
    int reportType;

    TextView employeeNameView,employeeView;
    TextView dateFromView;
    TextView dateToView;

    TextView categoryView;
    TextView categoryLabel;

    CheckBox allEmployeeBox;
    CheckBox detailedCheck;

    LinearLayout categoryLayout;
    LinearLayout employeeLayout;
    LinearLayout datePeriodLayout;
    LinearLayout monthYearLayout;

    SettingDb settingsStore;
    AccountDao accountDao;
    DateHelper dateHelper = new DateHelper();
    PeriodCalculator periodCalculator;
    Spinner monthSpinner;
    Spinner yearSpinner;

    /**
     * Lists every year from 1900 up to the current year in ascending order, so the last position
     * is always the current year; onCreate relies on this when it selects getCount() - 1.
     */
    private void loadYears()
    {
        List<String> years = new ArrayList<String>();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        for(int i = 1900; i <= thisYear; i++)
            years.add(Integer.toString(i));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.row_years, years);

        yearSpinner.setAdapter(adapter);
    }

    /**
     * Returns RESULT_OK and finishes. Each value is chosen by what is on screen, not by
     * reportType.
     */
    private void submitResult()
    {
        Intent data = new Intent();

        Bundle output = new Bundle();
        // A visible employee row sends the id that onActivityResult stored in the tag. A hidden
        // row sends "-1" when the all-employees box hid it, or "" when the report type hid it
        // (types 6 and 7).
        if(employeeLayout.getVisibility() == View.VISIBLE)
        {
            String eid = employeeView.getTag().toString();
            output.putString("EID", eid);
        }
        else {
            if (allEmployeeBox.isChecked()) {
                String allEmployees = "-1";
                output.putString("EID", allEmployees);
            }
            else
                output.putString("EID", "");
        }

        // Only a visible category row (report 2) carries an account id from the tag; otherwise AID
        // is "".
        if(categoryLayout.getVisibility() == View.VISIBLE)
        {
            String accountID = categoryView.getTag().toString();
            output.putString("AID", accountID);
        }
        else
        {
            String accountID = "";
            output.putString("AID", accountID);
        }

        // Dates go out as the text shown, in the display pattern, not in a fixed format.
        output.putString("DTFROM", dateFromView.getText().toString() );
        output.putString("DTTO", dateToView.getText().toString());
        output.putInt("RTYPE", reportType);
        output.putBoolean("RDETAILED", detailedCheck.isChecked());
        data.putExtras(output);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Turns the spinners into a whole-month range. For example, month position 2 and year "2020"
     * build "01-03-2020" in dd-MM-yyyy, which is then converted to the display pattern before it
     * goes to getMonthPeriod.
     */
    private void updateDatePeriod()
    {
        String year = yearSpinner.getSelectedItem().toString();
        // Spinner positions start at 0, so 1 is added, and a single digit gets a leading zero to
        // fit the two-digit MM field.
        String month = String.valueOf(monthSpinner.getSelectedItemPosition() + 1);
        if(month.length() == 1)
            month = "0" + month;
        String  date = "01-" + month + "-" + year;
        date = dateHelper.convertDateFormat(date, "dd-MM-yyyy", dateHelper.getDisplayDatePattern());
        Log.d("month changed",date);

        // The returned DatePeriod is used as a pair: from fills the from-date and to fills
        // the to-date.
        DatePeriod periodDate = periodCalculator.getMonthPeriod(0, date);

        dateFromView.setText(periodDate.from);
        dateToView.setText(periodDate.to);
    }

    /**
     * Returns 1 when the input can be submitted, or 0 after a toast that names the first problem
     * found. Hidden rows are skipped, so they never block a report.
     */
    private int validateInput() {
        int validation = 1;
        try {
            if (employeeLayout.getVisibility() == View.VISIBLE) {
                if (employeeView.getText().toString().length() < 1) {
                    Toast.makeText(this, "Select Employee", Toast.LENGTH_SHORT).show();
                    return 0;
                }
            }
            if (categoryLayout.getVisibility() == View.VISIBLE) {
                if (categoryView.getText().toString().length() < 1) {
                    // The hint doubles as the message; for report 2 it reads "Select " plus the
                    // label taken from setting 18.
                    Toast.makeText(this, categoryView.getHint(), Toast.LENGTH_SHORT).show();
                    return 0;
                }
            }
            if (dateFromView.getText().toString() == null || dateToView.getText().toString() == null) {
                Toast.makeText(this, "Select Date", Toast.LENGTH_SHORT).show();
                return 0;
            }

            // Both fields are parsed with the display pattern they were written in. A parse
            // failure falls into the catch below and gives 0.
            SimpleDateFormat formatter = new SimpleDateFormat(dateHelper.getDisplayDatePattern());
            Date dF = formatter.parse(dateFromView.getText().toString());
            Date dT = formatter.parse(dateToView.getText().toString());

            // Only a from-date strictly after the to-date is refused, so a single-day range
            // passes.
            if (dF.getTime() > dT.getTime()) {
                Toast.makeText(this, "Invalid Date Period", Toast.LENGTH_SHORT).show();
                return 0;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, "Error Loading Report Validation", Toast.LENGTH_SHORT).show();
            validation = 0;
        }
        return  validation;
    }

    public void clickBtnCancel(View view)
    {
        finish();
    }

    public void clickBtnDone(View view)
    {
        if(validateInput() == 1)
            submitResult();
    }

    /**
     * Request code 3 routes the picked account back through onActivityResult.
     */
    public void getCategory(View view)
    {
        Intent intent = new Intent(this, DialogAccounts.class);
        Bundle bundle = new Bundle();
        bundle.putInt("aType", 2);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);
    }

    /**
     * Request code 2 routes the picked employee back through onActivityResult.
     */
    public void getEmployee(View view)
    {
        Intent intent = new Intent(DialogReportPicker.this, DialogEmployee.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * A result that is not RESULT_OK, or that has no data, leaves both rows as they were. The name
     * goes into the text, which validateInput checks, and the id goes into the tag, which
     * submitResult sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Employee picked
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {

                if (data == null)
                    return;
                else {

                    String eID = data.getStringExtra("eID");
                    String eName = data.getStringExtra("eName");
                    employeeView.setText(eName);
                    employeeView.setTag(eID);
                }
            }
        }

        // Category account picked
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {

                if (data == null)
                    return;
                else {

                    String aID = data.getStringExtra("aID");
                    // Only the id comes back from DialogAccounts, so the shown name is looked up
                    // through accountDao.
                    String aName = accountDao.getNameById(aID);
                    categoryView.setText(aName);
                    categoryView.setTag(aID);
                }
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_report_picker);

        // These stores and the views below must exist before the switch and the listeners use
        // them.
        settingsStore = new SettingDb(this);
        accountDao = new AccountDao(this);
        periodCalculator = new PeriodCalculator(this);

        employeeLayout = findViewById(R.id.llEmployee);
        employeeNameView = findViewById(R.id.lblEmployeeName);
        employeeView = findViewById(R.id.txtEmployee);
        dateFromView = findViewById(R.id.txtDateFrom);
        dateToView = findViewById(R.id.txtDateTo);
        allEmployeeBox = findViewById(R.id.cbAllEmployee);

        categoryLabel = findViewById(R.id.lblCategory);
        categoryView = findViewById(R.id.txtCategory);

        categoryLayout = findViewById(R.id.llCategory);

        datePeriodLayout = findViewById(R.id.llDatePeriod);
        monthYearLayout = findViewById(R.id.llMonthYear);

        detailedCheck = findViewById(R.id.cbDetailed);
        monthSpinner = findViewById(R.id.spinMonths);
        yearSpinner = findViewById(R.id.spinYears);
        // The spinner must be filled here, before the selection at the end of onCreate picks its
        // last item.
        loadYears();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
            reportType = extras.getInt("reporttype");

        //Allow editing employees name by default
        employeeLayout.setVisibility(View.VISIBLE);
        // These are the defaults for every type; each case below changes only what differs. A type
        // with no case, such as 0 or 4, keeps them as they are.
        categoryLayout.setVisibility(View.GONE);
        detailedCheck.setVisibility(View.GONE);
        datePeriodLayout.setVisibility(View.VISIBLE);
        monthYearLayout.setVisibility(View.GONE);


        switch(reportType)
        {
            case 1:
            {
                setTitle("Work History Report");
                break;
            }
            case 2:
            {
                // Setting 18 supplies the word used in the title, the label and the hint, so the
                // category row reads in the user's own term.
                String by = settingsStore.getValue(18);
                setTitle("Work History By " + by);
                categoryLabel.setText(by);
                categoryView.setHint("Select " + by);
                categoryLayout.setVisibility(View.VISIBLE);
                // only this report reads "-1" as all employees
                allEmployeeBox.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
            {
                setTitle("Payment Details Report");
                break;
            }
            case 5:
            {
                setTitle("Payslip Report");
                detailedCheck.setVisibility(View.VISIBLE);
                break;
            }
            case 6:
            {
                setTitle("Employees payroll");
                employeeLayout.setVisibility(View.GONE);
                break;
            }
            case 7:
            {
                setTitle("Work History (Monthly)");
                // Type 7 swaps the free date range for the month and year spinners and drops the
                // employee row, so submitResult sends EID "".
                datePeriodLayout.setVisibility(View.GONE);
                employeeLayout.setVisibility(View.GONE);
                monthYearLayout.setVisibility(View.VISIBLE);
                break;
            }
        }

        // Both dates start at today. Any later spinner change through updateDatePeriod overwrites
        // them.
        dateFromView.setText(dateHelper.getCurrentDate());
        dateToView.setText(dateHelper.getCurrentDate());

        dateFromView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(v, dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern());
                newFragment.show(getSupportFragmentManager().beginTransaction(), "DatePicker");
            }
        });

        dateToView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(v, dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern());
                newFragment.show(getSupportFragmentManager().beginTransaction(), "DatePicker");
            }
        });


        // Checking the box hides the employee row. validateInput then skips the employee check and
        // submitResult sends "-1".
        allEmployeeBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked)
                employeeLayout.setVisibility(View.GONE);
            else
                employeeLayout.setVisibility(View.VISIBLE);
        });

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDatePeriod();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateDatePeriod();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set after the listeners are attached so that the change of selection reaches
        // updateDatePeriod. Calendar.MONTH is 0-based, the same numbering as the spinner positions
        // that updateDatePeriod adds 1 to.
        yearSpinner.setSelection(yearSpinner.getCount() - 1);
        Calendar cal = Calendar.getInstance();
        int currentMonth = cal.get(Calendar.MONTH);
        monthSpinner.setSelection(currentMonth);
    }


}
