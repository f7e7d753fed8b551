package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bbc.dataModels.Contact;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

/**
 * Shows an individual person, given as "ContactId" (contacts list) or as "Contact" (scanner). The
 * contact is read again on every resume, so changes made in the edit screen show on return.
 */
public class IndividualPersonDetailsActivity extends BaseAppCompatActivity {

    Contact contact;
    String contactId;
    TextView tvContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.GeneralIndividualPerson);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        tvContact = new TextView(this);
        Button btEditContact = new Button(this);
        btEditContact.setText(R.string.GeneralEditContact);
        layout.addView(tvContact);
        layout.addView(btEditContact);
        setContentView(layout);

        contact = (Contact) getIntent().getSerializableExtra("Contact");
        contactId = contact != null ? contact.ContactId.toString() : getIntent().getStringExtra("ContactId");

        btEditContact.setOnClickListener(v -> {
            if (contact != null) {
                Intent intent = new Intent(this, IndividualPersonEditActivity.class);
                intent.putExtra("Contact", contact);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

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
        StringBuilder text = new StringBuilder(contact.getFullName());
        appendLine(text, getString(R.string.GeneralFiscalCode), contact.FiscalCode);
        appendLine(text, getString(R.string.GeneralBirthDate), contact.BirthDate != null ? Util.dateToShortDateString(contact.BirthDate) : null);
        appendLine(text, getString(R.string.GeneralBirthCity), contact.BirthCity);
        appendLine(text, getString(R.string.GeneralAddress), contact.getStreetInfo());
        appendLine(text, getString(R.string.GeneralCity), join(contact.PostalCode, contact.City, contact.RegionCode));
        appendLine(text, getString(R.string.GeneralCountry), contact.Country() != null ? contact.Country().Name : null);
        appendLine(text, getString(R.string.GeneralPhone), contact.Mobile);
        tvContact.setText(text.toString());
    }

    private static void appendLine(StringBuilder text, String label, String value) {
        if (value != null && !value.isEmpty()) {
            text.append("\n").append(label).append(": ").append(value);
        }
    }

    private static String join(String postalCode, String city, String regionCode) {
        String value = (postalCode != null ? postalCode + " " : "") + (city != null ? city : "");
        if (regionCode != null && !regionCode.isEmpty()) {
            value += " (" + regionCode + ")";
        }
        return value.trim();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
