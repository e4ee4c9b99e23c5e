/*
 * Application class that installs MultiDex, enlarges the SQLite cursor window and watches the
 * whole process's foreground state. When the process comes back to the foreground after being
 * stopped, it opens the passcode screen unless the top activity is already that screen or the
 * splash screen.
 */
package com.zenberen.wageplus;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.CursorWindow;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.zenberen.wageplus.others.DateHelper;

import java.lang.reflect.Field;
import java.util.List;

public class WagePlus extends MultiDexApplication implements LifecycleObserver
{
    /**
     * Set on the process ON_STOP event and read on ON_START; it starts false, so the first launch
     * skips the passcode check.
     */
    public boolean isInBackground = false;
    DateHelper dateHelper = new DateHelper();
    private void enlargeCursorWindow()
    {

        try
        {
            // Sets CursorWindow's static size field by reflection to 1024 * 1024 * 20 = 20,971,520
            // bytes. If the field is missing or access is refused, the exception is swallowed and
            // the platform default size stays.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 1024 * 1024 * 20);
        } catch (Exception e) { }
    }

    @Override
    protected void attachBaseContext (Context base)
    {
       super.attachBaseContext (base);
       // MultiDex has to be installed in attachBaseContext, before onCreate loads classes from
       // secondary dex files.
       MultiDex.install (this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        //------------ Enlarge Cursor
        enlargeCursorWindow();
        // Registers for process-wide lifecycle events, which are delivered to the two annotated
        // methods below.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded()
    {
        isInBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded()
    {
        // App in foreground
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);


        ComponentName componentInfo = null;

        // From API 23 the top activity of the first app task is used; older versions ask
        // getRunningTasks for a single task.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            componentInfo = am.getAppTasks().get(0).getTaskInfo().topActivity;
        }
        else
            {
            List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
            componentInfo = taskInfo.get(0).topActivity;
            }

        // Example: after ON_STOP with Settings on top, runPasscode is true and the passcode screen
        // opens; with PasswordAuthentication or Splashscreen on top, it does not.
        boolean runPasscode = isInBackground & !componentInfo.getClassName().equals(PasswordAuthentication.class.getName());

        if(!componentInfo.getClassName().equals(Splashscreen.class.getName()) & runPasscode) {
            dateHelper.openPasswordAuthentication(getApplicationContext(), false);
        }
    }

}
