/*
 * Lists employees and returns the one the user taps. onCreate builds the repository and list view,
 * and loadEmployees fills the list. A row tap puts the row's ID and name into the "eID" and
 * "eName" extras, sets RESULT_OK and closes.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.adapters.EmployeeSpinnerAdapter;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;

import java.util.ArrayList;

public class DialogEmployee extends AppCompatActivity {

    ListView employeeList;
    ArrayList<Employee> employees = new ArrayList<>();
    EmployeeManager employeeRepository;
    EmployeeSpinnerAdapter adapter;

    private void loadEmployees()
    {
        employees = employeeRepository.listEmployees(0);
        adapter = new EmployeeSpinnerAdapter(this,employees);

        // With no employees only a toast appears, and the list gets no adapter.
        if(!adapter.isEmpty())
            employeeList.setAdapter(adapter);
        else
            Toast.makeText(this,"No data available",Toast.LENGTH_SHORT).show();

        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The values come from the tapped row's txtID and txtName views, so
                // EmployeeSpinnerAdapter's row layout must provide both IDs.
                TextView txtID = view.findViewById(R.id.txtID);
                TextView txtName = view.findViewById(R.id.txtName);

                Intent intent = new Intent();
                // DialogPaymentEditor reads these keys in onActivityResult to set its employee
                // field's text and tag.
                intent.putExtra("eID", txtID.getText().toString());
                intent.putExtra("eName", txtName.getText().toString());

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_employee);

        setTitle("Select Employee");
        employeeRepository = new EmployeeManager(this);
        employeeList = findViewById(R.id.lvEmployee);
        loadEmployees();

    }
}
