/*
 * Checks that an EditText holds a positive number. If it does not, it shows an inline error and
 * moves focus backward. It returns whether the field passed.
 */
package com.zenberen.wageplus;

import android.view.View;
import android.widget.EditText;

public class InputValidator {
    public static boolean validateInput(EditText editText){
        try{
            String edit = editText.getText().toString().trim();
            // Clears any earlier error so that a passing field shows none.
            editText.setError(null);
            if(edit.length() == 0){
                editText.setError("This field can't be blank");
                editText.requestFocus(View.FOCUS_BACKWARD);
                return false;
            }
            // Parses the untrimmed text, which Double.parseDouble trims itself; non-numeric text
            // throws into the catch below.
            Double d = Double.parseDouble(editText.getText().toString());
            // Zero and negatives fail, for example "0" or "-3".
            if(d<=0){
                editText.setError("Enter valid number");
                editText.requestFocus(View.FOCUS_BACKWARD);
                return false;
            }
            return true;
        }catch(Exception err){
            editText.setError("Enter valid number");
            editText.requestFocus(View.FOCUS_BACKWARD);
            return false;
        }
    }
}
