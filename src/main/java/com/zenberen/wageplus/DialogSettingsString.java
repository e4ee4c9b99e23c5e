/*
 * Edits one string setting, chosen by the "sID" extra, through SettingDb. The dialog shows the
 * current value, the "dTitle" title and an optional hint. Save stores the trimmed text and refuses
 * it when empty. Both buttons finish with RESULT_OK and no extras, so the caller re-reads the
 * setting instead of reading a returned value.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.zenberen.wageplus.data.Setting;
import com.zenberen.wageplus.data.SettingDb;

public class DialogSettingsString extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Left at 0 when no extras arrive.
     */
    int settingId;
    SettingDb settingsStore;
    Setting settingEntry;
    TextView hintView;
    TextInputEditText valueInput;
    String hint = "";

    private void loadCurrentValue()
    {
        String currentValue = settingsStore.getValue(settingId);
        valueInput.setText(currentValue);
    }

    public void btCancelClick(View view)
    {
        Intent data = new Intent();
        // Cancel returns the same RESULT_OK as a save, so callers cannot tell the two apart by
        // result code.
        setResult(RESULT_OK, data);
        finish();
    }

    public void btSaveClick(View view)
    {
        if(valueInput.getText().toString().trim().length() > 0) {
            // The trimmed text is stored, so any surrounding spaces are dropped from the saved
            // value.
            settingEntry.set(settingId, "", valueInput.getText().toString().trim());
            settingsStore.saveSetting(settingEntry);
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
        else
        {
            Toast.makeText(this, "Enter settings value", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_settings_string);

        settingsStore = new SettingDb(this);
        settingEntry = new Setting();

        valueInput = findViewById(R.id.txtString);
        hintView = findViewById(R.id.txtHint);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {

            settingId = extras.getInt("sID");
            String dialogTitle = extras.getString("dTitle");
            setTitle(dialogTitle);

            // Without a "hint" extra the field stays "", which hides the hint view below.
            if(extras.getString("hint") != null)
                hint = extras.getString("hint");
        }

        if(hint.length() > 0) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(hint);
        }
        else
        {
            hintView.setVisibility(View.GONE);
        }

        loadCurrentValue();
    }
}
