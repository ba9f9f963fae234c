/*
 * Shows and hides one reused, non-cancelable progress spinner for an activity.
 */
package com.melridor.manager.util;

import android.app.Activity;
import android.app.ProgressDialog;

/** A non-cancelable "Loading..." spinner. */
public class LoadingDialog {

    private final Activity activity;
    private ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Built once and reused on later show calls.
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setMessage("Loading...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    public void dismiss() {
        // Does nothing if show was never called or the spinner is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
