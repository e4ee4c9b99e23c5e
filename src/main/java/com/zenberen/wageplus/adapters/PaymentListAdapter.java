/*
 * Shows advance entries as list rows from row_payment1 in one of two modes chosen at construction.
 * Each row combines the entry's own id, employee id, amount and narration with the employee record
 * fetched through EmployeeManager, which supplies department and photo. In summary mode the row
 * shows the entry's summary name and hides photo and department; otherwise it shows the employee
 * name, department and photo.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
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

public class PaymentListAdapter extends ArrayAdapter {

    ArrayList<AdvanceEntry> payments;
    Context context;

    private AdvanceEntry payment;
    EmployeeManager employeeRepository;
    Employee employee;

    private LayoutInflater inflater;

    /**
     * Fixed for the adapter's life; only the constructor sets it.
     */
    boolean showSummary = false;

    public PaymentListAdapter(Context context, ArrayList<AdvanceEntry> items, boolean summary) {

        super(context, 0, items);

        this.context = context;
        this.payments = items;

        showSummary = summary;

        employeeRepository = new EmployeeManager(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        payment = payments.get(position);
        // The employee is looked up on every bind by the entry's employee id; payment and employee
        // are fields that describe only the last bound row.
        employee = employeeRepository.findEmployee(payment.getEmployeeId());

        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_payment1, parent, false);

        TextView txtID =  vi.findViewById(R.id.txtID);
        TextView txtEID =  vi.findViewById(R.id.txtEID);
        TextView txtName =  vi.findViewById(R.id.txtName);
        TextView txtPaidToday =  vi.findViewById(R.id.txtPaidToday);
        TextView txtNarration =  vi.findViewById(R.id.txtNarration);
        TextView txtDesignation =  vi.findViewById(R.id.txtDesignation);
        ImageView imgProfile =  vi.findViewById(R.id.img_profile);

        txtID.setText(payment.getId());
        txtEID.setText(payment.getEmployeeId());

        // Setting visibility in both branches keeps a recycled row from showing stale state.
        if (showSummary) {

            txtName.setText(payment.getSummaryName());
            imgProfile.setVisibility(View.GONE);

        }
        else {

            txtName.setText(payment.getEmployeeName());
            imgProfile.setVisibility(View.VISIBLE);

        }

        txtPaidToday.setText(payment.getAmount());
        txtNarration.setText(payment.getNarration());

        // Empty narration hides the line; both branches run so recycled rows are reset.
        if (txtNarration.getText().length() == 0) {

            txtNarration.setVisibility(View.GONE);

        } else {

            txtNarration.setVisibility(View.VISIBLE);

        }

        // Designation appears only when the department is non-empty and the adapter is not in
        // summary mode; every other case hides it.
        if ((employee.getDepartment()).length() > 0)  {

            if (!showSummary) {
                txtDesignation.setVisibility(View.VISIBLE);
                txtDesignation.setText(employee.getDepartment());
            } else {
                txtDesignation.setVisibility(View.GONE);
            }

        }
        else {

            txtDesignation.setVisibility(View.GONE);

        }

        RequestBuilder<Drawable> requestBuilder;

        // More than 10 bytes loads the stored photo and anything shorter loads the placeholder;
        // the image is still loaded in summary mode even though the view is GONE there.
        if(employee.getPhoto().length > 10) {

            requestBuilder = Glide.with(vi).load(employee.getPhoto());

        } else {

            requestBuilder = Glide.with(vi).load(R.drawable.profile_placeholder);

        }

        requestBuilder.into(imgProfile);

        imgProfile.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));

        vi.setClickable(false);

        return vi;
    }
}
