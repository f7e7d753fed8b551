/*
 * Gives typed access to the views of the custom_cell_receipts layout. Both inflate overloads
 * inflate that layout and pass its root to bind, which finds nine TextViews by ID under the root
 * and hands them, with the root, to the private constructor. The resulting object only holds
 * references: it creates no views itself and keeps no other state. Callers either inflate a fresh
 * layout or call bind on a root they already have, then read the public fields or getRoot.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class CustomCellReceiptsBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the passed view to ConstraintLayout, so a layout whose
   * top element is another type fails there with ClassCastException rather than reaching this
   * field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCreateTime;

  @NonNull
  public final TextView tvFirstName;

  @NonNull
  public final TextView tvInvoiceNumber;

  @NonNull
  public final TextView tvInvoiceNumberLabel;

  @NonNull
  public final TextView tvLastName;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final TextView tvTableName;

  @NonNull
  public final TextView tvTableZone;

  @NonNull
  public final TextView tvTotal;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private CustomCellReceiptsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvCreateTime, @NonNull TextView tvFirstName,
      @NonNull TextView tvInvoiceNumber, @NonNull TextView tvInvoiceNumberLabel,
      @NonNull TextView tvLastName, @NonNull TextView tvNumber, @NonNull TextView tvTableName,
      @NonNull TextView tvTableZone, @NonNull TextView tvTotal) {
    this.rootView = rootView;
    this.tvCreateTime = tvCreateTime;
    this.tvFirstName = tvFirstName;
    this.tvInvoiceNumber = tvInvoiceNumber;
    this.tvInvoiceNumberLabel = tvInvoiceNumberLabel;
    this.tvLastName = tvLastName;
    this.tvNumber = tvNumber;
    this.tvTableName = tvTableName;
    this.tvTableZone = tvTableZone;
    this.tvTotal = tvTotal;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCellReceiptsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root then gets no layout parameters derived from a parent and
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCellReceiptsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent, if given, only lets the inflater build
    // layout parameters for the root; attaching is done separately below. With attachToParent
    // true, parent must not be null, since addView is then called on it.
    View root = inflater.inflate(R.layout.custom_cell_receipts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCellReceiptsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its resource name goes into the exception below.
    int id;
    missingId: {
      id = R.id.tvCreateTime;
      TextView tvCreateTime = rootView.findViewById(id);
      if (tvCreateTime == null) {
        break missingId;
      }

      id = R.id.tvFirstName;
      TextView tvFirstName = rootView.findViewById(id);
      if (tvFirstName == null) {
        break missingId;
      }

      id = R.id.tvInvoiceNumber;
      TextView tvInvoiceNumber = rootView.findViewById(id);
      if (tvInvoiceNumber == null) {
        break missingId;
      }

      id = R.id.tvInvoiceNumberLabel;
      TextView tvInvoiceNumberLabel = rootView.findViewById(id);
      if (tvInvoiceNumberLabel == null) {
        break missingId;
      }

      id = R.id.tvLastName;
      TextView tvLastName = rootView.findViewById(id);
      if (tvLastName == null) {
        break missingId;
      }

      id = R.id.tvNumber;
      TextView tvNumber = rootView.findViewById(id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.tvTableName;
      TextView tvTableName = rootView.findViewById(id);
      if (tvTableName == null) {
        break missingId;
      }

      id = R.id.tvTableZone;
      TextView tvTableZone = rootView.findViewById(id);
      if (tvTableZone == null) {
        break missingId;
      }

      id = R.id.tvTotal;
      TextView tvTotal = rootView.findViewById(id);
      if (tvTotal == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. Example: if tvCreateTime and tvFirstName are
      // found but tvInvoiceNumber is not, the block exits with id still set to
      // R.id.tvInvoiceNumber, and that ID's resource name is what the exception reports.
      return new CustomCellReceiptsBinding((ConstraintLayout) rootView, tvCreateTime, tvFirstName,
          tvInvoiceNumber, tvInvoiceNumberLabel, tvLastName, tvNumber, tvTableName, tvTableZone,
          tvTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
