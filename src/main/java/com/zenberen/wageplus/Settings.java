/*
 * Runs the settings screen: spinners and switches mirror numbered rows of SettingDb, text rows
 * open DialogSettingsString, and the passcode switch drives a two-step PIN entry through
 * DialogSetPasscode. Results come back to onActivityResult by request code: 100 is the new PIN,
 * 101 the confirmation, 102 the category label, 103 the recovery email, and 1001 to 1003 the
 * personal ID labels. The updatingUi flag is raised while loadSettings pushes stored values into
 * the widgets, so the switch listeners can tell a reload from a user tap. onCreate must set the
 * layout before initViews binds the views, loads their values and attaches the listeners.
 */
package com.zenberen.wageplus;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zenberen.wageplus.data.Setting;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.SubscriptionManager;

/**
 * Screen for app settings. Each setting is a row keyed by an index in SettingDb; loadSettings
 * reads the rows and the listeners write them back through the shared settingsData object.
 */
public class Settings extends AppCompatActivity
{

    Spinner spinWorkFrom, spinWorkTo;                                                                   //Initialize view variable here
    SwitchCompat swPasscode, swGroupCategory;
    SubscriptionManager adHelper;
    /**
     * Shared scratch object: loadSettings replaces it with rows read from the store, and every
     * listener overwrites its key, name and value before calling saveSetting, so no save relies on
     * what it held earlier.
     */
    Setting settingsData = new Setting();
    SettingDb dataStore = new SettingDb(Settings.this);

    Spinner spinEmpSort;                              //Sort employee
    /**
     * newPin holds the first PIN entry between requests 100 and 101, and rePin holds the
     * confirmation; launchPasscodeSetup clears both.
     */
    String newPin  = "";
    String rePin = "";
    TextView txtAttendanceCategoryLabel;
    LinearLayout llAttendanceCategory;
    LinearLayout llRecoveryEmail;
    TextView txtRecoveryEmail;
    /**
     * True only while loadSettings runs; the two switch listeners ignore check changes made while
     * it is set.
     */
    Boolean updatingUi = false;

    LinearLayout llPid1Label;
    LinearLayout llPid2Label;
    LinearLayout llPid3Label;
    TextView txtPid1Label;
    TextView txtPid2Label;
    TextView txtPid3Label;
    private AdView adView;

    /**
     * Copies stored values into the controls: rows 0, 1 and 5 into the spinners, 16 and 26 into
     * the switches, and 18, 19, 22, 23 and 24 into the labels.
     */
    private void loadSettings()
    {

        // Raised first so the setChecked calls below neither start the passcode setup or removal
        // flow nor resave the group-category row.
        updatingUi = true;

        // settingsData is replaced by the stored row here, so after loading it holds row 1; the
        // listeners overwrite it before every save.
        settingsData = dataStore.getSetting(0);                           //Work from setting, index=0
        // Rows 0, 1 and 5 store spinner positions as text, for example "3" selects the fourth
        // item; Integer.valueOf throws NumberFormatException if a stored value is not a whole
        // number.
        spinWorkFrom.setSelection(Integer.valueOf(settingsData.getValue()));              //Set Work from Time

        settingsData = dataStore.getSetting(1);                           //Work to setting, index=1
        spinWorkTo.setSelection(Integer.valueOf(settingsData.getValue()));                //Set Work to Time

        //Set Sort Employee
        spinEmpSort.setSelection(Integer.valueOf(dataStore.getSetting(5).getValue()));

        //Set Passcode Toggle button
        if (dataStore.getSetting(16).getValue().equals("1"))
        {
            swPasscode.setChecked(true);
        }
        else
        {
            swPasscode.setChecked(false);
        }

    //Set Group Category Checkbox
        if(dataStore.getSetting(26).getValue().equals("1"))
        {
            swGroupCategory.setChecked(true);
        }
        else
        {
            swGroupCategory.setChecked(false);
        }

       //Set Category Label
        txtAttendanceCategoryLabel.setText(dataStore.getValue(18));

        //Set Recovery Email Label
        txtRecoveryEmail.setText(dataStore.getValue(19));


        //Set Personal ID 1-2-3 Label
        txtPid1Label.setText(dataStore.getValue(22));
        txtPid2Label.setText(dataStore.getValue(23));
        txtPid3Label.setText(dataStore.getValue(24));

        // Lowered at the end so that later taps on the switches reach their listeners again.
        updatingUi = false;
    }

    /**
     * Binds the views, loads their stored values, and then attaches the listeners that write each
     * change back with one saveSetting call.
     */
    private void initViews()
    {

        spinWorkFrom =  findViewById(R.id.spinWorkFrom);
        spinWorkTo =  findViewById(R.id.spinWorkTo);
        swPasscode =  findViewById(R.id.swithPasscode);
        swGroupCategory = findViewById(R.id.swEnableGroupCategory);
         spinEmpSort =  findViewById(R.id.spinEmpSort);
        txtAttendanceCategoryLabel = findViewById(R.id.txtAttendanceCategoryLabel1);
         llAttendanceCategory =  findViewById(R.id.llAttendanceCategoryLabel);
        llRecoveryEmail = findViewById(R.id.llRecoveryEmail);
        txtRecoveryEmail = findViewById(R.id.txtRecoveryEmail);
        llPid1Label = findViewById(R.id.llPid1Label);
        llPid2Label = findViewById(R.id.llPid2Label);
        llPid3Label = findViewById(R.id.llPid3Label);
        txtPid1Label = findViewById(R.id.txtPid1Label);
        txtPid2Label = findViewById(R.id.txtPid2Label);
        txtPid3Label = findViewById(R.id.txtPid3Label);


        loadSettings();                                                 //Method to load settings from database

        //Start at the settings toggles
        spinWorkFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                //Save work time to database, index=0
                settingsData.set(0, "Work From", String.valueOf(spinWorkFrom.getSelectedItemPosition()));
                dataStore.saveSetting(settingsData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Set work to, index=1
        spinWorkTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                settingsData.set(1, "Work To", String.valueOf(spinWorkTo.getSelectedItemPosition()));
                dataStore.saveSetting(settingsData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //Set Employee Sort
        spinEmpSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                settingsData.set(5, "emp_sort", String.valueOf(spinEmpSort.getSelectedItemPosition()));
                dataStore.saveSetting(settingsData);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //switch listner for passcode toggle
        swPasscode.setOnCheckedChangeListener((compoundButton, aBoolean) ->
        {
            // compoundButton.isChecked() gives the new state: turning the switch on starts PIN
            // setup, turning it off asks for confirmation, and neither happens during a reload.
            if (compoundButton.isChecked())
            {
                if(!updatingUi) {launchPasscodeSetup();}
            } else
                {
                if(!updatingUi) {showRemovePasscodeDialog();}

                }

        });

        //switch listner for Group Category checkbox
        swGroupCategory.setOnCheckedChangeListener((compoundButton, aBoolean) -> {
            if (compoundButton.isChecked())
            {
                // During a reload the lambda returns before saving, so loadSettings never writes
                // back the value it has just read.
                if(!updatingUi) { settingsData.set(26, "group_category_for_attendance", "1"); } else { return; }
            } else
            {
                if(!updatingUi) { settingsData.set(26, "group_category_for_attendance", "0"); } else { return; }

            }

            dataStore.saveSetting(settingsData);

        });

        //Set up a click listner for edit text fields
        llAttendanceCategory.setOnClickListener(v -> {

            // DialogSettingsString gets the row key in sID and the title in dTitle; a RESULT_OK
            // under request 102 makes onActivityResult reload all settings, which refreshes row
            // 18's label.
            Intent dialogIntent =  new Intent(Settings.this, DialogSettingsString.class);
            Bundle inputData =  new Bundle();

            inputData.putInt("sID", 18);
            inputData.putString("dTitle", "Set Attendance Category Label");

            dialogIntent.putExtras(inputData);
            startActivityForResult(dialogIntent, 102);

        }); //Click Listner End

        //Set click listner for Recovery Email
        llRecoveryEmail.setOnClickListener(v -> launchRecoveryEmailDialog());

        //Set Click Listner for Personal ID 1-2-3  Label
        llPid1Label.setOnClickListener(v -> launchPersonalId1Dialog());
        llPid2Label.setOnClickListener(v -> launchPersonalId2Dialog());
        llPid3Label.setOnClickListener(v -> launchPersonalId3Dialog());
    }

    //Passcode Setup Flow
    private void launchPasscodeConfirm(String passcode)
    {

        // Second PIN step: pType "re" and the first PIN in nPin are sent, and the entered
        // confirmation comes back under request code 101.
        Intent dialogIntent = new Intent(Settings.this, DialogSetPasscode.class);
        Bundle inputData =  new Bundle();

        inputData.putString("pType", "re");
        inputData.putString("nPin", passcode);

        dialogIntent.putExtras(inputData);
        startActivityForResult(dialogIntent, 101);

    }
    //Remove passcode
    private void showRemovePasscodeDialog()
    {

        // The dialog cannot be cancelled, so the user must choose. YES clears rows 16 and 17. NOT
        // NOW reloads the settings, which checks the switch again because row 16 is still "1".
        new  AlertDialog.Builder(this)
                .setTitle("Remove Passcode?")
                .setMessage("Do you want to remove passcode?")
                .setPositiveButton("YES", (dialogInterface, i) ->
                {
                    try
                    {
                        //Disable Passcord Toggle
                        settingsData.set(16, "Passcode Toggle", "0");
                        dataStore.saveSetting(settingsData);

                        //Remove Passcode
                        settingsData.set(17, "Passcode", "");
                        dataStore.saveSetting(settingsData);

                        //Message
                        Toast.makeText(this, "Passcode removed.", Toast.LENGTH_LONG).show();
                        // Reloads under updatingUi so the switch shows the stored off state
                        // without reopening this dialog.
                        loadSettings();

                    }
                    catch (Exception e)
                        {
                        }
                }).setNegativeButton("NOT NOW", (dialogInterface, i) -> loadSettings()).setCancelable(false).show();
    }

    //Save Passcode to db
    private void savePasscode(String passcode)
            {
                //1-Create a passcode toggle
                settingsData.set(16, "Passcode Toggle", "1");
                dataStore.saveSetting(settingsData);
                //2-save a passcode
                settingsData.set(17, "Passcode", passcode);
                dataStore.saveSetting(settingsData);
                Toast.makeText(this, "Passcode created successfully.", Toast.LENGTH_LONG).show();
            }

    //Launch dialog to set the Personal Id 1-2-3 Label
    private void launchPersonalId1Dialog(){
        // Request codes 1001 to 1003 pair with personal ID rows 22 to 24; onActivityResult rereads
        // only the matching label rather than every setting.
        Intent dialogIntent = new Intent(Settings.this, DialogSettingsString.class);
        Bundle inputData =  new Bundle();

        inputData.putInt("sID", 22);
        inputData.putString("dTitle", "Set Personal Id 1 Label");
        inputData.putString("hint", "Passport No. / Medical ID / Adhar / etc...");

        dialogIntent.putExtras(inputData);
        startActivityForResult(dialogIntent, 1001);

    }

    private void launchPersonalId2Dialog(){
        Intent dialogIntent = new Intent(Settings.this, DialogSettingsString.class);
        Bundle inputData =  new Bundle();

        inputData.putInt("sID", 23);
        inputData.putString("dTitle", "Set Personal Id 2 Label");
        inputData.putString("hint", "Passport No. / Medical ID / Adhar / etc...");

        dialogIntent.putExtras(inputData);
        startActivityForResult(dialogIntent, 1002);
    }

    private void launchPersonalId3Dialog(){
        Intent dialogIntent = new Intent(Settings.this, DialogSettingsString.class);
        Bundle inputData =  new Bundle();

        inputData.putInt("sID", 24);
        inputData.putString("dTitle", "Set Personal Id 3 Label");
        inputData.putString("hint", "Passport No. / Medical ID / Adhar / etc...");

        dialogIntent.putExtras(inputData);
        startActivityForResult(dialogIntent, 1003);

    }
    //Launch dialog to set recovery email
    private void launchRecoveryEmailDialog(){

        Intent dialogIntent = new Intent(Settings.this, DialogSettingsString.class);
        Bundle inputData =  new Bundle();

        // Row 19 holds the recovery email. This dialog also opens right after a new PIN is saved,
        // and its result under request code 103 reloads every setting.
        inputData.putInt("sID", 19);
        inputData.putString("dTitle", "Set Passcode Recovery Email");

        dialogIntent.putExtras(inputData);
        startActivityForResult(dialogIntent, 103);

    }
    //Launch dialog to setup passcode
    private void launchPasscodeSetup()
            {
                //Here create a passcode, save and re-enter passcode functionality
                newPin = "";
                rePin = "";

                Intent dialogIntent = new Intent(Settings.this, DialogSetPasscode.class);
                Bundle inputData =  new Bundle();

                // pType "new" asks for the first entry; its result comes back under request code
                // 100 with the PIN in nPin.
                inputData.putString("pType", "new");

                dialogIntent.putExtras(inputData);
                startActivityForResult(dialogIntent, 100);
            }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is handled only when the result is RESULT_OK and the Intent is
        // non-null.
        if(requestCode == 100 && resultCode == RESULT_OK && data != null)
        {
            //Passcode  Setup Flow
            Bundle returnBundle = data.getExtras();
            newPin = returnBundle.getString("nPin");
            //open Re-Enter dialog
            if(newPin.length() == 4)
            {
                launchPasscodeConfirm(newPin);
            }
            else
                {
                    loadSettings();                                                 //Method to load settings from database
                }
        }
        if(requestCode == 101 && resultCode == RESULT_OK && data != null)
        {
            //Re-Enter Passcode
            Bundle returnBundle = data.getExtras();
            rePin = returnBundle.getString("nPin");
            //if pin length not 4 number then close
            if(rePin.length() != 4)
            {
                loadSettings();                                                 //Method to load settings from database
            }
            //if both are set then verify n rPin
            if(newPin.equals(rePin))
            {
            //If Both are equal, then save pin to preference
                savePasscode(newPin);
                launchRecoveryEmailDialog();
            }
            else  //if not equal show toast messege
                {
                    Toast.makeText(this, "Re-Enter passcode is not match", Toast.LENGTH_LONG).show();
                    loadSettings();                                                 //Method to load settings from database
                }
        }
        if(requestCode == 102 && resultCode == RESULT_OK && data != null)
        {
            //Update Category Label
            loadSettings();                                                 //Method to load settings from database
        }
        if(requestCode == 103 && resultCode == RESULT_OK && data != null)
        {
            //Update Recovery Email
            loadSettings();                                                 //Method to load settings from database
        }

        // Personal ID results refresh only their own label instead of calling loadSettings.
        if(requestCode == 1001 && resultCode == RESULT_OK && data != null)
        {
            //Update Personal Id 1 Label
            txtPid1Label.setText(dataStore.getValue(22));
        }

        if(requestCode == 1002 && resultCode == RESULT_OK && data != null)
        {
            //Update Personal Id 2 Label
            txtPid2Label.setText(dataStore.getValue(23));
        }

        if(requestCode == 1003 && resultCode == RESULT_OK && data != null)
        {
            //Update Personal Id 3 Label
            txtPid3Label.setText(dataStore.getValue(24));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Allow the activity to be done via button click
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        adHelper = new SubscriptionManager(Settings.this);
        adView = findViewById(R.id.adView);
        //Check Uset Profile
        if(adHelper.checkPremium(false))
        {
            adView.setVisibility(View.GONE);
        }
        else
            {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            }

        // This must follow setContentView, because initViews looks up views in the inflated
        // layout.
        initViews();                                                    //Method to start initialize all views
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        if(item.getItemId() == android.R.id.home)
        {
            // Closes this screen and returns to the one that opened it; the call still falls
            // through to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);

    }
}
