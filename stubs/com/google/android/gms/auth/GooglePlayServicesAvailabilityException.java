// Stand-in for Google Play services' GooglePlayServicesAvailabilityException (play-services-auth):
// Play services are missing or out of date. Named by the Drive client's GoogleAccountCredential;
// the GoogleAuthUtil stand-in never throws it.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
