/*
 * Gives typed access to the six child views of the activity_customer_display layout, whose root is
 * a LinearLayout. inflate builds the layout and forwards its root to bind. bind resolves each
 * child by id and creates the object only if all of them are present; otherwise it throws with the
 * name of the first id it could not find.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

/**
 * Instances come only from bind, through the private constructor, so all six public fields are set
 * once and are never null.
 */
public final class ActivityCustomerDisplayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout customerOverlayLayout;

  @NonNull
  public final LinearLayout customerProductsContainer;

  @NonNull
  public final ScrollView customerScrollView;

  @NonNull
  public final TextView customerTotalPrice;

  @NonNull
  public final TextView customerTotalText;

  @NonNull
  public final VideoView customerVideoView;

  /**
   * Arguments are filled by position from bind. Three of them are LinearLayout-typed counting the
   * root, and two are TextViews, so their order must match the call in bind.
   */
  private ActivityCustomerDisplayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout customerOverlayLayout,
      @NonNull LinearLayout customerProductsContainer, @NonNull ScrollView customerScrollView,
      @NonNull TextView customerTotalPrice, @NonNull TextView customerTotalText,
      @NonNull VideoView customerVideoView) {
    this.rootView = rootView;
    this.customerOverlayLayout = customerOverlayLayout;
    this.customerProductsContainer = customerProductsContainer;
    this.customerScrollView = customerScrollView;
    this.customerTotalPrice = customerTotalPrice;
    this.customerTotalText = customerTotalText;
    this.customerVideoView = customerVideoView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerDisplayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerDisplayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the attach flag false makes inflate return the layout root itself, which bind
    // needs. Attaching is done by hand below when it is requested, and that requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_customer_display, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerDisplayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // Lookups run in the order overlay, products container, scroll view, total price, total text,
    // video view. The first null ends the block with id still set to that view's id.
    missingId: {
      id = R.id.customer_overlay_layout;
      LinearLayout customerOverlayLayout = rootView.findViewById(id);
      if (customerOverlayLayout == null) {
        break missingId;
      }

      id = R.id.customer_products_container;
      LinearLayout customerProductsContainer = rootView.findViewById(id);
      if (customerProductsContainer == null) {
        break missingId;
      }

      id = R.id.customer_scroll_view;
      ScrollView customerScrollView = rootView.findViewById(id);
      if (customerScrollView == null) {
        break missingId;
      }

      id = R.id.customer_total_price;
      TextView customerTotalPrice = rootView.findViewById(id);
      if (customerTotalPrice == null) {
        break missingId;
      }

      id = R.id.customer_total_text;
      TextView customerTotalText = rootView.findViewById(id);
      if (customerTotalText == null) {
        break missingId;
      }

      id = R.id.customer_video_view;
      VideoView customerVideoView = rootView.findViewById(id);
      if (customerVideoView == null) {
        break missingId;
      }

      // The cast fixes the layout's top element as a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ActivityCustomerDisplayBinding((LinearLayout) rootView, customerOverlayLayout,
          customerProductsContainer, customerScrollView, customerTotalPrice, customerTotalText,
          customerVideoView);
    }
    // This is reached only through a break. For example, if customer_total_price is absent, id
    // holds R.id.customer_total_price and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
