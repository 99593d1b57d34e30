/*
 * Keeps at most one ProgressDialog through a lazily created shared instance: showProgress closes
 * any dialog still open before showing a new one on the given context, and hideProgress dismisses
 * it and drops the reference.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

public class CustomProgress {
    private static CustomProgress customProgress;
    private ProgressDialog progressDialog;

    public static CustomProgress getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        // Dismissing first keeps a single tracked dialog; otherwise an earlier one would stay on
        // screen with nothing left to close it.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes a second hideProgress call do nothing.
            progressDialog = null;
        }
    }
}
