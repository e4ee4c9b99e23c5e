/*
 * Logs a select_content analytics event naming the screen each time an AnalyticsLogger is built,
 * then turns collection on, sets the session timeout and uses that same screen name as the user
 * id.
 */
package com.zenberen.wageplus.others;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    private FirebaseAnalytics mFirebaseAnalytics;
    public AnalyticsLogger(Context context,String screenName) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString("item_name", screenName);
        mFirebaseAnalytics.logEvent("select_content", params);

        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        mFirebaseAnalytics.setSessionTimeoutDuration(20000);
        // The later call wins, so the session timeout left in effect is 500 ms.
        mFirebaseAnalytics.setSessionTimeoutDuration(500);

        mFirebaseAnalytics.setUserId(screenName);
    }
}
