/*
 * Typed wrapper over the Defaults preferences file. Its getters fall back to a default when the
 * key is missing or any exception occurs, such as a value stored under another type, and its
 * setters commit each write synchronously.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("Defaults",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Long getLong(String key, long defValue) {
        try {
            // getLong returns a primitive that is boxed here, so val is never null; the catch is
            // what supplies defValue on a type mismatch.
            Long val = prefs.getLong(key, defValue);
            if (val != null)
                return val;
        } catch (Exception e) {
        }
        return defValue;
    }

    /**
     * Never returns null: a missing key or a failed read gives the empty string.
     */
    public String getString(String key) {
        String s = "";
        try {
            s = prefs.getString(key, null);
            if (s != null)
                return s;

        } catch (Exception e) {
        }
        return "";
    }

    public String getStringOrDefault(String key, String defValue) {
        try {
            String val = prefs.getString(key, defValue);
            if (val != null)
                return val;
        } catch (Exception e) {
        }
        return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        boolean val = defValue;
        try {
            val = prefs.getBoolean(key, defValue);
            return val;
        } catch (Exception e) {
        }
        return val;
    }

    /**
     * value is unboxed, so passing null throws NullPointerException.
     */
    public void putLong(String key, Long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }
}
