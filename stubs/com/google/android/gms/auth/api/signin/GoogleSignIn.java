// Stand-in for Google Sign-In's GoogleSignIn: reports the device as signed in with one local
// account, "user@localhost" (there is no Google account service here).
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    /** The e-mail of the account the stand-in reports as signed in. */
    static final String DEVICE_ACCOUNT_EMAIL = "user@localhost";

    private GoogleSignIn() {
    }

    /**
     * Never null here; the library returns null when no one is signed in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return new GoogleSignInAccount(DEVICE_ACCOUNT_EMAIL);
    }
}
