package com.example.bbc.interfaces;

import android.app.ActivityManager;
import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Base of the app's AppCompat activities.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * True when the app's process is the foreground process, false once the app has gone to the
     * background.
     */
    public boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that is treated as being in the background.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only the main process matches, because its name equals the package name; the app's
            // other processes do not count.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** The action bar's up arrow acts as the back key. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the item handled, so the superclass does not act on it as well.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
