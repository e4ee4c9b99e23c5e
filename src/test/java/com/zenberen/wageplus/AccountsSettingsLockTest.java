/*
 * Drives the app's screens under Robolectric to check accounts, stored settings, the passcode
 * lock, fingerprint unlock, the Bluetooth picker and what Home opens. Many screens here return
 * results to whoever started them. answer pops the pending for-result start, runs the child
 * through a callback, then feeds the child's result code and intent back with receiveResult.
 * switchPasscodeOn and the settings test build on answer. setUp seeds default settings before any
 * screen starts.
 */
package com.zenberen.wageplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenberen.wageplus.PaymentsTest.idle;
import static com.zenberen.wageplus.PaymentsTest.pick;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenberen.wageplus.data.Account;
import com.zenberen.wageplus.data.PayrollRulesTest;
import com.zenberen.wageplus.data.AccountDao;
import com.zenberen.wageplus.data.LedgerDb;
import com.zenberen.wageplus.data.LedgerEntry;
import com.zenberen.wageplus.data.SettingDb;
import com.zenberen.wageplus.others.FirstLaunchPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;
import java.util.function.Consumer;

/** Accounts, settings, the passcode lock and what Home opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountsSettingsLockTest {

    Application app;
    /**
     * The tests read settings by numeric id. After a matching passcode, id 17 holds the code and
     * id 19 holds the text typed next. Id 16 reads "0" whenever the lock is off.
     */
    SettingDb settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = new SettingDb(app);
        settings.initDefaults();
    }

    @After
    public void tearDown() {
        StartApp.closeAll();
    }

    /**
     * Matches by identity over the controllers in StartApp.started. An activity not started
     * through StartApp throws IllegalStateException.
     */
    static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : StartApp.started) if (c.get() == activity) return c;
        throw new IllegalStateException();
    }

    /**
     * Pausing then resuming stands in for returning to the screen after a child screen closes. The
     * list assertions that follow read what the screen shows after that resume.
     */
    static void back(Activity activity) {
        controllerOf(activity).pause().resume();
        idle();
    }

    static View shown(Activity activity, String text) { return StartApp.find(activity.getWindow().getDecorView(), text); }

    /** Runs what caller started for a result through act and hands the result back. */
    static void answer(Activity caller, Consumer<Activity> act) {
        // request is null unless the caller has just started something for a result, and
        // request.intent then fails.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // The same start also sits in the plain started-activity queue. Popping it here keeps
        // later getNextStartedActivity checks from seeing the dialog.
        shadowOf(caller).getNextStartedActivity();
        Activity dialog = StartApp.start(request.intent);
        act.accept(dialog);
        idle();
        // Delivers the child's result to the caller the way the framework would after the child
        // finishes. The idle that follows lets the caller finish handling it.
        shadowOf(caller).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    static void pin(Activity dialog, String code) {
        int[] boxes = {R.id.txtPin1, R.id.txtPin2, R.id.txtPin3, R.id.txtPin4};
        // Fills one character per box, so code must have at least four characters or substring
        // throws.
        for (int i = 0; i < 4; i++) ((EditText) dialog.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        dialog.findViewById(R.id.btSubmit).performClick();
    }

    static void typeAndSave(Activity dialog, String value) {
        ((EditText) dialog.findViewById(R.id.txtString)).setText(value);
        shown(dialog, "Save").performClick();
    }

    /** The passcode twice; the second is cancelled when refused. */
    static void switchPasscodeOn(Activity settingsScreen, String first, String second) {
        settingsScreen.findViewById(R.id.swithPasscode).performClick();
        answer(settingsScreen, d -> pin(d, first));
        answer(settingsScreen, d -> {
            pin(d, second);
            // A pin screen that accepted the code is already finishing. Otherwise the cancel
            // button sends the settings screen a cancelled result.
            if (!d.isFinishing()) d.findViewById(R.id.btCancel).performClick();
        });
    }

    static Activity unlock(Activity lock, String code) {
        ((EditText) lock.findViewById(R.id.txtPasscode)).setText(code);
        // Returns whichever screen the click leads to. The tests compare it with lock to tell a
        // refused code, which stays on lock, from an accepted one.
        return StartApp.click(lock, "Unlock");
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void accountAddEditDeleteRefusedAndPicked() {
        Activity list = StartApp.click(StartApp.start(new Intent(app, MainActivity.class)), "Accounts");
        // Each type header is followed by its accounts indented two spaces, so one contains check
        // covers both grouping and order.
        assertTrue(StartApp.describe(list).contains("Other Deductions\n  Tax\n  Loan\n  Work Location\n  Showroom"));

        shadowOf(list).clickMenuItem(R.id.menu_item_add);
        Activity add = StartApp.follow(list);
        ((EditText) add.findViewById(R.id.txtAccountName)).setText("Site");
        ((Spinner) add.findViewById(R.id.spinAccountType)).setSelection(2);
        // Spinner position 2 is the type that listByType(2) and the aType 2 picker use below. Site
        // therefore lists after Godown in that group.
        StartApp.click(add, "Save");
        back(list);
        assertTrue(StartApp.describe(list).contains("Godown\n  Site"));

        pick(list, R.id.lvAccounts, "Site");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menuEdit).performClick();
        Activity edit = StartApp.follow(list);
        assertEquals("Site", ((EditText) edit.findViewById(R.id.txtAccountName)).getText().toString());
        ((EditText) edit.findViewById(R.id.txtAccountName)).setText("Yard");
        StartApp.click(edit, "Save");
        back(list);
        assertTrue(StartApp.describe(list).contains("Godown\n  Yard"));

        // Index 2 is Yard, the third account of type 2, after Showroom and Godown.
        Account yard = new AccountDao(app).listByType(2).get(2);
        LedgerEntry entry = new LedgerEntry();
        entry.setValues("-1", "10-03-2026", -4, "1", yard.getId(), "1", "10");
        // The ledger row against Yard puts the account in use before the delete attempts.
        new LedgerDb(app).saveEntry(entry, 0, false);
        // Yard is tried first and must survive. Godown has no ledger rows and is deleted second.
        // So the latest toast is Godown's success, and Yard ends up right after Showroom.
        for (String name : new String[]{"Yard", "Godown"}) {
            pick(list, R.id.lvAccounts, name);
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menuDelete).performClick();
            idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("Item deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(StartApp.describe(list).contains("Showroom\n  Yard"));

        Activity picker = StartApp.start(new Intent(app, DialogAccounts.class).putExtra("aType", 2));
        // The picker lists only the requested type, so Tax, a deduction, is absent.
        assertFalse(StartApp.describe(picker).contains("Tax"));
        pick(picker, R.id.lvAccounts, "Yard");
        // Picking ends the picker with the account's id and name in the extras aID and aName.
        assertEquals(yard.getId(), shadowOf(picker).getResultIntent().getStringExtra("aID"));
        assertEquals("Yard", shadowOf(picker).getResultIntent().getStringExtra("aName"));
    }

    @Test
    public void settingsLastAndSortOrdersTheLists() {
        // Zed is added before Amy. The default order keeps insertion order, so a name sort must
        // swap them.
        for (String name : new String[]{"Zed", "Amy"}) {
            PayrollRulesTest.employee(app, name, "Day", "500", "250", "0");
        }
        String before = StartApp.describe(StartApp.start(new Intent(app, DialogEmployee.class)));
        assertTrue(before.indexOf("Zed") < before.indexOf("Amy"));

        Activity screen = StartApp.start(new Intent(app, Settings.class));
        ((Spinner) screen.findViewById(R.id.spinEmpSort)).setSelection(1);
        // Sort position 1 puts Amy first, as the later describe shows. Idling lets the selection
        // take effect.
        idle();
        screen.findViewById(R.id.swEnableGroupCategory).performClick();
        screen.findViewById(R.id.llAttendanceCategoryLabel).performClick();
        answer(screen, d -> typeAndSave(d, "Site"));
        // The screen is fully destroyed, so the new one below can show these choices only if they
        // were stored.
        controllerOf(screen).pause().stop().destroy();

        screen = StartApp.start(new Intent(app, Settings.class));
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinEmpSort)).getSelectedItemPosition());
        assertTrue(((CompoundButton) screen.findViewById(R.id.swEnableGroupCategory)).isChecked());
        assertEquals("Site", ((TextView) screen.findViewById(R.id.txtAttendanceCategoryLabel1)).getText().toString());
        String after = StartApp.describe(StartApp.start(new Intent(app, DialogEmployee.class)));
        assertTrue(after.indexOf("Amy") < after.indexOf("Zed"));

        Activity sheet = StartApp.start(new Intent(app, AddAttendance.class));
        assertEquals("Site", ((TextView) sheet.findViewById(R.id.cbCategory)).getHint().toString());
    }

    @Test
    public void passcodeMismatchLeavesItOffThenSetAndRemoved() {
        Activity screen = StartApp.start(new Intent(app, Settings.class));
        CompoundButton lockSwitch = screen.findViewById(R.id.swithPasscode);
        // one press of delete in the empty fourth box goes back a box and clears nothing; cancel
        lockSwitch.performClick();
        answer(screen, d -> {
            int[] ids = {R.id.txtPin1, R.id.txtPin2, R.id.txtPin3};
            // Focus starts in the first box. A digit typed into each of the first three boxes must
            // move focus on to the fourth.
            d.findViewById(R.id.txtPin1).requestFocus();
            for (int i = 0; i < 3; i++) ((EditText) d.findViewById(ids[i])).setText(String.valueOf(i + 1));
            View boxes = d.getWindow().getDecorView();
            assertEquals(R.id.txtPin4, boxes.findFocus().getId());
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            assertEquals(R.id.txtPin3, boxes.findFocus().getId());
            assertEquals("3", ((EditText) d.findViewById(R.id.txtPin3)).getText().toString());
            d.findViewById(R.id.btCancel).performClick();
        });
        assertFalse(lockSwitch.isChecked());
        // Mismatched codes, 1234 then 1235, leave the switch off and setting 16 at "0".
        switchPasscodeOn(screen, "1234", "1235");
        assertFalse(lockSwitch.isChecked());
        assertEquals("0", settings.getValue(16));

        switchPasscodeOn(screen, "1234", "1234");
        // Once the code is confirmed, one more text prompt follows. Its answer is stored under id
        // 19.
        answer(screen, d -> typeAndSave(d, "me@example.com"));
        assertTrue(lockSwitch.isChecked());
        assertEquals("1234", settings.getValue(17));
        assertEquals("me@example.com", settings.getValue(19));

        lockSwitch.performClick();
        // Switching off asks for confirmation first. Only the positive button clears the code to
        // "" and resets 16 to "0".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(lockSwitch.isChecked());
        assertEquals("0", settings.getValue(16));
        assertEquals("", settings.getValue(17));
    }

    @Test
    public void lockStopsTheStartAndTheReturnFromBackground() {
        Intent main = new Intent(Intent.ACTION_MAIN).setClassName(app, Splashscreen.class.getName());
        StartApp.startProviders(app);
        // Follows the splash to the screen it opens and presses Skip there to reach Home.
        Activity home = StartApp.click(StartApp.follow(StartApp.start(main)), "Skip");
        Activity screen = StartApp.click(home, "Settings");
        switchPasscodeOn(screen, "2468", "2468");
        // Cancelling the follow-up text prompt still leaves the passcode set, as the next launch
        // shows.
        answer(screen, d -> shown(d, "Cancel").performClick());
        // Closing everything stands in for leaving the app, so the next start is a fresh launch.
        StartApp.closeAll();

        Activity lock = StartApp.follow(StartApp.start(main));
        assertEquals(PasswordAuthentication.class, lock.getClass());
        assertEquals(lock, unlock(lock, "1111"));
        assertEquals("Wrong passcode.", ShadowToast.getTextOfLatestToast());
        home = unlock(lock, "2468");
        assertEquals(MainActivity.class, home.getClass());

        // Stops every live screen and destroys those already finishing. This puts the app in the
        // background with Home stopped but alive.
        for (ActivityController<? extends Activity> c : StartApp.started) {
            if (!c.get().isDestroyed()) c.pause().stop();
            if (c.get().isFinishing() && !c.get().isDestroyed()) c.destroy();
        }
        // Two seconds of main-looper time pass in the background before Home is brought back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        controllerOf(home).restart().resume();
        lock = StartApp.follow(home);
        assertEquals(PasswordAuthentication.class, lock.getClass());
        // Defaulting to true makes this fail unless the lock was started with toHome set to false.
        assertFalse(lock.getIntent().getBooleanExtra("toHome", true));
        // With toHome false, the correct code only finishes the lock, returning to the Home
        // already underneath.
        assertEquals(lock, unlock(lock, "2468"));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fingerprintOpensTheLock() {
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager manager = Shadow.extract(app.getSystemService(FingerprintManager.class));
        manager.setIsHardwareDetected(true);
        manager.setDefaultFingerprints(1);
        Activity lock = StartApp.start(new Intent(app, PasswordAuthentication.class).putExtra("toHome", true));
        // A successful scan alone finishes the lock. With toHome true, the lock then starts
        // Welcome.
        manager.authenticationSucceeds();
        assertTrue(lock.isFinishing());
        assertEquals(Welcome.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void btListReturnsAPairedDeviceName() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Printer");
        // Bluetooth off: the list is read again once the user turns it on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // No bonded devices at first, so Printer can appear only through the refresh after the
        // enable request returns.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        Activity list = StartApp.start(new Intent(app, BTList.class));
        ShadowActivity.IntentForResult enable = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
        // RESULT_OK arrives with Bluetooth on and Printer bonded, which is what lets the list show
        // the device.
        shadowOf(list).receiveResult(enable.intent, Activity.RESULT_OK, null);
        pick(list, R.id.lvBTDevices, "Printer");
        assertEquals("Printer", shadowOf(list).getResultIntent().getStringExtra("BTName"));
    }

    @Test
    public void homeOpensReportsSettingsPremiumAndTheTour() {
        new FirstLaunchPrefs(app).setFirstTimeLaunch(false);
        Activity home = StartApp.start(new Intent(app, MainActivity.class));
        for (Class<?> screen : new Class<?>[]{Reports.class, Settings.class, InAppBilling.class}) {
            shown(home, screen == InAppBilling.class ? "Premium" : screen.getSimpleName()).performClick();
            // Only the started intent's target is checked; the started screens are never run.
            assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        Activity tour = StartApp.click(home, "Tour");
        assertEquals(Welcome.class, tour.getClass());
        // Skip on the tour returns the same screen and finishes it rather than opening another.
        assertEquals(tour, StartApp.click(tour, "Skip"));
        assertTrue(tour.isFinishing());
    }
}
