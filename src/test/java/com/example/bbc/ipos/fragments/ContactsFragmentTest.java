/*
 * Drives the contacts screen after sign-in: paging and search, new private persons and companies
 * filled from fiscal-code, VAT and place look-ups, editing, deleting and picking a contact for
 * another screen. The tests check the on-screen list and, through held(), the service's Contacts
 * set, found by a field value. position() reads the shared State.Instance.contacts, and the tests
 * use its index as the list row. contacts() and newContact() store the main controller in main, so
 * one of them runs before main is used.
 */
package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.activities.LoginActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.bbc.AppTest;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.ContactsActivity;
import com.example.bbc.ipos.activities.IndividualPersonDetailsActivity;
import com.example.bbc.ipos.activities.IndividualPersonEditActivity;
import com.example.bbc.ipos.activities.LegalPersonDetailsActivity;
import com.example.bbc.ipos.activities.LegalPersonEditActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ContactsFragmentTest extends AppTest {

    /**
     * Set by contacts() and used afterwards to pause, resume or reach the main activity; it stays
     * null in tests that never call contacts().
     */
    private ActivityController<MainActivity> main;

    /** The contacts screen, opened from the drawer after sign-in, once it lists its first page. */
    private ListView contacts() {
        main = nextController(signIn("demo", "demo"), MainActivity.class);
        drawerItem(main.get(), R.id.contacts);
        ListView list = main.get().findViewById(R.id.lvContacts);
        // Waits for the shared State's countries as well as the first page of rows, so later steps
        // start with both loaded.
        waitUntil(() -> list.getCount() > 0 && State.Instance.countries.size() > 0);
        return list;
    }

    /**
     * Returns the index of the first contact in State.Instance.contacts with that full name, which
     * the tests pass as a list row position; an absent name fails the test with an AssertionError
     * naming it.
     */
    private static int position(String name) {
        for (int i = 0; i < State.Instance.contacts.size(); i++) {
            if (State.Instance.contacts.get(i).getFullName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Selects the last loaded row, then idles the main looper for 100 ms so the list can ask for
     * its next page, and waits until the count reaches loaded. Example: 110 added contacts plus
     * the 3 the service starts with give a first page of 100, then 113.
     */
    private static void scrollToEnd(ListView list, int loaded) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitUntil(() -> list.getCount() == loaded);
    }

    /**
     * Returns the first object in the service's Contacts set whose field holds value as a string;
     * objects without the field are skipped before getAsString, and no match throws from
     * orElseThrow, failing the test.
     */
    private JsonObject held(String field, String value) {
        return service.set("Contacts").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(c -> c.has(field) && c.get(field).getAsString().equals(value)).findFirst().orElseThrow();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the contacts screen, taps the add button and answers the contact-type alert with the
     * given button; the tests use the positive button for a private person and the negative one
     * for a company. Returns the edit activity the main screen starts next.
     */
    private <T extends Activity> T newContact(int button, Class<T> type) {
        contacts();
        main.get().findViewById(R.id.fabAddContacts).performClick();
        alert(context.getString(R.string.GeneralChooseContactType)).getButton(button).performClick();
        return next(main.get(), type);
    }

    @Test
    public void listPagesOnScrollingAndSearchKeepsItsFilterWhilePaging() {
        // 110 contacts named Pager 0 to Pager 109, with ids padded to twelve digits and creation
        // seconds cycling through 0 to 59, so they exceed one page of 100.
        for (int i = 0; i < 110; i++) {
            JsonObject contact = new JsonObject();
            contact.addProperty("ContactId", String.format("c2000000-0000-4000-8000-%012d", i));
            contact.addProperty("LastName", "Pager " + i);
            contact.addProperty("CreateTime", String.format("2023-01-01T10:00:%02d", i % 60));
            service.set("Contacts").add(contact);
        }
        ListView list = contacts();
        assertEquals(100, list.getCount());
        scrollToEnd(list, 113);

        ContactsFragment fragment = (ContactsFragment) main.get().getFragmentManager().findFragmentById(R.id.content_frame);
        fragment.searchView.setQuery("Pager", true);
        // The system hands the SearchView's search to the paused singleTop screen.
        main.pause().newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Pager")).resume();
        // With the filter, the 110 Pager contacts fill a first page of 100 and the scroll brings
        // the last 10; every loaded contact must still match, so paging kept the search.
        waitUntil(() -> list.getCount() == 100);
        scrollToEnd(list, 110);
        assertTrue(State.Instance.contacts.stream().allMatch(c -> c.LastName.startsWith("Pager")));

        // Tapping the first row opens the private-person details, whose contact text must belong
        // to a Pager contact.
        list.performItemClick(null, 0, 0);
        IndividualPersonDetailsActivity details = next(main.get(), IndividualPersonDetailsActivity.class);
        waitUntil(() -> ((TextView) details.findViewById(R.id.tvContact)).getText().toString().startsWith("Pager"));
    }

    @Test
    public void newPrivatePersonGetsTheBirthDataOfItsFiscalCodeAndIsSaved() {
        IndividualPersonEditActivity edit = newContact(DialogInterface.BUTTON_POSITIVE, IndividualPersonEditActivity.class);
        type(edit, R.id.etFirstName, "Giuseppe");
        type(edit, R.id.etLastName, "Verdi");
        // The fiscal code alone must fill in birth city Roma, birth date 15-05-1990 and the male
        // sex.
        type(edit, R.id.etFiscalCode, "VRDGPP90E15H501S");
        waitUntil(() -> ((EditText) edit.findViewById(R.id.etBirthCity)).getText().toString().equals("Roma"));
        assertEquals("15-05-1990", ((EditText) edit.findViewById(R.id.etBirthDate)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.rbMale)).isChecked());

        // Clearing the code and pressing generate must rebuild the same code from the name and
        // birth data now in the form.
        type(edit, R.id.etFiscalCode, "");
        edit.findViewById(R.id.btGenerateFiscalCode).performClick();
        waitUntil(() -> ((EditText) edit.findViewById(R.id.etFiscalCode)).getText().toString().equals("VRDGPP90E15H501S"));

        shadowOf(edit).clickMenuItem(R.id.btSave);
        waitUntil(edit::isFinishing);
        // The saved contact is found on the service by its fiscal code; its stored birth date
        // starts with the ISO form 1990-05-15.
        JsonObject saved = held("FiscalCode", "VRDGPP90E15H501S");
        assertEquals("Roma", saved.get("BirthCity").getAsString());
        assertTrue(saved.get("BirthDate").getAsString().startsWith("1990-05-15"));
        // Pausing and resuming reloads the list, where the new contact must come first.
        main.pause().resume();
        waitUntil(() -> State.Instance.contacts.get(0).getFullName().equals("Giuseppe Verdi"));
    }

    @Test
    public void newCompanyIsFilledFromTheVatLookUpAndSaved() {
        LegalPersonEditActivity edit = newContact(DialogInterface.BUTTON_NEGATIVE, LegalPersonEditActivity.class);
        // Looking up the VAT number fills the company name, and the saved contact carries the
        // looked-up street and is marked as a legal person.
        type(edit, R.id.etVatNumber, "09876543210");
        edit.findViewById(R.id.btVatSearch).performClick();
        waitUntil(() -> ((EditText) edit.findViewById(R.id.etCompanyName)).getText().toString().equals("Rossi Forniture S.r.l."));
        shadowOf(edit).clickMenuItem(R.id.btSave);
        waitUntil(edit::isFinishing);
        JsonObject saved = held("VatCode", "09876543210");
        assertEquals("Rossi Forniture S.r.l.", saved.get("LastName").getAsString());
        assertEquals("Via Torino", saved.get("StreetName").getAsString());
        assertTrue(saved.get("IsLegalPerson").getAsBoolean());
    }

    @Test
    public void newCompanyGetsTheAddressOfAPlaceFoundByNameAndIsSaved() {
        // Written with commit, which stores the setting before it returns, so the edit screen
        // opened next can read it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(Settings.GOOGLE_MAPS_KEY, "http://" + service.address()).commit();
        LegalPersonEditActivity edit = newContact(DialogInterface.BUTTON_NEGATIVE, LegalPersonEditActivity.class);
        type(edit, R.id.etCompanyName, "Riviera SARL");
        type(edit, R.id.etVatNumber, "FR40303265045");
        // The places button opens the autocomplete picker; searching café riviera must list one
        // place, and picking it and returning fills the company's city with Nice.
        edit.findViewById(R.id.btGooglePlaces).performClick();
        AutocompleteActivity picker = next(edit, AutocompleteActivity.class);
        EditText search = picker.findViewById(android.R.id.edit);
        search.setText("café riviera");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView places = picker.findViewById(android.R.id.list);
        waitUntil(() -> places.getCount() == 1);
        places.performItemClick(null, 0, 0);
        back(picker, edit);
        waitUntil(() -> ((EditText) edit.findViewById(R.id.etCity)).getText().toString().equals("Nice"));
        shadowOf(edit).clickMenuItem(R.id.btSave);
        waitUntil(edit::isFinishing);
        JsonObject saved = held("VatCode", "FR40303265045");
        assertEquals("Riviera SARL", saved.get("LastName").getAsString());
        // The address parts are joined with spaces to compare street, number, postal code and
        // region code in one assertion; the country is expected as id 2.
        assertEquals("Promenade des Anglais 12 06000 AM", saved.get("StreetName").getAsString() + " " + saved.get("StreetNumber").getAsString()
                + " " + saved.get("PostalCode").getAsString() + " " + saved.get("RegionCode").getAsString());
        assertEquals(2, saved.get("CountryId").getAsInt());
    }

    @Test
    public void editSavesOnTheServiceAndCancelAsksBeforeDroppingChanges() {
        ListView list = contacts();
        // Bar Centrale S.r.l. opens the company details, whose text must show ABC1234 once loaded.
        list.performItemClick(null, position("Bar Centrale S.r.l."), 0);
        LegalPersonDetailsActivity details = next(main.get(), LegalPersonDetailsActivity.class);
        waitUntil(() -> ((TextView) details.findViewById(R.id.tvContact)).getText().toString().contains("ABC1234"));

        details.findViewById(R.id.btEditContact).performClick();
        LegalPersonEditActivity edit = next(details, LegalPersonEditActivity.class);
        type(edit, R.id.etMobile, "3387654321");
        shadowOf(edit).clickMenuItem(R.id.btSave);
        waitUntil(edit::isFinishing);
        assertEquals("3387654321", held("VatCode", "01234567890").get("Mobile").getAsString());

        // A second edit changes the mobile, but back must first ask; confirming drops the change,
        // so the service keeps 3387654321.
        details.findViewById(R.id.btEditContact).performClick();
        LegalPersonEditActivity again = next(details, LegalPersonEditActivity.class);
        type(again, R.id.etMobile, "000");
        again.onBackPressed();
        assertFalse(again.isFinishing());
        alert(context.getString(R.string.ContactEditActivityCancelMessage)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);
        assertEquals("3387654321", held("VatCode", "01234567890").get("Mobile").getAsString());
    }

    @Test
    public void deleteRemovesTheContactAndTheScreenKeepsWorking() {
        ListView list = contacts();
        int row = position("Luca Bianchi");
        // A long click on the row shows its delete button, which is then tapped inside that same
        // row; afterwards list and service each hold 2 of the 3 contacts.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        list.getChildAt(row).findViewById(R.id.btDelete).performClick();
        waitUntil(() -> list.getCount() == 2);
        assertEquals(2, service.set("Contacts").size());

        // Opening another contact still works, and back on the main screen then finishes it.
        list.performItemClick(null, position("Maria Rossi"), 0);
        next(main.get(), IndividualPersonDetailsActivity.class);
        main.get().onBackPressed();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void pickingForTheCartHandsTheWholeContactBack() {
        next(signIn("demo", "demo"), MainActivity.class);
        // ShouldReturnContact makes the contacts screen a picker: tapping a row finishes it with
        // the whole Contact, fiscal code included, as a serializable result extra.
        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class,
                new Intent(context, ContactsActivity.class).putExtra("ShouldReturnContact", true)).setup().get();
        ListView list = picker.findViewById(R.id.lvContacts);
        waitUntil(() -> list.getCount() > 0);
        list.performItemClick(null, position("Maria Rossi"), 0);
        waitUntil(picker::isFinishing);
        Contact contact = (Contact) shadowOf(picker).getResultIntent().getSerializableExtra("Contact");
        assertEquals("RSSMRA80A41F205B", contact.FiscalCode);
    }

    @Test
    public void requiredFieldsLeftEmptyAreNamedAndNothingIsSaved() {
        IndividualPersonEditActivity edit = newContact(DialogInterface.BUTTON_POSITIVE, IndividualPersonEditActivity.class);
        // Only the last name is filled, so saving must show the required-fields alert naming the
        // first name, keep the screen open and leave the service's 3 contacts untouched.
        type(edit, R.id.etLastName, "Verdi");
        shadowOf(edit).clickMenuItem(R.id.btSave);
        alert(context.getString(R.string.ContactEditActivityRequiredFields, context.getString(R.string.GeneralFirstName)));
        assertFalse(edit.isFinishing());
        assertEquals(3, service.set("Contacts").size());
    }
}
