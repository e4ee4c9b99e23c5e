/*
 * Supplies an expandable report menu: group titles come from a list, and each title keys its
 * children in a map of ResultHolder items whose message is shown as the child's text. Every lookup
 * goes from group position to title to that title's child list, so both positions are indexes into
 * those two structures. Header and item views are inflated on demand and reused when a recycled
 * one is given.
 */
package com.zenberen.wageplus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenberen.wageplus.R;
import com.zenberen.wageplus.others.ResultHolder;

import java.util.HashMap;
import java.util.List;

public class ReportMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Keeps the caller's list and map; each title in the list needs a matching key in the map.
     */
    public ReportMenuAdapter(Context context, List<String> listGroupTitles,
                             HashMap<String, List<ResultHolder>> listChildData) {

        this.context = context;
        groups = listGroupTitles;
        childrenByGroup = listChildData;

    }

    /**
     * For example, groupPosition 1 takes the second title, that title selects its child list, and
     * childPosition picks the item from it.
     */
    @Override
    public ResultHolder getChild(int groupPosition, int childPosition) {

        return this.childrenByGroup.get(
                this.groups.get(groupPosition)).get(childPosition);

    }

    /**
     * Ids are plain positions, which is why hasStableIds returns false.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ResultHolder rh = getChild(groupPosition, childPosition);
        String childControlText = rh.message;

        View vi = convertView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so layout parameters on the layout's root are not
            // applied from a parent.
            vi = inflater.inflate(R.layout.list_item_report_menu, null);


        }

        TextView lblItem = vi.findViewById(R.id.lblListItem);
        lblItem.setText(childControlText);

        return vi;

    }

    /**
     * A title with no map entry makes this throw NullPointerException.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        return childrenByGroup.get(groups
                .get(groupPosition)).size();

    }

    @Override
    public Object getGroup(int groupPosition) {

        return groups.get(groupPosition);

    }

    @Override
    public int getGroupCount() {

        return groups.size();

    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String groupTitle = (String) getGroup(groupPosition);

        View vi = convertView;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            vi = inflater.inflate(R.layout.list_title_report_menu, null);

        }

        TextView lblListHeader = vi.findViewById(R.id.lblListHeader);
        lblListHeader.setText(groupTitle);

        return vi;

    }

    @Override
    public boolean hasStableIds() {

        return false;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child can be selected, whatever its group.
        return true;

    }

    private Context context;
    /**
     * Fields are declared after the methods and set only in the constructor.
     */
    private List<String> groups; // header titles

    // child items keyed by header title
    private HashMap<String, List<ResultHolder>> childrenByGroup;

}
