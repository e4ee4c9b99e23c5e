/*
 * Requests a premium trial from a licence server and reports whether a stored trial is still
 * active. requestTrial starts TrialRegistrationTask, which posts device and contact details in the
 * background while a progress dialog blocks the screen. onPostExecute hands the reply to
 * handleTrialResponse, which stores the expiry date and trial markers in preferences and shows a
 * dialog whose OK button restarts the app. isTrialActive later reads those same preferences, so
 * the stored date must use the format it parses.
 */
package com.zenberen.wageplus.others;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PremiumTrialManager {

    DateHelper deviceHelper = new DateHelper();
    Context context;
     PrefsHelper prefs;

    public PremiumTrialManager(Context context) {
        this.context = context;
        prefs= new PrefsHelper(context);
    }

    /**
     * Expects replies of the form true#<expiry>; the part after # becomes the "pe" value that
     * isTrialActive parses as yyyy/MM/dd. Every other reply, including this task's own error
     * strings such as "unsuccessful - 500", shows the expired toast.
     */
    private void handleTrialResponse(String result){
        String[] typeAndResponse = result.split("#");
        if(typeAndResponse[0].equals("true")){
            prefs.putString("pe",typeAndResponse[1]);
            prefs.putString("pt", "Trial");
            prefs.putString("tu", "1");
            showTrialDialog("Your premium trial period is activated. \n\nExpiry on: "+typeAndResponse[1]);
        }else {
            Toast.makeText(this.context, "Your trial expired!", Toast.LENGTH_LONG).show();
        }

    }
    private void showTrialDialog(String message){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Trial actived successfully.");
        TextView textView= new TextView(context);
        textView.setPadding(16,24,16,16);
        textView.setText(message);
        alertDialog.setView(textView);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deviceHelper.restartApp(context);

               }});
        alertDialog.show();
    }
    /**
     * Does nothing without a network connection, and the device id is sent twice. Errors from
     * reading the device id appear as a short toast.
     */
    public void requestTrial( String Email, String phone, String currentDate){
        try {
            String imei = deviceHelper.getDeviceId(context);
            if(deviceHelper.isNetworkAvailable(context)) {
                new TrialRegistrationTask().execute(imei, imei, Email, phone, currentDate);
            }
        }catch (Exception e){
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Compares whole days: today is formatted and reparsed so its time is midnight, matching the
     * parsed expiry. On the expiry day itself both times are equal and the trial still counts as
     * active. It also requires "pt" to be "Trial", and a date that fails to parse shows a toast
     * and returns false.
     */
    public Boolean isTrialActive() {
        try{
            String expiryDate = prefs.getString("pe");
            String premiumType = prefs.getString("pt");
            if(expiryDate==null ||expiryDate=="") return false;
            SimpleDateFormat sdfyyyyMMdd = new SimpleDateFormat("yyyy/MM/dd");
            java.util.Date ExpiryDate = sdfyyyyMMdd.parse(expiryDate);
            java.util.Date currentDate = sdfyyyyMMdd.parse(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
            if (currentDate.getTime()<=ExpiryDate.getTime() && premiumType.equals("Trial"))
                return true;
        }catch (ParseException e){
            e.printStackTrace();
            Toast.makeText(context, "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * Sends one POST per execute call. Its progress dialog is created along with the task and
     * shown in onPreExecute before the request starts.
     */
    private class TrialRegistrationTask extends AsyncTask<String, String, String>{

        ProgressDialog progressDialog = new ProgressDialog(context);
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The base address comes from the licence_server preference, falling back to a
                // built-in default, with /user/appFns.php appended. A malformed address ends the
                // task with "exception".
                url = new URL(prefs.getStringOrDefault("licence_server", "https://member.vendor.example") + "/user/appFns.php");
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return "exception";
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Gives up after 10 seconds trying to connect or 15 seconds waiting for data.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // The parameters come in the order imei, did, email, phone, date, matching the
                // execute call in requestTrial, and t is always 0.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("imei",params[0])
                        .appendQueryParameter("did",params[1]).appendQueryParameter("email", params[2])
                        .appendQueryParameter("mob", params[3])
                        .appendQueryParameter("c", params[4])
                        .appendQueryParameter("t","0");

                // Only the encoded query text is used, as the form body of the POST.
                String query =builder.build().getEncodedQuery();
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                outputStream.close();
                connection.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
                return "exception, Please try later";
            }
            try {
                int response_code = connection.getResponseCode();
                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK) {
                    // Read data sent from server
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    // Lines are joined without separators, so a reply of several lines becomes one
                    // string.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    // Pass data to onPostExecute method
                    return result.toString();
                } else {
                    // A status other than 200 is returned as text rather than thrown, so
                    // handleTrialResponse still receives a string.
                    return("unsuccessful - "+response_code);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception, Please try later";
            } finally {
                // Runs on every path once the connection was opened in the block above.
                connection.disconnect();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tLoading, Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is why handleTrialResponse can show dialogs and
            // toasts from here.
            progressDialog.dismiss();
            handleTrialResponse(result);

            result.equalsIgnoreCase("true");
        }
    }
}
