package com.zenberen.wageplus;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenberen.wageplus.data.SettingDb;

/**
 * The passcode lock: the four digits must match setting 17, or a fingerprint where the device has
 * a sensor and one enrolled. With "toHome" (the start) success opens Welcome; otherwise (back from
 * the background) the lock just closes.
 */
public class PasswordAuthentication extends AppCompatActivity {

    EditText passcodeField;
    TextView fingerprintView;
    SettingDb settings;
    boolean toHome = false;

    public void clickUnlock(View view) {
        if (passcodeField.getText().toString().equals(settings.getValue(17))) {
            if (toHome) {
                startActivity(new Intent(this, Welcome.class));
            }
            finish();
        } else {
            Toast.makeText(this, "Wrong passcode.", Toast.LENGTH_LONG).show();
            passcodeField.setText("");
        }
    }

    /**
     * Back does not pass the lock.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_authentication);
        setTitle("Enter passcode");

        settings = new SettingDb(this);
        passcodeField = findViewById(R.id.txtPasscode);
        fingerprintView = findViewById(R.id.txtFingerprint);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            toHome = extras.getBoolean("toHome");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintView.setVisibility(View.VISIBLE);
                new FingerprintAuthCallback(this, this, toHome).startAuthentication(fingerprintManager, null);
            }
        }
    }
}
