/*
 * Shows the paged, searchable contact list kept in State.Instance.contacts and sends each tap
 * either to a details screen or, when the starting intent asks for it, back to the caller as the
 * chosen contact, optionally after invoicing checks. handleIntent reads the flags and the search
 * filter in onCreate. onResume loads the first 100 rows, onScroll appends 20 at a time, and the
 * shared requestListener refreshes the adapter and releases the loadingData guard. A long press
 * reveals one row's delete button, tracked in currentDeleteButton. While that button shows, taps,
 * back, search focus and the add button hide it first. The add button opens an edit screen for a
 * new individual or legal person.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.example.bbc.adapters.ContactsAdapter;
import com.example.bbc.dataModels.Contact;
import com.example.bbc.interfaces.ListViewEventListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.Searchable;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.IndividualPersonDetailsActivity;
import com.example.bbc.ipos.activities.IndividualPersonEditActivity;
import com.example.bbc.ipos.activities.LegalPersonDetailsActivity;
import com.example.bbc.ipos.activities.LegalPersonEditActivity;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ContactsFragment extends Fragment implements Searchable,
                                                          AbsListView.OnScrollListener,
                                                          AdapterView.OnItemClickListener,
                                                          AdapterView.OnItemLongClickListener,
                                                          View.OnClickListener{

    Activity activity;
    View view;
    FloatingActionButton fabAddContacts;
    ListView lvContacts;

    ContactsAdapter adapter;
    /**
     * Request code passed to startActivityForResult when an existing contact is opened for
     * editing.
     */
    int EDIT_CONTACT = 1;
    /**
     * True while a next-page request is pending, so onScroll sends only one at a time;
     * requestListener clears it on success and on error alike.
     */
    boolean loadingData = false;
    public SearchView searchView;
    /**
     * Search text from an ACTION_SEARCH intent; null means the list loads unfiltered. Every
     * loadContacts call passes it, so paging keeps the same filter.
     */
    String filterString = null;
    /**
     * Read from the starting intent: when true, a tap returns the contact to the calling activity
     * instead of opening its details.
     */
    boolean shouldReturnContact = false;
    /**
     * Only used together with shouldReturnContact; adds the invoicing checks before the contact is
     * returned.
     */
    boolean shouldCheckIfContactIsValidForInvoicing = false;
    /**
     * The single row delete button now visible, or null; its tag holds that row's position.
     */
    Button currentDeleteButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.GeneralContacts);

        setHasOptionsMenu(true);
        // Runs before the view exists, so the filter and flags are already set when onResume makes
        // the first request.
        handleIntent(activity.getIntent());
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                                  Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Order matters: setAdapters and setListeners use the views that bindControls looks up.
        bindControls();
        setAdapters();
        setListeners();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a details or edit screen reloads the first
        // page (100 rows from offset 0) with the current filter.
        State.Instance.loadContacts(activity,100, 0, filterString,  requestListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        SearchManager searchManager = (SearchManager)activity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView)menuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        // Focusing or leaving the search field closes any open delete button.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(currentDeleteButton != null)
                    hideDeleteButton();
            }
        });
    }

    private void bindControls(){
        fabAddContacts = view.findViewById(R.id.fabAddContacts);
        lvContacts = view.findViewById(R.id.lvContacts);
    }

    private void setAdapters() {
        adapter = new ContactsAdapter(activity, listViewEventListener);
        lvContacts.setAdapter(adapter);
    }

    private void setListeners() {
        lvContacts.setOnItemLongClickListener(this);
        lvContacts.setOnItemClickListener(this);
        lvContacts.setOnScrollListener(this);
        fabAddContacts.setOnClickListener(this);
    }

    // Clears the search filter and reloads the unfiltered contacts
    public boolean onClose() {
        // With the intent cleared, a later handleIntent(activity.getIntent()) in onCreate receives
        // null and does not reapply the old query or flags.
        activity.setIntent(null);
        filterString = null;
        State.Instance.loadContacts(activity,100, 0, filterString, requestListener);
        // Returning false lets the SearchView also run its own close handling.
        return false;
    }

    public boolean onQueryTextChange(String newText) {
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        // A query shorter than 3 characters, such as "ab", returns true, which tells SearchView
        // the submit is handled, so no search is launched. "abc" returns false and SearchView goes
        // on with its default search.
        if(query.length()<3)
            return true;
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        if(absListView.getId() == R.id.lvContacts) {
            // Fires when the last visible row reaches the end of the loaded list. For example,
            // first visible 90 plus 10 visible gives 100, which meets 100 loaded.
            if(State.Instance != null && firstVisibleItem + visibleItemCount >= State.Instance.contacts.size()) {
                // Paging starts only once at least 100 rows are loaded, so a first page of, say,
                // 40 matches never asks for more.
                if(State.Instance.contacts.size() >= 100 && !loadingData) {
                    loadingData = true;
                    // Next pages hold 20 and start at the current count, e.g. offset 100, then
                    // 120; they keep the search filter.
                    State.Instance.loadContacts(activity, 20, State.Instance.contacts.size(), filterString, requestListener);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a delete button shows, a tap only hides it.
        if(currentDeleteButton == null) {
            if (!searchView.isIconified())
                searchView.clearFocus();
            // List positions index State.Instance.contacts directly; this bounds check skips a tap
            // on a position past the end of that list.
            if (State.Instance.contacts.size() > position) {
                final Contact contact = State.Instance.contacts.get(position);
                if (shouldReturnContact) {
                    // The contact is fetched again by id, and both the checks and the returned
                    // object use that loaded copy rather than the list row.
                    State.Instance.loadContact(activity, contact.ContactId.toString(), new OnRequestListener() {
                        @Override
                        public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                            if(result != null) {
                                Contact contact = (Contact) result;
                                // Case order: a contact invalid for invoicing gets the
                                // missing-info alert; a valid one without an EI destination code
                                // gets a warning first; otherwise the user confirms before the
                                // contact is returned.
                                if(shouldCheckIfContactIsValidForInvoicing) {
                                    if (contact.isValidForInvoicing()) {
                                        if(contact.isEIDestinationCodeMissing()){
                                            showAlertEIDestinationCodeMissing(contact);
                                        } else {
                                            showAlertCheckIfUserWantsToCreateUserForContact(contact);
                                        }
                                    } else {
                                        showAlertContactIsMissingInfoForInvoicing(contact);
                                    }
                                } else {
                                    returnContact(contact);
                                }
                            } else {
                                Util.showToastMessage(activity.getApplicationContext(), activity.getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                        }
                    });
                } else if (contact.IsLegalPerson != null && contact.IsLegalPerson) {
                    Intent intent = new Intent(activity.getApplicationContext(),
                                               LegalPersonDetailsActivity.class);
                    intent.putExtra("ContactId", contact.ContactId.toString());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(activity.getApplicationContext(),
                                               IndividualPersonDetailsActivity.class);
                    intent.putExtra("ContactId", contact.ContactId.toString());
                    startActivity(intent);
                }
            }
        } else {
            hideDeleteButton();
        }
    }
    /**
     * "Edit contact" opens the edit screen; "Continue anyway" leads to the same confirmation a
     * fully valid contact gets.
     */
    private void showAlertEIDestinationCodeMissing(final Contact contact){
        Util.showCustomAlert(activity,
                getString(R.string.GeneralWarning),
                getString(R.string.DestinationCodeMissing),
                getString(R.string.GeneralEditContact),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToEditContactActivity(contact);
                    }
                },
                getString(R.string.GeneralContinueAnyway),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showAlertCheckIfUserWantsToCreateUserForContact(contact);
                    }
                });
    }
    private void showAlertCheckIfUserWantsToCreateUserForContact(final Contact contact) {
        String text = "";
        // In the confirmation text, legal persons are identified by VAT number and others by
        // fiscal code.
        if(contact.IsLegalPerson)
            text = getString(R.string.GeneralVatNumber) + ": " + contact.VatCode;
        else
            text = getString(R.string.GeneralFiscalCode) + ": " + contact.FiscalCode;

        Util.showCustomAlert(activity,
                             getString(R.string.GeneralInformation),
                             getString(R.string.ContactsActivityCreateInvoiceForContact, text),
                             getString(R.string.GeneralYes),
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {
                                     returnContact(contact);
                                 }
                             },
                             getString(R.string.GeneralNo),
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {}
                             });
    }

    private void returnContact(Contact contact){
        // Hands the contact under the extra key "Contact" to whoever started the host activity for
        // a result, then closes the host activity.
        Intent intent = new Intent();
        intent.putExtra("Contact", contact);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void showAlertContactIsMissingInfoForInvoicing(final Contact contact){
        Util.showCustomAlert(activity,
                             getString(R.string.GeneralWarning),
                             getString(R.string.ContactIsInvalidForInvoicing, contact.getFullName()),
                             getString(R.string.GeneralEditContact),
                             new DialogInterface.OnClickListener(){
                                 public void onClick(DialogInterface dialog, int which) {
                                     goToEditContactActivity(contact);
                                 }
                             },
                             getString(R.string.GeneralCancel),
                             new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int which) {}
                             });
    }

    /**
     * The edit screen gets the freshly loaded contact; when it closes, the fragment resumes and
     * onResume reloads the list.
     */
    private void goToEditContactActivity(Contact contact) {
        if(contact.IsLegalPerson) {
            Intent intent = new Intent(activity, LegalPersonEditActivity.class);
            intent.putExtra("Contact", contact);
            startActivityForResult(intent, EDIT_CONTACT);
        } else {
            Intent intent = new Intent(activity, IndividualPersonEditActivity.class);
            intent.putExtra("Contact", contact);
            startActivityForResult(intent, EDIT_CONTACT);
        }
    }

    /**
     * Handles only the add button, the one View given this listener in setListeners.
     */
    @Override public void onClick(View v) {
        if(currentDeleteButton != null)
            hideDeleteButton();

        // Both choices open the matching edit screen with IsNew set and an empty Contact to fill
        // in.
        Util.showCustomAlert(activity,
                             getString(R.string.app_name),
                             getString(R.string.GeneralChooseContactType),
                             true,
                             getString(R.string.GeneralIndividualPerson),
        new DialogInterface.OnClickListener(){
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity.getApplicationContext(),
                                           IndividualPersonEditActivity.class);
                intent.putExtra("IsNew", true);
                intent.putExtra("Contact", new Contact());
                startActivity(intent);
            }
        },
                             getString(R.string.GeneralLegalPerson),
        new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity.getApplicationContext(),
                                           LegalPersonEditActivity.class);
                intent.putExtra("IsNew", true);
                intent.putExtra("Contact", new Contact());
                startActivity(intent);
            }
        });
    }

    public void handleIntent(Intent intent) {
        if(intent != null) {
            // A search intent only sets the filter and leaves both return flags as they were.
            if(Intent.ACTION_SEARCH.equals(intent.getAction())){
                filterString = intent.getStringExtra(SearchManager.QUERY);
            } else {
                // Check where the intent is coming from.
                shouldReturnContact = intent.getBooleanExtra("ShouldReturnContact", false);
                shouldCheckIfContactIsValidForInvoicing = intent.getBooleanExtra("ShouldCheckIfContactIsValidForInvoicing", false);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if(currentDeleteButton != null)
                hideDeleteButton();

            // The row's adapter view holder supplies its delete button, which is then tagged with
            // the row position.
            currentDeleteButton = ((ContactsAdapter.ViewHolder)view.getTag()).btDelete;
            currentDeleteButton.setVisibility(View.VISIBLE);
            currentDeleteButton.setTag(position);
        } catch (Exception e) {
            // A view whose tag is not a ContactsAdapter.ViewHolder, or any other failure here,
            // ends up as a toast with the exception message.
            Util.showToastMessage(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT);
        }

        // Returning true consumes the long press, so an item click does not also fire.
        return true;
    }

    /**
     * True means the press only closed an open delete button; false leaves back handling to the
     * caller.
     */
    public boolean onBackPressed() {
        if(currentDeleteButton != null){
             hideDeleteButton();
            return true; // BackPressed was processed here
        }
        else
           return false;
    }

    private void hideDeleteButton(){
        // Callers must check currentDeleteButton for null first; no row shows one afterwards.
        currentDeleteButton.setVisibility(View.GONE);
        currentDeleteButton.setTag(null);
        currentDeleteButton = null;
    }

    /**
     * Shared by every loadContacts call; both branches redraw the list and release loadingData so
     * the next page can be requested.
     */
    OnRequestListener requestListener = new OnRequestListener() {
        @Override
        public void onSuccessfulResponse(Object result, State.RequestType requestType) {
            adapter.notifyDataSetChanged();
            loadingData = false;
        }

        @Override
        public void onError(String errorMessage) {
            loadingData = false;
            adapter.notifyDataSetChanged();
            Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
        }
    };

    /*** Delete Contact***********/
    ListViewEventListener listViewEventListener = new ListViewEventListener() {
        @Override
        public void onDeleteButtonClick(final int pos) {
            // pos indexes State.Instance.contacts. The row is removed from that list only after
            // the server delete succeeds; then the button is hidden and the list redrawn.
            State.Instance.deleteContact(activity, State.Instance.contacts.get(pos), new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                    hideDeleteButton();
                    State.Instance.contacts.remove(pos);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String errorMessage) {
                    Util.showSimpleAlert(activity,
                                         getString(R.string.GeneralError),
                                         getString(R.string.ContactsActivityDeleteContactError),
                                         new DialogInterface.OnClickListener() {
                                             @Override
                                             public void onClick(DialogInterface dialogInterface, int i) {
                                                 // Dismissing the error alert closes the delete
                                                 // button and leaves the row in place.
                                                 hideDeleteButton();
                                             }
                                         });
                }
            });
        }
    };
    /***** End of Delete Contact********/
}
