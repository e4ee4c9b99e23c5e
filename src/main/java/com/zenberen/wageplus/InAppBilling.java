package com.zenberen.wageplus;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.zenberen.wageplus.billing.PremiumBillingManager;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.PremiumTrialManager;
import com.zenberen.wageplus.others.PrefsHelper;
import com.zenberen.wageplus.others.SubscriptionManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Purchase screen. Premium users see their current plan. Everyone else gets a trial-status check
 * that decides whether the trial button is shown.
 */
public class InAppBilling extends AppCompatActivity {

    SubscriptionManager subscriptionChecker;
    DateHelper utils = new DateHelper();
    PrefsHelper prefs;
    PremiumTrialManager trialRegistrar;
    Button buyButton, trialButton, activateButton;
    PremiumBillingManager billing;
    TextInputEditText emailInput, mobileInput;
    Spinner countrySpinner;
    TextView renewText, subscribeTypeText, subscribeLabel;
    boolean trialRequested = false;
    /**
     * Returns true only when the whole text matches Patterns.EMAIL_ADDRESS. On any mismatch,
     * including empty text, it sets an error on the field and returns false.
     */
    public static final boolean validateEmail(EditText editText) {
        String email = editText.getText().toString();
        final Boolean isValid;
        if (email == null) {
            return false;
        }
        isValid = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        if (isValid) {
            return true;
        } else {
            editText.setError("Enter valid email.");
            editText.hasFocus();
        }

        return false;
    }

    /**
     * Without a network connection nothing happens and no message is shown.
     */
    public void buyClick(View view) {
        if(utils.isNetworkAvailable(this)){
            showTermsDialog();
        }
    }

    public void activateClick(View view) {
        openLogin();
    }
    /**
     * The flag must be set before the check runs. onPostExecute only opens the activation dialog
     * when it is set, and otherwise just sets the trial button's visibility.
     */
    public void trialClick(View view) {
        if(utils.isNetworkAvailable(this)){
            trialRequested = true;
            // false takes the trial-check branch instead of the subscribe dialog.
            checkPhoneStatePermission(false);
        }
    }

    /**
     * Only the device id is used; TrialCheckTask reads params[0] alone. Any exception here is
     * shown as a short toast.
     */
    public void checkTrialStatus(){
        try {
            String imen;

            imen = utils.getDeviceId(this);
            TrialCheckTask checkTrial = new TrialCheckTask();
            checkTrial.execute(imen, "");

        }catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void openLogin(){
        Intent openIntent = new Intent(this, Login.class);
        startActivity(openIntent);
        finish();
    }

    /**
     * Store or website choice dialog. It is dismissed only after one of the two radio buttons was
     * checked.
     */
    private void showSubscribeDialog(){
        final Dialog dialog = new Dialog(this, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_subscribe);
        dialog.setTitle("Subscribe Premium");
        Button subButton = (Button) dialog.findViewById(R.id.btSubscribe);
        Button loginButton = (Button) dialog.findViewById(R.id.btLogin);
        final RadioButton rdbPlaystore = (RadioButton) dialog.findViewById(R.id.rdbPlaysotre);
        final RadioButton rdbWebsite = (RadioButton) dialog.findViewById(R.id.rdbWebsite);

        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rdbPlaystore.isChecked()){
                    showTermsDialog();
                }else if (rdbWebsite.isChecked()){
                    openSubscribeWebsite();
                }else{
                    // nothing selected: keep the dialog open
                    return;
                }
                dialog.dismiss();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogin();
                dialog.dismiss();
            }
        });
        // Starts from the dialog window's own attributes so that only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager.LayoutParams lp2 = dialog.getWindow().getAttributes();
        lp.copyFrom(lp2);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp); // set the new LayoutParams
    }

    /**
     * The purchase flow starts only on Accept. Cancel just closes the dialog.
     */
    private void showTermsDialog(){
        AlertDialog.Builder eulaAgree = new AlertDialog.Builder(this);
        eulaAgree.setTitle("Terms and Conditions");
        WebView editWeb = new WebView(this);
        editWeb.loadUrl("file:///android_asset/eula.html");
        eulaAgree.setView(editWeb);
        String strButton="Accept";
        eulaAgree.setPositiveButton(strButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                billing.messageShown=false;
                billing.launchPurchaseFlow();
            }
        });
        eulaAgree.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        eulaAgree.show();
    }

    /**
     * The trial is requested only after the email passes validateEmail and the mobile passes
     * InputValidator. Otherwise the dialog stays open with the field errors.
     */
    private void showActivateTrialDialog(){
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Activate Trial ");
        View view = getLayoutInflater().inflate(R.layout.dialog_subscribe_personal_info, null);
        Button subscribeButton = (Button) view.findViewById(R.id.btSubscribe);
        subscribeButton.setText("Activate Trial");
        Button cancelButton = (Button) view.findViewById(R.id.btCancel);
        dialog.setView(view);
        emailInput = (TextInputEditText) view.findViewById(R.id.txtEmail);
        mobileInput = (TextInputEditText) view.findViewById(R.id.txtMobile);

        countrySpinner = (Spinner) view.findViewById(R.id.spinCountries);
        // Locales without a country give an empty display name and are skipped. Duplicates are
        // dropped because several languages share one country.
        Locale[] locale = Locale.getAvailableLocales();
        ArrayList<String> countries = new ArrayList<>();
        String country;
        for( Locale loc : locale ){
            country = loc.getDisplayCountry();
            if( country.length() > 0 && !countries.contains(country) ){
                countries.add( country );
            }
        }
        Collections.sort(countries, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, countries);
        countrySpinner.setAdapter(adapter);
        Locale current = getResources().getConfiguration().locale;
        String curCon = current.getDisplayCountry();
        // Preselects the display country of the current configuration locale.
        countrySpinner.setSelection(countries.indexOf(curCon));

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(InAppBilling.validateEmail(emailInput)){
                    if(InputValidator.validateInput(mobileInput)){
                        trialRegistrar.requestTrial(emailInput.getText().toString(),
                                mobileInput.getText().toString(), countrySpinner.getSelectedItem().toString());
                        dialog.dismiss();
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openSubscribeWebsite(){
        Intent openSub=new Intent(Intent.ACTION_VIEW);
        openSub.setData(Uri.parse("https://members.payroll-vendor.example/subscribe.php"));
        startActivity(openSub);
    }
    /**
     * When the permission is already granted, runs the subscribe dialog or the trial check. When
     * it is not, only the permission request is made here, after a rationale dialog if the system
     * asks for one.
     */
    private void checkPhoneStatePermission(final boolean isSubscribe){
        if (ContextCompat.checkSelfPermission(InAppBilling.this, Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
            // Phone state permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Permission to access the PHONE STATE for validating premium features.")
                        .setTitle("Permission required");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestPhoneStatePermission();

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                requestPhoneStatePermission();
            }
        } else {
            if(isSubscribe){
                showSubscribeDialog();
            }else {
                checkTrialStatus();
            }
        }
    }

    protected void requestPhoneStatePermission(){
        // 110 is the request code that comes back with the permission result.
        ActivityCompat.requestPermissions(InAppBilling.this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                110);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow_back);
        billing = PremiumBillingManager.getInstance(this, this);
        setTitle("Subscribe Premium");
        trialRegistrar = new PremiumTrialManager(this);
        subscriptionChecker = new SubscriptionManager(this);
        prefs = new PrefsHelper(this);
        new SettingDb(this);
        buyButton = (Button) findViewById(R.id.btnBuy);
        trialButton = (Button) findViewById(R.id.btnTrial);
        activateButton = (Button) findViewById(R.id.btnActivate);
        renewText = (TextView) findViewById(R.id.txtRenew);
        subscribeTypeText = (TextView) findViewById(R.id.txtSubscribeType);
        subscribeLabel = (TextView) findViewById(R.id.txtSubscribeLabel);

        // The thank-you layout replaces all three action buttons. Only the trial plan brings the
        // buy button back.
        if(subscriptionChecker.checkPremium(false)){
            try{
                LinearLayout thankyouLayout = (LinearLayout) findViewById(R.id.inappThankyou) ;
                thankyouLayout.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                trialButton.setVisibility(View.GONE);
                activateButton.setVisibility(View.GONE);
                // "pt" holds the plan name. Any other value leaves the plan text as laid out.
                if(prefs.getString("pt").equals("Trial")){
                    subscribeLabel.setText("You are activated Premium Trial");
                    buyButton.setVisibility(View.VISIBLE);
                } else if(prefs.getString("pt").equals("wp_premium.1yr") || prefs.getString("pt").equals("wpp_400_yearly")){
                    subscribeTypeText.setText("Your Plan: Yearly Plan");
                } else if(prefs.getString("pt").equals("wpp1yr")){
                    subscribeTypeText.setText("Your Plan: 1 Year Premium");
                } else if(prefs.getString("pt").equals("wpp10yr")){
                    subscribeTypeText.setText("Your Plan: Lifetime Premium");
                }
                // Yearly plans show no expiry. Every other plan shows "pe" converted from
                // yyyy/MM/dd to dd/MMM/yyyy.
                if(prefs.getString("pt").equals("wp_premium.1yr") || prefs.getString("pt").equals("wpp_400_yearly")){
                    // hide expire text on yearly
                } else {
                    renewText.setText("Expiry on: " + utils.convertDateFormat(prefs.getString("pe"), "yyyy/MM/dd", "dd/MMM/yyyy"));
                }
            }catch (Exception ex){
                Toast.makeText(this, "Error: "+ ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else{
            checkTrialStatus();
        }
        // The listener is set before initBillingClient so the loaded price can be appended. If
        // details are already loaded, the price is appended directly instead.
        billing.listener = new PremiumBillingManager.PremiumLoadListener() {
            @Override
            public void onLoaded() {
                buyButton.setText(buyButton.getText() + " (" + billing.skuDetails.getPrice() + ")");
            }
        };
        if(billing.skuDetails==null){
            billing.initBillingClient();
        }else{
            buyButton.setText(buyButton.getText() + " (" + billing.skuDetails.getPrice() + ")");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * POSTs the device id with t=1. It returns the response body on HTTP 200, "unsuccessful -
     * <code>" on any other status, and an "exception" string on failure.
     */
    private class TrialCheckTask extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog = new ProgressDialog(InAppBilling.this);
        HttpURLConnection connection;
        URL url = null;
        @Override
        protected String doInBackground(String ... params) {
            try {
                url = new URL(prefs.getStringOrDefault("licence_server", "https://api.payroll-vendor.example") + "/users/appFns.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }try {

                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("imei", params[0])
                        .appendQueryParameter("t", "1");
                String query = builder.build().getEncodedQuery();
                connection = (HttpURLConnection) url.openConnection();
                // Read timeout 15 s, connect timeout 10 s.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                connection.connect();
            }catch (IOException e1){
                e1.printStackTrace();
                return "exception, Please try later";
            }
            try {
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so a body of "1" followed by a newline
                    // still compares equal to "1".
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return result.toString();
                } else {
                    return ("unsuccessful - "+response_code);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception, Please try later";
            } finally {
                // Runs on every path of this block, including the returns above.
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // "1" means the trial for this device has already been used
            if(result.equals("1")) {
                trialButton.setVisibility(View.GONE);
                // The toast appears only for a user-started check; the check from onCreate just
                // hides the button.
                if(trialRequested) Toast.makeText(InAppBilling.this, "You trial period is already expired.", Toast.LENGTH_SHORT).show();
            } else{
                trialButton.setVisibility(View.VISIBLE);
                if(trialRequested) {
                    showActivateTrialDialog();
                    trialRequested=false;
                }
            }
            if(result.equalsIgnoreCase("true")){

            }else{

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tLoading, Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
