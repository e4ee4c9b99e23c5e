/*
 * Shows attendance records as rows from row_list_attendance: date, worked and overtime durations,
 * basic wage and basic overtime, plus work and overtime amounts read from LedgerDb for the same
 * employee and date and summed into a gross wage. Records noted "Day + Hour" hold minutes that are
 * turned into hour:minute text and a total that is converted into a basic wage; other records are
 * shown as stored. A read-only checkbox is ticked when any worked or overtime time is shown.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.LedgerEntry;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DurationFormatter;

import java.util.ArrayList;

public class WorkHistoryAdapter extends ArrayAdapter {

    ArrayList<Attendance> items;
    LedgerDb payroll;
    CheckBox chkAttendance;
    private Attendance item;

    /**
     * DateHelper handles both date conversion and the number parsing and formatting used below.
     */
    DateHelper numberFormatter = new DateHelper();
    DurationFormatter timeFormatter = new DurationFormatter();

    private LayoutInflater inflater;

    public WorkHistoryAdapter(Context context, ArrayList<Attendance> items) {

        super(context, 0, items);
        this.items = items;

        payroll = new LedgerDb(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        item = items.get(position);
        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.row_list_attendance, parent, false);

        String duration;

        TextView txtID =  vi.findViewById(R.id.txtID);
        TextView txtEID =  vi.findViewById(R.id.txtEID);
        TextView txtDate =  vi.findViewById(R.id.txtDate);
        TextView txtWorkHr =  vi.findViewById(R.id.txtWorkHr);
        TextView txtOvertime =  vi.findViewById(R.id.txtOvertime);


        TextView txtWorkAmt =  vi.findViewById(R.id.txtWorkAmt);
        TextView txtOvertimeAmt =  vi.findViewById(R.id.txtOvertimeAmt);

        TextView txtGrossWage =  vi.findViewById(R.id.txtGrossWage);

        TextView txtBasicWage =  vi.findViewById(R.id.txtBasicWage);
        TextView txtBasicOvertime =  vi.findViewById(R.id.txtBasicOvertime);
        TextView txtNarration =  vi.findViewById(R.id.txtNarration);

        chkAttendance =  vi.findViewById(R.id.chkAttendance);

        // Reformats the stored date from the display pattern into weekday, day, month and year
        // text.
        txtDate.setText(numberFormatter.convertDateFormat(item.getDate(), numberFormatter.getDisplayDatePattern(), "EEE - dd MMM, yyyy"));
        txtID.setText(item.getId());
        txtEID.setText(item.getEmployeeId());

        // In this mode narration holds worked minutes, amount holds overtime minutes, and total is
        // multiplied by 60 for the basic wage; for example a total of 2.5 gives 150.0.
        if (item.getNote().equals("Day + Hour")) {

            Double.parseDouble(item.getStatus());
            Double basicWage = item.getTotal() * 60.0;

            // A day with overtime only has no narration: it counts as 0 minutes.
            int minutes = numberFormatter.parseInteger(item.getNarration(), 0);

            // The hour and minute parts from DurationFormatter are joined with a colon.
            duration = String.valueOf(timeFormatter.getHours(minutes)) + ":" + String.valueOf(timeFormatter.getMinutes(minutes));

            txtWorkHr.setText(duration);
            txtBasicWage.setText(numberFormatter.formatAmount(basicWage.toString()).toString());

            // Overtime text is set only when the amount is present.
            if (item.getAmount() != null) {

                minutes = Integer.parseInt(item.getAmount());

                duration = String.valueOf(timeFormatter.getHours(minutes)) + ":" + String.valueOf(timeFormatter.getMinutes(minutes));

                txtOvertime.setText(duration);

            }

        } else {

            // Other records already hold display text, so narration, total and amount are shown
            // without minute conversion.
            txtWorkHr.setText(item.getNarration());

            txtBasicWage.setText(numberFormatter.formatDouble(item.getTotal()).toString());

            duration = item.getAmount();

            txtOvertime.setText(duration);

        }

        // The voucher number field is parsed as an amount; a positive value shows as basic
        // overtime, otherwise the view is INVISIBLE so the row keeps its layout space.
        if (numberFormatter.formatAmount(item.getVoucherNo()) > 0) {

            txtBasicOvertime.setVisibility(View.VISIBLE);
            txtBasicOvertime.setText(numberFormatter.formatAmount(item.getVoucherNo()).toString());

        }else{

            txtBasicOvertime.setVisibility(View.INVISIBLE);

        }

        // Blank, "0" and "0.0" all count as no wage and hide the view while keeping its space.
        if (txtBasicWage.getText().toString().trim().isEmpty() || txtBasicWage.getText().toString().equals("0") || txtBasicWage.getText().toString().equals("0.0")){

            txtBasicWage.setVisibility(View.INVISIBLE);

        } else {

            txtBasicWage.setVisibility(View.VISIBLE);

        }

        txtNarration.setText(item.getReference());

        if (txtNarration.getText().length() == 0) {

            txtNarration.setVisibility(View.GONE);

        } else {

            txtNarration.setVisibility(View.VISIBLE);

        }

        // The ledger entry fetched with type -1 fills the work amount and the one with type -2 the
        // overtime amount; for example 400 and 150 give a gross wage of 550.0 before formatting.
        LedgerEntry entry = payroll.getEntryByEmployeeTypeDate(item.getEmployeeId(), item.getDate(),-1);

        txtWorkAmt.setText(entry.getAmount());
        Double workAmount = numberFormatter.formatAmount(entry.getAmount());

        entry = payroll.getEntryByEmployeeTypeDate(item.getEmployeeId(), item.getDate(),-2);

        txtOvertimeAmt.setText(entry.getAmount());
        Double overtimeAmount = numberFormatter.formatAmount(entry.getAmount());

        Double grossWage = workAmount+overtimeAmount;

        txtGrossWage.setText(numberFormatter.formatAmount(grossWage.toString()).toString());

        // Ticked when either the worked time or the overtime text is non-empty, and cleared
        // otherwise so recycled rows are reset.
        if ((txtWorkHr.getText().toString().length()>0) || (txtOvertime.getText().toString().length() > 0)) {

            chkAttendance.setChecked(true);

        } else {

            chkAttendance.setChecked(false);

        }

        // Not clickable, so the checkbox only reports attendance and cannot be toggled.
        chkAttendance.setClickable(false);

        return vi;
    }

}
