/*
 * Shows a dialog with one message and a single OK button; pressing OK only dismisses it, and
 * callers receive no result.
 */
package com.example.bbc.utility;

import android.app.Activity;
import android.app.AlertDialog;

import com.example.bbc.ipos.R;

public class AlertUtils {

    /**
     * Message with an OK button that closes it.
     */
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.GeneralOk, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
