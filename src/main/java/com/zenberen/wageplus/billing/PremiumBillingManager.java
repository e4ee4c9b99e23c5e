package com.zenberen.wageplus.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.zenberen.wageplus.data.DriveEntry;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.DateHelper;
import com.zenberen.wageplus.others.PrefsHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PremiumBillingManager {
    public boolean messageShown = true;
    public List<k> skuDetailsList;
    public k skuDetails;

    public PremiumLoadListener listener;
    List<String> skuList = new ArrayList<>();
    l.a_2 skuParamsBuilder = l.c();
    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    private c_2 billingClient;
    private static PrefsHelper preferences;
    private static PremiumBillingManager instance;
    private static DateHelper navigator;
    static Activity activity;
    private static SettingDb recordDatabase;


    private void cancelSubscription() {
        DriveEntry setting = new DriveEntry();
        setting.set(2, " ", "cancel");
        recordDatabase.saveSetting(setting);
        Log.d("IabHelper", "cancelPlaystoreSubscription: success");
    }

    public static PremiumBillingManager getInstance(Context context, Activity a) {
        appContext = context;
        activity = a;
        recordDatabase = new SettingDb(context);
        preferences = new PrefsHelper(context);
        navigator = new DateHelper();
        if (instance == null) {
            instance = new PremiumBillingManager();
        }
        return instance;
    }

    private void handlePurchase(h_2 purchase) {
        updatePremiumData(purchase);
        if (purchase.b() == 1) {
            if (!purchase.g()) {
                a_2.a_3 builder = a_2.b();
                builder.b(purchase.d());
                a_2 acknowledgePurchaseParams = builder.a();
                billingClient.a(acknowledgePurchaseParams, new b_2() {
                    @Override
                    public void a(g_2 billingResult) {
                    }
                });
            }
        }
    }

    private void querySkuDetails() {
        skuList.clear();
        skuList.add("wp_premium.1yr");
        skuParamsBuilder.b(skuList);
        skuParamsBuilder.c("subs");
        billingClient.e(skuParamsBuilder.a(), new m() {
            @Override
            public void a(g_2 billingResult, List<k> list) {
                if (billingResult.a() == 0) {
                    if (!list.isEmpty()) {
                        skuDetailsList = list;
                        skuDetails = list.get(0);
                        if (listener != null)
                            listener.onLoaded();
                        verifyPurchase();
                    }
                }
            }
        });
    }

    private void startBillingConnection() {
        billingClient.f(new e_2() {
            @Override
            public void a(g_2 billingResult) {
                if (billingResult.a() == 0) {
                    Log.d("IabHelper", "onBillingSetupFinished: connected");
                    querySkuDetails();
                }
            }

            @Override
            public void b() {
                Log.d("IabHelper", "onBillingServiceDisconnected: disconnected");
            }
        });
    }

    private void showMessage(String message) {
        if (!messageShown) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
            alertDialogBuilder.setTitle("Subscribe premium");
            final TextView textView = new TextView(appContext);
            textView.setPadding(16, 24, 16, 16);
            textView.setText(message);
            alertDialogBuilder.setView(textView);
            alertDialogBuilder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigator.restartApp(appContext);
                        }
                    });
            alertDialogBuilder.show();
            messageShown = true;
        }
    }

    private void updatePremiumData(h_2 purchase) {
        try {
            DriveEntry setting = new DriveEntry();
            if (purchase.b() == 1) {
                Log.d("IabHelper", "updatePremiumData: started");
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date purchaseDate = new Date(purchase.c());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(purchaseDate);
                calendar.add(Calendar.YEAR, 1);
                String expiryDate = dateFormat.format(calendar.getTime());
                setting.set(2, " ", "0");
                recordDatabase.saveSetting(setting);
                preferences.putString("pe", expiryDate);
                preferences.putString("pt", purchase.f().get(0).trim());
                preferences.putString("tu", "1");
                Log.d("IabHelper", "updatePremiumData: updated");
                showMessage("You are successfully purchased premium version. \n\nExpiry on: " + expiryDate);
            } else {
                cancelSubscription();
            }
        } catch (Exception e) {
            Log.d("IabHelper", "updatePremiumData: " + e.getMessage());
            Toast.makeText(appContext, "Error: " + e.getMessage() + "\nPlease restart your app, and try again.", Toast.LENGTH_SHORT).show();
        }
    }

    public void launchPurchaseFlow() {
        if (skuDetails == null) {
            return;
        }
        f_2.a_2 builder = f_2.b();
        builder.b(skuDetails);
        f_2 billingFlowParams = builder.a();
        billingClient.b(activity, billingFlowParams).a();
    }

    public void initBillingClient() {
        c_2.a_2 builder = c_2.c(appContext);
        builder.c(purchaseListener);
        builder.b();
        billingClient = builder.a();
        startBillingConnection();
    }

    private j purchaseListener = new j() {
        @Override
        public void a(g_2 billingResult, List<h_2> purchases) {
            if (billingResult.a() == 0 && purchases != null) {
                for (h_2 purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.a();
            }
        }
    };

    public void verifyPurchase() {
        billingClient.d("subs", new i() {
            @Override
            public void a(g_2 billingResult, List<h_2> list) {
                if (billingResult.a() == 0 && list != null) {
                    if (list.size() != 0)
                        handlePurchase(list.get(0));
                    else
                        cancelSubscription();
                } else if (billingResult.a() == 1) {
                    cancelSubscription();
                } else {
                    cancelSubscription();
                    Log.d("IabHelper", "verifyPurchase: no purchase available");
                }
            }
        });
    }


    public interface PremiumLoadListener {
        void onLoaded();
    }
}
