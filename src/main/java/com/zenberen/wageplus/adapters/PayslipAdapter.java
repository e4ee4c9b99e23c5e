/*
 * Shows advance entries as payslip rows from row_payslip2: employee name, amount, opening balance
 * and amount paid today, with the entry's narration used as a coloured status badge. Each row also
 * fetches the employee through EmployeeManager for department and photo. The badge is red for
 * exactly "OVERPAID", green for any other text, and hidden when the narration is empty.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.AdvanceEntry;

import java.util.ArrayList;

public class PayslipAdapter extends ArrayAdapter {

    ArrayList<AdvanceEntry> payslips;

    private LayoutInflater inflater;

    private AdvanceEntry payslip;
    EmployeeManager employeeRepository;
    Employee employee;
    Context context;

    public PayslipAdapter(Context contx, ArrayList<AdvanceEntry> items) {

        super(contx, 0, items);

        this.context = contx;
        this.payslips = items;

        employeeRepository = new EmployeeManager(contx);

        inflater = (LayoutInflater) contx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // payslip and employee are fields rewritten on each call, so they hold only the last bound
        // row.
        payslip = payslips.get(position);
        employee = employeeRepository.findEmployee(payslip.getEmployeeId());

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_payslip2, parent, false);

        TextView txtID =  vi.findViewById(R.id.txtID);
        TextView txtEID =  vi.findViewById(R.id.txtEID);
        TextView txtAmt =  vi.findViewById(R.id.txtAmt);
        TextView txtName =  vi.findViewById(R.id.txtName);
        TextView txtOpbAmt =  vi.findViewById(R.id.txtOpbAmt);
        TextView txtCurrentAmt =  vi.findViewById(R.id.txtCurrentAmt);
        TextView txtStatus =  vi.findViewById(R.id.txtSts);
        TextView txtDesignation =  vi.findViewById(R.id.txtDesignation);
        ImageView imgProfile =  vi.findViewById(R.id.img_profile);

        txtID.setText(payslip.getId());
        txtEID.setText(payslip.getEmployeeId());
        txtName.setText(payslip.getEmployeeName());
        txtAmt.setText(payslip.getAmount());
        // Opening balance and paid-today amounts come from the entry itself; the employee record
        // supplies only department and photo.
        txtOpbAmt.setText(payslip.getOpeningBalance());
        txtCurrentAmt.setText(payslip.getPaidToday());
        // The narration doubles as the status, and the checks below read it back from the view.
        txtStatus.setText(payslip.getNarration());

        // No summary mode here: a non-empty department is always shown and an empty one hidden.
        if ((employee.getDepartment()).length() > 0)
            {
                txtDesignation.setVisibility(View.VISIBLE);
                txtDesignation.setText(employee.getDepartment());
            }
        else
            {
                txtDesignation.setVisibility(View.GONE);
            }

        RequestBuilder<Drawable> requestBuilder;

        // Photos over 10 bytes load from the stored bytes; shorter ones use the placeholder
        // drawable.
        if(employee.getPhoto().length > 10) {

            requestBuilder = Glide.with(vi).load(employee.getPhoto());

        } else {

            requestBuilder = Glide.with(vi).load(R.drawable.profile_placeholder);

        }

        requestBuilder.into(imgProfile);

        imgProfile.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));

        // The match is exact and case-sensitive: "OVERPAID" gives red, while "Overpaid", "PAID" or
        // an empty string give green.
        if (txtStatus.getText().toString().equals("OVERPAID")) {

            txtStatus.setBackgroundColor(Color.parseColor("#FF0000"));

        } else {

            txtStatus.setBackgroundColor(Color.parseColor("#008000"));

        }

        // Colour is set first, so an empty status still receives green before being hidden.
        if (txtStatus.getText().length() == 0) {
            txtStatus.setVisibility(View.GONE);

        } else {
            txtStatus.setVisibility(View.VISIBLE);
        }

        vi.setClickable(false);

        return vi;
    }
}
