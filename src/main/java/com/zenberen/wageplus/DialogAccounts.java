/*
 * Lists the accounts of one type and returns the one the user picks. onCreate reads the type from
 * the intent, and loadAccounts queries the store and wires the list. A row tap returns that row's
 * ID and name as result extras, then closes.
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

import com.zenberen.wageplus.adapters.AccountAdapter;
import com.zenberen.wageplus.data.Account;
import com.zenberen.wageplus.data.AccountDao;

import java.util.ArrayList;

public class DialogAccounts extends AppCompatActivity {
    /**
     * Taken from the "aType" extra; stays 0 when the intent has no extras.
     */
    int selectedType;
    ListView accountList;
    ArrayList<Account> accounts = new ArrayList<>();
    AccountDao accountRepository;
    AccountAdapter adapter;

    private void loadAccounts()
    {
        accounts = accountRepository.listByType(selectedType);
        adapter = new AccountAdapter(this,accounts);

        // With no accounts, only a toast appears and no adapter is set, yet the click listener
        // below is still attached.
        if(!adapter.isEmpty())
            accountList.setAdapter(adapter);
        else
            Toast.makeText(this,"No data available",Toast.LENGTH_SHORT).show();

        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // ID and name are read back from the tapped row's views, so AccountAdapter's row
                // layout must contain txtID and txtName.
                TextView txtID = view.findViewById(R.id.txtID);
                TextView txtName = view.findViewById(R.id.txtName);

                Intent intent = new Intent();
                // Callers read the choice from the "aID" and "aName" extras.
                intent.putExtra("aID", txtID.getText().toString());
                intent.putExtra("aName", txtName.getText().toString());

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_accounts);

        setTitle("Select Account");

        Bundle bundle = getIntent().getExtras();

        if(bundle !=null)
        {
            selectedType = bundle.getInt("aType");
        }

        accountList = findViewById(R.id.lvAccounts);
        accountRepository = new AccountDao(this);
        loadAccounts();

    }

}
