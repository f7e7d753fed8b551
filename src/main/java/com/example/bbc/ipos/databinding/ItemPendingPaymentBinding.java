/*
 * Wraps an inflated pending-payment row so callers reach its amount, customer name, accept and
 * cancel buttons, button container and spacer through typed fields instead of repeated lookups.
 * Instances come only from inflate or bind: inflate builds the item_pending_payment layout and
 * hands its root to bind, which finds every child and throws if any is absent. The root is kept
 * private and returned through getRoot, as ViewBinding requires.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ItemPendingPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView amount;

  @NonNull
  public final Button btnAccept;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final View space;

  /**
   * Private so that each instance comes from bind, which has already checked that every argument
   * was found.
   */
  private ItemPendingPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView amount,
      @NonNull Button btnAccept, @NonNull Button btnCancel, @NonNull LinearLayout buttonsLayout,
      @NonNull TextView customerName, @NonNull View space) {
    this.rootView = rootView;
    this.amount = amount;
    this.btnAccept = btnAccept;
    this.btnCancel = btnCancel;
    this.buttonsLayout = buttonsLayout;
    this.customerName = customerName;
    this.space = space;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPendingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPendingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the inflated root rather than the parent, which is
    // what bind needs; the parent still supplies layout parameters, and any attaching is done by
    // hand afterwards.
    View root = inflater.inflate(R.layout.item_pending_payment, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPendingPaymentBinding bind(@NonNull View rootView) {
    // Looks up each required view; the ID of the first missing one is reported.
    int id;
    // Any break leaves this block and skips the return, so id still holds the lookup that failed;
    // for example, if amount and btn_accept are found but btn_cancel is not, the message names
    // btn_cancel.
    missingId: {
      id = R.id.amount;
      TextView amount = rootView.findViewById(id);
      if (amount == null) {
        break missingId;
      }

      id = R.id.btn_accept;
      Button btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_cancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = rootView.findViewById(id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.customer_name;
      TextView customerName = rootView.findViewById(id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.space;
      View space = rootView.findViewById(id);
      if (space == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a layout whose root is not a ConstraintLayout
      // fails here with a ClassCastException.
      return new ItemPendingPaymentBinding((ConstraintLayout) rootView, amount, btnAccept,
          btnCancel, buttonsLayout, customerName, space);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
