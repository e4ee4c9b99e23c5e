package com.zenberen.wageplus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenberen.wageplus.adapters.CategoryExpandableAdapter;
import com.zenberen.wageplus.data.Account;
import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.others.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Accounts grouped by type in an expandable list. Tapping a child row offers edit or delete for
 * that row's id.
 */
public class ListAccounts extends AppCompatActivity {

    ArrayList<HashMap<String, String>> accountRows;
    private ArrayList<Object> groupedAccounts = new ArrayList<>();
    private ArrayList<String> accountTypes = new ArrayList<>();
    ExpandableListView accountsList;
    CategoryExpandableAdapter accountAdapter;
    AccountDao accountStore = new AccountDao(this);
    String selectedAccountId;
    private AdView adView;
    SubscriptionManager premiumChecker;

    private void openAddAccount(){
        Intent openAdd = new Intent(this, AddAccount.class);
        startActivity(openAdd);
    }

    private void showAccountOptions(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Choose any option");
        View view = getLayoutInflater().inflate(R.layout.dialog_context_menus, null);
        dialog.setView(view);
        TextView menuEdit = (TextView) view.findViewById(R.id.menuEdit);
        TextView menuDelete = (TextView) view.findViewById(R.id.menuDelete);
        menuEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAccount();
                dialog.dismiss();
            }
        });
        menuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows whatever string delete returns, then rebuilds the list from storage.
     */
    private void confirmDelete(){
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        String result = accountStore.delete(selectedAccountId);
                        Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
                        loadAccounts();
                        arg0.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }).show();
    }

    /**
     * Builds a new adapter on every call. It runs from onCreate, onResume and after a delete, so
     * storage changes made in AddAccount appear on return.
     */
    private void loadAccounts(){
        accountsList.setClickable(true);
        groupAccounts();
        accountAdapter = new CategoryExpandableAdapter(accountTypes, groupedAccounts, this);
        accountAdapter.setContext((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), this);
        accountsList.setAdapter(accountAdapter);
        accountAdapter.expandAll(accountsList);
        accountsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TextView txtId = (TextView) v.findViewById(R.id.txtID);
                // The id is read from the row's txtID view and kept for the edit and delete
                // actions that follow.
                selectedAccountId = txtId.getText().toString();
                showAccountOptions();
                return false;
            }
        });
    }

    private void openEditAccount(){
        Intent openEdit = new Intent(this, AddAccount.class);
        Bundle bundle = new Bundle();
        // Unlike openAddAccount, this passes the selected id under "aid".
        bundle.putString("aid", selectedAccountId);
        openEdit.putExtras(bundle);
        startActivity(openEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_accounts);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);

        premiumChecker = new SubscriptionManager(this);
        adView = (AdView) findViewById(R.id.adView);
        if(premiumChecker.checkPremium(false)){
            adView.setVisibility(View.GONE);
        } else{
            // add admob
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        accountsList = (ExpandableListView) this.findViewById(R.id.lvAccounts);
        loadAccounts();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_add) {
            openAddAccount();
            return true;
        }
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccounts();
    }

    /**
     * Groups rows by trimmed "atype", keeping the order in which each type first appears. Rows
     * with types 2, 1, 2 give types [2, 1] and groups [[row0, row2], [row1]]. "atype" must be a
     * numeric string, or Integer.valueOf throws.
     */
    public void groupAccounts(){
        ArrayList<Account> listAccount = new ArrayList<Account>();

        if(accountRows!=null){
            accountRows.clear();
        }
        if(groupedAccounts!=null){
            groupedAccounts.clear();
        }
        if(accountTypes!=null){
            accountTypes.clear();
        }

        // The list is replaced here, so the clear above only empties the previous result.
        accountRows = accountStore.listAll();
        for(int i=0; i< accountRows.size(); i++){
            // Rows already placed in a group have lost "aid" and are skipped.
            if(accountRows.get(i).get("aid") != null){
                // The untrimmed type of the first row is stored as the group label.
                accountTypes.add(accountRows.get(i).get("atype"));
                listAccount= new ArrayList<Account>();
                for(int j=0;j < accountRows.size();j++){
                    if(accountRows.get(i).get("atype").trim().equals(accountRows.get(j).get("atype").trim())){
                        Account account= new Account();
                        account.setAll(accountRows.get(j).get("aid"), Integer.valueOf(accountRows.get(j).get("atype")), accountRows.get(j).get("aname"),
                                "0");
                        listAccount.add(account);
                        // mark the row as grouped so it does not start another group
                        accountRows.get(j).remove("aid");
                    }
                }
                groupedAccounts.add(listAccount);
            }
        }
    }

}
