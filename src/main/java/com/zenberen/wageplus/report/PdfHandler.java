/*
 * Renders HTML into PDF files in a subfolder of the app's external cache and hands the result to a
 * viewer or to share targets. generatePdf first deletes files in that folder older than two days,
 * shows a blocking progress dialog, configures HtmlPdfCreator for A4 output and reports through
 * PdfCallback. The open and share methods wrap a file in a FileProvider content URI whose
 * authority is the package name plus ".provider", so that provider must cover the cache folder.
 */
package com.zenberen.wageplus.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenberen.wageplus.R;

import htmlpdf.HtmlPdfCreator;

import java.io.File;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;

public  class PdfHandler {

    /**
     * Subfolder under the external cache directory; changing it also changes which folder
     * clearOldFiles cleans.
     */
    public String folderName = "Pdf";
    Context context;

    public PdfHandler(Context context) {
        this.context = context;
    }


    /**
     * Deletes only direct children last modified more than two days before now. A missing or
     * non-directory path is skipped, and subfolder contents are not visited.
     */
    private void clearOldFiles(String directoryPath) {

        File file = new File(directoryPath);
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                File innerFile = new File(file, children[i]);
                if (innerFile.exists()) {
                    Calendar cal = Calendar.getInstance();
                    // Example: run at noon, the cutoff is noon two days earlier, so a file
                    // modified 49 hours ago is deleted and one modified 47 hours ago is kept.
                    cal.add(Calendar.DAY_OF_YEAR, -2);
                    Date oldTime = new Date(innerFile.lastModified());                  //file last modified
                    if (oldTime.before(cal.getTime())) {
                        innerFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Generates PDF with the given details.
     * Provides callback if required.
     *
     * @param callback     provides onSuccess and onFailure methods.
     */

    public void generatePdf(String fileName, String htmlString, boolean isLandscape, PdfCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        final String folderPath = context.getExternalCacheDir().getAbsolutePath() + "/" + folderName;
        PrintAttributes.MediaSize paperSize = PrintAttributes.MediaSize.ISO_A4;
        // The folder is cleaned and then written to, so new reports are kept while older ones are
        // removed.
        clearOldFiles(folderPath);   //clear files older than two days before creating new

        progressDialog.setMessage("Generating PDF , Please wait...");
        progressDialog.setCancelable(false);
        // The user cannot cancel the dialog, so every path below dismisses it: both callbacks and
        // the catch block.
        progressDialog.show();
        try {
            HtmlPdfCreator pdfFile = new HtmlPdfCreator(context);
            pdfFile.setFileName(fileName);
            pdfFile.setLandscape(isLandscape);
            pdfFile.setMargins(null);
            pdfFile.setPageSize(paperSize);
            pdfFile.setHtml(htmlString);
            pdfFile.setOutputFolder(folderPath);
            pdfFile.setCallback(new HtmlPdfCreator.Callback() {
                @Override
                public void onFailure(String e) {
                    Log.e("TAG", "pdf failed");
                    progressDialog.dismiss();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }

                @Override
                public void onSuccess(String filePath) {
                    Log.e("TAG", "pdf success");
                    progressDialog.dismiss();
                    // Callers get both the path the creator reports and a File built from folder,
                    // name and the .pdf suffix.
                    File generatedFile = new File(folderPath + "/" + fileName + ".pdf");
                    if (callback != null) {
                        callback.onSuccess(filePath, generatedFile);
                    }
                }
            });
            pdfFile.create();
        } catch (Exception e) {
            Log.e("generatePDF", "pdf failed", e);
            progressDialog.dismiss();
            if (callback != null) {
                callback.onFailure(e.getMessage());
            }
        }
    }

    /**
     * View the given file in pdf viewer.
     */

    public void openPdf(File file) {
        try {
            // Failures are logged, not thrown, for example a file outside the provider's
            // configured paths or no installed app that can view PDFs.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                    .getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // The read grant lets the viewer open the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("PDFHandler", e.getMessage());
        }
    }

    /**
     * Setting callback for PDF generating
     **/

    public interface PdfCallback {
        void onSuccess(String path, File file);

        void onFailure(String e);
    }

    /**
     * Sends the given file via gmail app.
     * If gmail is not installed, shows toast.
     */

    public void sendViaGmail(File file) {
        // Unlike openPdf and shareViaWhatsApp, this method has no catch, so a URI failure reaches
        // the caller.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Report from " + context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Please find the attached file.");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Pinning the Gmail package makes resolveActivity return null when Gmail is absent, so the
        // toast is shown instead of starting an activity that cannot be found.
        intent.setPackage("com.google.android.gm");

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Gmail App is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareFile(File file) {
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is guessed from the file extension, so a .pdf name gives a PDF type; the
        // chooser lets the user pick any app that accepts it.
        intent.setType(URLConnection.guessContentTypeFromName(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(intent, "Share File"));
    }

    /**
     * Sends the given file via WhatsApp app.
     * If WhatsApp is not installed, shows toast.
     */

    public void shareViaWhatsApp(File file) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                    .getPackageName() + ".provider", file);
            Intent waIntent = new Intent();
            waIntent.setAction(Intent.ACTION_SEND);
            waIntent.setType("application/pdf");
            waIntent.putExtra(Intent.EXTRA_STREAM, uri);
            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // As with Gmail, pinning the package lets the resolve check detect a missing app.
            waIntent.setPackage("com.whatsapp");
            if (waIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(waIntent);
            } else {
                Toast.makeText(context, "WhatsApp is not installed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("PDFHandler", e.getMessage());
        }
    }

}
