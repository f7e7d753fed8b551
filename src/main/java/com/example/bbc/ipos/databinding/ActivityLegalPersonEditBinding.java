/*
 * Provides typed fields for the twenty-five child views of the activity_legal_person_edit layout:
 * buttons, text inputs, switches, a spinner and labels. inflate turns the layout into a view tree
 * and hands its root to bind. bind fetches each child by id in a fixed order and builds the object
 * only when all of them are found. Every field is therefore non-null once an instance exists, and
 * a layout missing any of these ids makes bind throw a NullPointerException that names the first
 * absent one.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

/**
 * The class is final and its constructor private, so bind is the only way to create an instance,
 * and the root is reachable only through getRoot.
 */
public final class ActivityLegalPersonEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The four buttons come first in bind's lookup order, so if they are missing they are the first
   * ids reported.
   */
  @NonNull
  public final Button btCopyVatNumber;

  @NonNull
  public final Button btGooglePlaces;

  @NonNull
  public final Button btScanEIDestinationCode;

  @NonNull
  public final Button btVatSearch;

  /**
   * Thirteen EditText fields with the et prefix, plus mtNotes below, hold the text inputs. The
   * binding only references them and neither reads nor writes their content.
   */
  @NonNull
  public final EditText etCity;

  @NonNull
  public final EditText etCompanyName;

  @NonNull
  public final EditText etDelegateName;

  @NonNull
  public final EditText etEIDestinationCode;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etFiscalCode;

  @NonNull
  public final EditText etMobile;

  @NonNull
  public final EditText etPostalCode;

  @NonNull
  public final EditText etRegion;

  @NonNull
  public final EditText etStreetName;

  @NonNull
  public final EditText etStreetNumber;

  @NonNull
  public final EditText etTel;

  @NonNull
  public final EditText etVatNumber;

  /**
   * mtNotes is typed as EditText, so the view under this id must be an EditText or a subclass of
   * it; otherwise the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final EditText mtNotes;

  /**
   * The three switches are typed as android.widget.Switch, so a view of another class under these
   * ids fails the typed assignment in bind.
   */
  @NonNull
  public final Switch sbMarketingAnalysis;

  @NonNull
  public final Switch sbMarketingNotifications;

  @NonNull
  public final Switch sbSensitiveData;

  /**
   * spCountry is the only Spinner. The binding holds the view and sets no adapter on it.
   */
  @NonNull
  public final Spinner spCountry;

  @NonNull
  public final TextView tvMarketingAnalysis;

  @NonNull
  public final TextView tvMarketingNotifications;

  @NonNull
  public final TextView tvSensitiveData;

  /**
   * The twenty-six parameters, many of the same type, are filled by position from bind. Reordering
   * one side without the other still compiles but binds views to the wrong fields.
   */
  private ActivityLegalPersonEditBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCopyVatNumber, @NonNull Button btGooglePlaces,
      @NonNull Button btScanEIDestinationCode, @NonNull Button btVatSearch, @NonNull EditText etCity,
      @NonNull EditText etCompanyName, @NonNull EditText etDelegateName,
      @NonNull EditText etEIDestinationCode, @NonNull EditText etEmail,
      @NonNull EditText etFiscalCode, @NonNull EditText etMobile, @NonNull EditText etPostalCode,
      @NonNull EditText etRegion, @NonNull EditText etStreetName, @NonNull EditText etStreetNumber,
      @NonNull EditText etTel, @NonNull EditText etVatNumber, @NonNull EditText mtNotes,
      @NonNull Switch sbMarketingAnalysis, @NonNull Switch sbMarketingNotifications,
      @NonNull Switch sbSensitiveData, @NonNull Spinner spCountry,
      @NonNull TextView tvMarketingAnalysis, @NonNull TextView tvMarketingNotifications,
      @NonNull TextView tvSensitiveData) {
    this.rootView = rootView;
    this.btCopyVatNumber = btCopyVatNumber;
    this.btGooglePlaces = btGooglePlaces;
    this.btScanEIDestinationCode = btScanEIDestinationCode;
    this.btVatSearch = btVatSearch;
    this.etCity = etCity;
    this.etCompanyName = etCompanyName;
    this.etDelegateName = etDelegateName;
    this.etEIDestinationCode = etEIDestinationCode;
    this.etEmail = etEmail;
    this.etFiscalCode = etFiscalCode;
    this.etMobile = etMobile;
    this.etPostalCode = etPostalCode;
    this.etRegion = etRegion;
    this.etStreetName = etStreetName;
    this.etStreetNumber = etStreetNumber;
    this.etTel = etTel;
    this.etVatNumber = etVatNumber;
    this.mtNotes = mtNotes;
    this.sbMarketingAnalysis = sbMarketingAnalysis;
    this.sbMarketingNotifications = sbMarketingNotifications;
    this.sbSensitiveData = sbSensitiveData;
    this.spCountry = spCountry;
    this.tvMarketingAnalysis = tvMarketingAnalysis;
    this.tvMarketingNotifications = tvMarketingNotifications;
    this.tvSensitiveData = tvSensitiveData;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLegalPersonEditBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is created without parent layout params and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLegalPersonEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag here is always false, so inflate returns the layout root that bind must
    // receive; attaching happens just after this, when it is requested.
    View root = inflater.inflate(R.layout.activity_legal_person_edit, parent, false);
    // If attachToParent is true and parent is null, the call to addView fails, so this flag needs
    // a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLegalPersonEditBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // The twenty-five lookups run in declaration order. id is overwritten before each one, so its
    // value at a break identifies exactly the view that failed.
    missingId: {
      id = R.id.btCopyVatNumber;
      Button btCopyVatNumber = rootView.findViewById(id);
      if (btCopyVatNumber == null) {
        break missingId;
      }

      id = R.id.btGooglePlaces;
      Button btGooglePlaces = rootView.findViewById(id);
      if (btGooglePlaces == null) {
        break missingId;
      }

      id = R.id.btScanEIDestinationCode;
      Button btScanEIDestinationCode = rootView.findViewById(id);
      if (btScanEIDestinationCode == null) {
        break missingId;
      }

      id = R.id.btVatSearch;
      Button btVatSearch = rootView.findViewById(id);
      if (btVatSearch == null) {
        break missingId;
      }

      id = R.id.etCity;
      EditText etCity = rootView.findViewById(id);
      if (etCity == null) {
        break missingId;
      }

      id = R.id.etCompanyName;
      EditText etCompanyName = rootView.findViewById(id);
      if (etCompanyName == null) {
        break missingId;
      }

      id = R.id.etDelegateName;
      EditText etDelegateName = rootView.findViewById(id);
      if (etDelegateName == null) {
        break missingId;
      }

      id = R.id.etEIDestinationCode;
      EditText etEIDestinationCode = rootView.findViewById(id);
      if (etEIDestinationCode == null) {
        break missingId;
      }

      id = R.id.etEmail;
      EditText etEmail = rootView.findViewById(id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.etFiscalCode;
      EditText etFiscalCode = rootView.findViewById(id);
      if (etFiscalCode == null) {
        break missingId;
      }

      id = R.id.etMobile;
      EditText etMobile = rootView.findViewById(id);
      if (etMobile == null) {
        break missingId;
      }

      id = R.id.etPostalCode;
      EditText etPostalCode = rootView.findViewById(id);
      if (etPostalCode == null) {
        break missingId;
      }

      id = R.id.etRegion;
      EditText etRegion = rootView.findViewById(id);
      if (etRegion == null) {
        break missingId;
      }

      id = R.id.etStreetName;
      EditText etStreetName = rootView.findViewById(id);
      if (etStreetName == null) {
        break missingId;
      }

      id = R.id.etStreetNumber;
      EditText etStreetNumber = rootView.findViewById(id);
      if (etStreetNumber == null) {
        break missingId;
      }

      id = R.id.etTel;
      EditText etTel = rootView.findViewById(id);
      if (etTel == null) {
        break missingId;
      }

      id = R.id.etVatNumber;
      EditText etVatNumber = rootView.findViewById(id);
      if (etVatNumber == null) {
        break missingId;
      }

      id = R.id.mtNotes;
      EditText mtNotes = rootView.findViewById(id);
      if (mtNotes == null) {
        break missingId;
      }

      id = R.id.sbMarketingAnalysis;
      Switch sbMarketingAnalysis = rootView.findViewById(id);
      if (sbMarketingAnalysis == null) {
        break missingId;
      }

      id = R.id.sbMarketingNotifications;
      Switch sbMarketingNotifications = rootView.findViewById(id);
      if (sbMarketingNotifications == null) {
        break missingId;
      }

      id = R.id.sbSensitiveData;
      Switch sbSensitiveData = rootView.findViewById(id);
      if (sbSensitiveData == null) {
        break missingId;
      }

      // For example, if every view up to spCountry is present but spCountry is absent, id is
      // R.id.spCountry when the break jumps past the constructor, and the three TextView lookups
      // never run.
      id = R.id.spCountry;
      Spinner spCountry = rootView.findViewById(id);
      if (spCountry == null) {
        break missingId;
      }

      id = R.id.tvMarketingAnalysis;
      TextView tvMarketingAnalysis = rootView.findViewById(id);
      if (tvMarketingAnalysis == null) {
        break missingId;
      }

      id = R.id.tvMarketingNotifications;
      TextView tvMarketingNotifications = rootView.findViewById(id);
      if (tvMarketingNotifications == null) {
        break missingId;
      }

      id = R.id.tvSensitiveData;
      TextView tvSensitiveData = rootView.findViewById(id);
      if (tvSensitiveData == null) {
        break missingId;
      }

      // The cast ties this binding to a ConstraintLayout root. Calling bind on another root type
      // throws ClassCastException after all lookups succeed.
      return new ActivityLegalPersonEditBinding((ConstraintLayout) rootView, btCopyVatNumber,
          btGooglePlaces, btScanEIDestinationCode, btVatSearch, etCity, etCompanyName,
          etDelegateName, etEIDestinationCode, etEmail, etFiscalCode, etMobile, etPostalCode,
          etRegion, etStreetName, etStreetNumber, etTel, etVatNumber, mtNotes, sbMarketingAnalysis,
          sbMarketingNotifications, sbSensitiveData, spCountry, tvMarketingAnalysis,
          tvMarketingNotifications, tvSensitiveData);
    }
    // This is reached only through a break. getResourceName turns the int id into its
    // package:id/entry name, so the message ends with, for example, :id/spCountry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
