/*
 * Adds or edits one account. When an "aid" extra is given, onCreate loads that account into the
 * name field and the type spinner. clickSave checks the name, writes the fields back into the same
 * Account object and stores it through AccountDao. The stored type is the spinner's position, so
 * the order of the spinner's items sets the account type codes. accountId stays null for a new
 * account, and clickSave relies on that null both for the starting value and for choosing insert
 * over update.
 */
package com.zenberen.wageplus;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.Account;
import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.others.FieldValidator;

/**
 * New or edited account: a name and a type (0 other earnings, 1 other deductions, 2 attendance
 * category). "aid" opens that account for editing; otherwise a new one is added.
 */
public class AddAccount extends AppCompatActivity {

    EditText nameField;
    Spinner typeSpinner;
    AccountDao accountStore;
    Account account = new Account();
    String accountId;

    public void clickSave(View view) {
        // A result of 0 from the validator stops the save before anything is written.
        if (FieldValidator.validateNotEmpty(nameField) == 0) return;
        // A new account starts with the value "0", as the seeded ones do; an edit keeps its value.
        account.setAll(accountId, typeSpinner.getSelectedItemPosition(), nameField.getText().toString().trim(),
                accountId == null ? "0" : account.getValue());
        // The flag is true only when an "aid" was given, so a new account is inserted and an
        // edited one updated.
        accountStore.save(account, accountId != null);
        Toast.makeText(this, "Account saved.", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        nameField = findViewById(R.id.txtAccountName);
        typeSpinner = findViewById(R.id.spinAccountType);
        accountStore = new AccountDao(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountId = extras.getString("aid");
            account = accountStore.findById(accountId);
            nameField.setText(account.getName());
            typeSpinner.setSelection(account.getType());
            setTitle("Edit Account");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
