// Stand-in for the Facebook SDK's FacebookSdk: holds the application context that the SDK's init
// provider (internal.FacebookInitProvider, declared in the manifest) hands it at start.
// Like the real SDK, getApplicationContext throws when nothing initialized it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            // The SDK throws its own FacebookSdkNotInitializedException here, not
            // IllegalStateException.
            throw new IllegalStateException(
                    "FacebookSdk.sdkInitialize(Context) was not called");
        }
        return context;
    }
}
