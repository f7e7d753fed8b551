/*
 * Binds the five child views of the activity_invoice layout, including a PDFView from the barteksc
 * pdfviewer library, to final fields of an object rooted at a ConstraintLayout. inflate creates
 * the view tree and bind fills the fields. bind fails with a NullPointerException that names the
 * first id it cannot find.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityInvoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btEmail;

  @NonNull
  public final ImageButton btPrint;

  @NonNull
  public final ImageButton btPrintOnPrinter;

  /**
   * findViewById returns this field without an explicit cast, so the view under R.id.pdfView must
   * be of this class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final com.github.barteksc.pdfviewer.PDFView pdfView;

  /**
   * This field is typed as TableRow, and it is the last view bind checks.
   */
  @NonNull
  public final TableRow tlButtons;

  private ActivityInvoiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btEmail, @NonNull ImageButton btPrint,
      @NonNull ImageButton btPrintOnPrinter,
      @NonNull com.github.barteksc.pdfviewer.PDFView pdfView, @NonNull TableRow tlButtons) {
    this.rootView = rootView;
    this.btEmail = btEmail;
    this.btPrint = btPrint;
    this.btPrintOnPrinter = btPrintOnPrinter;
    this.pdfView = pdfView;
    this.tlButtons = tlButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInvoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInvoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view equal to the layout root that bind
    // expects. When attachToParent is true, addView needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_invoice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInvoiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // Checks btEmail, btPrint, btPrintOnPrinter, pdfView and tlButtons in that order. For example,
    // if only btPrint is missing, btEmail is found, id becomes R.id.btPrint, and the break skips
    // the constructor.
    missingId: {
      id = R.id.btEmail;
      ImageButton btEmail = rootView.findViewById(id);
      if (btEmail == null) {
        break missingId;
      }

      id = R.id.btPrint;
      ImageButton btPrint = rootView.findViewById(id);
      if (btPrint == null) {
        break missingId;
      }

      id = R.id.btPrintOnPrinter;
      ImageButton btPrintOnPrinter = rootView.findViewById(id);
      if (btPrintOnPrinter == null) {
        break missingId;
      }

      id = R.id.pdfView;
      com.github.barteksc.pdfviewer.PDFView pdfView = rootView.findViewById(id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.tlButtons;
      TableRow tlButtons = rootView.findViewById(id);
      if (tlButtons == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type fails here with
      // ClassCastException.
      return new ActivityInvoiceBinding((ConstraintLayout) rootView, btEmail, btPrint,
          btPrintOnPrinter, pdfView, tlButtons);
    }
    // getResourceName turns the int id into its package:id/entry name, so the message identifies
    // the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
