/*
 * Returns 1 if the EditText has text; otherwise it shows the error on the field, moves focus there
 * and returns 0.
 */
package com.zenberen.wageplus.others;

import android.widget.EditText;

public class FieldValidator {

    public static int validateNotEmpty(EditText editText)
    {
        int res = 1;

        if (editText.getText().length() == 0)
        {
            res = 0;
            editText.setError("Field does not empty!");
            editText.requestFocus();
        }

        return res;
    }
}
