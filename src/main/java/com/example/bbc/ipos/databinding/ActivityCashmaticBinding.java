/*
 * Holds typed references to the views of the activity_cashmatic layout, so callers reach them as
 * fields instead of by id lookups. An instance comes either from inflate, which builds the layout
 * and hands its root to bind, or from bind on a tree that is already inflated. bind resolves each
 * of the twenty-one child views in a fixed order and constructs the object only when every one is
 * found. All public fields are therefore non-null for the life of the instance, and a missing view
 * ends in a NullPointerException that names its resource id.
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

/**
 * The class is final and its constructor private, so bind is the only place an instance is made;
 * implementing ViewBinding lets generic code reach the top-level view through getRoot.
 */
public final class ActivityCashmaticBinding implements ViewBinding {
  /**
   * Kept as the ConstraintLayout that bind casts the root to, and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btCashmaticCancel;

  @NonNull
  public final Button btOk;

  @NonNull
  public final ConstraintLayout clCashmaticInserted;

  @NonNull
  public final ConstraintLayout clCashmaticNotDispensed;

  @NonNull
  public final ConstraintLayout clCashmaticTotals;

  @NonNull
  public final ConstraintLayout clLeftToInsert;

  @NonNull
  public final ImageView ivCashmaticInserted;

  @NonNull
  public final ImageView ivCashmaticLogo;

  @NonNull
  public final ImageView ivCashmaticRestNotDispensed;

  @NonNull
  public final ImageView ivCashmaticRestToInsert;

  @NonNull
  public final ImageView ivCashmaticTotals;

  @NonNull
  public final ImageView ivCashmaticWarningSign;

  /**
   * The nine TextView fields are also the last lookups in bind, so tvTotals is checked only after
   * the other twenty views have been found.
   */
  @NonNull
  public final TextView tvCashmaticWarning;

  @NonNull
  public final TextView tvInserted;

  @NonNull
  public final TextView tvInsertedText;

  @NonNull
  public final TextView tvNotDispensed;

  @NonNull
  public final TextView tvNotDispensedHeader;

  @NonNull
  public final TextView tvRequested;

  @NonNull
  public final TextView tvRestToInsert;

  @NonNull
  public final TextView tvRestToInsertText;

  @NonNull
  public final TextView tvTotals;

  /**
   * Only bind calls this, and only after every lookup has succeeded. Several parameters share a
   * type, so a swapped argument here or in bind would still compile but would bind a view to the
   * wrong field.
   */
  private ActivityCashmaticBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btCashmaticCancel, @NonNull Button btOk,
      @NonNull ConstraintLayout clCashmaticInserted,
      @NonNull ConstraintLayout clCashmaticNotDispensed,
      @NonNull ConstraintLayout clCashmaticTotals, @NonNull ConstraintLayout clLeftToInsert,
      @NonNull ImageView ivCashmaticInserted, @NonNull ImageView ivCashmaticLogo,
      @NonNull ImageView ivCashmaticRestNotDispensed, @NonNull ImageView ivCashmaticRestToInsert,
      @NonNull ImageView ivCashmaticTotals, @NonNull ImageView ivCashmaticWarningSign,
      @NonNull TextView tvCashmaticWarning, @NonNull TextView tvInserted,
      @NonNull TextView tvInsertedText, @NonNull TextView tvNotDispensed,
      @NonNull TextView tvNotDispensedHeader, @NonNull TextView tvRequested,
      @NonNull TextView tvRestToInsert, @NonNull TextView tvRestToInsertText,
      @NonNull TextView tvTotals) {
    this.rootView = rootView;
    this.btCashmaticCancel = btCashmaticCancel;
    this.btOk = btOk;
    this.clCashmaticInserted = clCashmaticInserted;
    this.clCashmaticNotDispensed = clCashmaticNotDispensed;
    this.clCashmaticTotals = clCashmaticTotals;
    this.clLeftToInsert = clLeftToInsert;
    this.ivCashmaticInserted = ivCashmaticInserted;
    this.ivCashmaticLogo = ivCashmaticLogo;
    this.ivCashmaticRestNotDispensed = ivCashmaticRestNotDispensed;
    this.ivCashmaticRestToInsert = ivCashmaticRestToInsert;
    this.ivCashmaticTotals = ivCashmaticTotals;
    this.ivCashmaticWarningSign = ivCashmaticWarningSign;
    this.tvCashmaticWarning = tvCashmaticWarning;
    this.tvInserted = tvInserted;
    this.tvInsertedText = tvInsertedText;
    this.tvNotDispensed = tvNotDispensed;
    this.tvNotDispensedHeader = tvNotDispensedHeader;
    this.tvRequested = tvRequested;
    this.tvRestToInsert = tvRestToInsert;
    this.tvRestToInsertText = tvRestToInsertText;
    this.tvTotals = tvTotals;
  }

  /**
   * The covariant return type lets callers use the root as a ConstraintLayout without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a container and is not attached
   * to anything.
   */
  @NonNull
  public static ActivityCashmaticBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCashmaticBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag passed here is always false, even when attachToParent is true, because inflate with
    // true returns the parent rather than the layout root, and bind needs the root. Passing parent
    // still gives the root layout params suited to that parent.
    View root = inflater.inflate(R.layout.activity_cashmatic, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCashmaticBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // id is set before each lookup, so after a break it still holds the id that failed. When
    // several views are missing, only the first one in this sequence is reported.
    missingId: {
      id = R.id.btCashmaticCancel;
      // findViewById searches rootView and its descendants. A view that has this id but is of
      // another class throws ClassCastException at this assignment instead of producing the
      // missing-view error.
      Button btCashmaticCancel = rootView.findViewById(id);
      if (btCashmaticCancel == null) {
        break missingId;
      }

      id = R.id.btOk;
      Button btOk = rootView.findViewById(id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.clCashmaticInserted;
      ConstraintLayout clCashmaticInserted = rootView.findViewById(id);
      if (clCashmaticInserted == null) {
        break missingId;
      }

      id = R.id.clCashmaticNotDispensed;
      ConstraintLayout clCashmaticNotDispensed = rootView.findViewById(id);
      if (clCashmaticNotDispensed == null) {
        break missingId;
      }

      id = R.id.clCashmaticTotals;
      ConstraintLayout clCashmaticTotals = rootView.findViewById(id);
      if (clCashmaticTotals == null) {
        break missingId;
      }

      id = R.id.clLeftToInsert;
      ConstraintLayout clLeftToInsert = rootView.findViewById(id);
      if (clLeftToInsert == null) {
        break missingId;
      }

      id = R.id.ivCashmaticInserted;
      ImageView ivCashmaticInserted = rootView.findViewById(id);
      if (ivCashmaticInserted == null) {
        break missingId;
      }

      id = R.id.ivCashmaticLogo;
      ImageView ivCashmaticLogo = rootView.findViewById(id);
      if (ivCashmaticLogo == null) {
        break missingId;
      }

      id = R.id.ivCashmaticRestNotDispensed;
      ImageView ivCashmaticRestNotDispensed = rootView.findViewById(id);
      if (ivCashmaticRestNotDispensed == null) {
        break missingId;
      }

      id = R.id.ivCashmaticRestToInsert;
      ImageView ivCashmaticRestToInsert = rootView.findViewById(id);
      if (ivCashmaticRestToInsert == null) {
        break missingId;
      }

      id = R.id.ivCashmaticTotals;
      ImageView ivCashmaticTotals = rootView.findViewById(id);
      if (ivCashmaticTotals == null) {
        break missingId;
      }

      id = R.id.ivCashmaticWarningSign;
      ImageView ivCashmaticWarningSign = rootView.findViewById(id);
      if (ivCashmaticWarningSign == null) {
        break missingId;
      }

      id = R.id.tvCashmaticWarning;
      TextView tvCashmaticWarning = rootView.findViewById(id);
      if (tvCashmaticWarning == null) {
        break missingId;
      }

      id = R.id.tvInserted;
      TextView tvInserted = rootView.findViewById(id);
      if (tvInserted == null) {
        break missingId;
      }

      id = R.id.tvInsertedText;
      TextView tvInsertedText = rootView.findViewById(id);
      if (tvInsertedText == null) {
        break missingId;
      }

      id = R.id.tvNotDispensed;
      TextView tvNotDispensed = rootView.findViewById(id);
      if (tvNotDispensed == null) {
        break missingId;
      }

      id = R.id.tvNotDispensedHeader;
      TextView tvNotDispensedHeader = rootView.findViewById(id);
      if (tvNotDispensedHeader == null) {
        break missingId;
      }

      id = R.id.tvRequested;
      TextView tvRequested = rootView.findViewById(id);
      if (tvRequested == null) {
        break missingId;
      }

      id = R.id.tvRestToInsert;
      TextView tvRestToInsert = rootView.findViewById(id);
      if (tvRestToInsert == null) {
        break missingId;
      }

      id = R.id.tvRestToInsertText;
      TextView tvRestToInsertText = rootView.findViewById(id);
      if (tvRestToInsertText == null) {
        break missingId;
      }

      id = R.id.tvTotals;
      TextView tvTotals = rootView.findViewById(id);
      if (tvTotals == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout. Any other root type
      // throws ClassCastException here, after all lookups have passed.
      return new ActivityCashmaticBinding((ConstraintLayout) rootView, btCashmaticCancel, btOk,
          clCashmaticInserted, clCashmaticNotDispensed, clCashmaticTotals, clLeftToInsert,
          ivCashmaticInserted, ivCashmaticLogo, ivCashmaticRestNotDispensed,
          ivCashmaticRestToInsert, ivCashmaticTotals, ivCashmaticWarningSign, tvCashmaticWarning,
          tvInserted, tvInsertedText, tvNotDispensed, tvNotDispensedHeader, tvRequested,
          tvRestToInsert, tvRestToInsertText, tvTotals);
    }
    // getResourceName returns the full package:type/entry form, so a missing btOk gives a message
    // ending in :id/btOk. The exception type is NullPointerException even though no null value was
    // dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
