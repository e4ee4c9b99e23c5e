// Stand-in for Firebase Analytics' FirebaseAnalytics: nothing is sent anywhere; each call only
// writes a Log.d line (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * The name and params are not checked here; the Firebase SDK drops events whose names break
     * its naming rules.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        Log.d(TAG, "setAnalyticsCollectionEnabled " + enabled);
    }

    public void setSessionTimeoutDuration(long milliseconds) {
        Log.d(TAG, "setSessionTimeoutDuration " + milliseconds);
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
    }
}
