/*
 * Shows a generated report in a WebView and lets premium users print it, share it or open it as a
 * PDF. Filters come from the launching intent or, when that lacks a start date, from
 * DialogReportPicker under request code 1. Each time filters are set, ReportTask writes HTML to
 * rptHtml.html in the files directory on a background thread, choosing a ReportGenerator method by
 * reportType. Its return value becomes reportPath, which print, share and PDF hand to
 * ReportShareHelper. pendingAction remembers the last PDF or share request so a grant for request
 * 112 can repeat it.
 */
package com.zenberen.wageplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.ReportGenerator;
import com.zenberen.wageplus.others.ReportExporter;
import com.zenberen.wageplus.others.SubscriptionManager;
import com.zenberen.wageplus.report.ReportShareHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainReport extends AppCompatActivity {
    /**
     * Filter values set by the launching intent or the picker result and read by ReportTask on its
     * background thread.
     */
    String dateFrom, dateTo, accountId, employeeId;
    int reportType;
    WebView reportView;
    Context context;
    Button shareButton, printButton;
    ReportGenerator reportGenerator;
    private ReportShareHelper printHelper;
    ReportExporter reportExporter = new ReportExporter();
    /**
     * Only payslip reports (type 5) use this, and only the picker result sets it.
     */
    Boolean detailed = false;
    SubscriptionManager licenseManager;
    /**
     * 0 passes false to shareReport, as viewPDF does; 1 passes true, as onShareClicked does.
     * openOrShareReport replays it.
     */
    private int pendingAction;


    /**
     * Replays the last requested action once permission is granted. Any other value does nothing,
     * and failures are only printed.
     */
    private void openOrShareReport() {
        try {
            if (pendingAction == 0) {
                printHelper.shareReport(shareButton, false, reportPath, buildReportFileName());
            } else if (pendingAction == 1) {
                printHelper.shareReport(shareButton, true, reportPath, buildReportFileName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildTimestamp() {
        // Hyphens and an underscore replace the usual separators so the timestamp fits in a file
        // name. It is precise to the second, so two exports within the same second get the same
        // name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        return formatter.format(new Date());
    }

    private String buildReportFileName() {
        // The name is the type's base name from ReportExporter, a hyphen, then the timestamp.
        return reportExporter.getReportFileName(reportType) + "-" + buildTimestamp();
    }

    private void openFilterPicker() {
        Intent filterIntent = new Intent(this, DialogReportPicker.class);
        Bundle extras = new Bundle();
        extras.putInt("reporttype", reportType);
        filterIntent.putExtras(extras);
        startActivityForResult(filterIntent, 1);
    }

    private void generateReport() {
        // From Honeycomb on, execute runs tasks one after another by default. Naming the
        // thread-pool executor lets the report build without waiting behind other tasks. Older
        // versions already run tasks in parallel with plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new ReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            new ReportTask().execute(new String[0]);
        }
    }

    private void updateTitle() {
        setTitle(reportExporter.getReportTitle(reportType));
    }

    public void BtPrint(View view) {
        // Printing happens only when checkPremium(true) returns true. Exceptions from the helper
        // are printed and swallowed, so the user sees no message on failure.
        if (licenseManager.checkPremium(true)) {
            try {
                printHelper.generateReport(reportPath, buildReportFileName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void onShareClicked() {
        if (licenseManager.checkPremium(true)) {
            // Recorded before sharing so that a later grant for request 112 repeats the share.
            pendingAction = 1;
            printHelper.shareReport(shareButton, true, reportPath, buildReportFileName());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK result with data for request 1 updates the filters. reportType may change
        // here, so the next task can pick a different generator.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
            Bundle extras = intent.getExtras();
            // With no extras, the method returns without regenerating or finishing.
            if (extras != null) {
                accountId = extras.getString("AID");
                this.employeeId = extras.getString("EID");
                dateFrom = extras.getString("DTFROM");
                dateTo = extras.getString("DTTO");
                reportType = extras.getInt("RTYPE");
                detailed = extras.getBoolean("RDETAILED");
                generateReport();
            }
            return;
        }
        // Cancels and other results end up here. finishOnCancel is true until a report has loaded,
        // so cancelling the first picker closes the screen, while cancelling a later one keeps the
        // current report.
        Log.e("MainReport", "Filter cancelled");
        if (finishOnCancel)
            MainReport.this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        setTitle("Report");
        context = this;
        reportGenerator = new ReportGenerator(this);
        licenseManager = new SubscriptionManager(this);
        printHelper = new ReportShareHelper(this);
        printButton = findViewById(R.id.btnPrint);
        shareButton = findViewById(R.id.btnShare);
        // The launching intent must carry extras; otherwise getExtras returns null and the first
        // getInt throws.
        Bundle extras = getIntent().getExtras();
        reportType = extras.getInt("RTYPE");
        dateFrom = extras.getString("DTFROM");
        dateTo = extras.getString("DTTO");
        accountId = extras.getString("AID");
        employeeId = extras.getString("EID");

        updateTitle();
        reportView = findViewById(R.id.wv_report);
        reportView.getSettings().setBuiltInZoomControls(true);
        reportView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        reportView.getSettings().setAllowContentAccess(true);
        reportView.getSettings().setAllowFileAccess(true);

        // A missing start date opens the picker first; otherwise the report builds straight away
        // with the intent's filters.
        if (dateFrom == null)
            openFilterPicker();
        else
            generateReport();


        //block screenshots while premium is not active
        if (!licenseManager.checkPremium(false)) {
            // FLAG_SECURE keeps the window out of screenshots and screen recordings. Premium is
            // checked only here, so the flag stays for the life of this screen even if premium
            // becomes active later.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        shareButton.setOnClickListener(v -> onShareClicked());
    }

    /**
     * Holds ReportTask's return value; empty until the first report finishes.
     */
    String reportPath = "";
    boolean finishOnCancel = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_filter) {
            openFilterPicker();
        } else if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 112 is the only request code handled. A grant repeats the action in pendingAction; a
        // denial or an empty result shows a toast.
        if (requestCode == 112) {
            if (grantResults.length != 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openOrShareReport();
            } else {
                Toast.makeText(getApplicationContext(), "PDF Report Failed!. You don't have permission ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ReportTask extends AsyncTask<String, String, String> {
        /**
         * Built with the activity's context when each task is constructed, so every generateReport
         * call gets its own dialog.
         */
        ProgressDialog loadingDialog = new ProgressDialog(MainReport.this.context);

        /**
         * Chooses the generator by reportType. Type 1 is employee work history with no account
         * filter. Type 2 is the account summary when employeeId is "-1", or otherwise that
         * employee's history within the account. Types 3, 5, 6 and 7 are advances, payslips with
         * the detailed flag, payroll and monthly work history. Any other type returns "" and
         * leaves the file just truncated by MODE_PRIVATE, so it is empty.
         */
        protected String doInBackground(String... urls) {
            FileOutputStream fileOutputStream;
            try {
                // MODE_PRIVATE overwrites the previous report file on each run.
                fileOutputStream = MainReport.this.openFileOutput("rptHtml.html", Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                fileOutputStream = null;
            }
            // When the file cannot be opened, this message is returned and later stored as
            // reportPath.
            if (fileOutputStream == null)
                return "Pdf generation failed!";
            else if (MainReport.this.reportType == 1)
                return MainReport.this.reportGenerator.workHistoryReport(
                        fileOutputStream,
                        MainReport.this.employeeId,
                        "",
                        MainReport.this.dateFrom,
                        MainReport.this.dateTo,
                        true,
                        "");
            else if (MainReport.this.reportType == 3)
                return MainReport.this.reportGenerator.advanceReport(
                        fileOutputStream,
                        MainReport.this.employeeId,
                        "",
                        MainReport.this.dateFrom,
                        MainReport.this.dateTo);
            else if (MainReport.this.reportType == 5)
                return MainReport.this.reportGenerator.payslipReport(
                        fileOutputStream,
                        MainReport.this.employeeId,
                        MainReport.this.dateFrom,
                        MainReport.this.dateTo,
                        MainReport.this.detailed);
            else if (MainReport.this.reportType == 6)
                return MainReport.this.reportGenerator.payrollReport(
                        fileOutputStream,
                        MainReport.this.dateFrom,
                        MainReport.this.dateTo);
            else if (MainReport.this.reportType == 2)
                if (MainReport.this.employeeId.equals("-1"))
                    return MainReport.this.reportGenerator.workSummaryReport(
                            fileOutputStream,
                            MainReport.this.accountId,
                            MainReport.this.dateFrom,
                            MainReport.this.dateTo);
                else
                    return MainReport.this.reportGenerator.workHistoryReport(
                            fileOutputStream,
                            MainReport.this.employeeId,
                            "",
                            MainReport.this.dateFrom,
                            MainReport.this.dateTo,
                            true,
                            MainReport.this.accountId);
            else if (MainReport.this.reportType == 7)
                return MainReport.this.reportGenerator.monthlyWorkHistoryReport(
                        fileOutputStream,
                        MainReport.this.dateFrom,
                        MainReport.this.dateTo);
            else return "";
        }

        protected void onPostExecute(String result) {
            // Wide viewport plus overview mode makes the page fit the screen width when it loads.
            MainReport.this.reportView.getSettings().setLoadWithOverviewMode(true);
            MainReport.this.reportView.getSettings().setUseWideViewPort(true);
            // The files directory, where openFileOutput writes.
            MainReport.this.reportView.loadUrl("file://" + MainReport.this.getFilesDir() + "/rptHtml.html");

            MainReport.this.reportPath = result;
            this.loadingDialog.dismiss();
            MainReport.this.finishOnCancel = false;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog.setMessage("\tLoading Report , Please wait...");
            // Not cancelable, so the user cannot dismiss it while the report is built;
            // onPostExecute dismisses it.
            this.loadingDialog.setCancelable(false);
            this.loadingDialog.show();
        }

    }

    public void viewPDF(View view) {
        // Same premium gate as printing; pendingAction 0 makes a later permission grant repeat
        // this PDF request.
        if (licenseManager.checkPremium(true)) {
            pendingAction = 0;
            printHelper.shareReport(shareButton, false, reportPath, buildReportFileName());
        }
    }


}
