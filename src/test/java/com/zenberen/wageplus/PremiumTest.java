/*
 * Drives the app's premium paths under Robolectric. It covers the upgrade prompt from a closed
 * gate and the billing screen when the store reports no purchase. It covers the trial and
 * activation forms failing against a licence server that cannot be reached, a purchase that opens
 * the gates, a later empty purchase list that closes them, and the weekly subscribe notification.
 * setUp resets PremiumBillingManager's process-wide instance and the test purchases so each test
 * starts as a new unpaid process. Licence tasks run inline on the overridden AsyncTask executor,
 * but their results reach the screens only when idle() drains the main looper, so assertions about
 * them must come after an idle() call.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenberen.wageplus.PaymentsTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenberen.wageplus.billing.PremiumBillingManager;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.PrefsHelper;
import com.zenberen.wageplus.others.SubscriptionManager;
import com.zenberen.wageplus.others.UpdateNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;

/** Premium: the unpaid gates, a test purchase, the licence server's refusals, the weekly prompt. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The one Robolectric application for the whole test; SettingDb and PrefsHelper read it, so
     * values written through it are what every started activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before anything calls getInstance, so the billing client built during the test sees
        // only this test's purchases.
        newProcess();
        BillingClient.clearTestPurchases();
        // the licence server setting points at this machine, on a port where nothing listens
        int port;
        // Port 0 lets the OS choose a free port; closing the socket at once leaves that port with
        // nothing listening, so each licence request is refused instead of reaching a server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new PrefsHelper(app).putString("licence_server", "http://127.0.0.1:" + port);
        // the licence server's tasks run at once; their results arrive when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Activities are destroyed first, then purchases cleared, so nothing still running during
        // teardown sees an empty purchase list as a new store answer.
        StartApp.closeAll();
        BillingClient.clearTestPurchases();
    }

    /** A new app process: PremiumBillingManager holds its billing client once per process. */
    private static void newProcess() throws Exception {
        // Clears the private static field by reflection so the next getInstance builds a new
        // manager; if the field is renamed, setUp fails every test with NoSuchFieldException.
        Field instance = PremiumBillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Premium bought as a test may: a purchase in the billing stand-in, recorded by the app's own billing flow. */
    static void buyPremium(Context context) {
        // Bought now, so the yearly plan stays far from its expiry and no reminder interferes with
        // the caller's checks.
        BillingClient.addTestPurchase(new Purchase("wp_premium.1yr", System.currentTimeMillis(), "token-1",
                Purchase.PurchaseState.PURCHASED));
        // A null listener is passed; initBillingClient runs the app's own purchase query, and that
        // query is what records premium for the gates to read.
        PremiumBillingManager.getInstance(context, null).initBillingClient();
    }

    private static AlertDialog latestDialog() {
        // Robolectric keeps the most recently shown dialog, so this is read right after the action
        // that shows one.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private String setting2() {
        // The tests expect this setting to read "cancel" while unpaid and "0" once a purchase is
        // recorded.
        return new SettingDb(app).getValue(2);
    }

    private View adOfAccounts() {
        // Each call starts a fresh ListAccounts and adds it to StartApp.started, so closeAll
        // destroys it in tearDown.
        return StartApp.start(new Intent(app, ListAccounts.class)).findViewById(R.id.adView);
    }

    @Test
    public void unpaidHomeMeetsPromptOpensBillingAndIsRefusedTrialAndActivation() {
        Activity home = StartApp.start(new Intent(app, MainActivity.class));

        // a closed gate (as on a report's print) prompts; Subscribe opens InAppBilling
        assertFalse(new SubscriptionManager(home).checkPremium(true));
        AlertDialog prompt = latestDialog();
        assertEquals("Upgrade to Premium", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // follow idles the looper and starts the activity that the prompt's positive button
        // launched.
        Activity billing = StartApp.follow(home);
        assertEquals(InAppBilling.class, billing.getClass());

        // the store answers unpaid: the subscription reads as cancelled, gates stay closed, ads show
        assertEquals("cancel", setting2());
        assertEquals(View.VISIBLE, billing.findViewById(R.id.btnTrial).getVisibility());
        // After the confirmation dialog, idle() delivers the store's answer; with no purchase the
        // setting stays "cancel".
        StartApp.click(billing, "Buy Premium (not for sale here)");
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("cancel", setting2());
        assertFalse(new SubscriptionManager(billing).checkPremium(false));
        View ad = adOfAccounts();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // The ad view counts as shown only when it is visible and holds one child.
        assertEquals(1, ((ViewGroup) ad).getChildCount());

        // trial: the first tap asks for the phone state; the check finds no server, so the form opens
        StartApp.click(billing, "Free Trial");
        // The first tap only asks for the permission and opens no form; the form appears on the
        // tap after the grant.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(billing).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartApp.click(billing, "Free Trial");
        AlertDialog form = latestDialog();
        EditText email = form.findViewById(R.id.txtEmail);
        EditText mobile = form.findViewById(R.id.txtMobile);
        Button send = form.findViewById(R.id.btSubscribe);
        assertEquals("Activate Trial", send.getText().toString());
        email.setText("owner");
        send.performClick();
        // The form checks the email format first, then a blank mobile number, and stays open while
        // either fails.
        assertEquals("Enter valid email.", email.getError().toString());
        email.setText("owner@example.com");
        send.performClick();
        assertEquals("This field can't be blank", mobile.getError().toString());
        assertTrue(form.isShowing());
        mobile.setText("9876543210");
        send.performClick();
        // The trial request fails against the closed port; after idle() the form is gone and the
        // toast reads as below.
        idle();
        assertFalse(form.isShowing());
        assertEquals("Your trial expired!", ShadowToast.getTextOfLatestToast());

        // activation: Login checks email, password and plan first; the server cannot be reached
        Activity login = StartApp.click(billing, "Activate");
        assertEquals(Login.class, login.getClass());
        // Activate opens Login in place of the billing screen, which finishes.
        assertTrue(billing.isFinishing());
        StartApp.click(login, "Activate");
        assertEquals("Enter your registered email", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.txtuname)).setText("owner@example.com");
        StartApp.click(login, "Activate");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.txtupass)).setText("secret");
        StartApp.click(login, "Activate");
        assertEquals("Select Your Plan", ShadowToast.getTextOfLatestToast());
        ((Spinner) login.findViewById(R.id.spinPremiumPlan)).setSelection(1);
        StartApp.click(login, "Activate");
        // All three fields pass, so the request is made; the refused connection shows this dialog
        // and premium stays off.
        assertEquals("No Internet Connection", shadowOf(latestDialog()).getTitle().toString());
        assertFalse(new SubscriptionManager(login).checkPremium(false));
    }

    @Test
    public void testPurchaseOpensGatesAndLaterEmptyPurchaseListClosesThem() throws Exception {
        // Bought one year ago less three days: the yearly plan then ends three days from now,
        // which is the number the expiry reminder below must show.
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.YEAR, -1);
        bought.add(Calendar.DATE, 3);
        Purchase purchase = new Purchase("wp_premium.1yr", bought.getTimeInMillis(), "token-1",
                Purchase.PurchaseState.PURCHASED);
        BillingClient.addTestPurchase(purchase);

        // No buyPremium here: starting InAppBilling alone queries the store, acknowledges the
        // purchase, stores its product id under "pt" and sets the setting to "0".
        Activity billing = StartApp.start(new Intent(app, InAppBilling.class));
        assertEquals("0", setting2());
        assertTrue(purchase.isAcknowledged());
        assertEquals("wp_premium.1yr", new PrefsHelper(app).getString("pt"));
        assertTrue(new SubscriptionManager(billing).checkPremium(true));
        assertEquals(View.GONE, adOfAccounts().getVisibility());

        // A second start finds premium already recorded, so it shows the plan and hides Buy.
        Activity again = StartApp.start(new Intent(app, InAppBilling.class));
        assertTrue(StartApp.describe(again).contains("Your Plan: Yearly Plan"));
        assertEquals(View.GONE, again.findViewById(R.id.btnBuy).getVisibility());
        // Home's start reminds of the coming expiry
        new SubscriptionManager(again).showExpiryReminder();
        assertEquals("Your Subscription will expire in 3 days.", ShadowToast.getTextOfLatestToast());

        // a later start whose store answers an empty purchase list closes the gates again
        BillingClient.clearTestPurchases();
        // Without the reset, the existing manager would be reused; the new one's query returns the
        // now empty list and records "cancel".
        newProcess();
        StartApp.start(new Intent(app, InAppBilling.class));
        assertEquals("cancel", setting2());
        assertFalse(new SubscriptionManager(app).checkPremium(false));
    }

    @Test
    public void weeklySubscribeNotificationIsPostedAtMostOnceInSevenDaysToUnpaidUsers() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        PrefsHelper prefs = new PrefsHelper(app);
        UpdateNotifier notifier = new UpdateNotifier(app);
        notifier.showSubscribeNotification(); // the first start only records the time
        notifier.showSubscribeNotification();
        // The first call stored the time and the second fell within seven days of it, so neither
        // posted.
        assertEquals(0, shadowOf(manager).size());

        // the last prompt was seven days and a minute ago
        long weekAgo = System.currentTimeMillis() - Duration.ofDays(7).plusMinutes(1).toMillis();
        // The notifier reads the time of its last prompt from "lpntime".
        prefs.putLong("lpntime", weekAgo);
        notifier.showSubscribeNotification();
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Subscribe Premium", shadowOf(posted).getContentTitle().toString());
        assertEquals(InAppBilling.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(posted.contentIntent).isImmutable()); // Android 12+ refuses one without

        // Posting moved "lpntime" to now, so after the notification is cleared the next call posts
        // nothing.
        manager.cancelAll();
        notifier.showSubscribeNotification();
        assertEquals(0, shadowOf(manager).size());

        // Home's start posts it, a week later, only to an unpaid user
        buyPremium(app);
        prefs.putLong("lpntime", weekAgo);
        StartApp.start(new Intent(app, MainActivity.class));
        assertEquals(0, shadowOf(manager).size());
        BillingClient.clearTestPurchases();
        // Same manager, empty purchase list: initBillingClient records the user as unpaid without
        // a process reset.
        PremiumBillingManager.getInstance(app, null).initBillingClient();
        assertFalse(new SubscriptionManager(app).checkPremium(false));
        StartApp.start(new Intent(app, MainActivity.class));
        assertEquals(1, shadowOf(manager).size());
    }
}
