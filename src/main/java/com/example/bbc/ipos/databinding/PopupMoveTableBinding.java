/*
 * Binds the popup_move_table layout, whose root FrameLayout is also the only view it exposes.
 * Unlike bindings that search for children, bind does no lookup here, so it cannot fail on a
 * missing ID, only on a null or wrongly typed root.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class PopupMoveTableBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout dialogTablesFragmentContainer;

  private PopupMoveTableBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout dialogTablesFragmentContainer) {
    this.rootView = rootView;
    this.dialogTablesFragmentContainer = dialogTablesFragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMoveTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMoveTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_move_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMoveTableBinding bind(@NonNull View rootView) {
    // Without this check a null would pass the cast and be stored, because no lookup runs on the
    // view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The container is the root itself, so both fields refer to the same FrameLayout.
    FrameLayout dialogTablesFragmentContainer = (FrameLayout) rootView;

    return new PopupMoveTableBinding((FrameLayout) rootView, dialogTablesFragmentContainer);
  }
}
