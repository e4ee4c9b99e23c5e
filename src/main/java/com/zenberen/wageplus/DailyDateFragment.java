/*
 * Shows a today/yesterday choice: onCreate builds the settings store, a reusable Setting and a
 * PeriodCalculator, and onCreateView inflates the layout, fills both labels from two chained
 * day-period lookups and binds the radio group. Picking a button writes its choice into setting 13
 * through SettingDb, and the stored value is read back to pre-check the matching button each time
 * the view is created.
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

public class DailyDateFragment extends Fragment {
    /**
     * View references, assigned in onCreateView and replaced each time the view is inflated.
     */
    RadioGroup dayGroup;
    RadioButton todayButton, yesterdayButton;
    TextView todayLabel, yesterdayLabel;
    SettingDb dbHelper;
    Setting settingsRecord;
    PeriodCalculator periodCalculator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers are created here because onCreateView uses them, and the fragment
        // lifecycle always runs onCreate first.
        dbHelper = new SettingDb(getContext());
        settingsRecord = new Setting();
        periodCalculator = new PeriodCalculator(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // parent itself.
        View v = inflater.inflate(R.layout.fragment_date_daily, parent, false);
        dayGroup = (RadioGroup) v.findViewById(R.id.rgGroupDay);

        todayButton = (RadioButton) v.findViewById(R.id.rbtnToday);
        yesterdayButton = (RadioButton) v.findViewById(R.id.rbtnYesterday);

        todayLabel = (TextView) v.findViewById(R.id.txtToday);
        yesterdayLabel = (TextView) v.findViewById(R.id.txtYesterday);

        // The first call is seeded with the current date's string. The -1 call is seeded with the
        // from field of that result, not with the raw date, so "yesterday" is computed from
        // whatever today's call returned.
        DatePeriod period = periodCalculator.getDayPeriod(0, new Date().toString());
        todayLabel.setText(period.label);

        period = periodCalculator.getDayPeriod(-1, period.from);
        yesterdayLabel.setText(period.label);

        // Registered before the restore switch below, so checking the stored button there fires
        // this listener and writes the same value back.
        dayGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch(checkedId){
                case R.id.rbtnToday:
                    // One Setting is reused for every click. Setting 13 holds "0" for today and
                    // "1" for yesterday.
                    settingsRecord.set(13," ","0");
                    dbHelper.saveSetting(settingsRecord);
                    break;
                case R.id.rbtnYesterday:
                    settingsRecord.set(13," ","1");
                    dbHelper.saveSetting(settingsRecord);
                    break;
            }
        });

        // Any stored value other than "0" or "1" leaves both buttons unchecked.
        switch (dbHelper.getValue(13)){
            case "0":
                todayButton.setChecked(true);
                break;
            case "1":
                yesterdayButton.setChecked(true);
                break;
        }

        return v;
    }
}
