package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.fragments.ContactsFragment;

/**
 * Hosts ContactsFragment for a caller that picks a contact, e.g. the cart: the caller's
 * "ShouldReturnContact" (and "ShouldCheckIfContactIsValidForInvoicing") extra stays on this
 * activity's intent, where the fragment reads it, and the fragment sets the result ("Contact").
 */
public class ContactsActivity extends BaseAppCompatActivity {

    ContactsFragment contactsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            contactsFragment = new ContactsFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, contactsFragment).commit();
        } else {
            contactsFragment = (ContactsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /** The search the fragment's SearchView submits comes back here, as on the main screen. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        contactsFragment.handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        if (!contactsFragment.onBackPressed())
            super.onBackPressed();
    }
}
