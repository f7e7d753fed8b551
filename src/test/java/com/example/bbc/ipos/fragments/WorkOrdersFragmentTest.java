/*
 * Checks that the work orders screen lists the orders the service gives and narrows them when a
 * search intent reaches the running main activity.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.widget.ListView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class WorkOrdersFragmentTest extends AppTest {

    @Test
    public void listsTheWorkOrdersAndSearchesThem() {
        // The optical client flag and the work order module are set before sign-in, so the main
        // activity is built with the work orders drawer item.
        service.setup().addProperty("IsOpticalClient", true);
        modules("mobileModuleWorkOrder");
        ActivityController<MainActivity> main = nextController(signIn("demo", "demo"), MainActivity.class);
        ListView list = (ListView) drawerItem(main.get(), R.id.workOrders).getFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The list fills after the service answers, so the test waits for both orders before
        // reading the first row.
        waitUntil(() -> list.getCount() == 2);
        assertEquals("WO0002  03-06-2024  Luca Bianchi", list.getItemAtPosition(0));
        // The activity is paused, handed the search intent and resumed, the same sequence a search
        // from the action bar produces; the lowercase partial query is expected to match a single
        // order.
        main.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "maria ros")).resume();
        waitUntil(() -> list.getCount() == 1);
        assertEquals("WO0001  10-05-2024  Maria Rossi", list.getItemAtPosition(0));
    }
}
