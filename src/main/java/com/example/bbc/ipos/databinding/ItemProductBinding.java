/*
 * Gives typed access to a product card's description, image and price views, built from the
 * item_product layout by inflate or from an existing view by bind. The card is itself the layout
 * root, so it serves both as the binding's root and as the cvProduct field. Only the three
 * children are searched for, and a missing one stops binding with an exception naming its ID.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ItemProductBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cvProduct;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final ImageView productImage;

  @NonNull
  public final TextView productPrice;

  private ItemProductBinding(@NonNull CardView rootView, @NonNull CardView cvProduct,
      @NonNull TextView productDescription, @NonNull ImageView productImage,
      @NonNull TextView productPrice) {
    this.rootView = rootView;
    this.cvProduct = cvProduct;
    this.productDescription = productDescription;
    this.productImage = productImage;
    this.productPrice = productPrice;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the card itself, which bind casts; attaching, when
    // asked for, happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProductBinding bind(@NonNull View rootView) {
    // Looks up each required view; the ID of the first missing one is reported.
    int id;
    missingId: {
      // cvProduct needs no lookup because it is the root; this cast fails with a
      // ClassCastException if the root is not a CardView.
      CardView cvProduct = (CardView) rootView;

      id = R.id.productDescription;
      TextView productDescription = rootView.findViewById(id);
      if (productDescription == null) {
        break missingId;
      }

      id = R.id.productImage;
      ImageView productImage = rootView.findViewById(id);
      if (productImage == null) {
        break missingId;
      }

      id = R.id.productPrice;
      TextView productPrice = rootView.findViewById(id);
      if (productPrice == null) {
        break missingId;
      }

      return new ItemProductBinding((CardView) rootView, cvProduct, productDescription, productImage,
          productPrice);
    }
    // Reached only through a break, so id is the first ID not found; for example, productImage
    // when the description exists but the image does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
