/*
 * Builds one attendance row per Attendance and restores its radio buttons, overtime box, category
 * box and narration from the stored values. Each tap is handed to a listener set through the
 * setters. Half-day, full-day and absent taps also write the new value back into the shared list,
 * so the row restores the same button when it is bound again. The attendance-change, overtime and
 * category listeners are called without a null check, so they must be set before the user can tap;
 * the narration listener is checked first.
 */
package com.zenberen.wageplus.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zenberen.wageplus.R;
import com.zenberen.wageplus.data.Attendance;
import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DurationFormatter;

import java.util.ArrayList;

/**
 * One row per Attendance; getNote() picks the mode ("Day", "Hour" or "Day + Hour"), and
 * getNarration() holds the attendance value the radio buttons restore from and write back to.
 */
public class AttendanceAdapter extends ArrayAdapter {

    //declare any other variable we would like to use
    DateHelper amountParser =new DateHelper();
    /**
     * Splits minute counts into the hour and minute parts shown on the work-hour label and the
     * overtime box.
     */
    DurationFormatter timeConverter =new DurationFormatter();
    Context context;
    Activity activity;
    ArrayList<Attendance> employees;
    /**
     * Overwritten on every getView call; the click handlers read the row's labels and list
     * position instead, so they are not affected by later binds.
     */
    private Attendance currentEmployee;
    TextView  nameView;
    /**
     * Reassigned on each bind to the views of the row being bound; the narration click handler is
     * attached straight away, so it lands on the right row.
     */
    LinearLayout attendanceLayout, narrationLayout;
    AttendanceChangeListener attendanceChangeListener;
    NarrationListener narrationListener;
    OvertimeListener overtimeListener;
    CategoryListener categoryListener;
    /**
     * Resolves a stored category id into the name shown on the category box.
     */
    AccountDao categoryLookup;
    int selectedPosition;

    /**
     * Setting 18 supplies the label of the extra category, used here as the category box's hint.
     */
    SettingDb settings;


    public AttendanceAdapter(Context context, Activity activity, ArrayList<Attendance> employees) {
        super(context, 0, employees);
        this.context=context;
        this.activity=activity;
        this.employees=employees;
        this.categoryLookup=new AccountDao(context);
        settings=new SettingDb(context);
    }

    /**
     * Returns false for null and true only when the string parses to a number above zero, e.g.
     * ".5" gives true and "0" gives false; a non-numeric string makes Double.valueOf throw
     * NumberFormatException.
     */
    private boolean isPositiveAmount(String value){
	    if(value==null) {return false;}
	    Double val =Double.valueOf(value);
	    return !(val <= 0);
    }

    public interface NarrationListener {
        /**
         * The second argument carries the row's txtID label (the attendance id) and the third its
         * txtEID label (the employee id), as filled in getView.
         */
        void onNarrationClicked(int position, String entityCode, String rowID);
    }
    public interface OvertimeListener {
        void onOvertimeClicked(int position, String entityCode, String rowID);
    }
    public interface CategoryListener {
        void onCategorySelected(int position, String entityCode, String rowID);
    }
    public interface RowEventListener {

    }

    public void setCategoryListener(CategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Stored in the row view's tag, so a recycled view brings back the same holder; the mode and
     * the full- and half-day minutes live here because the radio listener reads them later, when
     * the row is tapped.
     */
    private class RowHolder {

        TextView workHrLabel, designationView, narrationView;
        RadioGroup attendanceGroup;
        RadioButton absentButton, halfDayButton, fullDayButton, workHrButton, manualButton;
        CheckBox overtimeCheck, categoryCheck;
        ImageView profileImage;
        String attendanceType, rawHours;
        Double totalMinutes, halfDayMinutes;
    }

    public void setRowEventListener(RowEventListener rowEventListener) {
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //the view and its children.
        final View rowView;
        final RowHolder holder;

        // A fresh view gets a new holder attached through setTag; a recycled one returns the
        // holder it already carries, whose values are then overwritten for the current row.
        if (convertView==null) {
            holder = new RowHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.row_employee_attendance_new2, parent, false);
            rowView.setTag(holder);

        }
        else
        {
            holder = (RowHolder) convertView.getTag();
            rowView = convertView;
        }

        currentEmployee =employees.get(position);

        //get reference to the views
        final TextView lblID=(TextView)rowView.findViewById(R.id.txtID);
        final TextView lblEID=(TextView)rowView.findViewById(R.id.txtEID);
        final TextView lblWorkHr=(TextView)rowView.findViewById(R.id.txtWorkHr);
        final TextView lblOverTime=(TextView)rowView.findViewById(R.id.txtOvertime);
        final TextView lblWageLabel=(TextView)rowView.findViewById(R.id.txtWageLabel);
        nameView=(TextView)rowView.findViewById(R.id.txtName);
        attendanceLayout =(LinearLayout)rowView.findViewById(R.id.llAttendance);
        narrationLayout =(LinearLayout)rowView.findViewById(R.id.llNarration);
        holder.narrationView =(TextView)rowView.findViewById(R.id.txtNarration);
        holder.overtimeCheck =(CheckBox)rowView.findViewById(R.id.cbOT);
        holder.attendanceGroup =(RadioGroup)rowView.findViewById(R.id.rgAttendance);
        holder.absentButton =(RadioButton)rowView.findViewById(R.id.rbAbsent);
        holder.halfDayButton =(RadioButton)rowView.findViewById(R.id.rbHalfDay);
        holder.fullDayButton =(RadioButton)rowView.findViewById(R.id.rbFullDay);
        holder.manualButton =(RadioButton)rowView.findViewById(R.id.rbManual);
        holder.workHrButton =(RadioButton)rowView.findViewById(R.id.rbWorkHr);
        holder.categoryCheck =(CheckBox)rowView.findViewById(R.id.cbCategory);
        holder.profileImage=(ImageView)rowView.findViewById(R.id.img_profile);
        holder.designationView =(TextView)rowView.findViewById(R.id.txtDesignation);
        holder.workHrLabel=(TextView)rowView.findViewById(R.id.txtWorkHrLabel);


        //set value
        lblID.setText(currentEmployee.getId());
        lblEID.setText(currentEmployee.getEmployeeId());
        nameView.setText(currentEmployee.getEmployeeName());
        lblWorkHr.setText(currentEmployee.getNarration());
        lblOverTime.setText(currentEmployee.getAmount());
        // For example, a note of "Day" gives "Working Days: ".
        lblWageLabel.setText("Working "+currentEmployee.getNote()+"s: ");
        // Attachments of 10 or fewer elements fall back to the placeholder drawable; longer ones
        // are given to Glide as the image source.
        if (!(currentEmployee.getAttachment().length > 10)) {
            Glide.with(rowView)
                    .load(R.drawable.profile_placeholder)
                    .into(holder.profileImage);
        }else{
            Glide.with(rowView)
                    .load(currentEmployee.getAttachment())
                    .into(holder.profileImage);
        }
        holder.profileImage.setColorFilter(ContextCompat.getColor(context, android.R.color.transparent));//to set the image color.



        // extra category button
        String extraCategory = settings.getValue(18);
        int maxLength = 20;
        if(extraCategory.length()>maxLength){
            extraCategory = extraCategory.substring(0,maxLength);
        }
        holder.categoryCheck.setHint(extraCategory);



        //restore selected category
        if (amountParser.formatAmount(currentEmployee.getType())>0){
            String cateName = categoryLookup.getNameById(currentEmployee.getType());
            maxLength = 20;
            if(cateName.length()>maxLength){
                cateName = cateName.substring(0,maxLength);
            }
            holder.categoryCheck.setText(cateName);
            holder.categoryCheck.setTag(currentEmployee.getType());
            holder.categoryCheck.setChecked(true);
        }
        else{
            holder.categoryCheck.setText("");
            holder.categoryCheck.setChecked(false);
        }


        //  Method to check duration type (Hour-based /Day-based)
        holder.attendanceType =currentEmployee.getNote();
        // In this mode the status holds the hours of a full day, so with status "8" the full day
        // is 480.0 minutes and the half day 240.0 minutes.
        if(holder.attendanceType.equals("Day + Hour")){
            //calculate total duration in minutes
            holder.rawHours =currentEmployee.getStatus();
            Double mTotalHours =amountParser.formatAmount(holder.rawHours);
            holder.totalMinutes =mTotalHours *60;
            holder.halfDayMinutes =(mTotalHours *60)/2;
        }

        //Method to show Remarks
        if (currentEmployee.getRemark().length()>0){
            holder.designationView.setText(currentEmployee.getRemark());
            holder.designationView.setVisibility(View.VISIBLE);
        }
        else {
            holder.designationView.setVisibility(View.INVISIBLE);
        }

        //Method to calculate and show working hours
        holder.workHrLabel.setVisibility(View.INVISIBLE);

        // Hour rows show only absent and work-hours, Day rows absent, half and full, Day + Hour
        // rows those three plus manual. A note other than these three changes no visibility, so
        // the buttons keep the state of the inflated or recycled view.
        if (currentEmployee.getNote().equals("Hour")){
            holder.workHrButton.setVisibility(View.VISIBLE);
            holder.halfDayButton.setVisibility(View.GONE);
            holder.fullDayButton.setVisibility(View.GONE);
            holder.manualButton.setVisibility(View.GONE);
        }
        else if (currentEmployee.getNote().equals("Day")){
            holder.workHrButton.setVisibility(View.GONE);
            holder.halfDayButton.setVisibility(View.VISIBLE);
            holder.fullDayButton.setVisibility(View.VISIBLE);
            holder.manualButton.setVisibility(View.GONE);
        }
        else if (currentEmployee.getNote().equals("Day + Hour")){
            holder.workHrButton.setVisibility(View.GONE);
            holder.halfDayButton.setVisibility(View.VISIBLE);
            holder.fullDayButton.setVisibility(View.VISIBLE);
            holder.manualButton.setVisibility(View.VISIBLE);
        }
        // clear the listener before the checked state is restored below
        holder.attendanceGroup.setOnCheckedChangeListener(null);


        //check correct attendance button (absent or present)
        String noteValue = currentEmployee.getNote();
        // Day rows compare the stored value with .5: "1" checks full, ".5" half, and "0" or
        // anything smaller absent. Hour rows treat any positive value as hours worked and show it
        // on the button. Unknown modes fall to absent.
        switch (noteValue){
            case "Day":
                if (amountParser.formatAmount(lblWorkHr.getText().toString())>.5){
                    holder.fullDayButton.setChecked(true);
                }
                else if (amountParser.formatAmount(lblWorkHr.getText().toString())==.5){
                    holder.halfDayButton.setChecked(true);
                }
                else{
                    holder.absentButton.setChecked(true);
                }
                break;
            case "Hour":
                if (amountParser.formatAmount(lblWorkHr.getText().toString())>0){
                    holder.workHrButton.setText("WORK HRS: " + lblWorkHr.getText().toString());
                    holder.workHrButton.setChecked(true);
                }
                else{
                    holder.workHrButton.setText("Work Hrs");
                    holder.absentButton.setChecked(true);
                }
                break;
            case "Day + Hour":
                Log.d("wh1", holder.totalMinutes.toString());
                // Double.equals needs an exact match; it works because the half and full buttons
                // store halfDayMinutes and totalMinutes as strings (e.g. "240.0"), which parse
                // back to the same Double. Any other nonzero value selects manual and needs an
                // integer minute string for parseInt.
                if (amountParser.formatAmount(currentEmployee.getNarration()).equals(holder.totalMinutes)){
                    holder.fullDayButton.setChecked(true);
                }
                else if (amountParser.formatAmount(currentEmployee.getNarration()).equals(holder.halfDayMinutes)){
                    holder.halfDayButton.setChecked(true);
                }
                else if (amountParser.formatAmount(currentEmployee.getNarration())==0){
                    holder.absentButton.setChecked(true);
                }
                else{
                    Integer workHrInMin=Integer.parseInt(lblWorkHr.getText().toString());
                    holder.manualButton.setChecked(true);
                    holder.workHrLabel.setText("W-Hrs: " + timeConverter.getHours(workHrInMin) + ":" + timeConverter.getMinutes(workHrInMin));
                    holder.workHrLabel.setVisibility(View.VISIBLE);
                }
                break;
            default:
                holder.absentButton.setChecked(true);
        }

        // Overtime Implementations ...................................
        if(currentEmployee.getNote().equals("Day + Hour")){
            if (amountParser.formatAmount(lblOverTime.getText().toString())>0){
                Integer otInMin=Integer.parseInt(lblOverTime.getText().toString());
                int otHr=timeConverter.getHours(otInMin);
                int otMin=timeConverter.getMinutes(otInMin);
                holder.overtimeCheck.setText("OT: " + otHr + ":" + otMin);
                holder.overtimeCheck.setChecked(true);
            }
            else{
                holder.overtimeCheck.setText("OT");
                holder.overtimeCheck.setChecked(false);
            }
        }
        else{
            // Other modes show the parsed amount as is, e.g. "OT: 2.0" when the stored value is
            // "2".
            holder.overtimeCheck.setText("OT: " + amountParser.formatAmount(lblOverTime.getText().toString()));
            if (amountParser.formatAmount(lblOverTime.getText().toString())>0){
                holder.overtimeCheck.setChecked(true);
            }
            else{
                holder.overtimeCheck.setChecked(false);
            }
        }

        // Narration Implementations ....................................
        if (currentEmployee.getReference()!=null && currentEmployee.getReference().length()>0){
            holder.narrationView.setText(currentEmployee.getReference());
            holder.narrationView.setVisibility(View.VISIBLE);
        }
        else{
            holder.narrationView.setVisibility(View.GONE);
        }

        rowView.setClickable(false);//set row UI not Clickable

        //listen to narration click
        narrationLayout.setOnClickListener(v -> {
            if (narrationListener != null) {
                narrationListener.onNarrationClicked(position, lblID.getText().toString(), lblEID.getText().toString());
            }
        });

        //listen to the change in attendance
        holder.attendanceGroup.setTag(position);
        // Each selection reports the button name, both labels and the value to store. Half and
        // full store mode-specific values, e.g. ".5" and "1" in Day mode or "240.0" and "480.0"
        // for an 8-hour Day + Hour row. Absent stores "0"; work-hours and manual report "0" but
        // leave the list entry as it is.
        holder.attendanceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.rbWorkHr:
                    attendanceChangeListener.onAttendanceChanged("rbWorkHr", lblID.getText().toString(), lblEID.getText().toString(), "0");
                    break;

                case R.id.rbHalfDay:
                    if (holder.attendanceType.equals("Day + Hour")) {
                        attendanceChangeListener.onAttendanceChanged("rbHalfDay", lblID.getText().toString(), lblEID.getText().toString(), holder.halfDayMinutes.toString());
                        employees.get((int) holder.attendanceGroup.getTag()).setNarration(holder.halfDayMinutes.toString());
                    } else {
                        attendanceChangeListener.onAttendanceChanged("rbHalfDay", lblID.getText().toString(), lblEID.getText().toString(), ".5");
                        employees.get((int) holder.attendanceGroup.getTag()).setNarration(".5");
                    }
                    break;
                case R.id.rbFullDay:
                    if (holder.attendanceType.equals("Day + Hour")) {
                        attendanceChangeListener.onAttendanceChanged("rbFullDay", lblID.getText().toString(), lblEID.getText().toString(), holder.totalMinutes.toString());
                        employees.get((int) holder.attendanceGroup.getTag()).setNarration(holder.totalMinutes.toString());
                    } else {
                        attendanceChangeListener.onAttendanceChanged("rbFullDay", lblID.getText().toString(), lblEID.getText().toString(), "1");
                        employees.get((int) holder.attendanceGroup.getTag()).setNarration("1");
                    }
                    break;
                case R.id.rbAbsent:
                    attendanceChangeListener.onAttendanceChanged("rbAbsent", lblID.getText().toString(), lblEID.getText().toString(), "0");
                    employees.get((int) holder.attendanceGroup.getTag()).setNarration("0");
                    break;
                case R.id.rbManual:
                    attendanceChangeListener.onAttendanceChanged("rbManual", lblID.getText().toString(), lblEID.getText().toString(), "0");
                    break;
            }
        });

        //listen to the change in overtime
        holder.overtimeCheck.setOnClickListener(v -> {
            overtimeListener.onOvertimeClicked(position, lblID.getText().toString(), lblEID.getText().toString());
            holder.overtimeCheck.setChecked(false);
        });

        // listen to category click
        holder.categoryCheck.setOnClickListener(v -> {
            // The check reads the narration from the list, which the attendance handler updates on
            // half, full and absent. A zero or missing value unchecks the box and shows a toast;
            // otherwise the listener is called and the box stays checked only if it already has a
            // category name.
            if(isPositiveAmount(  employees.get((int) holder.attendanceGroup.getTag()).getNarration() )){
                categoryListener.onCategorySelected(position, lblID.getText().toString(), lblEID.getText().toString());
                if(holder.categoryCheck.getText().length()==0){
                    holder.categoryCheck.setChecked(false);
                }else{
                    holder.categoryCheck.setChecked(true);
                }
            }else{
                holder.categoryCheck.setChecked(false);
                Toast.makeText(context,"Mark the attendance first.",Toast.LENGTH_SHORT).show();
            }

        });

        return rowView;
    }

    public void setNarrationListener(NarrationListener narrationListener) {
        this.narrationListener = narrationListener;
    }

    public void setOvertimeListener(OvertimeListener overtimeListener) {
        this.overtimeListener = overtimeListener;
    }

    public interface AttendanceChangeListener {
        /**
         * radioName is the button's id name such as "rbHalfDay", and storeValue the value that
         * button records, as described in getView.
         */
        void onAttendanceChanged(String radioName, String entityCode, String rowID, String storeValue);
    }

    public void setAttendanceChangeListener(AttendanceChangeListener attendanceChangeListener) {
        this.attendanceChangeListener = attendanceChangeListener;
    }
}
