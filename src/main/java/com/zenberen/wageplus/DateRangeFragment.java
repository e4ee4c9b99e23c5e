/*
 * Shows a start and end date taken from PeriodCalculator, lets the user pick new ones through
 * DatePickerFragment, and saves each change to SettingDb under keys 11 and 14. Dates are kept in
 * DateHelper's display pattern but shown in the longer dateFormat pattern, so each text change is
 * converted back before it is saved. onCreate must build the store, the Setting and the calculator
 * before onCreateView reads from them.
 */
package com.zenberen.wageplus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenberen.wageplus.data.Setting;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DatePickerFragment;
import com.zenberen.wageplus.others.PeriodCalculator;

public class DateRangeFragment  extends Fragment
{

    //Bind all inputs
    LinearLayout startDateLayout;
    LinearLayout endDateLayout;
    TextView startDateText;
    TextView endDateText;
    SettingDb settingsStore;
    /**
     * One Setting object is shared by both text watchers; each fills it with its own key and value
     * just before saving, so its contents only matter to the save that follows.
     */
    Setting settingsData;
    PeriodCalculator dateCalculator;

    // Date Variables
    String startDate;
    String endDate;
    DateHelper dateFormatter = new DateHelper();
    /**
     * Used both to show a date and as the pattern the picker is given, and the watchers parse the
     * picked text with this same pattern, so these uses must stay equal.
     */
    String dateFormat = "EEEE, MMM dd, yyyy";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getContext() is available here because onCreate runs after the fragment is attached to
        // its host.
        settingsStore = new SettingDb(getContext());
        settingsData = new Setting();
        dateCalculator = new PeriodCalculator(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView =  inflater.inflate(R.layout.fragment_date_custom, container, false);

        //Initialize all views
        startDateLayout = rootView.findViewById(R.id.llStartDate);
        endDateLayout = rootView.findViewById(R.id.llEndDate);
        startDateText = rootView.findViewById(R.id.txtStartDate);
        endDateText = rootView.findViewById(R.id.txtEndDate);


            //Set the desired date format
                startDate = dateCalculator.getStartDate();
                // The stored date is converted from the display pattern to dateFormat. The texts
                // are set before the watchers are added below, so loading the stored dates does
                // not fire a save.
                startDateText.setText(dateFormatter.convertDateFormat(startDate, dateFormatter.getDisplayDatePattern(), dateFormat));

                endDate = dateCalculator.getEndDate();
                endDateText.setText(dateFormatter.convertDateFormat(endDate, dateFormatter.getDisplayDatePattern(), dateFormat));

             //Date TextView click listner
             startDateLayout.setOnClickListener(view -> {
            // The picker receives startDateText itself; the new date reaches the store only
            // through the text watcher below when that view's text changes.
            new DatePickerFragment(startDateText, dateFormat, dateFormat).show(getFragmentManager().beginTransaction(), "DatePicker");
            });

            endDateLayout.setOnClickListener(view -> {
            new DatePickerFragment(endDateText, dateFormat, dateFormat).show(getFragmentManager().beginTransaction(), "DatePicker");
            });

            //When ever the date change
            startDateText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {

                    // Start Date Change
                    startDate = dateFormatter.convertDateFormat(startDateText.getText().toString(), dateFormat, dateFormatter.getDisplayDatePattern());
                    // Key 11 receives the start date; saveSetting then writes the shared Setting,
                    // so these two calls must stay together and in this order.
                    settingsData.set(11, " ", startDate);
                    settingsStore.saveSetting(settingsData);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            endDateText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    //End Date Change
                    endDate = dateFormatter.convertDateFormat(endDateText.getText().toString(), dateFormat, dateFormatter.getDisplayDatePattern());
                    settingsData.set(14," ", endDate);
                    settingsStore.saveSetting(settingsData);

                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

        return  rootView;
    }
}
