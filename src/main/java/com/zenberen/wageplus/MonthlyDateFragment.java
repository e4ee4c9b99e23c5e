/*
 * Offers this month versus last month. onCreate prepares the settings store, one reusable Setting
 * and a PeriodCalculator. onCreateView then inflates the monthly layout, labels both buttons from
 * chained month-period lookups and wires the radio group. Each selection is saved as setting 10,
 * and on every view creation the stored value decides which button starts checked.
 */
package com.zenberen.wageplus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenberen.wageplus.data.Setting;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DatePeriod;
import com.zenberen.wageplus.others.PeriodCalculator;

import java.util.Date;

public class MonthlyDateFragment extends Fragment {
    /**
     * Widget fields, looked up again on each onCreateView.
     */
    RadioGroup monthGroup;
    RadioButton thisMonthButton, lastMonthButton;
    TextView thisMonthLabel, lastMonthLabel;
    SettingDb dbHelper;
    Setting settingsRecord;
    PeriodCalculator periodCalculator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed by onCreateView, which the fragment lifecycle only calls after onCreate.
        dbHelper = new SettingDb(getContext());
        settingsRecord = new Setting();
        periodCalculator = new PeriodCalculator(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_date_monthly, parent, false);
        monthGroup = (RadioGroup) v.findViewById(R.id.rgGroupMonth);

        thisMonthButton = (RadioButton) v.findViewById(R.id.rbtnThisMonth);
        lastMonthButton = (RadioButton) v.findViewById(R.id.rbtnLastMonth);

        thisMonthLabel = (TextView) v.findViewById(R.id.txtThisMonth);
        lastMonthLabel = (TextView) v.findViewById(R.id.txtLastMonth);

        // The last-month call is seeded with the from field of this month's result, not with the
        // current date string.
        DatePeriod period = periodCalculator.getMonthPeriod(0, new Date().toString());
        thisMonthLabel.setText(period.label);

        period = periodCalculator.getMonthPeriod(-1, period.from);
        lastMonthLabel.setText(period.label);

        // This listener is attached before the stored value is applied below, so restoring the
        // check also fires it and saves the same value again.
        monthGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch(checkedId){
                case R.id.rbtnThisMonth:
                    // The shared Setting is overwritten on each click. Setting 10 stores "0"
                    // for this month and "1" for last month.
                    settingsRecord.set(10," ","0");
                    dbHelper.saveSetting(settingsRecord);
                    break;
                case R.id.rbtnLastMonth:
                    settingsRecord.set(10," ","1");
                    dbHelper.saveSetting(settingsRecord);
                    break;
            }
        });

        // Only "0" and "1" check a button; any other stored value leaves the group with no
        // selection.
        switch (dbHelper.getValue(10)){
            case "0":
                thisMonthButton.setChecked(true);
                break;
            case "1":
                lastMonthButton.setChecked(true);
                break;
        }

        return v;
    }

}
