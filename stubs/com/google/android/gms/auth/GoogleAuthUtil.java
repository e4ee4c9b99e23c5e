// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth), which the Drive client's
// GoogleAccountCredential asks for an OAuth token: there is no account service here, so it hands
// out a local token for the account the GoogleSignIn stand-in reports as signed in and refuses any
// other account.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        // The scope is ignored, so one token per account serves every scope.
        if (!GoogleSignIn.getLastSignedInAccount(context).getEmail().equals(accountName)) {
            throw new GoogleAuthException("Not signed in: " + accountName);
        }
        return "local-token-" + accountName;
    }

    public static void clearToken(Context context, String token)
            throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
        // the local tokens never expire: nothing to clear
    }
}
