/*
 * Lets the user activate a premium plan by entering a registered email, a password and a plan from
 * a spinner, then hands these to ProductActivator. The login button calls doLogin. On API levels
 * above 28 it submits at once. On older levels it first makes sure READ_PHONE_STATE is granted,
 * showing a rationale dialog when Android asks for one. submitLogin checks the fields in a fixed
 * order and stops at the first one that fails. Action bar items open the member site in a browser
 * or close the screen.
 */
package com.zenberen.wageplus;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.zenberen.wageplus.others.FieldValidator;
import com.zenberen.wageplus.others.ProductActivator;

public class Login extends AppCompatActivity {

    /**
     * Build.VERSION.SDK holds the API level as a string, so it is parsed before the comparison.
     * For example, 29 submits directly, while 28 or lower takes the permission path.
     */
    public void doLogin(View view) {
        if (Integer.valueOf(Build.VERSION.SDK) > 28) {
            submitLogin();
        } else {
           checkPhoneStatePermission();
        }
    }
    public void doSubscribe(View view) {
        //open member site
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://member.example/subscribe.php")));
    }
    public void submitLogin() {
        TextInputEditText txtuname = findViewById(R.id.txtuname);
        TextInputEditText txtupass = findViewById(R.id.txtupass);

        Spinner spinPremiumPlan = findViewById(R.id.spinPremiumPlan);

        // Spinner positions 1 to 3 map to product ids. Position 0 leaves the id empty, but that
        // case is rejected below before activation.
        String productid = "";
        switch (spinPremiumPlan.getSelectedItemPosition()){
            case 1 : {productid = "wpp10yr"; break;}
            case 2 : {productid = "wpp2yr"; break;}
            case 3 : {productid = "wpp1yr";break;}
        }
        // Checks run email, then password, then plan, and only the first failure is reported. A
        // field counts as empty when validateNotEmpty returns 0, and focus moves to the failing
        // field.
        if(FieldValidator.validateNotEmpty(txtuname) == 0) {
            Toast.makeText(this, "Enter your registered email", Toast.LENGTH_LONG).show();
            txtuname.requestFocus();
        } else  if(FieldValidator.validateNotEmpty(txtupass) == 0) {
                Toast.makeText(this, "Enter your password", Toast.LENGTH_LONG).show();
                txtupass.requestFocus();
        } else if(spinPremiumPlan.getSelectedItemPosition() == 0) {
                Toast.makeText(this, "Select Your Plan", Toast.LENGTH_LONG).show();
                spinPremiumPlan.requestFocus();
        } else {
            //send request
            ProductActivator activator = new ProductActivator(this, false);
            // Reached only when all three checks pass, so productid is never empty here.
            activator.activate(txtuname.getText().toString(), txtupass.getText().toString(), productid);
        }
        }

    public void openMemberSite() {
        //open member site
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://member.example/index.php")));
    }
    protected void requestPhoneStatePermission() {
        // 110 is the request code that the permission result will carry.
        ActivityCompat.requestPermissions(Login.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 110);
    }
    private void checkPhoneStatePermission() {
        // When the permission is already granted, login goes ahead directly. Otherwise the request
        // is made after the user taps OK on the rationale dialog, or straight away when no
        // rationale is due.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
                alertdialog.setMessage("Permission to access the PHONE STATE for validating premium features.").setTitle("Permission required");
                alertdialog.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                requestPhoneStatePermission();
                            }
                        });
                AlertDialog dialog = alertdialog.create();
                dialog.show();
            } else {
                requestPhoneStatePermission();
            }
        } else {
            this.submitLogin();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Shows a back arrow in the action bar; its clicks arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        setTitle("Activate Premium");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_logout:
                openMemberSite();
                break;
            case android.R.id.home:
                this. finish();
                break;
        }
        // Both handled items still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
