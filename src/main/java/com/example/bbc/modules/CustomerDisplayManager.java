/*
 * Shows one customer-facing CustomerDisplayActivity on a secondary display, kept in a lazily
 * created shared instance so every caller reaches the same presentation.
 */
package com.example.bbc.modules;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.example.bbc.ipos.activities.CustomerDisplayActivity;

public class CustomerDisplayManager {
    private static CustomerDisplayManager instance;
    private CustomerDisplayActivity presentation;

    private CustomerDisplayManager() {
        // Costruttore privato per impedire l'istanziazione esterna
    }

    /**
     * Creates the instance on the first call.
     */
    public static CustomerDisplayManager getInstance() {
        if (instance == null) {
            instance = new CustomerDisplayManager();
        }
        return instance;
    }

    /**
     * Returns at once while a presentation already exists. Otherwise it uses the first display in
     * the presentation category. With no such display, presentation stays null and a later call
     * tries again.
     */
    public void init(Context context) {
        try {
            if (presentation != null) {
                return;  // Se presentation è già inizializzato, non fare nulla
            }

            DisplayManager mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display[] displays = mDisplayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

            if (displays.length > 0) {
                presentation = new CustomerDisplayActivity(context, displays[0]);
                presentation.show();
            }
        } catch (Exception e) {
            // Eventuali errori vengono ignorati
        }
    }

    /**
     * Null until init has found a presentation display.
     */
    public CustomerDisplayActivity getPresentation() {
        return presentation;
    }
}
