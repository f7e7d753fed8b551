/*
 * Gives typed access to the dialog_quantity_price layout's two EditTexts and two TextViews under a
 * LinearLayout root. Both inflate overloads inflate the layout and delegate to bind, which looks
 * up the four views and passes them to the private constructor. If a view cannot be found, bind
 * throws NullPointerException naming the first missing ID.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class DialogQuantityPriceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText inputPrice;

  @NonNull
  public final EditText inputQuantity;

  @NonNull
  public final TextView labelPrice;

  @NonNull
  public final TextView labelQuantity;

  private DialogQuantityPriceBinding(@NonNull LinearLayout rootView,
      @NonNull EditText inputPrice, @NonNull EditText inputQuantity,
      @NonNull TextView labelPrice, @NonNull TextView labelQuantity) {
    this.rootView = rootView;
    this.inputPrice = inputPrice;
    this.inputQuantity = inputQuantity;
    this.labelPrice = labelPrice;
    this.labelQuantity = labelQuantity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQuantityPriceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuantityPriceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, so the parent only contributes layout parameters. addView then attaches
    // the root when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_quantity_price, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQuantityPriceBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its resource name goes into the exception below.
    int id;
    missingId: {
      id = R.id.input_price;
      // findViewById searches the root and its descendants and returns the declared type. A view
      // with this ID whose class is not EditText therefore fails with ClassCastException rather
      // than null.
      EditText inputPrice = rootView.findViewById(id);
      if (inputPrice == null) {
        break missingId;
      }

      id = R.id.input_quantity;
      EditText inputQuantity = rootView.findViewById(id);
      if (inputQuantity == null) {
        break missingId;
      }

      id = R.id.label_price;
      TextView labelPrice = rootView.findViewById(id);
      if (labelPrice == null) {
        break missingId;
      }

      id = R.id.label_quantity;
      TextView labelQuantity = rootView.findViewById(id);
      if (labelQuantity == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a LinearLayout. The four views are passed
      // in the order the constructor declares them.
      return new DialogQuantityPriceBinding((LinearLayout) rootView, inputPrice, inputQuantity,
          labelPrice, labelQuantity);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
