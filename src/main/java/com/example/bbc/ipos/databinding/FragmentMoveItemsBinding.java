/*
 * Gives typed access to the fragment_move_items layout, a ConstraintLayout root with one ListView.
 * The inflate overloads inflate the layout and call bind, which looks up that single ListView and
 * builds the binding from it and the root. If the ListView is absent, bind throws
 * NullPointerException with the ID's resource name.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentMoveItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView lvDiningTables;

  private FragmentMoveItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView lvDiningTables) {
    this.rootView = rootView;
    this.lvDiningTables = lvDiningTables;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMoveItemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMoveItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false, so the parent, when given, only provides layout
    // parameters. A true attachToParent needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_move_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMoveItemsBinding bind(@NonNull View rootView) {
    // A missing required view leaves the block and its resource name goes into the
    // exception below.
    int id;
    missingId: {
      id = R.id.lvDiningTables;
      ListView lvDiningTables = rootView.findViewById(id);
      if (lvDiningTables == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; otherwise the cast throws ClassCastException.
      return new FragmentMoveItemsBinding((ConstraintLayout) rootView, lvDiningTables);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
