/*
 * Gives typed access to the fragment_poskeyboard layout: nineteen Buttons, a TextView and a
 * GridLayout under a ConstraintLayout root. Both inflate overloads inflate the layout and pass its
 * root to bind. bind looks up the twenty-one views one after another in a fixed order, from btn0
 * through keyboardLayout, and hands them to the private constructor. The first view that cannot be
 * found stops the lookup and turns into a NullPointerException carrying its resource name. The
 * binding holds only these references: it attaches no listeners and keeps no other state.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class FragmentPoskeyboardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The digit buttons and btn00 are separate fields, none of them reached through keyboardLayout
   * by this class. Each is found by its own ID search from the root, whichever container holds it.
   */
  @NonNull
  public final Button btn0;

  @NonNull
  public final Button btn00;

  @NonNull
  public final Button btn1;

  @NonNull
  public final Button btn2;

  @NonNull
  public final Button btn3;

  @NonNull
  public final Button btn4;

  @NonNull
  public final Button btn5;

  @NonNull
  public final Button btn6;

  @NonNull
  public final Button btn7;

  @NonNull
  public final Button btn8;

  @NonNull
  public final Button btn9;

  @NonNull
  public final Button btnCard;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnComma;

  @NonNull
  public final Button btnDiscountEuro;

  @NonNull
  public final Button btnDiscountPercent;

  @NonNull
  public final Button btnMultiply;

  @NonNull
  public final Button btnOpenDrawer;

  @NonNull
  public final Button btnSubtotal;

  @NonNull
  public final TextView displayText;

  /**
   * Looked up by ID like the buttons, so it may be any descendant of the root. The buttons' own
   * lookups do not depend on it.
   */
  @NonNull
  public final GridLayout keyboardLayout;

  /**
   * Twenty-two parameters, root first, then the views in the same order bind resolves them. Adding
   * a view to the layout means adding a field, a parameter, an assignment, a lookup and an
   * argument in matching positions.
   */
  private FragmentPoskeyboardBinding(@NonNull ConstraintLayout rootView, @NonNull Button btn0,
      @NonNull Button btn00, @NonNull Button btn1, @NonNull Button btn2, @NonNull Button btn3,
      @NonNull Button btn4, @NonNull Button btn5, @NonNull Button btn6, @NonNull Button btn7,
      @NonNull Button btn8, @NonNull Button btn9, @NonNull Button btnCard, @NonNull Button btnClear,
      @NonNull Button btnComma, @NonNull Button btnDiscountEuro, @NonNull Button btnDiscountPercent,
      @NonNull Button btnMultiply, @NonNull Button btnOpenDrawer, @NonNull Button btnSubtotal,
      @NonNull TextView displayText, @NonNull GridLayout keyboardLayout) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn00 = btn00;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnCard = btnCard;
    this.btnClear = btnClear;
    this.btnComma = btnComma;
    this.btnDiscountEuro = btnDiscountEuro;
    this.btnDiscountPercent = btnDiscountPercent;
    this.btnMultiply = btnMultiply;
    this.btnOpenDrawer = btnOpenDrawer;
    this.btnSubtotal = btnSubtotal;
    this.displayText = displayText;
    this.keyboardLayout = keyboardLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPoskeyboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPoskeyboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root. With
    // attachToRoot false, attachment happens only through addView, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_poskeyboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPoskeyboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // and its resource name goes into the exception below.
    int id;
    missingId: {
      id = R.id.btn0;
      // Lookups run in the constructor's order, so when several views are missing, the one
      // reported is the earliest in this sequence. Example: if btn5 and btnCard were both absent,
      // the block exits at btn5 with id set to R.id.btn5, and btnCard is never searched.
      Button btn0 = rootView.findViewById(id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn00;
      Button btn00 = rootView.findViewById(id);
      if (btn00 == null) {
        break missingId;
      }

      id = R.id.btn1;
      Button btn1 = rootView.findViewById(id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = rootView.findViewById(id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      Button btn3 = rootView.findViewById(id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      Button btn4 = rootView.findViewById(id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      Button btn5 = rootView.findViewById(id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      Button btn6 = rootView.findViewById(id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      Button btn7 = rootView.findViewById(id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      Button btn8 = rootView.findViewById(id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      Button btn9 = rootView.findViewById(id);
      if (btn9 == null) {
        break missingId;
      }

      id = R.id.btnCard;
      Button btnCard = rootView.findViewById(id);
      if (btnCard == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = rootView.findViewById(id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnComma;
      Button btnComma = rootView.findViewById(id);
      if (btnComma == null) {
        break missingId;
      }

      id = R.id.btnDiscountEuro;
      Button btnDiscountEuro = rootView.findViewById(id);
      if (btnDiscountEuro == null) {
        break missingId;
      }

      id = R.id.btnDiscountPercent;
      Button btnDiscountPercent = rootView.findViewById(id);
      if (btnDiscountPercent == null) {
        break missingId;
      }

      id = R.id.btnMultiply;
      Button btnMultiply = rootView.findViewById(id);
      if (btnMultiply == null) {
        break missingId;
      }

      id = R.id.btnOpenDrawer;
      Button btnOpenDrawer = rootView.findViewById(id);
      if (btnOpenDrawer == null) {
        break missingId;
      }

      id = R.id.btnSubtotal;
      Button btnSubtotal = rootView.findViewById(id);
      if (btnSubtotal == null) {
        break missingId;
      }

      id = R.id.displayText;
      TextView displayText = rootView.findViewById(id);
      if (displayText == null) {
        break missingId;
      }

      id = R.id.keyboardLayout;
      // The last lookup. A view with this ID that is not a GridLayout fails with
      // ClassCastException, not with the missing-view message.
      GridLayout keyboardLayout = rootView.findViewById(id);
      if (keyboardLayout == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups succeed. The root cast requires a
      // ConstraintLayout top element.
      return new FragmentPoskeyboardBinding((ConstraintLayout) rootView, btn0, btn00, btn1, btn2,
          btn3, btn4, btn5, btn6, btn7, btn8, btn9, btnCard, btnClear, btnComma, btnDiscountEuro,
          btnDiscountPercent, btnMultiply, btnOpenDrawer, btnSubtotal, displayText, keyboardLayout);
    }
    // getResourceName turns the numeric ID left in id into its package:type/entry name, so the
    // message names the layout ID instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
