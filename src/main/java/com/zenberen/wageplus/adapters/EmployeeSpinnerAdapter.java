/*
 * Shows employees as compact id and name rows from row_spin_employee for a spinner, reusing a
 * recycled row when one is given.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Employee;

import java.util.ArrayList;

public class EmployeeSpinnerAdapter extends ArrayAdapter {

    ArrayList<Employee> employees;

    private LayoutInflater inflater;

    private Employee employee;

    public EmployeeSpinnerAdapter(Context contx, ArrayList<Employee> items) {

        super(contx, 0, items);

        this.employees = items;

        inflater = (LayoutInflater) contx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // employee is a field overwritten on each call, so it holds only the last bound row.
        employee = employees.get(position);
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_spin_employee, parent, false);

        TextView txtID =  vi.findViewById(R.id.txtID);
        TextView txtName =  vi.findViewById(R.id.txtName);

        txtID.setText(employee.getId());
        txtName.setText(employee.getName());

        vi.setClickable(false);

        return vi;
    }

}
