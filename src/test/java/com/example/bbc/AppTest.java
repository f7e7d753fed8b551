package com.example.bbc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.stubs.StoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run a job from the start: a fresh app process (settings and state as on
 * launch) with the store service stand-in serving, its address set as the settings screen sets it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StoreService service;
    protected Context context;

    @Before
    public void startService() throws Exception {
        service = new StoreService(0);
        context = RuntimeEnvironment.getApplication();
        Settings.Instance = new Settings();
        State.Instance = new State();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Settings.DATA_SOURCE_KEY, service.address()).commit();
    }

    @After
    public void stopService() throws InterruptedException {
        // Lets the progress dialogs' timers post their last show or dismiss within this test.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        service.stop();
    }

    /** The showing alert whose title or message is the text, once one shows. */
    protected static AlertDialog alert(String text) {
        AlertDialog[] found = new AlertDialog[1];
        waitUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                        && (text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))
                        || text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (answers come from the service's thread). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!started[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("Started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }
}
