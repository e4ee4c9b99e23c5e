/*
 * Dialog button listener whose onClick ignores every click.
 */
package com.zenberen.wageplus;

import android.content.DialogInterface;

class DialogClickHandler implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
