/*
 * Runs the app the way a device would, and lends its helpers to the other tests. start registers
 * an activity controller in the static list started, marks that component as the task's top
 * activity, and runs the activity up to resume. follow idles the main looper two seconds at a time
 * and starts each activity the shown one launched. click finds a view by its text and then
 * follows. closeAll must run in each test's tearDown, since started is shared by every test in the
 * JVM.
 */
package com.zenberen.wageplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppTask;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the device's part and no more. It starts the activity of the manifest's
 * MAIN/LAUNCHER intent in the app's own Application, sets up the providers a device starts, lets
 * the splash delay pass, follows each activity the shown one starts and prints the activity on
 * screen with its visible texts.
 * -Dclick=Next,Skip,... clicks the shown views with those texts, one after another;
 * -Dscreenshot=FILE.png writes a picture of the last screen.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Providers and services a device starts for the app before its first activity. */
    static void startProviders(Application app) {
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class);
        // each start is a new process on a device: WorkManager's process-wide instance starts empty
        try {
            // Both static instances are cleared because WorkManager.initialize throws when an
            // instance already exists, and a second test in the same JVM would hit that.
            for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
                java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /** Starts the launcher activity and follows what it starts; returns the activity on screen. */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        startProviders(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The first matching activity is taken; a manifest with no launcher activity makes get(0)
        // throw.
        main.setClassName(app, found.get(0).activityInfo.name);
        return follow(start(main));
    }

    /**
     * Kept across tests until closeAll clears it; its index order is start order, which
     * ReportsTest relies on.
     */
    static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /** Closes every activity started, so the process lifecycle (one per JVM here) goes back to the background. */
    static void closeAll() {
        for (ActivityController<? extends Activity> controller : started) {
            // Activities already destroyed are skipped so their lifecycle is not driven a second
            // time.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
        // ProcessLifecycleOwner reports the move to background only after a delay, so the looper
        // idles long enough for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The device's task list: the app's one task with this activity on top. */
    static void onTop(ComponentName component) {
        // Code that asks ActivityManager for the app's tasks then sees this component on top.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = component;
        shadowOf(task).setTaskInfo(info);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setAppTasks(List.of(task));
    }

    static Activity start(Intent intent) {
        // Set before setup so the activity's own creation already sees itself on top.
        onTop(intent.getComponent());
        try {
            // The intent must name its component; the class is loaded by that name and must be an
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            started.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass (the splash delay) and goes on to each activity that the shown one starts. */
    static Activity follow(Activity shown) {
        while (true) {
            // Each round lets two seconds of posted work run, which is enough for a splash delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(shown).getNextStartedActivity();
            // getNextStartedActivity takes the intent off the queue, so an intent with no
            // component, such as a view or share, is dropped here. A test that checks one must not
            // go through follow.
            if (next == null || next.getComponent() == null) return shown;
            shown = start(next);
        }
    }

    /** Clicks the shown view whose text is label and follows what that starts. */
    static Activity click(Activity shown, String label) {
        // The search runs from the decor view, so dialog or popup windows are not searched.
        View view = find(shown.getWindow().getDecorView(), label);
        if (view == null) throw new IllegalStateException("no view shows " + label);
        view.performClick();
        return follow(shown);
    }

    static View find(View view, String label) {
        // Hidden views and everything under them are skipped, so only a label the user could see
        // matches.
        if (!view.isShown()) return null;
        // Depth-first; the first TextView whose whole text equals the label wins.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), label);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static void texts(View view, StringBuilder out) {
        // A view must also have part of itself on screen, so clipped or scrolled-away views add no
        // line.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static String describe(Activity shown) {
        StringBuilder out = new StringBuilder("On screen: " + shown.getClass().getSimpleName() + " - " + shown.getTitle() + "\n");
        texts(shown.getWindow().getDecorView(), out);
        return out.toString();
    }

    @Test
    public void start() throws Exception {
        // no licence server can be reached from here: the setting points it at this machine (port 9, closed)
        new com.zenberen.wageplus.others.PrefsHelper(RuntimeEnvironment.getApplication()).putString("licence_server", "http://127.0.0.1:9");
        Activity shown = launch();
        String clicks = System.getProperty("click", "");
        // Labels are separated by commas; blank ones, such as from an empty property, are skipped.
        for (String label : clicks.split(",")) {
            if (label.trim().isEmpty()) continue;
            System.out.print(describe(shown));
            System.out.println("Click: " + label.trim());
            shown = click(shown, label.trim());
        }
        System.out.print(describe(shown));
        String png = System.getProperty("screenshot", "");
        if (!png.isEmpty()) {
            View root = shown.getWindow().getDecorView();
            // Sizes are at least 1 because createBitmap rejects a zero width or height, as a root
            // not yet laid out would have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream file = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("Screenshot: " + png);
        }
    }
}
