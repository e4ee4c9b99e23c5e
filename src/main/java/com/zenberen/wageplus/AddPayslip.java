/*
 * Shows a payslip for one employee over a date range passed in the launching intent, using the
 * extras eid, dtfrom, dtto and cdate. onCreate loads the employee and binds the views, and
 * refreshPayslip then pulls a PayrollSummary for the range, computes net pay and fills the views,
 * including opening and closing balances from the ledger. The allowance, deduction, attendance,
 * payments and pay-now buttons all start other screens with request code 1, and an OK result with
 * data reloads the payslip. onResume also reloads it, and the report opens only when
 * checkPremium(true) passes.
 */
package com.zenberen.wageplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.PayrollDb;
import com.zenberen.wageplus.data.PayrollSummary;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DurationFormatter;
import com.zenberen.wageplus.others.SubscriptionManager;

public class AddPayslip extends AppCompatActivity {
    Employee employee;
    /**
     * These helpers are created as field initialisers, so they receive the activity as their
     * context before onCreate runs.
     */
    PayrollDb payslipCalculator = new PayrollDb(this);
    PayrollSummary payslip;
    EmployeeManager employeeRepository = new EmployeeManager(this);
    LedgerDb balanceRepository = new LedgerDb(this);
    DateHelper dateHelper = new DateHelper();
    DurationFormatter timeFormatter = new DurationFormatter();

    TextView employeeIdView;
    TextView employeeNameView;
    TextView grossPayView;
    TextView totalWorkView;
    TextView overtimeView;
    TextView paidAmountView;
    TextView payDateView;
    TextView datePeriodView;
    TextView netPayView;
    TextView wageView;
    TextView overtimeAmountView;
    TextView allowanceView;
    TextView deductionView;
    TextView balanceView;
    TextView wageLabelView;
    TextView openingBalanceView;
    TextView totWorkDaysView;
    LinearLayout totWorkDaysLayout;
    ImageView profileImage;
    TextView netPayLabel;
    Button payNowButton;

    /**
     * These are filled from the launching intent's extras and stay null if it has none.
     */
    String employeeId, dateFrom, dateTo, payDate;
    private AdView adView;
    SubscriptionManager adGate;

    /**
     * Net = gross + allowance − deduction − paid. For example, gross 1000, allowance 200,
     * deduction 50 and paid 300 give 850. NetPay keeps that value after another pass through
     * formatAmount, while NetTotal keeps the raw Double text, such as "850.0".
     */
    private void calculateNetPay() {
        Double grossPay, paid, allowance, deduction;

        grossPay = dateHelper.formatAmount(payslip.getGrossPay());
        allowance = dateHelper.formatAmount(payslip.getAllowance());
        deduction = dateHelper.formatAmount(payslip.getDeduction());
        paid = dateHelper.formatAmount(payslip.getPaidAmount());

        grossPay = grossPay + allowance - deduction - paid;
        payslip.setNetPay(dateHelper.formatAmount(grossPay.toString()).toString());
        payslip.setNetTotal(grossPay.toString());
    }

    private void refreshPayslip() {
        // This needs the employee loaded and initViews already run, because it reads the wage type
        // and writes to every bound view.
        payslip = payslipCalculator.getPayrollSummary(employeeId, dateFrom, dateTo);
        calculateNetPay();
        employeeIdView.setText(payslip.getEmployeeId());
        employeeNameView.setText(payslip.getEmployeeName());

        grossPayView.setText(payslip.getGrossPay());
        paidAmountView.setText(payslip.getPaidAmount());
        netPayView.setText(payslip.getNetPay());

        wageView.setText(payslip.getWage());
        overtimeAmountView.setText(payslip.getOvertimeAmount());

        allowanceView.setText(payslip.getAllowance());
        deductionView.setText(payslip.getDeduction());

        // For the "Day + Hour" wage type, total work and overtime are counts of minutes. They are
        // shown as hours:minutes, and the work total is also split by DurationFormatter into days
        // and remaining minutes using the employee's work hours.
        if (employee.getWageType().equals("Day + Hour")) {
            totWorkDaysLayout.setVisibility(View.VISIBLE);
            wageLabelView.setText("Total Working Hour: ");
            // When the total is null, the work views keep whatever text they held before.
            if (payslip.getTotalWork() != null) {
                // Integer.parseInt needs a plain integer string here; any other text throws
                // NumberFormatException, which ends the refresh.
                Integer mins = Integer.parseInt(payslip.getTotalWork());
                // Minutes are padded to two digits, so 1 hour 5 minutes shows as "1:05".
                String mTotalHour = timeFormatter.getHours(mins) + ":" + String.format("%02d", timeFormatter.getMinutes(mins));
                Integer empHours = Integer.parseInt(employee.getWorkHours());
                Integer totDays = timeFormatter.getDays(mins, empHours);
                Integer totMins = timeFormatter.getRemainingMinutes(mins, empHours);
                String mTotalDays = timeFormatter.getHours(totMins) + " hour "
                        + timeFormatter.getMinutes(totMins) + " mins";
                totalWorkView.setText(mTotalHour);
                totWorkDaysView.setText(totDays + " days and " + mTotalDays);
            }

            if (payslip.getTotalOvertime() != null) {
                Integer ovtMins = Integer.parseInt(payslip.getTotalOvertime());
                int ovtHour = timeFormatter.getHours(ovtMins);
                int ovtMin = timeFormatter.getMinutes(ovtMins);
                overtimeView.setText(ovtHour + ":" + String.format("%02d", ovtMin));
            }
        } else {
            // For other wage types the label is built from the work unit with an "s" added, and
            // the totals are shown as stored.
            wageLabelView.setText("Total Working " + payslip.getWorkUnit() + "s");
            totalWorkView.setText(payslip.getTotalWork());
            overtimeView.setText(payslip.getTotalOvertime());
        }

        // The opening balance covers everything before dateFrom, and the closing balance covers
        // everything up to and including dateTo. The OVERPAID check below reads the closing figure
        // back from its view.
        openingBalanceView.setText(balanceRepository.getBalanceBefore(employeeId, dateFrom));
        balanceView.setText(balanceRepository.getBalanceUpTo(employeeId, dateTo));
        // A negative closing balance relabels net pay as OVERPAID in red; otherwise it is Net pay.
        if (dateHelper.formatAmount(balanceView.getText().toString()) < 0) {
            netPayLabel.setText("OVERPAID");
            netPayLabel.setTextColor(Color.parseColor("#FF0000"));
        } else {
            netPayLabel.setText("Net pay");
            // The label's colour is taken back from the net-pay view, so a later refresh that is
            // no longer overpaid drops the red.
            netPayLabel.setTextColor(netPayView.getTextColors());
        }
    }

    private void openReport() {
        if (adGate.checkPremium(true)) {
            Intent intent = new Intent(getApplicationContext(), MainReport.class);
            Bundle extras = new Bundle();
            // The report gets the same employee and date range as this payslip.
            extras.putString("EID", employeeId);
            extras.putString("DTFROM", dateFrom);
            extras.putString("DTTO", dateTo);
            extras.putInt("RTYPE", 5);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    private void initViews() {
        employeeIdView = (TextView) findViewById(R.id.txtEID);
        employeeNameView = (TextView) findViewById(R.id.txtEname);
        grossPayView = (TextView) findViewById(R.id.txtGrossPay);
        totalWorkView = (TextView) findViewById(R.id.txtTotWork);
        overtimeView = (TextView) findViewById(R.id.txtTotOvertime);
        paidAmountView = (TextView) findViewById(R.id.txtPaidAmt);
        payDateView = (TextView) findViewById(R.id.txtPayDate);
        datePeriodView = (TextView) findViewById(R.id.txtDatePeriod);
        netPayView = (TextView) findViewById(R.id.txtNetpay);
        wageView = (TextView) findViewById(R.id.txtWage);
        overtimeAmountView = (TextView) findViewById(R.id.txtOvertimeAmt);
        allowanceView = (TextView) findViewById(R.id.txtAllowance);
        deductionView = (TextView) findViewById(R.id.txtDeduction);
        balanceView = (TextView) findViewById(R.id.txtBalance);
        wageLabelView = (TextView) findViewById(R.id.txtWageLabel);
        openingBalanceView = (TextView) findViewById(R.id.txtOpeningBal);
        totWorkDaysView = (TextView) findViewById(R.id.txtTotWorkDays);
        totWorkDaysLayout = (LinearLayout) findViewById(R.id.llTotWorkDays);
        profileImage = (ImageView) findViewById(R.id.img_profile);
        netPayLabel = (TextView) findViewById(R.id.lblTotNetPay);
        payNowButton = (Button) findViewById(R.id.btPayNow);

        // The pay date is shown here, and the allowance, deduction and pay-now handlers read it
        // back from this view as the voucher date.
        payDateView.setText(payDate);
        datePeriodView.setText(dateFrom + " - " + dateTo);

        // A photo array with more than 10 entries is loaded by Glide; a shorter one shows the
        // placeholder instead.
        if(employee.getPhoto().length>10){
            Glide.with(this).load(employee.getPhoto()).into(profileImage);
        }else{
            Glide.with(this).load(R.drawable.profile_placeholder).into(profileImage);
        }
        profileImage.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
    }

    // btn clicks
    public void clickAllowance(View view) {
        Intent intent = new Intent(this, AddAccountEntry.class);
        Bundle extras = new Bundle();
        // Allowance sends aType 0 and deduction sends aType 1, with the same employee, pay date
        // and range.
        extras.putInt("aType", 0);
        extras.putString("EID", employeeId);
        extras.putString("vDate", payDateView.getText().toString());
        extras.putString("dtFrom", dateFrom);
        extras.putString("dtTo", dateTo);
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    public void clickAttendance(View view) {
        Intent intent = new Intent(this, ListAttendance.class);
        Bundle extras = new Bundle();
        extras.putString("eid", employeeId);
        extras.putString("dtfrom", dateFrom);
        extras.putString("dtto", dateTo);
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    public void clickDeduction(View view) {
        Intent intent = new Intent(this, AddAccountEntry.class);
        Bundle extras = new Bundle();
        extras.putInt("aType", 1);
        extras.putString("EID", employeeId);
        extras.putString("vDate", payDateView.getText().toString());
        extras.putString("dtFrom", dateFrom);
        extras.putString("dtTo", dateTo);
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    public void clickPayNow(View view) {
        Intent intent = new Intent(this, DialogPaymentEditor.class);
        Bundle extras = new Bundle();
        extras.putString("eid", employeeId);
        // The pay dialog receives the closing balance text as amt, together with the employee and
        // the pay date.
        extras.putString("amt", balanceView.getText().toString());
        extras.putString("date", payDateView.getText().toString());
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    public void clickPayments(View view) {
        Intent intent = new Intent(this, ListPayments.class);
        Bundle extras = new Bundle();
        extras.putString("eid", employeeId);
        extras.putString("dtfrom", dateFrom);
        extras.putString("dtto", dateTo);
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    public void clickReport(View view) {
        openReport();
    }

    // intent result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the screens started with request code 1 returning OK with data triggers a reload.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            refreshPayslip();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payslip);
        // setup action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        // subscription / ad settings
        adGate = new SubscriptionManager(this);
        adView = (AdView) findViewById(R.id.adView);
        if (adGate.checkPremium(false)) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            employeeId = extras.getString("eid");
            dateTo = extras.getString("dtto");
            dateFrom = extras.getString("dtfrom");
            payDate = extras.getString("cdate");
        }

        // The employee must be loaded before initViews, which reads its photo, and before
        // refreshPayslip, which reads its wage type and work hours.
        employee = employeeRepository.findEmployee(employeeId);

        initViews();
        refreshPayslip();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            // The report menu item does the same as the report button.
            case R.id.nav_view_report:
                openReport();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads whenever the screen returns, so changes made elsewhere show. This also runs
        // right after onCreate, so the payslip is built twice at start.
        refreshPayslip();
    }
}
