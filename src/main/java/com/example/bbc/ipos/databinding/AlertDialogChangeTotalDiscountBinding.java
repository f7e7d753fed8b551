/*
 * Binds the eight views of the alert_dialog_change_total_discount layout, three EditText fields
 * and five TextViews, under a ConstraintLayout root. The inflate methods build the layout and pass
 * its root to bind, which resolves each view by id in declaration order. bind returns a binding
 * only when all eight resolve. A lookup returning null ends the search and raises a
 * NullPointerException naming that id, so callers never see a binding with null fields.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class AlertDialogChangeTotalDiscountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * EditText is a TextView subclass that accepts input; the three et fields are the only editable
   * views in this binding.
   */
  @NonNull
  public final EditText etDiscountPercentage;

  @NonNull
  public final EditText etDiscountValue;

  @NonNull
  public final EditText etTotalPrice;

  @NonNull
  public final TextView tvDiscountPercentage;

  @NonNull
  public final TextView tvDiscountValue;

  @NonNull
  public final TextView tvProductCode;

  @NonNull
  public final TextView tvProductName;

  @NonNull
  public final TextView tvTotalPrice;

  private AlertDialogChangeTotalDiscountBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etDiscountPercentage, @NonNull EditText etDiscountValue,
      @NonNull EditText etTotalPrice, @NonNull TextView tvDiscountPercentage,
      @NonNull TextView tvDiscountValue, @NonNull TextView tvProductCode,
      @NonNull TextView tvProductName, @NonNull TextView tvTotalPrice) {
    this.rootView = rootView;
    this.etDiscountPercentage = etDiscountPercentage;
    this.etDiscountValue = etDiscountValue;
    this.etTotalPrice = etTotalPrice;
    this.tvDiscountPercentage = tvDiscountPercentage;
    this.tvDiscountValue = tvDiscountValue;
    this.tvProductCode = tvProductCode;
    this.tvProductName = tvProductName;
    this.tvTotalPrice = tvTotalPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogChangeTotalDiscountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogChangeTotalDiscountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent only for layout parameters; attaching is left to the
    // addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.alert_dialog_change_total_discount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogChangeTotalDiscountBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so its last value survives the break and can name
    // the view that was absent.
    int id;
    missingId: {
      id = R.id.etDiscountPercentage;
      EditText etDiscountPercentage = rootView.findViewById(id);
      if (etDiscountPercentage == null) {
        break missingId;
      }

      id = R.id.etDiscountValue;
      EditText etDiscountValue = rootView.findViewById(id);
      if (etDiscountValue == null) {
        break missingId;
      }

      id = R.id.etTotalPrice;
      EditText etTotalPrice = rootView.findViewById(id);
      if (etTotalPrice == null) {
        break missingId;
      }

      id = R.id.tvDiscountPercentage;
      TextView tvDiscountPercentage = rootView.findViewById(id);
      if (tvDiscountPercentage == null) {
        break missingId;
      }

      id = R.id.tvDiscountValue;
      TextView tvDiscountValue = rootView.findViewById(id);
      if (tvDiscountValue == null) {
        break missingId;
      }

      id = R.id.tvProductCode;
      TextView tvProductCode = rootView.findViewById(id);
      if (tvProductCode == null) {
        break missingId;
      }

      id = R.id.tvProductName;
      TextView tvProductName = rootView.findViewById(id);
      if (tvProductName == null) {
        break missingId;
      }

      id = R.id.tvTotalPrice;
      TextView tvTotalPrice = rootView.findViewById(id);
      if (tvTotalPrice == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeed. The cast requires the root to be a
      // ConstraintLayout and throws ClassCastException otherwise.
      return new AlertDialogChangeTotalDiscountBinding((ConstraintLayout) rootView,
          etDiscountPercentage, etDiscountValue, etTotalPrice, tvDiscountPercentage, tvDiscountValue,
          tvProductCode, tvProductName, tvTotalPrice);
    }
    // For example, with etTotalPrice absent, the first two lookups succeed, id is left at
    // R.id.etTotalPrice, and the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
