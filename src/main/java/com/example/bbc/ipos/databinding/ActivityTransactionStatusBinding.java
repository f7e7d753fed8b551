/*
 * Gives typed access to the nine views of the activity_transaction_status layout: three buttons,
 * one image and five text views under a ConstraintLayout root. The inflate methods create the
 * layout from resources and pass the root to bind. bind looks each view up by id in a fixed order
 * and builds the binding only once all nine are found. The first view not found stops the lookups
 * and is named in a NullPointerException, so a layout lacking any of these ids never yields a
 * partly filled binding.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityTransactionStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCreateInvoice;

  @NonNull
  public final Button btNext;

  @NonNull
  public final Button btOpenReceipt;

  @NonNull
  public final ImageView ivTransaction;

  @NonNull
  public final TextView tvContactFullName;

  @NonNull
  public final TextView tvTransactionCash;

  @NonNull
  public final TextView tvTransactionDate;

  @NonNull
  public final TextView tvTransactionNo;

  @NonNull
  public final TextView tvTransactionTotal;

  private ActivityTransactionStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCreateInvoice, @NonNull Button btNext, @NonNull Button btOpenReceipt,
      @NonNull ImageView ivTransaction, @NonNull TextView tvContactFullName,
      @NonNull TextView tvTransactionCash, @NonNull TextView tvTransactionDate,
      @NonNull TextView tvTransactionNo, @NonNull TextView tvTransactionTotal) {
    this.rootView = rootView;
    this.btCreateInvoice = btCreateInvoice;
    this.btNext = btNext;
    this.btOpenReceipt = btOpenReceipt;
    this.ivTransaction = ivTransaction;
    this.tvContactFullName = tvContactFullName;
    this.tvTransactionCash = tvTransactionCash;
    this.tvTransactionDate = tvTransactionDate;
    this.tvTransactionNo = tvTransactionNo;
    this.tvTransactionTotal = tvTransactionTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent: the root gets no parent layout parameters and is left
    // unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here even when attachToParent is true. The root still receives layout
    // parameters from parent, and the addView below does the attaching; attachToParent true with a
    // null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_transaction_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionStatusBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up. When a lookup returns null, the break leaves the block with
    // id still set to that view; for example, a layout lacking btNext leaves id equal to
    // R.id.btNext.
    int id;
    missingId: {
      id = R.id.btCreateInvoice;
      Button btCreateInvoice = rootView.findViewById(id);
      if (btCreateInvoice == null) {
        break missingId;
      }

      id = R.id.btNext;
      Button btNext = rootView.findViewById(id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.btOpenReceipt;
      Button btOpenReceipt = rootView.findViewById(id);
      if (btOpenReceipt == null) {
        break missingId;
      }

      id = R.id.ivTransaction;
      ImageView ivTransaction = rootView.findViewById(id);
      if (ivTransaction == null) {
        break missingId;
      }

      id = R.id.tvContactFullName;
      TextView tvContactFullName = rootView.findViewById(id);
      if (tvContactFullName == null) {
        break missingId;
      }

      id = R.id.tvTransactionCash;
      TextView tvTransactionCash = rootView.findViewById(id);
      if (tvTransactionCash == null) {
        break missingId;
      }

      id = R.id.tvTransactionDate;
      TextView tvTransactionDate = rootView.findViewById(id);
      if (tvTransactionDate == null) {
        break missingId;
      }

      id = R.id.tvTransactionNo;
      TextView tvTransactionNo = rootView.findViewById(id);
      if (tvTransactionNo == null) {
        break missingId;
      }

      id = R.id.tvTransactionTotal;
      TextView tvTransactionTotal = rootView.findViewById(id);
      if (tvTransactionTotal == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ActivityTransactionStatusBinding((ConstraintLayout) rootView, btCreateInvoice,
          btNext, btOpenReceipt, ivTransaction, tvContactFullName, tvTransactionCash,
          tvTransactionDate, tvTransactionNo, tvTransactionTotal);
    }
    // getResourceName turns the numeric id into its full resource name, of the form
    // package:id/entry, so the message names the absent view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
