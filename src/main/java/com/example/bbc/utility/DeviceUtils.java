/*
 * Reports whether the device counts as a tablet, judged only by the screen-size bits of the
 * current configuration.
 */
package com.example.bbc.utility;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /**
     * True on large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        // The size constants rise from small to xlarge, so this test also accepts xlarge, and an
        // undefined size gives false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
