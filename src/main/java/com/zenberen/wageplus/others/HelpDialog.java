/*
 * Shows a cancelable, custom-styled dialog with the given title and message, closed by its OK view
 * or by the back key.
 */
package com.zenberen.wageplus.others;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenberen.wageplus.R;

public class HelpDialog {
    Context context;

    public HelpDialog(Context context) {
        this.context = context;
    }

    public void showHelp(String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.AlertDialogCustom);
        dialog.setContentView(R.layout.dialog_help);
        dialog.setTitle(title);


        // Both views must exist in dialog_help, or findViewById returns null and the next call
        // throws.
        TextView txt = (TextView) dialog.findViewById(R.id.txtContent);
        txt.setText(message);
        TextView btn = (TextView) dialog.findViewById(R.id.btnOK);
        btn.setOnClickListener(v -> dialog.dismiss());
        dialog.setCancelable(true);
        dialog.show();
    }
}
