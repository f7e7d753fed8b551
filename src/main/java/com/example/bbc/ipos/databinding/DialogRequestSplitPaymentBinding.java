/*
 * Gives typed access to the dialog_request_split_payment layout: four Buttons, an EditText, a
 * Switch and two TextViews under a LinearLayout root. Inflating goes through bind, which resolves
 * the eight views in a fixed order and builds the binding only when all are present. Otherwise
 * bind throws NullPointerException carrying the resource name of the first missing ID. The binding
 * keeps no state beyond these references.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class DialogRequestSplitPaymentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDecrement;

  @NonNull
  public final Button btnIncrement;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText etNumber;

  @NonNull
  public final Switch switchMultipleReceipts;

  @NonNull
  public final TextView tvEqualParts;

  @NonNull
  public final TextView tvSeparateReceipts;

  /**
   * Arguments arrive in the same order bind resolves them. bind is the only caller, since the
   * constructor is private.
   */
  private DialogRequestSplitPaymentBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnDecrement, @NonNull Button btnIncrement, @NonNull Button btnOk,
      @NonNull EditText etNumber, @NonNull Switch switchMultipleReceipts,
      @NonNull TextView tvEqualParts, @NonNull TextView tvSeparateReceipts) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDecrement = btnDecrement;
    this.btnIncrement = btnIncrement;
    this.btnOk = btnOk;
    this.etNumber = etNumber;
    this.switchMultipleReceipts = switchMultipleReceipts;
    this.tvEqualParts = tvEqualParts;
    this.tvSeparateReceipts = tvSeparateReceipts;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestSplitPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null parent and no attachment, so the returned
    // root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestSplitPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater with attachToRoot false, so it shapes the root's layout
    // parameters but does not adopt it. Attaching happens only through the explicit addView below,
    // and bind runs on the same root in both cases.
    View root = inflater.inflate(R.layout.dialog_request_split_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestSplitPaymentBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its resource name goes into the exception below.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDecrement;
      Button btnDecrement = rootView.findViewById(id);
      if (btnDecrement == null) {
        break missingId;
      }

      id = R.id.btnIncrement;
      Button btnIncrement = rootView.findViewById(id);
      if (btnIncrement == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.etNumber;
      EditText etNumber = rootView.findViewById(id);
      if (etNumber == null) {
        break missingId;
      }

      id = R.id.switchMultipleReceipts;
      // Assigned through findViewById's generic return type, so a view with this ID that is not a
      // Switch raises ClassCastException here instead of taking the missing-view path.
      Switch switchMultipleReceipts = rootView.findViewById(id);
      if (switchMultipleReceipts == null) {
        break missingId;
      }

      id = R.id.tvEqualParts;
      TextView tvEqualParts = rootView.findViewById(id);
      if (tvEqualParts == null) {
        break missingId;
      }

      id = R.id.tvSeparateReceipts;
      TextView tvSeparateReceipts = rootView.findViewById(id);
      if (tvSeparateReceipts == null) {
        break missingId;
      }

      // Example: with all eight views found, the cast of the root to LinearLayout is the last step
      // that can fail. If etNumber were absent, the four buttons would be found first and id would
      // hold R.id.etNumber when the block exits.
      return new DialogRequestSplitPaymentBinding((LinearLayout) rootView, btnCancel, btnDecrement,
          btnIncrement, btnOk, etNumber, switchMultipleReceipts, tvEqualParts, tvSeparateReceipts);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
