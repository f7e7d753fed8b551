/*
 * Signs in with only the mobileLogistics module and walks from the main screen to the logistics
 * screen. It checks that the user's two open jobs are listed by priority, that their count shows
 * in the title, and that tapping a job opens a dialog with its rows.
 */
package com.example.bbc.ipos.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.example.bbc.AppTest;

import org.junit.Test;

public class LogisticMainActivityTest extends AppTest {

    @Test
    public void listsTheUsersOpenJobsAndAJobsDetails() {
        modules("mobileLogistics");
        LogisticMainActivity logistics = next(next(LoginActivityTest.signIn("demo", "demo"), MainActivity.class), LogisticMainActivity.class);
        // The job list is the first view in the activity's content frame rather than a view found
        // by id.
        ListView jobs = (ListView) ((android.view.ViewGroup) logistics.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> jobs.getCount() == 2 && logistics.getTitle().toString().equals("Jobs (2)"));
        assertEquals("Priority 1: Pick order 57", jobs.getItemAtPosition(0));
        assertEquals("Priority 2: Put away delivery 118", jobs.getItemAtPosition(1));
        shadowOf(jobs).performItemClick(0);
        AlertDialog details = alert("Pick order 57");
        // Each row reads quantity × product (barcode); a fractional quantity such as 2.5 is shown
        // as is.
        assertArrayEquals(new CharSequence[]{"6 × Espresso (8001234567890)", "2.5 × Cappuccino (8001234567891)"}, shadowOf(details).getItems());
    }
}
