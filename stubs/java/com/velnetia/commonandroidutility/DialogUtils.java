/*
 * Stand-in for DialogUtils of the maker's commonandroidutility library, written from this app's
 * calls: message, yes/no, progress, bottom sheet and rate/share/exit dialogs, and toasts.
 */
package com.velnetia.commonandroidutility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.List;

public class DialogUtils {

    /**
     * Receives the answer of showYesNoDialog: true for Yes, false for No.
     */
    public interface YesNoDialogListener {
        void onClick(boolean flag);
    }

    public static void alert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static void tst(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        return progressDialog;
    }

    public static void showYesNoDialog(Context context, String message, YesNoDialogListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("Yes", (dialog, which) -> listener.onClick(true))
                .setNegativeButton("No", (dialog, which) -> listener.onClick(false))
                .show();
    }

    public static void showBottomSheetDialog(FragmentManager fragmentManager, List<String> items,
                                             BottomsheetDialog.BSResponseSelectedInterface listener) {
        BottomsheetDialog.newInstance(items, listener).show(fragmentManager, "BottomsheetDialog");
    }

    /**
     * Rate opens the store page of packageName, Share sends shareText (with image when given) and
     * Exit finishes the activity.
     */
    public static void showRatingBar(Context context, String packageName, String shareText, Uri image) {
        new AlertDialog.Builder(context)
                .setTitle("Enjoying the app?")
                .setMessage("Rate it on the store, share it with friends, or exit.")
                .setPositiveButton("Rate", (dialog, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))))
                .setNeutralButton("Share", (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.putExtra(Intent.EXTRA_TEXT, shareText);
                    if (image != null) {
                        send.putExtra(Intent.EXTRA_STREAM, image);
                        send.setType("image/*");
                        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        send.setType("text/plain");
                    }
                    context.startActivity(Intent.createChooser(send, "Share via"));
                })
                .setNegativeButton("Exit", (dialog, which) -> {
                    if (context instanceof Activity)
                        ((Activity) context).finish();
                })
                .show();
    }
}
