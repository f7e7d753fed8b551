/*
 * Binds the tables_badge layout: a FrameLayout root holding one required image, editTablesBadge.
 * inflate creates the view tree and passes its root to bind, which finds the image, casts the root
 * to FrameLayout, and throws if the image is absent.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class TablesBadgeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView editTablesBadge;

  private TablesBadgeBinding(@NonNull FrameLayout rootView, @NonNull ImageView editTablesBadge) {
    this.rootView = rootView;
    this.editTablesBadge = editTablesBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TablesBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TablesBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the badge root itself rather than the parent, which bind
    // needs; attaching is done by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.tables_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TablesBadgeBinding bind(@NonNull View rootView) {
    // Looks up the required view; its ID is reported if it is missing.
    int id;
    missingId: {
      id = R.id.editTablesBadge;
      ImageView editTablesBadge = rootView.findViewById(id);
      if (editTablesBadge == null) {
        break missingId;
      }

      return new TablesBadgeBinding((FrameLayout) rootView, editTablesBadge);
    }
    // With a single lookup, this line is reached only when editTablesBadge is missing, and the
    // message uses its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
