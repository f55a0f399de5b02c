/*
 * Stand-in for com.thuongnh.zprogresshud.ZProgressHUD, a progress-dialog library this build cannot
 * get. A plain replacement written from the app's calls, not the original library: an
 * android.app.ProgressDialog with a spinner and a message. dismissWithSuccess/dismissWithFailure
 * show their text for a moment, then close the dialog.
 */
package com.thuongnh.zprogresshud;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZProgressHUD extends ProgressDialog {

    private static final long RESULT_SHOWN_MILLIS = 1000;

    private ZProgressHUD(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
    }

    public static ZProgressHUD getInstance(Context context) {
        return new ZProgressHUD(context);
    }

    /** The app always asks for the same spinner; this dialog has only one. */
    public void setSpinnerType(int spinnerType) {
    }

    public void dismissWithSuccess(String message) {
        dismissAfterShowing(message);
    }

    public void dismissWithFailure(String message) {
        dismissAfterShowing(message);
    }

    private void dismissAfterShowing(String message) {
        setMessage(message);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, RESULT_SHOWN_MILLIS);
    }
}
