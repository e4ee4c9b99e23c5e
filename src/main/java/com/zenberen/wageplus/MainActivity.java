package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.AccountDao;

/**
 * Dashboard whose buttons each open one screen.
 */
public class MainActivity extends AppCompatActivity {


    //on add attendance clicked

    public void clickAddAtt(View view) {
        // The View parameter matches the signature Android requires for handlers named in a
        // layout's onClick attribute.
        startActivity(new Intent(MainActivity.this, AddAttendance.class));
    }

    //on new Employee

    public void clickAddEmp(View view) {
        startActivity(new Intent(MainActivity.this, AddEmployee.class));
    }

    //on allemp clicked

    public void clickAllEmp(View view) {
        startActivity(new Intent(MainActivity.this, ListEmployee.class));
    }

    //on new payment clicked

    public void clickPayment(View view) {
        startActivity(new Intent(MainActivity.this, AddPayment.class));
    }

    //on all payments clicked

    public void clickPayslip(View view) {
        startActivity(new Intent(MainActivity.this, ListPayslip.class));
    }

    //on dialog account clicked

    public void clickallaccs(View view) {
        startActivity(new Intent(MainActivity.this, DialogAccounts.class));
    }

    /**
     * Runs on every onCreate, including recreation after rotation, so seedDefaults is called each
     * time.
     */
    private void setupDashboard() {
        AccountDao accountDao = new AccountDao(this);
        accountDao.seedDefaults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupDashboard();
    }

}
