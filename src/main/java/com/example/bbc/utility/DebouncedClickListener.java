package com.example.bbc.utility;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only if the previous one passed on was at least DEBOUNCE_INTERVAL_MS ago, so
 * a double tap acts once.
 */
public class DebouncedClickListener implements View.OnClickListener {
    private static final long DEBOUNCE_INTERVAL_MS = 1000;

    private final View.OnClickListener clickListener;
    /**
     * 0 means no click has passed yet. elapsedRealtime keeps counting through wall-clock changes.
     */
    private long lastClickTime = 0;

    public DebouncedClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks don't move lastClickTime, so steady tapping still passes one click a
        // second.
        if (lastClickTime != 0 && now - lastClickTime < DEBOUNCE_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        clickListener.onClick(view);
    }
}
