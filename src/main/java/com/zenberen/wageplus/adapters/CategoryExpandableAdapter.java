/*
 * Shows accounts grouped under headers, where groupKeys holds a code for each group and childLists
 * holds, at the same index, the ArrayList of Accounts under it. setContext must be called before
 * any row is drawn, since the inflater is set only there. Header titles come from the group code,
 * and expandAll opens every group of the given list view.
 */
package com.zenberen.wageplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Account;
import com.zenberen.wageplus.data.SettingDb;

import java.util.ArrayList;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Activity activity;
	private ArrayList<String> groupKeys;
	/**
	 * Each element must be an ArrayList<Account>; getChildView and getChildrenCount cast it
	 * without a check, so any other type throws ClassCastException.
	 */
	private ArrayList<Object> childLists;
	private ArrayList<Account> currentChildren;

	SettingDb settings;

	public CategoryExpandableAdapter(ArrayList<String> groupKeys, ArrayList<Object> objects, Context context) {
		this.groupKeys = groupKeys;
		this.childLists = objects;
		settings = new SettingDb(context);

	}

	//expand all groups
	public void expandAll(ExpandableListView expandableListView) {

		// Group count comes from groupKeys, so childLists needs at least as many entries as
		// groupKeys.
		for (int i = 0; i < this.getGroupCount(); ++i) {

			expandableListView.expandGroup(i);

		}

	}

	/**
	 * Supplies the inflater used by both view methods; without this call they fail on the first
	 * row.
	 */
	public void setContext(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
		this.activity = activity;

	}
	


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		// Overwritten on every call, so it only ever refers to the group being drawn now.
		currentChildren=(ArrayList<Account>) childLists.get(groupPosition);
		
		if(convertView==null){
			
			convertView=inflater.inflate(R.layout.listitem,null);
			}
		//get the textView reference and set the value
		TextView entityName=(TextView)convertView.findViewById(R.id.txtName);
		TextView entityAmt=(TextView)convertView.findViewById(R.id.txtamt);
		TextView entityCode=(TextView)convertView.findViewById(R.id.txtID);
		// Child rows are filled straight from childLists, independent of getChild.
		entityCode.setText(currentChildren.get(childPosition).getId().toString());
		entityName.setText(currentChildren.get(childPosition).getName());
		convertView.setClickable(false);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		return ((ArrayList<Account>) childLists.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return null;
	}

	@Override
	public int getGroupCount() {
		
		return groupKeys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listheader, null);

		}

		//Get group title
		String groupid=groupKeys.get(groupPosition);
        String groupTitle="";

        // Code "0" becomes "Other Earnings", "1" "Other Deductions", "2" the extra-category label
        // from setting 18 (or "Attendance Categories" when it is empty); any other code leaves the
        // title empty.
        if(groupid.equals(String.valueOf(0))){
			groupTitle="Other Earnings";
		}else if(groupid.equals(String.valueOf(1))){
			groupTitle="Other Deductions";
		}
        else if(groupid.equals(String.valueOf(2))){

			String extraCategory = settings.getValue(18);
			groupTitle =extraCategory.length()>0?extraCategory:"Attendance Categories";
        }



		// The listheader layout's root must be a CheckedTextView; its checked state mirrors
		// whether the group is expanded.
		CheckedTextView lblListHeader = (CheckedTextView) convertView;
		lblListHeader.setText(groupTitle);
		lblListHeader.setChecked(isExpanded);
		convertView.setClickable(false);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Returning true lets child click listeners on the list view fire.
		return true;
	}


	@Override
	public void onGroupCollapsed(int groupPosition) {
		
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		
		super.onGroupExpanded(groupPosition);
	}

}
