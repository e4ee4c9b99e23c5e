package com.zenberen.wageplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.adapters.EmployeeAdapter;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;

import java.util.ArrayList;

/**
 * Every employee, inactive ones included. A row opens Profile; a long press offers edit,
 * active/inactive, delete and delete all entries for that row's employee.
 */
public class ListEmployee extends AppCompatActivity {

    ListView employeeList;
    EmployeeAdapter employeeAdapter;
    ArrayList<Employee> employees = new ArrayList<>();
    EmployeeManager employeeManager;
    Employee selectedEmployee;

    private void loadEmployees() {
        employees = employeeManager.listEmployeesFiltered(-1, true);
        employeeAdapter = new EmployeeAdapter(this, employees);
        employeeList.setAdapter(employeeAdapter);
    }

    private void openEmployee(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        Bundle bundle = new Bundle();
        bundle.putString("eid", selectedEmployee.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showEmployeeOptions() {
        final boolean active = selectedEmployee.getStatus() == null || selectedEmployee.getStatus() == 0;
        String[] options = {"Edit", active ? "Set Inactive" : "Set Active", "Delete", "Delete All Entries"};
        new AlertDialog.Builder(this)
                .setTitle("Choose any option")
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openEmployee(AddEmployee.class);
                        } else if (which == 1) {
                            employeeManager.setEmployeeStatus(selectedEmployee.getId(), active ? 1 : 0);
                            loadEmployees();
                        } else if (which == 2) {
                            confirm("Do you want to delete this employee?", false);
                        } else {
                            confirm("Do you want to delete all entries of this employee?", true);
                        }
                    }
                }).show();
    }

    /**
     * Shows the message that deleteEmployee or deleteEmployeeEntries returns, then reloads.
     */
    private void confirm(String question, final boolean entriesOnly) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage(question)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        String result = entriesOnly ? employeeManager.deleteEmployeeEntries(selectedEmployee.getId())
                                : employeeManager.deleteEmployee(selectedEmployee.getId());
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                        loadEmployees();
                        arg0.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_employee);
        setTitle("All Employees");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        employeeManager = new EmployeeManager(this);
        employeeList = findViewById(R.id.lvEmployee);
        employeeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedEmployee = employees.get(i);
                openEmployee(Profile.class);
            }
        });
        employeeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedEmployee = employees.get(i);
                showEmployeeOptions();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadEmployees();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_add) {
            startActivity(new Intent(this, AddEmployee.class));
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
