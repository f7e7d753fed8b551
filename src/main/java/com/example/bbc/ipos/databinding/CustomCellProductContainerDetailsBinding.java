/*
 * Binds the custom_cell_product_container_details layout: a ConstraintLayout root holding a
 * Button, a CheckBox and five TextViews. Both inflate methods create the layout and pass the root
 * to bind, which resolves the seven views by id in a fixed order. All seven must be present. The
 * first that is not stops the search and raises a NullPointerException naming that id, so a
 * returned binding has no null fields.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class CustomCellProductContainerDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btProductContainerQuantity;

  @NonNull
  public final CheckBox cbBarcode;

  @NonNull
  public final TextView tvBarcode;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProductCode;

  private CustomCellProductContainerDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btProductContainerQuantity, @NonNull CheckBox cbBarcode,
      @NonNull TextView tvBarcode, @NonNull TextView tvCount, @NonNull TextView tvDescription,
      @NonNull TextView tvPrice, @NonNull TextView tvProductCode) {
    this.rootView = rootView;
    this.btProductContainerQuantity = btProductContainerQuantity;
    this.cbBarcode = cbBarcode;
    this.tvBarcode = tvBarcode;
    this.tvCount = tvCount;
    this.tvDescription = tvDescription;
    this.tvPrice = tvPrice;
    this.tvProductCode = tvProductCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCellProductContainerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCellProductContainerDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false, so the inflater never attaches. The root still gets parent's
    // layout parameters when parent is non-null, and addView below does the attaching; it fails if
    // attachToParent is true while parent is null.
    View root = inflater.inflate(R.layout.custom_cell_product_container_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCellProductContainerDetailsBinding bind(@NonNull View rootView) {
    // id outlives the labeled block, so the failure path after it knows which lookup failed. For
    // example, if cbBarcode is absent, id stays R.id.cbBarcode and no later lookups run.
    int id;
    missingId: {
      id = R.id.btProductContainerQuantity;
      Button btProductContainerQuantity = rootView.findViewById(id);
      if (btProductContainerQuantity == null) {
        break missingId;
      }

      id = R.id.cbBarcode;
      CheckBox cbBarcode = rootView.findViewById(id);
      if (cbBarcode == null) {
        break missingId;
      }

      id = R.id.tvBarcode;
      TextView tvBarcode = rootView.findViewById(id);
      if (tvBarcode == null) {
        break missingId;
      }

      id = R.id.tvCount;
      TextView tvCount = rootView.findViewById(id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      TextView tvDescription = rootView.findViewById(id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tvPrice;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tvProductCode;
      TextView tvProductCode = rootView.findViewById(id);
      if (tvProductCode == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; a different root type throws
      // ClassCastException here.
      return new CustomCellProductContainerDetailsBinding((ConstraintLayout) rootView,
          btProductContainerQuantity, cbBarcode, tvBarcode, tvCount, tvDescription, tvPrice,
          tvProductCode);
    }
    // getResourceName maps the id to its full name in the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
