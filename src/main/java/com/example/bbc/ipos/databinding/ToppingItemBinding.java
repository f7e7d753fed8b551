/*
 * Binds one row of the topping_item layout: a LinearLayout holding a topping name label and
 * confirm and remove buttons. inflate builds the row and passes its root to bind. bind looks up
 * the three children in order and accepts the row only if all are found; otherwise it throws with
 * the first missing ID.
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
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ToppingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final Button btnRemove;

  @NonNull
  public final TextView tvToppingName;

  /**
   * Private so that every instance comes from bind, with all three views already confirmed
   * non-null.
   */
  private ToppingItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirm,
      @NonNull Button btnRemove, @NonNull TextView tvToppingName) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnRemove = btnRemove;
    this.tvToppingName = tvToppingName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToppingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToppingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the row root that bind casts to LinearLayout; when
    // attachToParent is true, the row is added afterwards and parent must not be null.
    View root = inflater.inflate(R.layout.topping_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToppingItemBinding bind(@NonNull View rootView) {
    // Looks up each required view; the ID of the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnConfirm;
      Button btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      Button btnRemove = rootView.findViewById(id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.tvToppingName;
      TextView tvToppingName = rootView.findViewById(id);
      if (tvToppingName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with a ClassCastException even after all
      // three lookups succeed.
      return new ToppingItemBinding((LinearLayout) rootView, btnConfirm, btnRemove, tvToppingName);
    }
    // Here id is the lookup that failed; for example, btnRemove when btnConfirm was found but
    // btnRemove was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
