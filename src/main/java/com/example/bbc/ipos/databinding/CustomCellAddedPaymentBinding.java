/*
 * Binds the custom_cell_added_payment layout: a ConstraintLayout root with a Button and four
 * TextViews. The inflate methods create the layout and hand its root to bind. bind looks up the
 * five views by id in order and returns a binding only if all are found; otherwise it throws a
 * NullPointerException that names the first absent id.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class CustomCellAddedPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btDelete;

  @NonNull
  public final TextView tvPaidValue;

  @NonNull
  public final TextView tvPaymentName;

  @NonNull
  public final TextView tvRestLabel;

  @NonNull
  public final TextView tvRestValue;

  private CustomCellAddedPaymentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btDelete, @NonNull TextView tvPaidValue, @NonNull TextView tvPaymentName,
      @NonNull TextView tvRestLabel, @NonNull TextView tvRestValue) {
    this.rootView = rootView;
    this.btDelete = btDelete;
    this.tvPaidValue = tvPaidValue;
    this.tvPaymentName = tvPaymentName;
    this.tvRestLabel = tvRestLabel;
    this.tvRestValue = tvRestValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCellAddedPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the cell root gets no parent layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCellAddedPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while never attaching lets the root take parent's layout parameters. The
    // addView below attaches only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.custom_cell_added_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCellAddedPaymentBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. Each break leaves it pointing at the view that was
    // not found, for example R.id.tvRestLabel if only that view is absent.
    int id;
    missingId: {
      id = R.id.btDelete;
      Button btDelete = rootView.findViewById(id);
      if (btDelete == null) {
        break missingId;
      }

      id = R.id.tvPaidValue;
      TextView tvPaidValue = rootView.findViewById(id);
      if (tvPaidValue == null) {
        break missingId;
      }

      id = R.id.tvPaymentName;
      TextView tvPaymentName = rootView.findViewById(id);
      if (tvPaymentName == null) {
        break missingId;
      }

      id = R.id.tvRestLabel;
      TextView tvRestLabel = rootView.findViewById(id);
      if (tvRestLabel == null) {
        break missingId;
      }

      id = R.id.tvRestValue;
      TextView tvRestValue = rootView.findViewById(id);
      if (tvRestValue == null) {
        break missingId;
      }

      return new CustomCellAddedPaymentBinding((ConstraintLayout) rootView, btDelete, tvPaidValue,
          tvPaymentName, tvRestLabel, tvRestValue);
    }
    // The message is built from the resource name of that id, so it stays readable instead of
    // showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
