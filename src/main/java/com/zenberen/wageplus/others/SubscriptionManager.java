/*
 * Decides whether premium features are available by trying, in order, a setting that marks the
 * licence free, the stored server activation and a trial, and can prompt the user to subscribe
 * when all three fail. It also warns about an approaching subscription end, using the pe expiry
 * date that ProductActivator stores. The ProductActivator is created in quiet mode, so these
 * checks show no activation dialogs.
 */
package com.zenberen.wageplus.others;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zenberen.wageplus.InAppBilling;
import com.zenberen.wageplus.data.SettingDb;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionManager {
    SettingDb planStore;
    PremiumTrialManager licenseChecker;
    ProductActivator activator;
    Context context;
    PrefsHelper prefs;

    public SubscriptionManager(Context context) {
        new DateHelper();
        this.context = context;
        planStore = new SettingDb(context);
        prefs = new PrefsHelper(context);
        licenseChecker = new PremiumTrialManager(context);
        activator = new ProductActivator(context, true);
    }

    /**
     * True when setting 2 holds the value "0"; if reading it throws, checkPremium returns false.
     */
    private Boolean isFreeLicense() {
        if (planStore.getSetting(2).getValue().equals("0"))
            return true;

        return false;
    }

    public void showExpiryReminder() {
        try {
            String expdate = prefs.getString("pe");
            if (expdate != null && expdate != "") {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Date oDate = sdf.parse(expdate);
                //current-date
                String sDate;
                Date cDate;
                // Today is formatted and parsed again so both dates sit at midnight and the
                // difference counts whole days.
                sDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
                cDate = sdf.parse(sDate);

                // Integer division truncates: an expiry three days after today gives 259200000 /
                // 86400000 = 3 and the in-3-days toast. Past dates give negatives and show no
                // toast, and 7 or more days also show none.
                long daysLeft = (oDate.getTime() - cDate.getTime()) / (1000 * 60 * 60 * 24);
                if (daysLeft == 0) {
                    Toast.makeText(context, "Your Subscription will expire today. Please subscribe premium.", Toast.LENGTH_LONG).show();
                } else if (daysLeft == 1) {
                    Toast.makeText(context, "Your Subscription will expire tomorrow. Please subscribe premium.", Toast.LENGTH_LONG).show();
                } else if ((daysLeft < 7) && (daysLeft > 1)) {
                    Toast.makeText(context, "Your Subscription will expire in " + daysLeft + " days.", Toast.LENGTH_LONG).show();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public Boolean checkPremium(Boolean showSubscribePrompt) {
        try {
            // Checks stop at the first source that grants access, so the prompt appears only when
            // all three deny it.
            if (isFreeLicense()) { //free license
                return true;
            } else if (activator.isActive()) {
                return true;
            } else if (licenseChecker.isTrialActive()) {
                return true;
            } else {
                if (showSubscribePrompt) {
                    new AlertDialog.Builder(context)
                            .setTitle("Upgrade to Premium")
                            .setMessage("You don't have permission to access this feature.\nYou are using free version!.\n\n\nSubscribe to Premium version?")
                            .setPositiveButton("Subscribe",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final Intent intent = new Intent(context, InAppBilling.class);
                                            context.startActivity(intent);
                                        }
                                    }).setNegativeButton("Not now", null)
                            .setIcon(android.R.drawable.ic_dialog_alert).show();

                }
                return false;
            }
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Looks at the trial alone, unlike checkPremium, so neither the free setting nor a server
     * activation counts here.
     */
    public Boolean hasLicense() {//check trial valid
        if (licenseChecker.isTrialActive()) {//trial active
            return true;
        } else {
            return false;
        }

    }

}
