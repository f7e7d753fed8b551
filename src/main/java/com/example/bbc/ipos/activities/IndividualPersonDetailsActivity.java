package com.example.bbc.ipos.activities;

import com.example.bbc.ipos.R;
import com.example.bbc.utility.Util;

/**
 * Shows an individual person: fiscal code and birth data above the address.
 */
public class IndividualPersonDetailsActivity extends ContactDetailsActivity {

    @Override
    int title() {
        return R.string.GeneralIndividualPerson;
    }

    @Override
    Class<? extends ContactEditActivity> editActivity() {
        return IndividualPersonEditActivity.class;
    }

    @Override
    String[] lines() {
        return new String[]{getString(R.string.GeneralFiscalCode), contact.FiscalCode,
                getString(R.string.GeneralBirthDate), contact.BirthDate != null ? Util.dateToShortDateString(contact.BirthDate) : null,
                getString(R.string.GeneralBirthCity), contact.BirthCity};
    }
}
