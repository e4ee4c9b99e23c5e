/*
 * Input filter that accepts an edit only when the whole resulting text parses as an integer within
 * the two bounds, inclusive and given in either order.
 */
package com.zenberen.wageplus.others;

import android.text.InputFilter;
import android.text.Spanned;

public class NumberRangeFilter implements InputFilter {
    private int min, max;

    public NumberRangeFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    /**
     * True when c lies between a and b inclusive, whichever of a and b is larger.
     */
    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // The text as it would read: source[start, end) replaces dest[dstart, dend)
            String result = dest.toString().substring(0, dstart) + source.subSequence(start, end) + dest.toString().substring(dend);
            int input = Integer.parseInt(result);
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Returning empty text drops the edit. Clearing the field is refused, and so is typing a
        // first digit of 5 with a minimum of 10, since 5 alone is out of range.
        return "";
    }

}
