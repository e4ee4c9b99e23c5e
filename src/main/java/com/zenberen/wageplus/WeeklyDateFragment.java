/*
 * Lets the user pick this week or last week. onCreate sets up SettingDb, a single Setting reused
 * for saves and a PeriodCalculator. onCreateView inflates the weekly layout, fills both labels
 * from two chained week-period lookups and hooks up the radio group. The choice is saved as
 * setting 9, and the stored value picks the initially checked button whenever the view is built.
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

public class WeeklyDateFragment extends Fragment {
    /**
     * Assigned in onCreateView, so they refer to the most recently inflated view.
     */
    RadioGroup weekGroup;
    RadioButton thisWeekButton, lastWeekButton;
    TextView thisWeekLabel, lastWeekLabel;
    SettingDb dbHelper;
    Setting settingsRecord;
    PeriodCalculator periodCalculator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, because onCreateView relies on them being set.
        dbHelper = new SettingDb(getContext());
        settingsRecord = new Setting();
        periodCalculator = new PeriodCalculator(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Not attached to parent here; the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.fragment_date_weekly, parent, false);
        weekGroup = (RadioGroup) v.findViewById(R.id.rgGroupWeek);

        thisWeekButton = (RadioButton) v.findViewById(R.id.rbtnThisWeek);
        lastWeekButton = (RadioButton) v.findViewById(R.id.rbtnLastWeek);

        thisWeekLabel = (TextView) v.findViewById(R.id.txtThisWeek);
        lastWeekLabel = (TextView) v.findViewById(R.id.txtLastWeek);

        // The current date string seeds this week's period. The last-week call below takes this
        // result's from field as its seed.
        DatePeriod period = periodCalculator.getWeekPeriod(0, new Date().toString());
        thisWeekLabel.setText(period.label);

        period = periodCalculator.getWeekPeriod(-1, period.from);
        lastWeekLabel.setText(period.label);

        // Set up before the restore step below, so calling setChecked there triggers this listener
        // and saves the unchanged value again.
        weekGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rbtnThisWeek:
                    // Setting 9 is "0" for this week and "1" for last week. The same Setting
                    // instance is reused for every save.
                    settingsRecord.set(9," ","0");
                    dbHelper.saveSetting(settingsRecord);
                    break;
                case R.id.rbtnLastWeek:
                    settingsRecord.set(9," ","1");
                    dbHelper.saveSetting(settingsRecord);
                    break;
            }
        });

        // A stored value other than "0" or "1" leaves neither button checked.
        switch (dbHelper.getValue(9)){
            case "0":
                thisWeekButton.setChecked(true);
                break;
            case "1":
                lastWeekButton.setChecked(true);
                break;
        }

        return v;
    }
}
