/*
 * Wraps the activity_tables_management layout, whose root LinearLayout is itself the
 * tableManagementContainer. bind therefore does no id lookup, and both fields refer to the same
 * view. The inflate methods build the layout and pass its root to bind.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityTablesManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout tableManagementContainer;

  private ActivityTablesManagementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout tableManagementContainer) {
    this.rootView = rootView;
    this.tableManagementContainer = tableManagementContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTablesManagementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTablesManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_tables_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTablesManagementBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts and yield a binding whose views are
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root view doubles as the container; a root that is not a LinearLayout throws
    // ClassCastException here.
    LinearLayout tableManagementContainer = (LinearLayout) rootView;

    return new ActivityTablesManagementBinding((LinearLayout) rootView, tableManagementContainer);
  }
}
