/*
 * Holds typed references to the views of the activity_add_payment layout so that code can reach
 * them without looking up each ID. inflate builds the layout and hands its root to bind. bind
 * finds every required child by ID and passes them all to the private constructor. If any one is
 * absent, it throws a NullPointerException that names the missing resource.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

/**
 * The root and every view field are final and non-null once an instance exists, because bind is
 * the only path to the constructor.
 */
public final class ActivityAddPaymentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDecrement;

  @NonNull
  public final Button btnIncrement;

  @NonNull
  public final LinearLayout containerSplitPayment;

  @NonNull
  public final EditText etPaidValue;

  @NonNull
  public final EditText etSplitPaymentNumber;

  @NonNull
  public final Guideline guidelineCenter;

  @NonNull
  public final RecyclerView rvPaymentTypes;

  @NonNull
  public final Spinner spinnerPaymentMethod;

  @NonNull
  public final TextView tvPayments;

  @NonNull
  public final TextView tvPayments2;

  @NonNull
  public final TextView tvRemaining;

  @NonNull
  public final TextView tvRestLabel;

  @NonNull
  public final TextView tvRestValue;

  @NonNull
  public final TextView tvSplitPayments;

  @NonNull
  public final TextView tvSplitPaymentsNumber;

  @NonNull
  public final TextView tvSplitPaymentsValue;

  @NonNull
  public final TextView tvTotalToPay;

  /**
   * Called only from bind, after every lookup has returned a view.
   */
  private ActivityAddPaymentBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDecrement,
      @NonNull Button btnIncrement, @NonNull LinearLayout containerSplitPayment,
      @NonNull EditText etPaidValue, @NonNull EditText etSplitPaymentNumber,
      @NonNull Guideline guidelineCenter, @NonNull RecyclerView rvPaymentTypes,
      @NonNull Spinner spinnerPaymentMethod, @NonNull TextView tvPayments,
      @NonNull TextView tvPayments2, @NonNull TextView tvRemaining, @NonNull TextView tvRestLabel,
      @NonNull TextView tvRestValue, @NonNull TextView tvSplitPayments,
      @NonNull TextView tvSplitPaymentsNumber, @NonNull TextView tvSplitPaymentsValue,
      @NonNull TextView tvTotalToPay) {
    this.rootView = rootView;
    this.btnDecrement = btnDecrement;
    this.btnIncrement = btnIncrement;
    this.containerSplitPayment = containerSplitPayment;
    this.etPaidValue = etPaidValue;
    this.etSplitPaymentNumber = etSplitPaymentNumber;
    this.guidelineCenter = guidelineCenter;
    this.rvPaymentTypes = rvPaymentTypes;
    this.spinnerPaymentMethod = spinnerPaymentMethod;
    this.tvPayments = tvPayments;
    this.tvPayments2 = tvPayments2;
    this.tvRemaining = tvRemaining;
    this.tvRestLabel = tvRestLabel;
    this.tvRestValue = tvRestValue;
    this.tvSplitPayments = tvSplitPayments;
    this.tvSplitPaymentsNumber = tvSplitPaymentsNumber;
    this.tvSplitPaymentsValue = tvSplitPaymentsValue;
    this.tvTotalToPay = tvTotalToPay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container.
   */
  @NonNull
  public static ActivityAddPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added by hand when requested. This keeps the
    // returned view the layout's own root, which bind needs. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_add_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddPaymentBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup, so after a break the error names the exact view that was
    // missing.
    int id;
    // Each lookup breaks out of this labelled block on null. Reaching the end means that every
    // view was found and a binding is returned.
    missingId: {
      id = R.id.btnDecrement;
      Button btnDecrement = rootView.findViewById(id);
      if (btnDecrement == null) {
        break missingId;
      }

      id = R.id.btnIncrement;
      Button btnIncrement = rootView.findViewById(id);
      if (btnIncrement == null) {
        break missingId;
      }

      id = R.id.containerSplitPayment;
      LinearLayout containerSplitPayment = rootView.findViewById(id);
      if (containerSplitPayment == null) {
        break missingId;
      }

      id = R.id.etPaidValue;
      EditText etPaidValue = rootView.findViewById(id);
      if (etPaidValue == null) {
        break missingId;
      }

      id = R.id.etSplitPaymentNumber;
      EditText etSplitPaymentNumber = rootView.findViewById(id);
      if (etSplitPaymentNumber == null) {
        break missingId;
      }

      id = R.id.guidelineCenter;
      Guideline guidelineCenter = rootView.findViewById(id);
      if (guidelineCenter == null) {
        break missingId;
      }

      id = R.id.rvPaymentTypes;
      RecyclerView rvPaymentTypes = rootView.findViewById(id);
      if (rvPaymentTypes == null) {
        break missingId;
      }

      id = R.id.spinnerPaymentMethod;
      Spinner spinnerPaymentMethod = rootView.findViewById(id);
      if (spinnerPaymentMethod == null) {
        break missingId;
      }

      id = R.id.tvPayments;
      TextView tvPayments = rootView.findViewById(id);
      if (tvPayments == null) {
        break missingId;
      }

      id = R.id.tvPayments2;
      TextView tvPayments2 = rootView.findViewById(id);
      if (tvPayments2 == null) {
        break missingId;
      }

      id = R.id.tvRemaining;
      TextView tvRemaining = rootView.findViewById(id);
      if (tvRemaining == null) {
        break missingId;
      }

      id = R.id.tvRestLabel;
      TextView tvRestLabel = rootView.findViewById(id);
      if (tvRestLabel == null) {
        break missingId;
      }

      id = R.id.tvRestValue;
      TextView tvRestValue = rootView.findViewById(id);
      if (tvRestValue == null) {
        break missingId;
      }

      id = R.id.tvSplitPayments;
      TextView tvSplitPayments = rootView.findViewById(id);
      if (tvSplitPayments == null) {
        break missingId;
      }

      id = R.id.tvSplitPaymentsNumber;
      TextView tvSplitPaymentsNumber = rootView.findViewById(id);
      if (tvSplitPaymentsNumber == null) {
        break missingId;
      }

      id = R.id.tvSplitPaymentsValue;
      TextView tvSplitPaymentsValue = rootView.findViewById(id);
      if (tvSplitPaymentsValue == null) {
        break missingId;
      }

      id = R.id.tvTotalToPay;
      TextView tvTotalToPay = rootView.findViewById(id);
      if (tvTotalToPay == null) {
        break missingId;
      }

      // The cast requires the view passed to bind to be a ConstraintLayout.
      return new ActivityAddPaymentBinding((ConstraintLayout) rootView, btnDecrement, btnIncrement,
          containerSplitPayment, etPaidValue, etSplitPaymentNumber, guidelineCenter,
          rvPaymentTypes, spinnerPaymentMethod, tvPayments, tvPayments2, tvRemaining, tvRestLabel,
          tvRestValue, tvSplitPayments, tvSplitPaymentsNumber, tvSplitPaymentsValue, tvTotalToPay);
    }
    // getResourceName turns the numeric ID into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
