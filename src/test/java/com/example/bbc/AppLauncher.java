package com.example.bbc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.example.bbc.modules.Settings;
import com.example.bbc.stubs.FiscalPrinter;
import com.example.bbc.stubs.StoreService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: starts the store service and fiscal printer stand-ins, points the
 * app's web-service, geocoding and printer address settings at them, launches the activity the manifest
 * declares as the launcher under Robolectric and writes its screen to a PNG, whose path it prints.
 */
public class AppLauncher {

    /**
     * Runs the Robolectric test below through JUnit, so a plain main gets an Android runtime. It
     * prints each failure's trace and exits with 1 on any failure, 0 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            StoreService service = new StoreService(0);
            FiscalPrinter printer = new FiscalPrinter(0);
            // The addresses come from the two objects just created, so this must run after them.
            // commit() writes synchronously, so the activity reads these values on launch.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(Settings.DATA_SOURCE_KEY, service.address()).putString(Settings.PRINTER_ADDRESS_KEY, printer.address())
                    .putString(Settings.GOOGLE_MAPS_KEY, "http://" + service.address()).commit();
            // The launcher is looked up from the manifest rather than named here.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // Idling after setup() runs what the activity posted, before the screen is drawn.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            ShadowLooper.idleMainLooper();
            System.out.println("Screen: " + Screens.png(activity, "start"));
        }
    }
}
