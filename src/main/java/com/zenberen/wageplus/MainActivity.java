/*
 * Home screen whose click handlers each start another activity and take the clicked View. On
 * creation it seeds default accounts and shows a subscription expiry reminder. When premium is not
 * active it also shows a subscribe notification, and it then logs a "Home" analytics event.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.others.AnalyticsLogger;
import com.zenberen.wageplus.others.SubscriptionManager;
import com.zenberen.wageplus.others.UpdateNotifier;

public class MainActivity extends AppCompatActivity {


    //on add attendance clicked

    public void clickAddAtt(View view) {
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

    //on payslips clicked

    public void clickPayslip(View view) {
        startActivity(new Intent(MainActivity.this, ListPayslip.class));
    }

    //on all accounts clicked

    public void clickallaccs(View view) {
        startActivity(new Intent(MainActivity.this, ListAccounts.class));
    }

    //on reports clicked

    public void clickReports(View view) {
        startActivity(new Intent(MainActivity.this, Reports.class));
    }

    //on settings clicked

    public void clickSettings(View view) {
        startActivity(new Intent(MainActivity.this, Settings.class));
    }

    //on premium clicked

    public void clickPremium(View view) {
        startActivity(new Intent(MainActivity.this, InAppBilling.class));
    }

    //on backup clicked

    public void clickBackup(View view) {
        startActivity(new Intent(MainActivity.this, Backup.class));
    }

    //on tour clicked

    public void clickTour(View view) {
        // Only this launch passes an extra: isTour set to true.
        startActivity(new Intent(MainActivity.this, Welcome.class).putExtra("isTour", true));
    }

    private void setupDashboard() {
        // Runs on every onCreate, including recreation after a configuration change, so
        // seedDefaults is called each time the activity is created.
        AccountDao accountDao = new AccountDao(this);
        accountDao.seedDefaults();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupDashboard();
        // The reminder is shown whatever the premium status. A second SubscriptionManager then
        // decides on the subscribe notification, which appears only when checkPremium(false)
        // returns false.
        new SubscriptionManager(this).showExpiryReminder();
        if (!new SubscriptionManager(this).checkPremium(false)) {
            new UpdateNotifier(this).showSubscribeNotification();
        }
        // Constructed with the screen name "Home"; the instance is not kept.
        new AnalyticsLogger(this, "Home");
    }

}
