/*
 * Lets the user browse and record advance payments one day at a time. initViews creates the
 * repositories, fills the date header and attaches listeners, and then refreshPayments loads the
 * advances for currentDate, rebuilds the list, switches to the empty-list layout when nothing is
 * found and shows the day's total. currentDate is shared state: the previous, next and today
 * buttons and the date-text watcher each change it, redraw the header and call refreshPayments.
 * The inline form saves through savePayment after validatePayment passes. The payment editor
 * (request code 1) and the employee picker (request code 2) report back through onActivityResult.
 */
package com.zenberen.wageplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenberen.wageplus.adapters.PaymentRecyclerAdapter;
import com.zenberen.wageplus.data.AdvanceDb;
import com.zenberen.wageplus.data.AdvanceEntry;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DatePickerFragment;
import com.zenberen.wageplus.others.SubscriptionManager;

import java.util.ArrayList;

public class AddPayment extends AppCompatActivity {
    RecyclerView paymentList;
    LinearLayout emptyListLayout;
    FloatingActionButton addButton;

    AdvanceDb paymentRepository;
    EmployeeManager employeeRepository;
    LedgerDb balanceRepository;
    DateHelper dateHelper;

    LinearLayout dateLayout;
    TextView dayView;
    TextView dateText;
    TextView yearView;
    TextView weekdayView;
    TextView totalAmountView;
    EditText paidAmountEdit;
    EditText narrationEdit;
    TextView employeeView;
    TextView balanceView;
    /**
     * currentDate holds the selected day in DateHelper's display pattern and is the key for every
     * query here. paymentId holds the ID of the last list row tapped and is read by the edit and
     * delete menu.
     */
    String currentDate, paymentId;

    private AdView adView;
    RelativeLayout adLayout;
    SubscriptionManager adGate;

    private PaymentRecyclerAdapter paymentAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Each refreshPayments call replaces this list with a fresh query result.
     */
    ArrayList<AdvanceEntry> payments = new ArrayList<>();

    // selector
    private void openEmployeePicker() {
        // Opens the employee picker with request code 2 and empty extras; the chosen ID and name
        // come back in onActivityResult. It runs after each save, so the next entry starts with
        // choosing an employee.
        Intent intent = new Intent(this, DialogEmployee.class);
        Bundle extras = new Bundle();
        intent.putExtras(extras);
        startActivityForResult(intent, 2);
    }

    // helpers
    private void clearForm() {
        narrationEdit.setText("");
        paidAmountEdit.setText("");
        employeeView.setText("");
        // The tag is cleared as well as the text, so validatePayment rejects the form until an
        // employee is picked again.
        employeeView.setTag("");
        balanceView.setText("0");
        refreshPayments();
    }

    private void showPaymentMenu() {
        // The menu's listeners read paymentId only when clicked, so it must already hold the
        // tapped row's ID; the row click listener in refreshPayments sets it before calling this.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Choose any option");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_context_menus, null);
        dialog.setView(dialogView);

        TextView editMenu = (TextView) dialogView.findViewById(R.id.menuEdit);
        TextView deleteMenu = (TextView) dialogView.findViewById(R.id.menuDelete);

        editMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor gets paymentId and so opens that stored record; the dialog is
                // dismissed afterwards.
                openEditPaymentEditor();
                dialog.dismiss();
            }
        });

        deleteMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete runs at once with no confirmation, and refreshPayments then rebuilds
                // both the list and the day's total so the row disappears.
                paymentRepository.deleteAdvance(paymentId);
                refreshPayments();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // refresher
    private void refreshPayments() {
        // set attributes
        paymentList.setHasFixedSize(true);

        // layout
        layoutManager = new LinearLayoutManager(this);
        paymentList.setLayoutManager(layoutManager);
        // Reloads only the advances whose date equals currentDate, and a new adapter is built
        // around the result on every call.
        payments = paymentRepository.getAdvancesOnDate (currentDate); // call query

        // adapter
        paymentAdapter = new PaymentRecyclerAdapter(this, payments, false);
        paymentList.setAdapter(paymentAdapter);

        // A day with no advances shows only the empty-list layout; otherwise the list is shown and
        // the placeholder hidden.
        if (paymentAdapter.getItemCount() == 0) {
            paymentList.setVisibility(View.GONE);
            emptyListLayout.setVisibility(View.VISIBLE);
        } else {
            paymentList.setVisibility(View.VISIBLE);
            emptyListLayout.setVisibility(View.GONE);
        }

        paymentAdapter.setClickListener(view -> {
            TextView txtId = (TextView) view.findViewById(R.id.txtID);
            // The ID is read from the tapped row's txtID text and stored before the menu opens, so
            // edit and delete act on that row.
            paymentId = txtId.getText().toString();
            showPaymentMenu();
        });

        // Old scroll listeners are cleared first because this method runs on every refresh, and
        // each run would otherwise add one more listener.
        paymentList.clearOnScrollListeners();
        paymentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scrolling up (dy below zero) shows the add button and scrolling down hides it.
                // The isShown checks skip show or hide calls that would change nothing.
                if (dy < 0 && !addButton.isShown())
                    addButton.show();
                else if (dy > 0 && addButton.isShown())
                    addButton.hide();
            }
        });

        // total
        totalAmountView.setText(paymentRepository.getTotalAdvanceOnDate(currentDate));
    }

    // editor
    private void openNewPaymentEditor() {
        Intent intent = new Intent(this, DialogPaymentEditor.class);
        Bundle extras = new Bundle();
        extras.putString("date", currentDate);
        intent.putExtras(extras);
        // A new payment gets only the current date, while the edit variant below passes paymentID
        // instead. Both use request code 1, so a successful result reloads the list.
        startActivityForResult(intent, 1);
    }

    private void openEditPaymentEditor() {
        Intent intent = new Intent(this, DialogPaymentEditor.class);
        Bundle extras = new Bundle();
        extras.putString("paymentID", paymentId);
        intent.putExtras(extras);
        startActivityForResult(intent, 1);
    }

    // view initialization
    private void initViews() {
        // initialize
        paymentRepository = new AdvanceDb(this);
        employeeRepository = new EmployeeManager(this);
        balanceRepository = new LedgerDb(this);
        dateHelper = new DateHelper();

        paymentList = (RecyclerView) findViewById(R.id.lvPayment);
        emptyListLayout = (LinearLayout) findViewById(R.id.llEmptyList);
        dateLayout = (LinearLayout) findViewById(R.id.llDate);
        dayView = (TextView) findViewById(R.id.txtDate);
        dateText = (TextView) findViewById(R.id.txtDateDay);
        weekdayView = (TextView) findViewById(R.id.txtDay);
        yearView = (TextView) findViewById(R.id.txtYear);
        totalAmountView = (TextView) findViewById(R.id.txtTotalAmt);
        paidAmountEdit = (EditText) findViewById(R.id.txtPaidAmt);
        narrationEdit = (EditText) findViewById(R.id.txtNarration);
        employeeView = (TextView) findViewById(R.id.txtEmployee);
        balanceView = (TextView) findViewById(R.id.txtBal);

        // date
        currentDate = dateHelper.getCurrentDate();
        // The header splits currentDate, parsed with the display pattern, into day number ("dd"),
        // month and year ("MMM yyyy") and weekday ("EEEE"). The same three calls repeat wherever
        // currentDate changes.
        dayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "dd"));
        yearView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "MMM yyyy"));
        weekdayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "EEEE"));
        dateLayout.setOnClickListener(rootView -> {
            // The picker gets the txtDateDay view found under the tapped date layout and writes
            // the chosen date into it in the display pattern. The dateText watcher then takes that
            // text as the new currentDate.
            DatePickerFragment newFragment = new DatePickerFragment(rootView.findViewById(R.id.txtDateDay), dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern());
            newFragment.show(getSupportFragmentManager().beginTransaction(), "DatePicker");
        });

        dateText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text leaves currentDate unchanged, so the header is redrawn and the list
                // reloaded for the previous date.
                if (charSequence.length() != 0) {
                    currentDate = dateText.getText().toString();
                }

                dayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "dd"));
                yearView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "MMM yyyy"));
                weekdayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "EEEE"));
                refreshPayments();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        dayView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty change to the day number also reloads the list, and that includes
                // the header updates made by the date watcher and the navigation buttons.
                if (charSequence.length() != 0) {
                    refreshPayments();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // action button
        addButton = (FloatingActionButton) findViewById(R.id.fab);
        // The floating button opens the editor for a new payment on currentDate.
        addButton.setOnClickListener(view -> { openNewPaymentEditor(); });
    }

    private boolean validatePayment() {
        // The employee check comes first and returns at once, so only one error is shown at a
        // time. A missing or empty tag means no employee has been picked.
        if (employeeView.getTag() == null || employeeView.getTag().toString().isEmpty()) {
            employeeView.setError("Select Employee");
            employeeView.requestFocus();
            return false;
        }

        // The amount must come out of formatAmount above zero, so an entry such as "0" or "-5" is
        // rejected.
        if (dateHelper.formatAmount(paidAmountEdit.getText().toString()) <= 0) {
            paidAmountEdit.setError("Enter Amount");
            paidAmountEdit.requestFocus();
            return false;
        }

        return true;
    }

    // click events
    public void btCancelClick(View view) {
        clearForm();
    }

    public void clickNextButton(View view) {
        // Moves currentDate forward one day in the display pattern, redraws the header and reloads
        // the list. The previous and today handlers below follow the same steps with a different
        // date.
        currentDate = dateHelper.addOneDay(currentDate, dateHelper.getDisplayDatePattern());
        dayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "dd"));
        yearView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "MMM yyyy"));
        weekdayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "EEEE"));
        refreshPayments();
    }

    public void clickPrevButton(View view) {
        currentDate = dateHelper.subtractOneDay(currentDate, dateHelper.getDisplayDatePattern());
        dayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "dd"));
        yearView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "MMM yyyy"));
        weekdayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "EEEE"));
        refreshPayments();
    }

    public void clickTodayButton(View view) {
        currentDate = dateHelper.getCurrentDate();
        dayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "dd"));
        yearView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "MMM yyyy"));
        weekdayView.setText(dateHelper.convertDateFormat(currentDate, dateHelper.getDisplayDatePattern(), "EEEE"));
        refreshPayments();
    }

    /**
     * Click handler with the same request as openEmployeePicker: request code 2 and empty extras.
     */
    public void getEmployee(View view) {
        Intent intent = new Intent(this, DialogEmployee.class);
        Bundle extras = new Bundle();
        intent.putExtras(extras);
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 means the payment editor returned OK with data, so the day's list and
        // total are reloaded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            refreshPayments();
        }

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String mId, mName;
            mId = data.getStringExtra("eID");
            mName = data.getStringExtra("eName");
            employeeView.setText(mName);
            // The name is shown as text and the ID is kept as the tag, which validatePayment and
            // savePayment read. The balance is computed up to currentDate as it is at the moment
            // of picking.
            employeeView.setTag(mId);
            balanceView.setText(balanceRepository.getBalanceUpTo(mId, currentDate));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment);

        // setup action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        // subscription / ad settings
        adGate = new SubscriptionManager(this);
        adLayout = (RelativeLayout) findViewById(R.id.adLayout);
        adView = (AdView) findViewById(R.id.adView);
        // Premium users get both ad views hidden; everyone else gets an ad loaded into a visible
        // ad layout.
        if (adGate.checkPremium(false)) {
            adView.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adLayout.setVisibility(View.VISIBLE);
        }

        // initViews must run first, because refreshPayments uses the repository and views it
        // assigns.
        initViews();
        refreshPayments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar's home arrow closes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void savePayment (View view) {
        if (validatePayment()){
            // The employee is looked up by the ID stored in the tag to get the name saved with the
            // entry. The entry records currentDate and the typed amount and narration as text.
            String mId = employeeView.getTag().toString();
            Employee savedEmployee = employeeRepository.findEmployee(mId);
            AdvanceDb eDb = new AdvanceDb(this);
            AdvanceEntry eEntry = new AdvanceEntry();
            eEntry.setValues("-1",
                    mId,
                    savedEmployee.getName(),
                    currentDate,
                    paidAmountEdit.getText().toString(),
                    narrationEdit.getText().toString(),
                    "0"
            );
            eDb.saveAdvance(eEntry, false);
            // After saving, the form is cleared and the list reloaded, and then the employee
            // picker opens for the next entry.
            clearForm();
            openEmployeePicker();
        }
    }
}
