/*
 * Shows one employee's record, looked up by the "eid" extra, in three tab-switched sections under
 * a collapsing app bar. onCreate builds the toolbar and tabs and registers the app bar listener.
 * It then reads the id and calls bindViews before bindData, because bindData needs the
 * EmployeeManager and the views that bindViews creates and looks up. bindData loads the record,
 * fills every field, picks which wage row to show, loads the photo and finally fills blank fields
 * with a placeholder. onResume runs bindData again, so changes saved in the editor that the edit
 * button opens appear on return.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.zenberen.wageplus.ProfileDesign.HeaderView;
import com.zenberen.wageplus.data.Employee;
import com.zenberen.wageplus.data.EmployeeManager;
import com.zenberen.wageplus.data.SettingDb;

public class Profile extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Stays empty when the activity is started without extras; the same value is used for the
     * lookup and is forwarded to the editor.
     */
    String employeeId="";

    HeaderView toolbarHeader;
    HeaderView floatHeader;
    AppBarLayout appBar;
    Toolbar toolbar;
    ImageView editButton;
    LinearLayout basicInfoLayout, workInfoLayout, bankInfoLayout;
    RelativeLayout wagePerHalfDayLayout, wagePerHourLayout;

    ImageView profileImage;
    TextView departmentView, addressView, address2View, phone, phone2;
    TextView pidLabel1, pidLabel2, pidLabel3;
    TextView pid1, pid2, pid3, email;
    TextView dob, gender, maritalStatus, maritalSince;
    TextView bankName, bankAccount, bankIfsc, bankBranch;
    TextView statusView, doj;
    TextView wageType, workingTime, wagePerDay, wagePerHalf, wagePerHour, otAmount;

    /**
     * Mirrors the toolbar header's visibility so onOffsetChanged changes it only on a transition.
     * Because it starts false, the first offset callback below full collapse hides the header.
     */
    private boolean toolbarHeaderHidden = false;

    /**
     * Replaced on every bindData call by the record fetched from employeeManager.
     */
    Employee employee = new Employee();
    EmployeeManager employeeManager;
    SettingDb labelProvider;

    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle("");

        toolbarHeader = (HeaderView) findViewById(R.id.toolbar_header_view);
        floatHeader = (HeaderView) findViewById(R.id.float_header_view);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the action bar lets the home arrow arrive as android.R.id.home in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tabs are added in the order Basic, Work, Bank, so their positions 0, 1 and 2 match the
        // branches of the listener set in bindViews.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText("Basic Info");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Work Info");
        tabLayout.addTab(tab);

        tab = tabLayout.newTab();
        tab.setText("Bank Info");
        tabLayout.addTab(tab);

        setupAppBar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null when there is no "eid" mapping, which replaces the
            // empty default.
            employeeId = bundle.getString("eid");
        }

        // Must run before bindData, which dereferences employeeManager and the view fields that
        // are set here.
        bindViews();
        bindData();
    }

    private void bindData() {
        employee = employeeManager.findEmployee(employeeId);

        // Only the exact text "Day + Hour" shows the hourly row and hides the half-day row. Any
        // other value, such as "Day" or "day + hour", shows the half-day row instead.
        if (employee.getWageType().equals("Day + Hour")) {
            wagePerHalfDayLayout.setVisibility(View.GONE);
            wagePerHourLayout.setVisibility(View.VISIBLE);
        } else {
            wagePerHalfDayLayout.setVisibility(View.VISIBLE);
            wagePerHourLayout.setVisibility(View.GONE);
        }

        // Both headers get the same name and department. The toolbar copy is the one
        // onOffsetChanged shows only when the bar is fully collapsed.
        toolbarHeader.setNameAndLastSeen(employee.getName(), employee.getDepartment());
        floatHeader.setNameAndLastSeen(employee.getName(), employee.getDepartment());

        loadPhoto(employee.getPhoto());

        departmentView.setText(employee.getDesignation());
        doj.setText(employee.getJoinDate());

        dob.setText(employee.getDob());
        gender.setText(employee.getGender());
        maritalStatus.setText(employee.getMaritalStatus());
        maritalSince.setText(employee.getMaritalSince());

        addressView.setText(employee.getAddress());
        address2View.setText(employee.getAddress2());
        phone.setText(employee.getPhone());
        phone2.setText(employee.getPhone2());
        email.setText(employee.getEmail());

        pid1.setText(employee.getPid1());
        pid2.setText(employee.getPid2());
        pid3.setText(employee.getPid3());

        bankName.setText(employee.getBank());
        bankAccount.setText(employee.getBankAccount());
        bankIfsc.setText(employee.getBankIfsc());
        bankBranch.setText(employee.getBankBranch());

        wageType.setText(employee.getWageType());
        wagePerDay.setText(employee.getWage());
        wagePerHalf.setText(employee.getHalfWage());
        wagePerHour.setText(employee.getHalfWage());
        otAmount.setText(employee.getOvertime());

        // A status of 0 reads as Active, and every other value reads as InActive.
        if (employee.getStatus() == 0) {
            statusView.setText("Active");
        } else {
            statusView.setText("InActive");
        }
        workingTime.setText(employee.getWorkHours());

        // Runs last because it tests the length of the text just set. Only the fields it lists get
        // the placeholder; status, wage and work-hour views keep whatever text they were given.
        showNullPlaceholders();
    }

    private void bindViews() {
        // These are created here, not in a field initializer, because they take this activity as
        // their context.
        employeeManager = new EmployeeManager(this);
        labelProvider = new SettingDb(this);

        editButton = (ImageView) findViewById(R.id.btEdit);

        bankInfoLayout = (LinearLayout) findViewById(R.id.llBankInformation);
        workInfoLayout = (LinearLayout) findViewById(R.id.llWorkInformation);
        basicInfoLayout = (LinearLayout) findViewById(R.id.llBasicInfo);

        wagePerHalfDayLayout = (RelativeLayout) findViewById(R.id.rlWagePerHalfDay);
        wagePerHourLayout = (RelativeLayout) findViewById(R.id.rlWagePerHour);

        profileImage = (ImageView) findViewById(R.id.img_profile);
        departmentView = (TextView) findViewById(R.id.tvDepartment);
        addressView = (TextView) findViewById(R.id.tvAddress);
        address2View = (TextView) findViewById(R.id.tvAddress1);
        phone = (TextView) findViewById(R.id.tvNumber);
        phone2 = (TextView) findViewById(R.id.tvNumber2);

        pidLabel1 = (TextView) findViewById(R.id.tvPid1Label);
        pidLabel2 = (TextView) findViewById(R.id.tvPid2Label);
        pidLabel3 = (TextView) findViewById(R.id.tvPid3Label);

        pid1 = (TextView) findViewById(R.id.tvPid1);
        pid2 = (TextView) findViewById(R.id.tvPid2);
        pid3 = (TextView) findViewById(R.id.tvPid3);
        email = (TextView) findViewById(R.id.tvEmail);

        dob = (TextView) findViewById(R.id.tvDob);
        gender = (TextView) findViewById(R.id.tvGender);
        maritalStatus = (TextView) findViewById(R.id.tvMaritalStatus);
        maritalSince = (TextView) findViewById(R.id.tvMaritalSince);

        bankName = (TextView) findViewById(R.id.tvBankName);
        bankAccount = (TextView) findViewById(R.id.tvBankAcc);
        bankIfsc = (TextView) findViewById(R.id.tvBankIfsc);
        bankBranch = (TextView) findViewById(R.id.tvBankBranch);

        statusView = (TextView) findViewById(R.id.tvStatus);
        doj = (TextView) findViewById(R.id.tvDoj);

        wageType = (TextView) findViewById(R.id.tvWageType);
        workingTime = (TextView) findViewById(R.id.tvWorkingTime);
        wagePerDay = (TextView) findViewById(R.id.tvWagePerDay);
        wagePerHalf = (TextView) findViewById(R.id.tvWagePerHalf);
        wagePerHour = (TextView) findViewById(R.id.tvWagePerHour);
        otAmount = (TextView) findViewById(R.id.tvOtAmt);

        // The captions of the three PID fields come from settings keyed by integer, so they follow
        // whatever the settings hold.
        pidLabel1.setText(labelProvider.getValue(22));
        pidLabel2.setText(labelProvider.getValue(23));
        pidLabel3.setText(labelProvider.getValue(24));

        // This is registered after the tabs are added, so the visibility of the sections comes
        // from the layout until the user picks a tab. Reselecting a tab does nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Shows only the section that belongs to the chosen tab
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    basicInfoLayout.setVisibility(View.VISIBLE);
                    workInfoLayout.setVisibility(View.GONE);
                    bankInfoLayout.setVisibility(View.GONE);
                } else if (tab.getPosition() == 1) {
                    workInfoLayout.setVisibility(View.VISIBLE);
                    basicInfoLayout.setVisibility(View.GONE);
                    bankInfoLayout.setVisibility(View.GONE);
                } else if (tab.getPosition() == 2) {
                    bankInfoLayout.setVisibility(View.VISIBLE);
                    basicInfoLayout.setVisibility(View.GONE);
                    workInfoLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // The button and clickEdit both lead to openEditor, so either wiring opens the same
        // editor.
        editButton.setOnClickListener(view -> openEditor());
    }

    private void setupAppBar() {
        appBar.addOnOffsetChangedListener(this);
    }

    /**
     * Expects a non-null array. A photo of 10 bytes or fewer, for example an empty array, loads
     * the placeholder drawable instead.
     */
    private void loadPhoto(byte[] image) {
        // Very short byte arrays are treated as "no photo"
        if (image.length > 10) {
            Glide.with(this).load(image).into(profileImage);
        } else {
            Glide.with(this).load(R.drawable.profile_placeholder).into(profileImage);
        }
        // A transparent color filter leaves the loaded image visible without any tint.
        profileImage.setColorFilter(ContextCompat.getColor(this, android.R.color.transparent));
    }

    private void showNullPlaceholders() {
        if (departmentView.getText().length() == 0) departmentView.setText("- null -");

        if (doj.getText().length() == 0) doj.setText("- null -");
        if (dob.getText().length() == 0) dob.setText("- null -");
        if (gender.getText().length() == 0) gender.setText("- null -");
        if (maritalStatus.getText().length() == 0) maritalStatus.setText("- null -");
        if (maritalSince.getText().length() == 0) maritalSince.setText("- null -");

        if (addressView.getText().length() == 0) addressView.setText("- null -");
        if (address2View.getText().length() == 0) address2View.setText("- null -");
        if (phone.getText().length() == 0) phone.setText("- null -");
        if (phone2.getText().length() == 0) phone2.setText("- null -");
        if (email.getText().length() == 0) email.setText("- null -");

        if (pid1.getText().length() == 0) pid1.setText("- null -");
        if (pid2.getText().length() == 0) pid2.setText("- null -");
        if (pid3.getText().length() == 0) pid3.setText("- null -");

        if (bankName.getText().length() == 0) bankName.setText("- null -");
        if (bankAccount.getText().length() == 0) bankAccount.setText("- null -");
        if (bankIfsc.getText().length() == 0) bankIfsc.setText("- null -");
        if (bankBranch.getText().length() == 0) bankBranch.setText("- null -");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the profile for the up arrow, then still defers to the superclass for the return
        // value.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Shows the toolbar header once the app bar is fully collapsed and hides it again otherwise
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // percentage is the collapsed fraction of the bar. With a scroll range of 300, an offset
        // of -300 gives 1.0 and shows the toolbar header, while -150 gives 0.5 and hides it.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;

        // Each branch flips the flag so repeated callbacks in the same state do not call
        // setVisibility again.
        if (percentage == 1f && toolbarHeaderHidden) {
            toolbarHeader.setVisibility(View.VISIBLE);
            toolbarHeaderHidden = !toolbarHeaderHidden;

        } else if (percentage < 1f && !toolbarHeaderHidden) {
            toolbarHeader.setVisibility(View.GONE);
            toolbarHeaderHidden = !toolbarHeaderHidden;
        }
    }

    /**
     * The public method with a single View parameter has the shape Android requires for a layout
     * onClick handler.
     */
    public void clickEdit(View view) {
        openEditor();
    }

    private void openEditor() {
        // Passes the same "eid" key this activity reads, so the editor works on the record shown
        // here.
        Intent i = new Intent(this, AddEmployee.class);
        Bundle b = new Bundle();
        b.putString("eid", employeeId);
        i.putExtras(b);
        startActivity(i);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs right after onCreate on first start, so the data is bound twice then. Later it
        // reloads the record after returning from the editor.
        bindData();
    }
}
