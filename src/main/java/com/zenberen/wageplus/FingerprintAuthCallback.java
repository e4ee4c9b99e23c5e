/*
 * Receives fingerprint authentication results on API 23 and up. startAuthentication starts a scan
 * with a fresh cancellation signal. A success closes the given activity, opening Welcome first
 * when openWelcome is set, and each failed match shows a long toast. Errors and help messages are
 * ignored.
 */
package com.zenberen.wageplus;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    private CancellationSignal cancellationSignal;
    boolean openWelcome;
    private Context context;
    private Activity activity;
    public FingerprintAuthCallback(Context context, Activity activity, boolean openWelcome) {
        this.context = context;
        this.activity = activity;
        this.openWelcome = openWelcome;
    }

    public void startAuthentication(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // A new signal is made on every call, even when the permission check below then returns
        // early.
        cancellationSignal = new CancellationSignal();
        // Without USE_FINGERPRINT granted, this returns silently and no callback ever arrives.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Passes flags 0 and a null handler, so callbacks come on the main thread to this object.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Welcome is started from the stored context before the calling activity finishes, so the
        // new screen takes its place.
        if(openWelcome){
            Intent intent = new Intent(context, Welcome.class);
            context.startActivity(intent);
        }
        activity.finish();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
    }
}
