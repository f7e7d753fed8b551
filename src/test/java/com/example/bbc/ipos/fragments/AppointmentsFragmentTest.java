/*
 * Checks that the appointments list shows, newest first, the appointments appointment() builds
 * around the current time, and leaves out the one 60 days back.
 */
package com.example.bbc.ipos.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.example.bbc.AppTest;
import com.example.bbc.ipos.R;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class AppointmentsFragmentTest extends AppTest {

    private String appointment(int days, String name) {
        // Seconds and nanos are zeroed so the minute-precision text returned matches what the row
        // shows.
        LocalDateTime start = LocalDateTime.now().withSecond(0).withNano(0).plusDays(days);
        // UniqueID counts up from 1 as appointments are added.
        service.set("Appointments").add(JsonParser.parseString("{UniqueID: " + (service.set("Appointments").size() + 1)
                + ", StoreId: 1, StartDate: '" + start + "', EndDate: '" + start.plusHours(1) + "', Contacts: {LastName: '" + name + "'}}"));
        // The returned string is the expected row text, with two spaces between the time and the
        // name.
        return start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + "  " + name;
    }

    @Test
    public void listsThisMonthsAppointmentsNewestFirst() {
        String past = appointment(-3, "Rossi"), coming = appointment(2, "Bianchi");
        appointment(-60, "Verdi");
        // The setup flag and the module are set before the drawer item is opened.
        service.setup().addProperty("IsOpticalClient", true);
        modules("mobileModuleAppointments");
        ListView list = (ListView) drawerItem(R.id.appointments).getFragmentManager().findFragmentById(R.id.content_frame).getView();
        waitUntil(() -> list.getCount() == 2);
        assertEquals(coming, list.getItemAtPosition(0));
        assertEquals(past, list.getItemAtPosition(1));
    }
}
