/*
 * Connects to Google Play Billing, loads the one yearly subscription product and mirrors the
 * user's subscription state into local storage. After getInstance supplies a context and activity,
 * initBillingClient builds the client and connects. A successful connection queries product
 * details, stores the product, notifies listener and then checks owned subscriptions. Purchases
 * found there or delivered to purchaseListener go through handlePurchase, which writes an expiry
 * one year after purchase time and acknowledges the purchase. No purchase, or a failed query,
 * records cancellation instead.
 */
package com.zenberen.wageplus.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenberen.wageplus.data.Setting;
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
    /**
     * Starts true, so showMessage shows nothing until a caller sets it to false; showMessage sets
     * it back to true, so there is at most one dialog per reset.
     */
    public boolean messageShown = true;
    public List<SkuDetails> skuDetailsList;
    /**
     * First product from the last successful details query; it stays null until then, and
     * launchPurchaseFlow returns early while it is null.
     */
    public SkuDetails skuDetails;

    /**
     * Optional; called only when product details load with a non-empty result, and before
     * purchases are verified.
     */
    public PremiumLoadListener listener;
    List<String> skuList = new ArrayList<>();
    SkuDetailsParams.Builder skuParamsBuilder = SkuDetailsParams.newBuilder();
    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    private BillingClient billingClient;
    private static PrefsHelper preferences;
    private static PremiumBillingManager instance;
    private static DateHelper navigator;
    static Activity activity;
    private static SettingDb recordDatabase;


    /**
     * Saves a Setting with the same first two arguments that updatePremiumData uses but a
     * different last value; preferences are not touched here.
     */
    private void cancelSubscription() {
        Setting setting = new Setting();
        setting.set(2, " ", "cancel");
        recordDatabase.saveSetting(setting);
        Log.d("IabHelper", "cancelPlaystoreSubscription: success");
    }

    /**
     * Overwrites the shared context, activity and helpers on every call, even when the singleton
     * already exists, so launchPurchaseFlow uses the latest caller's activity. The billing client
     * is created only by initBillingClient, which must run before any billing method.
     */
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

    /**
     * Local data is written before acknowledging; the acknowledgement result is ignored.
     */
    private void handlePurchase(Purchase purchase) {
        updatePremiumData(purchase);
        // State 1 is Purchase.PurchaseState.PURCHASED, so pending purchases are never acknowledged
        // here.
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
        }
    }

    private void querySkuDetails() {
        skuList.clear();
        skuList.add("wp_premium.1yr");
        skuParamsBuilder.setSkusList(skuList);
        skuParamsBuilder.setType("subs");
        // The callback runs later; on a non-OK code or an empty list nothing is stored, listener
        // is not called and verifyPurchase is not reached.
        billingClient.querySkuDetailsAsync(skuParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == 0) {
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
        // Only a successful setup (code 0, OK) continues to the details query; a disconnect is
        // only logged and no reconnection is attempted here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Log.d("IabHelper", "onBillingSetupFinished: connected");
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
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
                            // Pressing OK restarts the app through DateHelper.restartApp using the
                            // shared context.
                            navigator.restartApp(appContext);
                        }
                    });
            alertDialogBuilder.show();
            messageShown = true;
        }
    }

    /**
     * For a purchased subscription, computes expiry as purchase time plus one calendar year, saves
     * the Setting, stores expiry, the trimmed first product id and a flag under keys pe, pt and
     * tu, then shows the dialog. Any other state records cancellation. Exceptions are logged and
     * shown as a toast, not thrown.
     */
    private void updatePremiumData(Purchase purchase) {
        try {
            Setting setting = new Setting();
            if (purchase.getPurchaseState() == 1) {
                Log.d("IabHelper", "updatePremiumData: started");
                DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                Date purchaseDate = new Date(purchase.getPurchaseTime());
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(purchaseDate);
                // Calendar.add advances only the year and keeps the clock fields, so a purchase at
                // 14:05:09 expires at 14:05:09 a year later.
                calendar.add(Calendar.YEAR, 1);
                String expiryDate = dateFormat.format(calendar.getTime());
                setting.set(2, " ", "0");
                recordDatabase.saveSetting(setting);
                preferences.putString("pe", expiryDate);
                preferences.putString("pt", purchase.getSkus().get(0).trim());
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
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        BillingFlowParams billingFlowParams = builder.build();
        // The response code is discarded; the outcome arrives through purchaseListener.
        billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
    }

    /**
     * Reads appContext, so it must follow getInstance; it replaces any existing client and starts
     * the connect, query and verify chain.
     */
    public void initBillingClient() {
        BillingClient.Builder builder = BillingClient.newBuilder(appContext);
        builder.setListener(purchaseListener);
        // Pending purchases are accepted, but their state is not 1, so updatePremiumData sends
        // them down the cancellation path.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        startBillingConnection();
    }

    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == 0 && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                billingResult.getResponseCode();
            }
        }
    };

    /**
     * Queries owned subscriptions and handles only the first one. An empty list, user cancellation
     * (code 1) or any other failure all call cancelSubscription.
     */
    public void verifyPurchase() {
        billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult.getResponseCode() == 0 && list != null) {
                    if (list.size() != 0)
                        handlePurchase(list.get(0));
                    else
                        cancelSubscription();
                } else if (billingResult.getResponseCode() == 1) {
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
