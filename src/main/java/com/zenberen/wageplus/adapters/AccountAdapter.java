/*
 * Shows each Account in the list as a row with its id and name, inflating row_account only when
 * the list offers no recycled view to reuse.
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

import java.util.ArrayList;

public class AccountAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    private Account currentItem;
    /**
     * Typed reference to the same list passed to the superclass, so getView can read Account
     * objects by position without casting.
     */
    ArrayList<Account> items;

    public AccountAdapter(Context context, ArrayList<Account> items) {
        super(context, 0, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = items.get(position);
        // A recycled row already holds the inflated layout, so only a fresh row is inflated; its
        // text views are refilled below for this position either way.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_account, parent, false);
        }
        TextView entcode = (TextView) convertView.findViewById(R.id.txtID);
        TextView entname = (TextView) convertView.findViewById(R.id.txtName);
        entcode.setText(currentItem.getId());
        entname.setText(currentItem.getName());
        // A non-clickable row lets touches reach the list's own item-click handling.
        convertView.setClickable(false);
        return convertView;
    }

}
