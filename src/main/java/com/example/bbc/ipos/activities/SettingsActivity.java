package com.example.bbc.ipos.activities;

import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.fragments.SettingsFragment;

/**
 * Settings screen opened from the login screen before any user is signed in. It only hosts
 * SettingsFragment, told through IsUserLoggedIn=false that no user is logged in; saving there goes
 * back to the login screen.
 */
public class SettingsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Up goes back to the login screen that opened this one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The framework fragment manager restores the fragment itself after a re-creation.
        if (savedInstanceState == null) {
            SettingsFragment settingsFragment = new SettingsFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean("IsUserLoggedIn", false);
            settingsFragment.setArguments(arguments);

            // The fragment fills the activity's own content area, so no layout is inflated here; a
            // saved instance state means it is already there.
            getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
        }
    }
}
