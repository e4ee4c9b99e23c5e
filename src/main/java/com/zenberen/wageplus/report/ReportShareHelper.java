/*
 * Turns an HTML report into a PDF through PdfHandler, then either opens it or offers share
 * targets. shareReport makes a portrait PDF and, on success, shows a popup menu anchored to the
 * given view or opens a viewer. generateReport writes a landscape PDF with no follow-up action.
 */
package com.zenberen.wageplus.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.zenberen.wageplus.R;

import java.io.File;

public class ReportShareHelper {
    PdfHandler pdfHandler;
    Context context;

    public ReportShareHelper(Context context) {
        this.context = context;
        pdfHandler = new PdfHandler(context);
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted AppCompat classes, used because they can
     * force icons to show in the popup; the annotation silences that lint check.
     */
    @SuppressLint("RestrictedApi")
    private void showShareMenu(View v, File file) {
        MenuBuilder popupMenu = new MenuBuilder(context);
        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(R.menu.menu_share_trans, popupMenu);
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, popupMenu, v);
        menuPopupHelper.setForceShowIcon(true);
        popupMenu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Each item maps to one PdfHandler share method; an unknown id returns false, so
                // the menu treats the selection as unhandled.
                switch (item.getItemId()) {

                    case R.id.menu_gmail:
                        pdfHandler.sendViaGmail(file);
                        return true;
                    case R.id.menu_whatsapp:
                        pdfHandler.shareViaWhatsApp(file);
                        return true;
                    case R.id.menu_more:
                        pdfHandler.shareFile(file);
                        return true;
                }
                return false;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        menuPopupHelper.show();

    }

    /**
     * create new instance of the class and call than function, example
     * <p>
     * ReportShareHelper shareHelper = new ReportShareHelper(context);
     * shareHelper.shareReport(view,true,htmlStr,fileName);
     *
     * @param view    pass view for popup, if forShare = false, pass null
     * @param forShare if true, show popup, if false open pdf in external apk
     * @param htmlStr  html string
     * @param fileName pdf file name, saved as fileName + .pdf
     */
    public void shareReport(View view, boolean forShare, String htmlStr, String fileName) {
        Log.e("shareReport", "start");
        // Portrait output. The menu or viewer runs only after generation succeeds, and failures
        // are left to the log that PdfHandler writes.
        pdfHandler.generatePdf(fileName, htmlStr, false, new PdfHandler.PdfCallback() {
            @Override
            public void onSuccess(String path, File file) {
                if (forShare)
                    showShareMenu(view, file);
                else
                    pdfHandler.openPdf(file);

            }

            @Override
            public void onFailure(String e) {

            }
        });
    }


    public void generateReport(String htmlStr, String fileName) {
        // A null callback means the file is only written to the cache folder; nothing is opened or
        // shared afterwards.
        pdfHandler.generatePdf(fileName, htmlStr, true, null);
    }


}
