/*
 * Activates a premium licence by posting the user's credentials and device details to a licence
 * server from a background task, and keeps the server's JSON reply in preferences so later checks
 * work offline. A reply with status "100" is stored under webresult along with pe, pt and tu, and
 * a dialog then offers to restart the app; known failure codes clear the stored reply instead.
 * isActive reads that stored reply and checks its status and expiry date, and
 * reactivateStoredLicense resends the credentials it holds. The quiet flag suppresses the progress
 * dialog and every result dialog.
 */
package com.zenberen.wageplus.others;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivator {
    Context context;
    DateHelper deviceUtils;
    PrefsHelper prefs;
    /**
     * When true, no progress or result dialogs are shown; toasts still are.
     */
    Boolean quiet;


    public ProductActivator(Context context, Boolean initializeQuietly) {
        this.context = context;
        prefs = new PrefsHelper(context);
        deviceUtils = new DateHelper();
        this.quiet = initializeQuietly;
    }

    /**
     * A single space is not valid JSON, so after this getStoredResponse yields null and isActive
     * returns false.
     */
    private void clearStoredResponse() {
        prefs.putString("webresult", " ");
    }

    /**
     * Returns null when the stored text is missing (read back as empty) or is not JSON; callers
     * treat null as no licence.
     */
    private JSONObject getStoredResponse() {
        try {
            String response = prefs.getString("webresult");
            JSONObject oJson = new JSONObject(response);
            return oJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares whole days in yyyy/MM/dd form: today's date is formatted and parsed again to drop
     * the time of day. The licence counts as expired on the expiry day itself, because equal dates
     * give compareTo 0. A date that fails to parse counts as not expired.
     */
    private boolean isExpired(String exprireDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date strDate = null;
        try {
            strDate = sdf.parse(exprireDate);
            Date curDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));//current date

            if (curDate.compareTo(strDate) >= 0) {//expired

                return true;

            } else {
                //not expired
                return false;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing in quiet mode; when restartNeeded is true, the OK button relaunches the app.
     */
    private void showDialog(String title, String message, final Boolean restartNeeded) {
        if (!quiet) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);

            TextView textView = new TextView(context);

            // 24 dp is converted to pixels so the padding scales with screen density.
            int dp24 = deviceUtils.dpToPx(24);
            textView.setPadding(dp24, dp24, dp24, dp24);
            textView.setText(message);
            builder.setView(textView);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            if (restartNeeded) {
                                ProductActivator.this.restartApp();
                            }


                        }
                    });
            //restart required for activate premium version
            builder.show();
        }

    }

    /**
     * Starts the package's launch activity with CLEAR_TOP, so activities above it in the task are
     * removed.
     */
    private void restartApp() {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    private void handleResponse(String response) {
        try {
            // All backslashes are stripped before parsing, so escaped slashes such as \/ in the
            // reply become plain /; the stripped text is what gets stored.
            response = response.replace("\\", "");
            JSONObject result = new JSONObject(response);
            Object status = result.get("status");
            // get returns the raw JSON value, so only the string "100" matches; any other status,
            // or a parse error, leaves stored data untouched and shows nothing.
            if (status.equals("100")) {
                // pe holds the expiry date that SubscriptionManager.showExpiryReminder reads.
                prefs.putString("pe", result.getString("exp"));
                prefs.putString("pt", result.getString("upass"));
                prefs.putString("tu", "1"); //update
                //store web response for offline validation
                prefs.putString("webresult", response);
                showDialog("Wage Plus Payroll Premium", "Thank you for activate Wage Plus Payroll Premium.", true);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Arguments are positional for ActivationTask: the device id goes out as did, and the imei
     * field is sent as an empty string.
     */
    public void activate(String uname, String upass, String prod) {
        String imei = deviceUtils.getDeviceId(context); // device id
        //device info
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;
        String os_ver = String.valueOf(Build.VERSION.SDK_INT);
        new ActivationTask().execute(uname, upass, imei, "", prod, brand, model, os_ver);
    }

    /**
     * Resends uemail, upass and product from the stored reply. A missing key throws, which shows
     * as a toast even in quiet mode, and an empty uemail sends nothing.
     */
    public void reactivateStoredLicense() {//validate web response stored in local preferences
        try {
            JSONObject result = getStoredResponse();
            if (result != null) {//web response available
                if (result.getString("uemail").length() > 0) {
                    activate(result.getString("uemail"), result.getString("upass"), result.getString("product"));
                }
            }
        } catch (Exception ex) {
            Toast.makeText(context, "Activation error: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True only when a stored reply exists, its status reads "100" and isExpired returns false for
     * its exp; a missing key ends in false.
     */
    public Boolean isActive() {
        try {
            JSONObject oJson = getStoredResponse();
            if (oJson != null) {
                if (oJson.getString("status").equals("100")) {
                    if (!isExpired(oJson.getString("exp"))) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {//null value
                return false;
            }

        } catch (JSONException e1) {
            e1.printStackTrace();

        }



        return false;
    }


    /**
     * Runs the POST off the main thread, then on the main thread maps the reply body to a dialog
     * or to handleResponse. Results pass as plain strings, with "exception" and "unsuccessful -
     * code" as sentinels.
     */
    private class ActivationTask extends AsyncTask<String, String, String> {
        /**
         * Created when the task object is built, whether or not quiet mode will ever show it.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);
        HttpURLConnection connection;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!quiet) {
                progressDialog.setMessage("Loading, Please wait...");
                progressDialog.setCancelable(false);

                progressDialog.show();
            }
        }


        @Override
        protected String doInBackground(String... arg0) {
            try {
                // The server base comes from the licence_server preference when it is set, falling
                // back to a built-in default, and the endpoint path is appended.
                url = new URL(prefs.getStringOrDefault("licence_server", "https://member.vendor.example") + "/mlogin-new-1.php");
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                connection = (HttpURLConnection) url.openConnection();
                // Timeouts are 15 s for reads and 10 s for connecting; going over either raises an
                // IOException that becomes the "exception" sentinel.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");

                connection.setDoInput(true);
                connection.setDoOutput(true);

                // The form-encoded body is built with Uri.Builder, and getEncodedQuery yields
                // e=...&p=... with the values percent-encoded.
                String postparms = new Uri.Builder().appendQueryParameter("e", arg0[0])
                        .appendQueryParameter("p", arg0[1])
                        .appendQueryParameter("did", arg0[2])
                        .appendQueryParameter("imei", arg0[3])
                        .appendQueryParameter("prod", arg0[4])
                        .appendQueryParameter("brand", arg0[5])
                        .appendQueryParameter("model", arg0[6])
                        .appendQueryParameter("os_ver", arg0[7])
                        .appendQueryParameter("rtype", "json")
                        .build().getEncodedQuery();


                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postparms);
                writer.flush();
                writer.close();
                os.close();
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            }
            try {
                int response_code = connection.getResponseCode();
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());
                } else {
                    // A non-200 reply returns this text. It matches no known code and so reaches
                    // handleResponse, where JSON parsing fails and nothing is stored.
                    return ("unsuccessful - " + response_code);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "exception";
            } finally {
                connection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            String dialogTitle = "Activation Failed";
            String dialogMsg;
            if (!quiet)
                progressDialog.dismiss();

            // Codes 1001 to 1004 are compared against the whole body, so the server must send the
            // bare code. Each of them clears the stored reply, which makes isActive false from
            // then on.
            if (result.equals("exception")) {
                showDialog("No Internet Connection", "No Internet connection, Make sure Wi-Fi or cellular data is turned on, then try again.", false);
            } else if (result.equals("1001")) {
                dialogMsg = "Username or Password is wrong!";
                showDialog(dialogTitle, dialogMsg, false);
                clearStoredResponse();
            } else if (result.equals("1002")) {
                dialogMsg = "You are not registered. Please register and subscribe premium version from website.";
                showDialog(dialogTitle, dialogMsg, false);
                clearStoredResponse();
            } else if (result.equals("1003")) {
                dialogMsg = "You are not subscribed /Subscription expired.";
                showDialog(dialogTitle, dialogMsg, false);
                clearStoredResponse();
            } else if (result.equals("1004")) {
                dialogMsg = "You already logged in another device!";
                showDialog(dialogTitle, dialogMsg, false);
                clearStoredResponse();
            } else {
                handleResponse(result);

            }
            Boolean b = result.equalsIgnoreCase("true");

        }

    }
}
