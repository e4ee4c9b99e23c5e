/*
 * Shows employees as list rows with id, name, address, department and a profile photo loaded
 * through Glide. A status label's visibility is driven by a tag rather than text: the employee's
 * status is stored as the tag, a null status becomes tag 0, and tag 0 hides the label. A recycled
 * row is reused when the list supplies one.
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

import java.util.ArrayList;

public class EmployeeAdapter extends ArrayAdapter {

    ArrayList<Employee> employees;
    Context context;

    private LayoutInflater inflater;

    private Employee employee;

    public EmployeeAdapter(Context context, ArrayList<Employee> items) {

        super(context, 0, items);

        this.context = context;
        this.employees = items;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        employee = employees.get(position);
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_employee_new1, parent, false);

        TextView txtID =  vi.findViewById(R.id.txtID);
        TextView txtName =  vi.findViewById(R.id.txtName);
        TextView txtStatus =  vi.findViewById(R.id.txtStatus);
        TextView txtAddr =  vi.findViewById(R.id.txtAddr);
        TextView txtDesignation =  vi.findViewById(R.id.txtDesignation);
        ImageView imgProfile =  vi.findViewById(R.id.img_profile);

        txtID.setText(employee.getId());
        txtName.setText(employee.getName());
        // The status is kept as the view's tag and its text is not set here; the tag decides
        // visibility below.
        txtStatus.setTag(employee.getStatus());
        txtAddr.setText(employee.getAddress());
        txtDesignation.setText(employee.getDepartment());

        RequestBuilder<Drawable> requestBuilder;

        // A photo byte array longer than 10 bytes is loaded as the image; a shorter one, for
        // example 4 bytes, falls back to the placeholder drawable.
        if(employee.getPhoto().length > 10) {

            requestBuilder = Glide.with(vi).load(employee.getPhoto());

        } else {

            requestBuilder = Glide.with(vi).load(R.drawable.profile_placeholder);

        }

        requestBuilder.into(imgProfile);

        imgProfile.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));

        // Replacing a null status with Integer 0 gives the check below a tag to compare, so a
        // missing status is treated like a zero one.
        if (employee.getStatus() == null) {
            txtStatus.setTag(0);
        }

        // equals(0) matches only an Integer 0 tag; a tag of another type that merely prints as 0
        // leaves the label visible.
        if (txtStatus.getTag().equals(0)) {
            txtStatus.setVisibility(View.GONE);
        } else {
            txtStatus.setVisibility(View.VISIBLE);
        }

        vi.setClickable(false);

        return vi;
    }

}
