package com.zenberen.wageplus.others;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Writes the picked date back into the given TextView, formatted with outputPattern. The view and
 * both patterns come in through the constructor, which also keeps them in the arguments (the view
 * by its id) so that the system can recreate the picker, as on rotation.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    TextView dateView;
    String inputPattern;
    String outputPattern;

    DateHelper dateHelper = new DateHelper();

    public DatePickerFragment()
    {
    }

    public DatePickerFragment(View view, String inputPattern, String outputPattern)
    {
        dateView = (TextView)view;

        this.inputPattern = inputPattern;
        this.outputPattern = outputPattern;
        Bundle args = new Bundle();
        args.putInt("viewId", view.getId());
        args.putString("inputPattern", inputPattern);
        args.putString("outputPattern", outputPattern);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Recreated by the system: the view is found again in the new activity by its id
        if (dateView == null) {
            dateView = getActivity().findViewById(getArguments().getInt("viewId"));
            inputPattern = getArguments().getString("inputPattern");
            outputPattern = getArguments().getString("outputPattern");
        }

        // Start from the date shown in the view, or today if it can't be parsed
        final Calendar c = Calendar.getInstance();

        // Locale.ENGLISH lets month and day names in inputPattern parse whatever the device locale
        // is. Text that cannot be parsed leaves the dialog on today.
        SimpleDateFormat sdf = new SimpleDateFormat(inputPattern, Locale.ENGLISH);
        try {
            c.setTime(sdf.parse(dateView.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = c.get(Calendar.YEAR);
        // Calendar months are zero-based, which is what DatePickerDialog expects.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month + 1 restores the 1-based month. Values are not zero-padded (e.g. month 3 becomes
        // "3"), which the yyyy-MM-dd parse still accepts.
        String date = year +"-"+ (month+1) +"-" +dayOfMonth;
        dateView.setText(dateHelper.convertDateFormat(date, "yyyy-MM-dd", outputPattern));
    }
}
