package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.example.bbc.dataModels.Contact;
import com.example.bbc.dataModels.Country;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Parser;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Base of the contact edit screens: creates ("IsNew") or edits the contact in the "Contact" extra
 * and saves it on the service once the required fields are filled. Fields the form does not show
 * are kept and saved with it. With "ShouldReturnContact" the saved contact goes back to the caller
 * as "Contact". Leaving with unsaved changes asks first.
 */
public abstract class ContactEditActivity extends BaseAppCompatActivity {

    boolean isNew, shouldReturnContact;
    Contact contact;
    Spinner spCountry;
    /** The contact as the form showed it, to tell unsaved changes. */
    String shownContact;

    /** Fills the screen's own fields from the contact. */
    abstract void showFields();

    /** Reads the screen's own fields into the contact. */
    abstract void readFields();

    abstract EditText[] requiredFields();

    /** Reads the extras and fills the form; the screen calls it once its views are bound. */
    void setUp(Spinner countrySpinner) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        spCountry = countrySpinner;
        isNew = getIntent().getBooleanExtra("IsNew", false);
        shouldReturnContact = getIntent().getBooleanExtra("ShouldReturnContact", false);
        contact = (Contact) getIntent().getSerializableExtra("Contact");
        if (contact == null) {
            contact = new Contact();
        }

        // Countries are loaded by the main screen into State.
        List<String> countryNames = new ArrayList<>();
        for (Country country : State.Instance.countries) {
            countryNames.add(country.Name);
        }
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countryNames);
        countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCountry.setAdapter(countriesAdapter);
        showContact();
    }

    void showContact() {
        showFields();
        // A contact without a country starts on the store's country.
        for (int i = 0; i < State.Instance.countries.size(); i++) {
            Country country = State.Instance.countries.get(i);
            if (contact.CountryId != null ? country.CountryId.equals(contact.CountryId) : isStoreCountry(country)) {
                spCountry.setSelection(i);
                break;
            }
        }
        readContact();
        shownContact = Parser.parse(contact);
    }

    private static boolean isStoreCountry(Country country) {
        return State.Instance.store != null && State.Instance.store.Company.Country != null
                && country.CountryId.equals(State.Instance.store.Company.Country.CountryId);
    }

    void readContact() {
        readFields();
        int countryPosition = spCountry.getSelectedItemPosition();
        if (countryPosition >= 0 && countryPosition < State.Instance.countries.size()) {
            contact.CountryId = State.Instance.countries.get(countryPosition).CountryId;
            // The expanded country a loaded contact may carry would hide the new choice.
            contact.Countries = null;
        }
    }

    void showError(String message) {
        Util.showSimpleAlert(this, getString(R.string.GeneralError), message != null ? message : getString(R.string.ErrorDefaultMessage));
    }

    private void saveContact() {
        readContact();
        StringBuilder missing = new StringBuilder();
        for (EditText field : requiredFields()) {
            if (field.getText().toString().trim().isEmpty()) {
                missing.append(missing.length() > 0 ? ", " : "").append(field.getHint());
            }
        }
        if (missing.length() > 0) {
            Util.showSimpleAlert(this, getString(R.string.GeneralWarning), getString(R.string.ContactEditActivityRequiredFields, missing));
            return;
        }

        OnRequestListener listener = new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralSavedSuccessfully), Toast.LENGTH_SHORT);
                Intent returnIntent = new Intent();
                if (shouldReturnContact) {
                    returnIntent.putExtra("Contact", contact);
                }
                setResult(RESULT_OK, returnIntent);
                finish();
            }

            @Override
            public void onError(String message) {
                showError(message);
            }
        };

        if (isNew) {
            // The service does not send the new contact back, so its id is made here and the
            // contact can be returned and opened again.
            if (contact.ContactId == null) {
                contact.ContactId = UUID.randomUUID();
            }
            contact.CreateStoreId = Settings.Instance.storeId;
            contact.CreateTime = new Date();
            State.Instance.addContact(this, contact, listener);
        } else {
            State.Instance.modifyContact(this, contact, listener);
        }
    }

    @Override
    public void onBackPressed() {
        readContact();
        if (Parser.parse(contact).equals(shownContact)) {
            super.onBackPressed();
        } else {
            Util.showYesNoAlert(this, getString(R.string.GeneralWarning), getString(R.string.ContactEditActivityCancelMessage),
                    (dialog, which) -> finish(), null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_button_menu, menu);
        menu.findItem(R.id.btSave).setEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btSave) {
            saveContact();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
