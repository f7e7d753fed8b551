package com.example.bbc.utility;

import android.os.Handler;
import android.os.Looper;

import com.example.bbc.interfaces.OperationListener;

public class ThreadHelper {

    /**
     * Runs operationListener.executedOperation on a new thread, then onFinish on the UI thread
     * with the exception it threw, or null.
     */
    public static void runInBackground(OperationListener operationListener) {
        // Bound to the main looper, so this can be called from any thread, including one without a
        // looper.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        // A new thread is started on every call; nothing limits how many run at once.
        new Thread(() -> {
            Exception exception = null;
            try {
                operationListener.executedOperation();
            } catch (Exception e) {
                exception = e;
            }
            final Exception result = exception;
            // onFinish always runs on the UI thread, after executedOperation has returned or
            // thrown an Exception.
            uiHandler.post(() -> operationListener.onFinish(result));
        }).start();
    }
}
