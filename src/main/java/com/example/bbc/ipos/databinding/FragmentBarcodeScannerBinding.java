/*
 * Gives typed access to the fragment_barcode_scanner layout, whose FrameLayout root holds an
 * ImageButton, a TextView, a CameraSourcePreview and an EditText. Inflation funnels into bind,
 * which looks up the four child views by ID and then builds the binding. If one of them cannot be
 * found, bind throws NullPointerException naming the first missing ID.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.customViews.camera.CameraSourcePreview;
import com.example.bbc.ipos.R;

public final class FragmentBarcodeScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton barcodeButton;

  @NonNull
  public final TextView barcodeText;

  @NonNull
  public final CameraSourcePreview cameraPreview;

  @NonNull
  public final EditText etBarcode;

  /**
   * Refers to the same object as rootView, because bind fills both from the root view. It is never
   * looked up by ID, so it can never be the cause of the missing-view exception.
   */
  @NonNull
  public final FrameLayout llBarcodeScanner;

  private FragmentBarcodeScannerBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton barcodeButton, @NonNull TextView barcodeText,
      @NonNull CameraSourcePreview cameraPreview, @NonNull EditText etBarcode,
      @NonNull FrameLayout llBarcodeScanner) {
    this.rootView = rootView;
    this.barcodeButton = barcodeButton;
    this.barcodeText = barcodeText;
    this.cameraPreview = cameraPreview;
    this.etBarcode = etBarcode;
    this.llBarcodeScanner = llBarcodeScanner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout parameters. When attachToParent is
    // true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_barcode_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBarcodeScannerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its resource name goes into the exception below.
    int id;
    missingId: {
      id = R.id.barcodeButton;
      ImageButton barcodeButton = rootView.findViewById(id);
      if (barcodeButton == null) {
        break missingId;
      }

      id = R.id.barcodeText;
      TextView barcodeText = rootView.findViewById(id);
      if (barcodeText == null) {
        break missingId;
      }

      id = R.id.cameraPreview;
      // The declared type is CameraSourcePreview, so the view with this ID in the layout must be
      // that class or a subclass.
      CameraSourcePreview cameraPreview = rootView.findViewById(id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.etBarcode;
      EditText etBarcode = rootView.findViewById(id);
      if (etBarcode == null) {
        break missingId;
      }

      // The root's own ID is not checked. The cast assumes the layout's top element is a
      // FrameLayout and throws ClassCastException otherwise, before any binding is built.
      FrameLayout llBarcodeScanner = (FrameLayout) rootView;

      return new FragmentBarcodeScannerBinding((FrameLayout) rootView, barcodeButton, barcodeText,
          cameraPreview, etBarcode, llBarcodeScanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
