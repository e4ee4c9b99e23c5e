/*
 * Shows ledger entries as list rows, each row joining an entry with the account it belongs to.
 * getView reuses the recycled row when the list supplies one, otherwise inflates
 * row_account_entry, then looks the account up through AccountDao to show its name next to the
 * entry's voucher number, date, amount and narration.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Account;
import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.LedgerEntry;

import java.util.ArrayList;

public class AccountEntryAdapter extends ArrayAdapter {

    ArrayList<LedgerEntry> entries;

    private LayoutInflater inflater;
    private Account account;

    AccountDao accountRepository;

    private LedgerEntry item;

    public AccountEntryAdapter(Context context, ArrayList<LedgerEntry> items) {

        super(context, 0, items);
        this.entries = items;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accountRepository = new AccountDao(context);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // item and account are fields rewritten on every call, so after binding they only describe
        // the most recently bound row.
        item = entries.get(position);
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.row_account_entry, parent, false);

        // The account is read again on every bind, including rebinds caused by scrolling.
        account = accountRepository.findById(item.getAccountId());

        TextView txtID =  vi.findViewById(R.id.txtID);
        TextView txtName =  vi.findViewById(R.id.txtName);
        TextView txtAmt =  vi.findViewById(R.id.txtAmt);
        TextView txtDate =  vi.findViewById(R.id.txtDate);
        TextView txtNarration =  vi.findViewById(R.id.txtNarration);

        txtID.setText(item.getVoucherNo());
        txtName.setText(account.getName());
        txtDate.setText(item.getDate());
        txtNarration.setText(item.getNarration());
        txtAmt.setText(item.getAmount());

        // Both branches set visibility because a recycled row may still be GONE from an earlier
        // entry that had no narration.
        if (txtNarration.getText().length() == 0) {

            txtNarration.setVisibility(View.GONE);

        } else {

            txtNarration.setVisibility(View.VISIBLE);

        }

        vi.setClickable(false);

        return vi;
    }

}
