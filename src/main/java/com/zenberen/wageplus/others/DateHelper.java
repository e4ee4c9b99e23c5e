/*
 * Converts, steps and reads date strings, mostly between the display pattern dd-MM-yyyy and the
 * ISO pattern yyyy-MM-dd. It also rounds amounts to two decimals and wraps device-id, network,
 * restart and password-screen calls. Each method that parses a date makes a fresh SimpleDateFormat
 * in the default locale and a Calendar that starts at the current time, then formats that
 * Calendar. A ParseException is therefore printed and the result falls back to today, or today
 * shifted by a day. The only instance state is the number format that formatAmount reconfigures on
 * each call.
 */
package com.zenberen.wageplus.others;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.zenberen.wageplus.PasswordAuthentication;
import com.zenberen.wageplus.data.SettingDb;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /**
     * Once formatAmount casts numberFormat into it, this is the same object, so applyPattern also
     * changes numberFormat.
     */
    DecimalFormat decimalFormat;
    /**
     * The US locale fixes the decimal separator as a dot, so the formatted text can be read back
     * by Double.valueOf; in a locale with a comma separator that read would fail.
     */
    NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);

    /**
     * amount must be non-null; its toString text goes through formatAmount, so 2.0/3 comes back as
     * 0.67.
     */
    public Double formatDouble(Double amount)
    {
        return formatAmount(amount.toString());
    }

    /**
     * Rounds by formatting to two decimals and parsing the text back, e.g. "3.14159" becomes
     * "3.14" and then 3.14. Null or empty input gives 0.0, and text that is not a number makes
     * Double.valueOf throw NumberFormatException.
     */
    public Double formatAmount(String amount)
    {
        Double amt = 0.00;
        decimalFormat = (DecimalFormat)numberFormat;
        // The pattern has no grouping separator, so 1234.5 formats as 1234.50, which
        // Double.valueOf can read.
        decimalFormat.applyPattern(getDecimalPattern());


        if (amount != null && !amount.isEmpty())
        {
            amt = Double.valueOf(amount);
            amt = Double.valueOf(decimalFormat.format(amt));
        }

        return amt;
    }

    public String getDecimalPattern()
    {
        return "0.00";
    }

    public String getCurrentDate()
    {
        String pattern = getDisplayDatePattern();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String currentDate = sdf.format(new Date());
        return currentDate;
    }

    /**
     * Parses date with from and re-emits it with to. SimpleDateFormat is lenient by default, so an
     * out-of-range field such as day 32 rolls into the next month instead of failing.
     */
    public String convertDateFormat(String date, String from, String to)
    {
        String retDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat(from);
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sdf = new SimpleDateFormat(to);

        retDate = sdf.format(c.getTime());

        return retDate;
    }
    public String getIsoDatePattern()
    {
        return "yyyy-MM-dd";
    }

    /**
     * Returns the two-digit day, e.g. the 5th gives 05; unparseable input gives today's day.
     */
    public String getDayOfMonth(String date, String sourcePattern)
    {
        String retDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat(sourcePattern);
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sdf = new SimpleDateFormat("dd");

        retDate = sdf.format(c.getTime());

        return retDate;
    }

    /**
     * Returns the abbreviated weekday name in the default locale. Any exception is swallowed, not
     * only ParseException, so bad input of any kind yields today's weekday.
     */
    public String getDayOfWeekName(String date, String sourcePattern)
    {
        String retDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat(sourcePattern);
        Calendar c = Calendar.getInstance();

        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex)
        {

        }

        sdf = new SimpleDateFormat("EEE");

        retDate = sdf.format(c.getTime());

        return retDate;
    }

    public String getDisplayDatePattern()
    {
        return "dd-MM-yyyy";
    }

    /**
     * Scales by the system display density and truncates, e.g. 10 dp at density 1.5 gives 15, and
     * 3 dp gives 4 (4.5 cut down).
     */
    public int dpToPx(int dp)
    {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Any failure leaves the Calendar at now, so today's ISO date is returned.
     */
    public String dateToIsoDate(String date)
    {
        String retDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat(getDisplayDatePattern());
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        sdf = new SimpleDateFormat(getIsoDatePattern());
        retDate = sdf.format(c.getTime());

        return retDate;
    }

    /**
     * The reverse of dateToIsoDate; here only ParseException is caught.
     */
    public String isoDateToDisplayDate(String date)
    {
        String retDate = "";

        SimpleDateFormat sdf = new SimpleDateFormat(getIsoDatePattern());
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        sdf = new SimpleDateFormat(getDisplayDatePattern());
        retDate = sdf.format(c.getTime());

        return retDate;
    }

    /**
     * Calendar.add carries over month and year ends, so day 31 of a 31-day month becomes day 1 of
     * the next. Unparseable input yields tomorrow.
     */
    public String addOneDay(String date, String pattern)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        try{
            c.setTime(sdf.parse(date));
        }

        catch(ParseException e)
        {
            e.printStackTrace();
        }

        c.add(Calendar.DATE, 1);
        sdf = new SimpleDateFormat(pattern);

        return sdf.format(c.getTime());
    }

    /**
     * Opens the password screen only when setting 16 holds "1"; otherwise nothing happens.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context, and toHome reaches
     * the screen as an extra.
     */
    public void openPasswordAuthentication(Context context, boolean toHome)
    {
        SettingDb settings = new SettingDb(context);

        if (settings.getValue(16).equals("1"))
        {
            Intent intent = new Intent(context, PasswordAuthentication.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("toHome", toHome);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Mirror of addOneDay: day 1 of a month becomes the previous month's last day, and unparseable
     * input yields yesterday.
     */
    public String subtractOneDay(String date, String pattern)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar c = Calendar.getInstance();
        try{
            //Setting the date to the given date
            c.setTime(sdf.parse(date));
        }

        catch(ParseException e)
        {
            e.printStackTrace();
        }

        //Number of Days to add
        c.add(Calendar.DATE, -1);
        sdf = new SimpleDateFormat(pattern);

        return sdf.format(c.getTime());
    }

    /**
     * Chooses a source by API level. Below M it takes the Wi-Fi MAC address and falls back to the
     * telephony device id when that is null. Above M and below Q it takes the telephony device id.
     * For M itself and for Q or later it takes Settings.Secure.ANDROID_ID. Both telephony paths
     * return an empty string when READ_PHONE_STATE is not granted.
     */
    public String getDeviceId(Context ctx)
    {
        String deviceId = "";
        int apilevel = Integer.valueOf(android.os.Build.VERSION.SDK);

        if (apilevel < Build.VERSION_CODES.M)
        {
            WifiManager wm = (WifiManager) FacebookSdk.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            deviceId = wm.getConnectionInfo().getMacAddress();

            if (deviceId == null) {
                // on last attempt, we get the device id of device
                TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    return "" ;
                }
                deviceId = tManager.getDeviceId();
            }
        }

        else if (apilevel > Build.VERSION_CODES.M && apilevel < Build.VERSION_CODES.Q)
        {
            TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                return "" ;
            }
            deviceId = tManager.getDeviceId();
        }

        else
        {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }


        Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        return deviceId;
    }

    /**
     * Returns false and shows a short toast when there is no active network or it is not
     * connected; otherwise returns true.
     */
    public boolean isNetworkAvailable(Context ctx)
    {
        boolean avail = true;
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        if (!isConnected) {
            avail = false;
            Toast.makeText(ctx, "No Internet Connection!", Toast.LENGTH_SHORT)
                    .show();
        }
        return avail;
    }

    /**
     * Relaunches the app's own launcher activity; CLEAR_TOP closes the activities above it if it
     * is already in the task.
     */
    public void restartApp(Context context)
    {
        Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(mStartActivity);
    }

    //helpers
    public Double parseDouble(String number, double _default)
    {
        // Any exception, including null or non-numeric text, leaves the default, e.g.
        // parseDouble("abc", 1.5) returns 1.5.
        Double res = _default;

        try {
            res = Double.valueOf(number);
        }
        catch (Exception exception)
        {

        }

        return res;
    }

    public Integer parseInteger(String number, int _default)
    {
        // Same fallback for integers; decimal text such as "3.5" also gives the default.
        Integer res = _default;

        try {
            res = Integer.valueOf(number);
        }
        catch (Exception exception)
        {

        }

        return res;
    }
}
