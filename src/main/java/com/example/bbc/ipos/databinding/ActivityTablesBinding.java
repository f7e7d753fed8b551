/*
 * Holds typed references to the views of the activity_tables layout: a CoordinatorLayout root, a
 * LinearLayout container and a RecyclerView. Either inflate method builds the layout and hands the
 * root to bind. bind looks up each child by id and fails with a NullPointerException naming the
 * first id it cannot find, so a caller gets a binding only when both views are present.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityTablesBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout DiningTableLocationsContainer;

  @NonNull
  public final RecyclerView recyclerViewTables;

  private ActivityTablesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout DiningTableLocationsContainer,
      @NonNull RecyclerView recyclerViewTables) {
    this.rootView = rootView;
    this.DiningTableLocationsContainer = DiningTableLocationsContainer;
    this.recyclerViewTables = recyclerViewTables;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTablesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root is inflated without any parent layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTablesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told never to attach. The root can still take layout parameters from parent,
    // and the attaching happens below; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_tables, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTablesBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so after a break the error names the view that was absent.
    int id;
    missingId: {
      id = R.id.DiningTableLocationsContainer;
      LinearLayout DiningTableLocationsContainer = rootView.findViewById(id);
      if (DiningTableLocationsContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewTables;
      RecyclerView recyclerViewTables = rootView.findViewById(id);
      if (recyclerViewTables == null) {
        break missingId;
      }

      return new ActivityTablesBinding((CoordinatorLayout) rootView, DiningTableLocationsContainer,
          recyclerViewTables);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
