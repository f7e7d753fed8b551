package com.example.bbc.ipos.activities;

import com.example.bbc.ipos.R;

/**
 * Shows a legal person: VAT number, fiscal code and e-invoicing destination code above the address.
 */
public class LegalPersonDetailsActivity extends ContactDetailsActivity {

    @Override
    int title() {
        return R.string.GeneralLegalPerson;
    }

    @Override
    Class<? extends ContactEditActivity> editActivity() {
        return LegalPersonEditActivity.class;
    }

    @Override
    String[] lines() {
        return new String[]{getString(R.string.GeneralVatNumber), contact.VatCode, getString(R.string.GeneralFiscalCode), contact.FiscalCode,
                getString(R.string.GeneralEIDestinationCode), contact.EIDestinationCode};
    }
}
