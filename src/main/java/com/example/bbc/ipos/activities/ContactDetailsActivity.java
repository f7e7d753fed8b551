/*
 * Subclasses supply the title, the edit screen class and their own label and value lines, and this
 * class builds one text view from them. onCreate takes the contact, or only its id, from the
 * intent and wires the edit button. onResume shows whatever contact is held, then asks State for a
 * fresh copy and shows that when it arrives. showContact puts the full name first, then the
 * subclass lines, then address, city, country and phone, skipping empty values.
 */
package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.dataModels.Contact;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * Base of the contact details screens: shows the contact given as "ContactId" (contacts list) or
 * as "Contact" (scanner), with a button to its edit screen. The contact is read again on every
 * resume, so changes made in the edit screen show on return.
 */
public abstract class ContactDetailsActivity extends BaseAppCompatActivity {

    /**
     * Null until a contact comes from the intent or from loadContact.
     */
    Contact contact;
    String contactId;
    TextView tvContact;

    abstract int title();

    abstract Class<? extends ContactEditActivity> editActivity();

    /** Labels and values of the lines shown above the address, alternating. */
    abstract String[] lines();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title());

        setContentView(R.layout.activity_contact_details);
        tvContact = findViewById(R.id.tvContact);

        contact = (Contact) getIntent().getSerializableExtra("Contact");
        // A passed Contact supplies the id, so both entry routes reload by id in onResume.
        contactId = contact != null ? contact.ContactId.toString() : getIntent().getStringExtra("ContactId");

        // The edit button does nothing until a contact is held.
        findViewById(R.id.btEditContact).setOnClickListener(v -> {
            if (contact != null) {
                Intent intent = new Intent(this, editActivity());
                intent.putExtra("Contact", contact);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the held copy at once, then replaces it when the reload returns; a null result
        // keeps the old copy.
        showContact();
        State.Instance.loadContact(this, contactId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                if (result != null) {
                    contact = (Contact) result;
                    showContact();
                }
            }

            @Override
            public void onError(String message) {
                Util.showToastMessage(getApplicationContext(), message, Toast.LENGTH_LONG);
            }
        });
    }

    private void showContact() {
        if (contact == null) {
            return;
        }
        // Postal code, city and region in brackets, trimmed: "12345", "Town" and "AB" give "12345
        // Town (AB)"; with only the city set it is "Town".
        String city = ((contact.PostalCode != null ? contact.PostalCode + " " : "") + (contact.City != null ? contact.City : "")
                + (contact.RegionCode != null && !contact.RegionCode.isEmpty() ? " (" + contact.RegionCode + ")" : "")).trim();
        String[] address = {getString(R.string.GeneralAddress), contact.getStreetInfo(), getString(R.string.GeneralCity), city,
                getString(R.string.GeneralCountry), contact.Country() != null ? contact.Country().Name : null,
                getString(R.string.GeneralPhone), contact.Mobile};
        StringBuilder text = new StringBuilder(contact.getFullName());
        // Both arrays need an even length, since the value at i + 1 is read for each label at i; a
        // pair is left out when its value is null or empty.
        for (String[] lines : new String[][]{lines(), address}) {
            for (int i = 0; i < lines.length; i += 2) {
                if (lines[i + 1] != null && !lines[i + 1].isEmpty()) {
                    text.append("\n").append(lines[i]).append(": ").append(lines[i + 1]);
                }
            }
        }
        tvContact.setText(text.toString());
    }
}
