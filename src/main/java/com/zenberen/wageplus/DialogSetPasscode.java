/*
 * Asks for a four-digit passcode in four single-character boxes and returns it as the "nPin"
 * extra. One listener object serves all four boxes: text changes move focus forward, and Delete
 * clears a box or steps back. The "pType" extra picks the mode. In "re" mode the entry must match
 * the "nPin" passed in, when that value has four characters. Back is ignored and a touch outside
 * does not close the dialog, so Submit or Cancel are the only ways out.
 */
package com.zenberen.wageplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DialogSetPasscode extends androidx.appcompat.app.AppCompatActivity implements View.OnKeyListener,TextWatcher,View.OnFocusChangeListener {
    EditText pin1;
    EditText pin2;
    EditText pin3;
    EditText pin4;
    /**
     * The shared TextWatcher cannot tell which box changed, so afterTextChanged uses the id of the
     * last view with a focus change instead.
     */
    int focusedId;
    String pinType;
    /**
     * In "re" mode this holds the first entry passed in for comparison; on submit it is replaced
     * by the code just entered.
     */
    String newPin ="";

    Button submitButton;
    Button cancelButton;

    /**
     * Joins the boxes in order, so 1, 2, 3, 4 gives "1234".
     */
    private String concatPin()
    {
        return pin1.getText().toString() + pin2.getText().toString() + pin3.getText().toString() + pin4.getText().toString();
    }

    /**
     * Checks only that each box is non-empty; it does not check the content or its length.
     */
    private boolean allFilled()
    {
        boolean allFilled = true;

        if(pin1.getText().length() == 0)
            allFilled = false;
        if(pin2.getText().length() == 0)
            allFilled = false;
        if(pin3.getText().length() == 0)
            allFilled = false;
        if(pin4.getText().length() == 0)
            allFilled = false;

        return allFilled;
    }

    /**
     * The same object is registered on every box, so each callback tells the boxes apart by view
     * id or by focusedId.
     */
    private void attachListeners()
    {
        pin1.setOnKeyListener(this);
        pin2.setOnKeyListener(this);
        pin3.setOnKeyListener(this);
        pin4.setOnKeyListener(this);

        pin1.addTextChangedListener(this);
        pin2.addTextChangedListener(this);
        pin3.addTextChangedListener(this);
        pin4.addTextChangedListener(this);

        pin1.setOnFocusChangeListener(this);
        pin2.setOnFocusChangeListener(this);
        pin3.setOnFocusChangeListener(this);
        pin4.setOnFocusChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        //Disabled back button during passcode setting
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focusedId = v.getId();
    }

    /**
     * Delete clears a filled box, or else moves focus back one box; box 1 has no box before it.
     * Only the key press counts, so its release does not act again. Returning false keeps the
     * default key handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.txtPin1:
                        if(pin1.getText().length() > 0)
                        {
                            pin1.setText("");
                        }
                        break;
                    case R.id.txtPin2:
                        if(pin2.getText().length() > 0)
                        {
                            pin2.setText("");
                        }
                        else
                        {
                            pin1.requestFocus();
                        }
                        break;
                    case R.id.txtPin3:
                        if(pin3.getText().length() > 0)
                        {
                            pin3.setText("");
                        }
                        else
                        {
                            pin2.requestFocus();
                        }
                        break;
                    case R.id.txtPin4:
                        if(pin4.getText().length() > 0) {
                            pin4.setText("");
                        }
                        else
                        {
                            pin3.requestFocus();
                        }
                        break;
                }
            }

        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Moves focus from a box that now has text to the next one. Box 4 has no case, so focus stays
     * there. A deletion that empties a box fails the length check and does not move focus.
     */
    @Override
    public void afterTextChanged(Editable s) {
        switch (focusedId)
        {
            case R.id.txtPin1:
                if(pin1.getText().length() > 0)
                {
                    pin2.requestFocus();
                }
                break;
            case R.id.txtPin2:
                if(pin2.getText().length() > 0)
                {
                    pin3.requestFocus();
                }
                break;
            case R.id.txtPin3:
                if(pin3.getText().length() > 0)
                {
                    pin4.requestFocus();
                }

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_set_passcode);

        // Combined with the empty onBackPressed, this keeps the user in the dialog until a button
        // is pressed.
        setFinishOnTouchOutside(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            pinType = extras.getString("pType");
            newPin = extras.getString("nPin");
        }

        // pType must be supplied, since it is dereferenced here. Values other than "new" and "re"
        // keep the default title.
        if(pinType.equals("new"))
            setTitle("Enter new passcode");
        else if(pinType.equals("re"))
            setTitle("Re-Enter passcode");

        pin1 = findViewById(R.id.txtPin1);
        pin2 = findViewById(R.id.txtPin2);
        pin3 = findViewById(R.id.txtPin3);
        pin4 = findViewById(R.id.txtPin4);

        submitButton = findViewById(R.id.btSubmit);
        cancelButton =findViewById(R.id.btCancel);

        attachListeners();

        submitButton.setOnClickListener((view) -> {

            if(allFilled() == false)
                Toast.makeText(this, "Enter four digit passcode.", Toast.LENGTH_LONG).show();
            else
            {
                // The match is enforced only in "re" mode and only when the first entry has four
                // characters; otherwise any complete entry is accepted. For example, first "1234"
                // and entry "1243" shows the mismatch toast and stays open.
                if(pinType.equals("re") && newPin.length() == 4 && !newPin.equals(this.concatPin()))
                    Toast.makeText(this, "Re-Enter passcode does not match.", Toast.LENGTH_LONG).show();
                else
                {
                    newPin = this.concatPin();
                    Intent data = new Intent();
                    data.putExtra("nPin",newPin);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }

        });

        // Cancel also reports RESULT_OK, so callers detect cancelling by the empty "nPin", not by
        // the result code.
        cancelButton.setOnClickListener((view) -> {
            Intent data = new Intent();
            data.putExtra("nPin","");
            setResult(RESULT_OK, data);
            finish();
        });
    }
}
