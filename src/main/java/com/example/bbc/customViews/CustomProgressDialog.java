/*
 * Shows a spinner ProgressDialog that cannot be cancelled, appears only after a delay, and once
 * visible stays up for a minimum time. delayedShow schedules a ShowTask on a per-instance Timer,
 * and delayedDismiss either dismisses at once or schedules a DismissTask for the time that
 * remains. Both tasks run on the timer's thread and post their work to the activity's UI thread.
 * The isDismissed flag is shared by all of these paths: once it is set, delayedShow schedules
 * nothing and a pending ShowTask shows nothing.
 */
package com.example.bbc.customViews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends ProgressDialog {
    private static final String TAG = "CustomProgressDialog";
    /**
     * Kept so the timer tasks can post to the UI thread through runOnUiThread.
     */
    private final Activity activity;
    /**
     * Both delays are in milliseconds, as Timer.schedule takes milliseconds.
     */
    private int millisBeforeShow = 500;
    private int millisBeforeHide = 500;
    private boolean isDismissed = false;
    private boolean isShowed = false;
    /**
     * Stays -1 until a ShowTask actually shows the dialog; delayedDismiss uses it to work out how
     * long the dialog has been visible.
     */
    private long showingTime = -1;

    /**
     * Cancelled by dismiss; Timer.schedule then throws IllegalStateException, which delayedShow
     * and delayedDismiss catch and log.
     */
    Timer timer;


    public CustomProgressDialog(Activity context, int millisBeforeShow, int millisBeforeHide, String message) {
        this(context, millisBeforeShow, millisBeforeHide);
        this.setMessage(message);
    }

    public CustomProgressDialog(Activity context, int millisBeforeShow, int millisBeforeHide) {
        this(context);
        this.millisBeforeShow = millisBeforeShow;
        this.millisBeforeHide = millisBeforeHide;
    }

    public CustomProgressDialog(Activity context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setCancelable(false);
        this.activity = context;
        timer = new Timer();
    }

    public CustomProgressDialog(Activity context, String message) {
        this(context);
        this.setMessage(message);
    }


    @Override
    public void show() {
        // Unwraps a ContextThemeWrapper to reach the Activity, and shows only while that activity
        // is neither finishing nor destroyed. Any other kind of context shows nothing, and a
        // BadTokenException is swallowed.
        Context ctx = getContext();
        if (ctx instanceof ContextThemeWrapper) {
            ContextThemeWrapper customCtx = (ContextThemeWrapper) ctx;
                ctx = customCtx.getBaseContext();
            }

            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    try {
                        super.show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                }
            }
        }

    @Override
    public void dismiss() {
        // Marked first so a pending ShowTask that runs later does nothing; the timer's thread
        // ends with it.
        isDismissed = true;
        timer.cancel();
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    public void delayedShow() {
        try {
            if (!(isDismissed || isShowed)) {
                timer.schedule(new ShowTask(), millisBeforeShow);
            }
        } catch (Exception e) {
            Log.e(TAG, "delayedShow: ", e);
        }
    }

    public void delayedDismiss() {
        try {
            // Set first so that a ShowTask that has not run yet finds it set and does not show.
            isDismissed = true;

            if (isShowed) {
                long timeSinceShowed = System.currentTimeMillis() - showingTime;

                // Keeps a shown dialog up for at least millisBeforeHide, e.g. shown 200 ms ago
                // with 500 gives a dismiss in 300 ms.
                if (timeSinceShowed < millisBeforeHide && showingTime != -1) {
                    timer.schedule(new DismissTask(), millisBeforeHide - timeSinceShowed);
                } else {
                    dismiss();
                }
            } else {
                // When the dialog was never shown, it is dismissed at once, which also cancels a
                // pending ShowTask.
                dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, "delayedDismiss: ", e);
        }
    }

    private class ShowTask extends TimerTask {
        @Override
        public void run() {
            try {
                // isDismissed is checked on the UI thread right before showing, so a dismiss that
                // arrives during the delay wins.
                activity.runOnUiThread(() -> {
                    if (!isDismissed) {
                        showingTime = System.currentTimeMillis();
                        isShowed = true;
                        show();
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "run: show task", e);
            }
        }
    }

    private class DismissTask extends TimerTask {
        @Override
        public void run() {
            try {
                activity.runOnUiThread(() -> {
                    dismiss();
                });
            } catch (Exception e) {
                Log.e(TAG, "run: dismiss task", e);
            }
        }
    }
}
