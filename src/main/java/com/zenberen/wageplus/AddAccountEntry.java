/*
 * Lists one employee's allowance or deduction ledger entries for a date range, and adds or edits
 * them. onCreate reads the employee, range, entry date and type from the extras and loads the
 * list. Tapping an entry opens an edit/delete menu, and the account field is filled from
 * DialogAccounts through onActivityResult. saveEntry inserts a new entry or updates the one held
 * in editedEntry, then clears the form and reloads. Every save or delete sets RESULT_OK so the
 * calling screen can tell the ledger changed.
 */
package com.zenberen.wageplus;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.adapters.AccountEntryAdapter;
import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.DatabaseHelper;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.LedgerEntry;
import com.zenberen.wageplus.others.DateHelper;

import java.util.ArrayList;

/**
 * One employee's allowances ("aType" 0, ledger vtype -4, credit) or deductions ("aType" 1, vtype
 * -5, debit) from "dtFrom" to "dtTo"; a new entry is dated "vDate".
 */
public class AddAccountEntry extends AppCompatActivity {
    ListView entryList;
    TextView accountView;
    EditText amountEdit;
    EditText narrationEdit;

    LedgerDb ledgerDb;
    AccountDao accountRepository;
    DateHelper dateHelper = new DateHelper();
    /**
     * The row listener indexes this list by position, so it must always be the list behind the
     * current adapter.
     */
    ArrayList<LedgerEntry> entries = new ArrayList<>();
    LedgerEntry editedEntry;

    /**
     * Set to 0 for allowances; any other value is handled as deductions. It picks the voucher
     * type, the credit or debit side and the title.
     */
    int accountType;
    String employeeId, voucherDate, dateFrom, dateTo;

    private int voucherType() {
        // Any accountType other than 0 falls to -5, the deduction voucher type.
        return accountType == 0 ? -4 : -5;
    }

    private void loadEntries() {
        // The list is replaced and a new adapter built, so the click listener's entries.get(i)
        // sees the same rows the list shows.
        entries = ledgerDb.getEntriesBetween(employeeId, dateFrom, dateTo, voucherType());
        entryList.setAdapter(new AccountEntryAdapter(this, entries));
    }

    // editedEntry null makes the next save a new entry.
    private void clearForm() {
        accountView.setText("");
        // The tag holds the selected account id; an empty tag makes validateEntry refuse the save.
        accountView.setTag("");
        amountEdit.setText("");
        narrationEdit.setText("");
        editedEntry = null;
    }

    private void editEntry(LedgerEntry entry) {
        // getEntryById gives the amount without its sign; saving it again applies the sign once.
        editedEntry = ledgerDb.getEntryById(entry.getLid());
        // The stored account id is shown by name and kept in the tag, just as onActivityResult
        // does for a picked account.
        accountView.setText(accountRepository.findById(editedEntry.getAccountId()).getName());
        accountView.setTag(editedEntry.getAccountId());
        amountEdit.setText(editedEntry.getAmount());
        narrationEdit.setText(editedEntry.getNarration());
    }

    private void showEntryMenu(LedgerEntry entry) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Choose any option");
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_context_menus, null);
        dialog.setView(dialogView);

        dialogView.findViewById(R.id.menuEdit).setOnClickListener(v -> {
            editEntry(entry);
            dialog.dismiss();
        });

        dialogView.findViewById(R.id.menuDelete).setOnClickListener(v -> {
            // The entry is removed at once, and the list is then read again from the database.
            ledgerDb.deleteById(entry.getLid());
            setResult(RESULT_OK, new Intent());
            loadEntries();
            dialog.dismiss();
        });

        dialog.show();
    }

    private boolean validateEntry() {
        if (accountView.getTag() == null || accountView.getTag().toString().isEmpty()) {
            accountView.setError("Select Account");
            accountView.requestFocus();
            return false;
        }

        // A zero or negative amount fails the check, so only a positive amount can be saved.
        if (dateHelper.formatAmount(amountEdit.getText().toString()) <= 0) {
            amountEdit.setError("Enter Amount");
            amountEdit.requestFocus();
            return false;
        }

        return true;
    }

    public void getAccount(View view) {
        // Request code 2 is the account picker, listing the accounts of this screen's type.
        Intent intent = new Intent(this, DialogAccounts.class);
        Bundle extras = new Bundle();
        extras.putInt("aType", accountType);
        intent.putExtras(extras);
        startActivityForResult(intent, 2);
    }

    public void btCancelClick(View view) {
        clearForm();
    }

    public void saveEntry(View view) {
        if (validateEntry()) {
            LedgerEntry entry = new LedgerEntry();
            if (editedEntry != null) {
                // An edit keeps the entry's id, date and voucher number; only the account, amount
                // and narration come from the form.
                entry.setValues(editedEntry.getLid(), editedEntry.getDate(), voucherType(), editedEntry.getVoucherNo(),
                        accountView.getTag().toString(), employeeId, amountEdit.getText().toString());
            } else {
                // The voucher number is the ledger id that saveEntry is about to give the row.
                entry.setValues("-1", voucherDate, voucherType(), new DatabaseHelper(this).nextId("ledger", "lid"),
                        accountView.getTag().toString(), employeeId, amountEdit.getText().toString());
            }
            entry.setNarration(narrationEdit.getText().toString());
            // An allowance is a credit (0) and raises the balance; a deduction is a debit (1).
            ledgerDb.saveEntry(entry, accountType == 0 ? 0 : 1, editedEntry != null);
            setResult(RESULT_OK, new Intent());
            clearForm();
            loadEntries();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the account field as it was.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            accountView.setText(data.getStringExtra("aName"));
            accountView.setTag(data.getStringExtra("aID"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account_entry);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        Bundle extras = getIntent().getExtras();
        // Without extras, accountType stays 0, so the screen acts as the allowance screen while
        // employeeId and the dates stay null.
        if (extras != null) {
            accountType = extras.getInt("aType");
            employeeId = extras.getString("EID");
            voucherDate = extras.getString("vDate");
            dateFrom = extras.getString("dtFrom");
            dateTo = extras.getString("dtTo");
        }
        setTitle(accountType == 0 ? "Allowance" : "Deduction");

        ledgerDb = new LedgerDb(this);
        accountRepository = new AccountDao(this);
        entryList = findViewById(R.id.lvEntries);
        accountView = findViewById(R.id.txtAccount);
        amountEdit = findViewById(R.id.txtAmount);
        narrationEdit = findViewById(R.id.txtNarration);

        entryList.setOnItemClickListener((adapterView, view, i, l) -> showEntryMenu(entries.get(i)));
        loadEntries();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
