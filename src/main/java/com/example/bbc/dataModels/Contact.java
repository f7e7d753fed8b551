package com.example.bbc.dataModels;

import com.example.bbc.modules.State;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Contact record; field names match the service's JSON keys. Countries is only filled when the
 * query expands it (e.g. Receipts?$expand=Contacts2/Countries).
 */
public class Contact implements Serializable {

    public UUID ContactId;
    public Boolean IsLegalPerson;
    public String FirstName, LastName, FiscalCode, VatCode, EIDestinationCode, Mobile;
    public String StreetName, StreetNumber, PostalCode, City, RegionCode;
    /**
     * Used to look the country up when Countries was not expanded.
     */
    public Integer CountryId;
    public Country Countries;
    public String BirthCity, Gender;
    public String Tel, Email, Notes, DelegateName;
    public Boolean SensitiveData, MarketingNotifications, MarketingAnalysis;
    public Date BirthDate;
    public Date CreateTime;
    public Integer CreateStoreId;

    public Contact() {
    }

    /**
     * First and last name joined by a space; empty or null parts are left out, so a legal person
     * stored with only a last name gives just that name.
     */
    public String getFullName() {
        // Both parts are trimmed; two empty parts give "".
        return join(FirstName, LastName);
    }

    /**
     * Street name followed by the street number, e.g. "Via Roma 12".
     */
    public String getStreetInfo() {
        return join(StreetName, StreetNumber);
    }

    /**
     * The expanded country when the query brought it, otherwise the loaded country with the same
     * CountryId; null when neither is known.
     */
    public Country Country() {
        if (Countries != null)
            return Countries;

        // Without the expanded country, CountryId is looked up in the loaded list. The result is
        // null if that list is not loaded or has no match.
        if (CountryId != null && State.Instance.countries != null) {
            for (Country country : State.Instance.countries) {
                if (CountryId.equals(country.CountryId))
                    return country;
            }
        }
        return null;
    }

    /**
     * An invoice needs a name, the address (street, postal code, city, country) and the tax id:
     * the VAT number for a legal person, the fiscal code for an individual.
     */
    public boolean isValidForInvoicing() {
        // && binds tighter than ?:, so a null IsLegalPerson is treated as an individual and needs
        // FiscalCode.
        boolean hasTaxId = IsLegalPerson != null && IsLegalPerson ? !isEmpty(VatCode) : !isEmpty(FiscalCode);

        return hasTaxId
                && !isEmpty(getFullName())
                && !isEmpty(StreetName)
                && !isEmpty(PostalCode)
                && !isEmpty(City)
                && Country() != null;
    }

    /**
     * A blank or whitespace-only code counts as missing, not only null.
     */
    public boolean isEIDestinationCodeMissing() {
        return isEmpty(EIDestinationCode);
    }

    private static boolean isEmpty(String value) {
        // A whitespace-only string counts as empty.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Trims each part and skips empty ones: join(" Via Roma ", "12") gives "Via Roma 12", and
     * join(null, "") gives "".
     */
    private static String join(String first, String second) {
        StringBuilder builder = new StringBuilder();
        if (!isEmpty(first))
            builder.append(first.trim());
        if (!isEmpty(second)) {
            if (builder.length() > 0)
                builder.append(" ");
            builder.append(second.trim());
        }
        return builder.toString();
    }
}
