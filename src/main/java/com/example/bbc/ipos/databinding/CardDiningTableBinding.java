/*
 * Binds the card_dining_table layout: a ConstraintLayout root holding a nested ConstraintLayout, a
 * CardView, an ImageView and three TextViews. The inflate methods create the layout and pass its
 * root to bind. bind finds each of the six views by id and constructs the binding only when every
 * one is present; the first absent id aborts with a NullPointerException that names it.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class CardDiningTableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintLayoutTextGroup;

  @NonNull
  public final CardView cvDiningTable;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final TextView tvTableInfo;

  @NonNull
  public final TextView tvTableName;

  @NonNull
  public final TextView tvTime;

  private CardDiningTableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayoutTextGroup, @NonNull CardView cvDiningTable,
      @NonNull ImageView ivLock, @NonNull TextView tvTableInfo, @NonNull TextView tvTableName,
      @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.constraintLayoutTextGroup = constraintLayoutTextGroup;
    this.cvDiningTable = cvDiningTable;
    this.ivLock = ivLock;
    this.tvTableInfo = tvTableInfo;
    this.tvTableName = tvTableName;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardDiningTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardDiningTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so a parent can supply layout parameters without
    // receiving the view. addView attaches the view only on request, and then parent must not be
    // null.
    View root = inflater.inflate(R.layout.card_dining_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDiningTableBinding bind(@NonNull View rootView) {
    // findViewById searches the root and all its descendants, so each view may sit at any depth of
    // the layout.
    int id;
    missingId: {
      id = R.id.constraintLayoutTextGroup;
      ConstraintLayout constraintLayoutTextGroup = rootView.findViewById(id);
      if (constraintLayoutTextGroup == null) {
        break missingId;
      }

      id = R.id.cvDiningTable;
      CardView cvDiningTable = rootView.findViewById(id);
      if (cvDiningTable == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = rootView.findViewById(id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.tvTableInfo;
      TextView tvTableInfo = rootView.findViewById(id);
      if (tvTableInfo == null) {
        break missingId;
      }

      id = R.id.tvTableName;
      TextView tvTableName = rootView.findViewById(id);
      if (tvTableName == null) {
        break missingId;
      }

      id = R.id.tvTime;
      TextView tvTime = rootView.findViewById(id);
      if (tvTime == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new CardDiningTableBinding((ConstraintLayout) rootView, constraintLayoutTextGroup,
          cvDiningTable, ivLock, tvTableInfo, tvTableName, tvTime);
    }
    // Resolves the int id left by the failed lookup into its resource name; for example, a layout
    // without tvTime yields a message ending in id/tvTime.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
