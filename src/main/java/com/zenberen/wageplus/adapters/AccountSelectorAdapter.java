/*
 * Shows each Account as an id-and-name row using the row_account_selector layout, reusing a
 * recycled row view when the list supplies one.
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

public class AccountSelectorAdapter extends ArrayAdapter {

	private LayoutInflater inflater;
	private Account currentItem;
	/**
	 * Typed reference to the list handed to the superclass, read by position in getView.
	 */
	ArrayList<Account> items;

	public AccountSelectorAdapter(Context context, ArrayList<Account> items) {
		super(context, 0, items);
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = items.get(position);
        // Only a fresh row is inflated; a recycled one keeps its layout and just has its two text
        // views rewritten.
        if(convertView == null){
			convertView = inflater.inflate(R.layout.row_account_selector, parent, false);
		}
        TextView entcode = (TextView)convertView.findViewById(R.id.txtID);
        TextView entname = (TextView)convertView.findViewById(R.id.txtName);
        entcode.setText(currentItem.getId());
        entname.setText(currentItem.getName());
		// Left non-clickable so taps reach the list's item-click handling.
		convertView.setClickable(false);
		return convertView;
	}

}
