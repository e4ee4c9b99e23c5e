/*
 * Stores one first-launch flag in the wageplus-welcome preferences file; isFirstTimeLaunch reads
 * true until setFirstTimeLaunch writes otherwise, and each write is committed synchronously
 * through the editor created in the constructor.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstLaunchPrefs {
    SharedPreferences prefs;
    Context context;
    int mode = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;

    public FirstLaunchPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("wageplus-welcome", mode);
        editor = prefs.edit();
    }

    public boolean isFirstTimeLaunch() {
        return prefs.getBoolean("IsFirstTimeLaunch", true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean("IsFirstTimeLaunch", isFirstTime);
        editor.commit();
    }
}
