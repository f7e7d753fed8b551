/*
 * Checks that the clinical-status screen loads its list from the service in pages of twenty,
 * newest first, and fetches the next page when the last loaded row is selected.
 */
package com.example.bbc.ipos.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.Duration;

public class ClinicalStatusFragmentTest extends AppTest {

    @Test
    public void listsTheClinicalStatusesNewestFirstAPageAtATime() {
        // Numbers 3 to 25 are added, and the test expects 25 rows in all, so the oldest row is
        // number 1, already held by the service.
        for (int n = 3; n <= 25; n++) {
            service.set("ClinicalStatus").add(JsonParser.parseString("{ClinicalStatusNumber: " + n + ", StoreId: 1, CreateTime: '2025-01-20T10:"
                    + (n + 10) + ":00', Contacts: {FirstName: 'Anna', LastName: 'Neri'}}"));
        }
        service.setup().addProperty("IsOpticalClient", true);
        modules("mobileModuleClinicalStatus");
        ListView list = (ListView) drawerItem(R.id.prescriptions).getFragmentManager().findFragmentById(R.id.content_frame).getView();
        waitUntil(() -> list.getCount() == 20);
        assertEquals("25  20-01-2025  Anna Neri", list.getItemAtPosition(0));
        // Selecting row 19, the last of the first page, and idling the looper lets the list ask
        // for its next page, which takes the count from 20 to 25.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.getCount() == 25);
        assertEquals("1  10-05-2024  Maria Rossi", list.getItemAtPosition(24));
    }
}
