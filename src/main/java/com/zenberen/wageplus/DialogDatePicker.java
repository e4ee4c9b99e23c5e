/*
 * Lets the user pick a from/to date period and returns it to the caller. onCreate prefills both
 * fields from the "dtfrom" and "dtto" extras, and tapping either field opens a date picker
 * fragment. clickOK runs validateDates and, only on success, returns the two strings under the
 * same keys with RESULT_OK. The pickers and the parser share DateHelper's display pattern.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.DatePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogDatePicker extends AppCompatActivity {
    TextView fromField;
    DateHelper dateHelper;
    TextView toField;


    /**
     * Returns 1 when both fields are filled and the from date is not after the to date, otherwise
     * 0; equal dates pass. An empty field shows "Select Date" and a later from date shows "Invalid
     * Date Period". Text that fails to parse under the display pattern is caught and returns 0
     * with no message.
     */
    private int validateDates()
    {
        try {
            if(!fromField.getText().toString().isEmpty() && !toField.getText().toString().isEmpty()) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateHelper.getDisplayDatePattern());
                Date dateFrom = sdf.parse(fromField.getText().toString());
                Date dateTo = sdf.parse(toField.getText().toString());
                if(dateFrom.getTime() > dateTo.getTime()) {
                    Toast.makeText(this, "Invalid Date Period", Toast.LENGTH_SHORT).show();
                }
                else
                    return 1;
            }
            else
                Toast.makeText(this, "Select Date", Toast.LENGTH_SHORT).show();
        }
        catch(Exception ex){}

        return 0;
    }
    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void btCancelClick(View view) {  finish();   }
    public void clickOK(View view) {
        if(validateDates()==1) {
            Intent datePeriod = new Intent();
            Bundle bundle = new Bundle();

            // The dates go back as the displayed text, not as parsed values.
            bundle.putString("dtfrom", fromField.getText().toString());
            bundle.putString("dtto", toField.getText().toString());

            datePeriod.putExtras(bundle);
            setResult(RESULT_OK, datePeriod);

            finish();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_date_picker);
        setTitle("Select Date Period");
        dateHelper =new DateHelper();

        fromField =  findViewById(R.id.txtDateFrom);
        toField = findViewById(R.id.txtDateTo);

        Bundle bundle = getIntent().getExtras();

        if(bundle !=null) {

            if(bundle.getString("dtfrom")!=null)
                fromField.setText( bundle.getString("dtfrom") );
            if(bundle.getString("dtto")!=null)
                toField.setText( bundle.getString("dtto") );

        }
        fromField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerFragment(view, dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern()).show(getSupportFragmentManager().beginTransaction(), "DatePicker");
            }
        });

        toField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerFragment(view, dateHelper.getDisplayDatePattern(), dateHelper.getDisplayDatePattern()).show(getSupportFragmentManager().beginTransaction(), "DatePicker");
            }
        });



    }

}
