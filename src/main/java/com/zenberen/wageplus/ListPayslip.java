package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zenberen.wageplus.adapters.PayslipAdapter;
import com.zenberen.wageplus.data.Setting;
import com.zenberen.wageplus.data.PayrollDb;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DatePeriod;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.PeriodCalculator;

/**
 * Every employee's balance over one period. The period follows the level in setting 12 (day, week,
 * month or range), which the picker from the menu chooses; a row opens that employee's payslip.
 */
public class ListPayslip extends AppCompatActivity {
    ListView payslipList;
    TextView datePeriodView;
    LinearLayout periodPickerLayout;
    RadioGroup levelGroup;
    PayrollDb payrollDb;
    PeriodCalculator periodCalculator;
    SettingDb settingsStore;
    Setting settingsRecord = new Setting();
    DateHelper dateHelper = new DateHelper();
    String dateFrom, dateTo;

    // The radio buttons in the order of the level values "0" to "3".
    int[] levelButtons = {R.id.rbtnDay, R.id.rbtnWeek, R.id.rbtnMonth, R.id.rbtnRange};

    private void setPeriod(DatePeriod period) {
        dateFrom = period.from;
        dateTo = period.to;
        datePeriodView.setText(period.label);
    }

    private void loadPayslips() {
        payslipList.setAdapter(new PayslipAdapter(this, payrollDb.getEmployeeBalances(dateFrom, dateTo)));
    }

    private void openPeriodPicker() {
        // Checking the stored level shows its fragment (the listener below runs only on a change).
        levelGroup.check(levelButtons[Integer.parseInt(settingsStore.getValue(12))]);
        periodPickerLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        payrollDb = new PayrollDb(this);
        periodCalculator = new PeriodCalculator(this);
        settingsStore = new SettingDb(this);

        payslipList = findViewById(R.id.lvPayslip);
        datePeriodView = findViewById(R.id.txtDatePeriod);
        periodPickerLayout = findViewById(R.id.llPeriodPicker);
        levelGroup = findViewById(R.id.rgGroupLevel);

        levelGroup.setOnCheckedChangeListener((group, checkedId) -> {
            String level;
            Fragment fragment;
            switch (checkedId) {
                case R.id.rbtnDay:
                    level = "0";
                    fragment = new DailyDateFragment();
                    break;
                case R.id.rbtnWeek:
                    level = "1";
                    fragment = new WeeklyDateFragment();
                    break;
                case R.id.rbtnMonth:
                    level = "2";
                    fragment = new MonthlyDateFragment();
                    break;
                default:
                    level = "3";
                    fragment = new DateRangeFragment();
                    break;
            }
            settingsRecord.set(12, " ", level);
            settingsStore.saveSetting(settingsRecord);
            getSupportFragmentManager().beginTransaction().replace(R.id.flDateFragment, fragment).commit();
        });

        payslipList.setOnItemClickListener((adapterView, view, i, l) -> {
            TextView txtEID = view.findViewById(R.id.txtEID);
            Intent intent = new Intent(this, AddPayslip.class);
            Bundle extras = new Bundle();
            extras.putString("eid", txtEID.getText().toString());
            extras.putString("dtfrom", dateFrom);
            extras.putString("dtto", dateTo);
            extras.putString("cdate", dateHelper.getCurrentDate());
            intent.putExtras(extras);
            startActivity(intent);
        });

        setPeriod(periodCalculator.getCurrentPeriod());
    }

    public void clickPrevButton(View view) {
        setPeriod(periodCalculator.getPreviousPeriod(dateFrom, dateTo));
        loadPayslips();
    }

    public void clickNextButton(View view) {
        setPeriod(periodCalculator.getNextPeriod(dateFrom, dateTo));
        loadPayslips();
    }

    // The fragments have saved the choices of the level; the list takes the period they give.
    public void clickDone(View view) {
        periodPickerLayout.setVisibility(View.GONE);
        setPeriod(periodCalculator.getCurrentPeriod());
        loadPayslips();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_payslip);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        setTitle("Payslips");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balances are read again whenever a payslip screen comes back.
        loadPayslips();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_period, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_period:
                openPeriodPicker();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
