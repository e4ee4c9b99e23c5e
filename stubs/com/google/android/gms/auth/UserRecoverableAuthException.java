// Stand-in for Google Play services' UserRecoverableAuthException (play-services-auth): a token
// needs the user's consent through the intent. Named by the Drive client's GoogleAccountCredential;
// the GoogleAuthUtil stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
