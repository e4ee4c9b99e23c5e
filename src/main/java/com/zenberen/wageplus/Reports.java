/*
 * Builds an expandable menu of report types in three sections, each entry carrying an integer
 * code. Selecting an entry checks access and starts MainReport with that code under "RTYPE".
 * buildMenu fills the section titles and a map from title to entries, which setupList hands to the
 * adapter. A child click maps the group and child positions back through the title to the entry.
 * One entry's text comes from SettingDb, so labelProvider must exist before setupList runs.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.adapters.ReportMenuAdapter;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.ResultHolder;
import com.zenberen.wageplus.others.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Reports extends AppCompatActivity {

    ExpandableListView reportList;
    ReportMenuAdapter reportAdapter;
    /**
     * Index in this list is the group position. Titles also serve as map keys, so two equal titles
     * would share one entry list.
     */
    List<String> sectionTitles;

    SubscriptionManager reportAccess;
    SettingDb labelProvider;

    HashMap<String, List<ResultHolder>> reportItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        setTitle("Reports");

        reportAccess = new SubscriptionManager(this);
        // Created before setupList because buildMenu reads label 18 from it.
        labelProvider = new SettingDb(this);
        setupList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        reportList = (ExpandableListView) findViewById(R.id.lvReportsMenu);
        buildMenu();
        reportAdapter = new ReportMenuAdapter(this, sectionTitles, reportItems);
        reportList.setAdapter(reportAdapter);

        // Opens all three groups at start; each index must be below the number of titles.
        reportList.expandGroup(0);
        reportList.expandGroup(1);
        reportList.expandGroup(2);

        reportList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // Returning false keeps the default behaviour, so tapping a header still collapses
                // or expands it.
                return false;
            }
        });

        reportList.setOnChildClickListener((expandableListView, view, section, item, id) -> {
            // Position 1, 0 resolves to "Payment Reports", then its first entry, then code 3.
            openReport(reportItems.get(sectionTitles.get(section)).get(item).code);
            return false;
        });
    }

    private void buildMenu() {
        sectionTitles = new ArrayList<>();
        reportItems = new HashMap<>();

        sectionTitles.add("Work History");
        sectionTitles.add("Payment Reports");
        sectionTitles.add("Payroll Reports");

        List<ResultHolder> workItems = new ArrayList<>();
        // Codes are what MainReport receives and need not follow list order; here the third work
        // entry carries 7.
        workItems.add(createItem(1, "Work History By Employee"));
        workItems.add(createItem(2, "Work History By " + labelProvider.getValue(18)));
        workItems.add(createItem(7, "Work History (Monthly)"));

        List<ResultHolder> paymentItems = new ArrayList<>();
        paymentItems.add(createItem(3, "Payments By Employee"));

        List<ResultHolder> payrollItems = new ArrayList<>();
        payrollItems.add(createItem(5, "Payslip of Employee"));
        payrollItems.add(createItem(6, "Employees Payroll"));

        reportItems.put(sectionTitles.get(0), workItems);
        reportItems.put(sectionTitles.get(1), paymentItems);
        reportItems.put(sectionTitles.get(2), payrollItems);
    }

    /**
     * Wraps a report code and its menu text in a ResultHolder for the adapter.
     */
    public ResultHolder createItem(int code, String text) {
        ResultHolder holder = new ResultHolder();
        holder.code = code;
        holder.message = text;
        return holder;
    }

    private void openReport(int code) {
        // Reports open only when access is granted
        if (!reportAccess.checkPremium(true)) {
            return;
        }

        Intent i = new Intent(this, MainReport.class);
        Bundle b = new Bundle();
        b.putInt("RTYPE", code);
        i.putExtras(b);
        // Started for a result with request code 1, with the report code under "RTYPE".
        startActivityForResult(i, 1);
    }

}
