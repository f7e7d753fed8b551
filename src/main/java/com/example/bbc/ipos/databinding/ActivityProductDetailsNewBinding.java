/*
 * Binds the activity_product_details_new layout, whose ConstraintLayout root holds two Buttons,
 * two LinearLayouts, an EditText, a RecyclerView, a ScrollView, a TabLayout, a ViewPager and five
 * TextViews. The inflate overloads produce the root and pass it to bind. bind resolves the
 * fourteen children by id in a fixed order and throws a NullPointerException naming the first id
 * it cannot find. Only a full set reaches the private constructor.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.ipos.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityProductDetailsNewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final Button btnCancelExtras;
    @NonNull
    public final Button btnConfirm;
    @NonNull
    public final LinearLayout buttonsLayout;
    @NonNull
    public final EditText etExtraNote;
    @NonNull
    public final LinearLayout llToppingsAndNote;
    @NonNull
    public final RecyclerView rvToppingsList;
    @NonNull
    public final ScrollView svProductDetails;
    @NonNull
    public final TabLayout tlProductImages;
    @NonNull
    public final TextView tvExtraNote;
    @NonNull
    public final TextView tvProductDescription;
    @NonNull
    public final TextView tvProductName;
    @NonNull
    public final TextView tvProductPrice;
    @NonNull
    public final TextView tvToppings;
    @NonNull
    public final ViewPager vpProductImages;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityProductDetailsNewBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflated root gets no parent-derived layout params and is left
        // detached for the caller to place.
        return inflate(inflater,null,false);
    }

    public static ActivityProductDetailsNewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        // attachToRoot is handled by addView after inflation rather than by the inflater, so bind
        // receives the layout root itself. parent must be non-null when attachToRoot is true.
        View root = inflater.inflate(R.layout.activity_product_details_new, parent,false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProductDetailsNewBinding bind(@NonNull View rootView) {
        // Set before each lookup, so on an early exit it names the view that was not found.
        int id;
        // Lookups run in field order. A layout missing both etExtraNote and rvToppingsList reports
        // only etExtraNote, since the block is left at the fourth step.
        missingId: {
            id = R.id.btnCancelExtras;
            // The generic findViewById casts to Button at this assignment. A view with this id but
            // another type therefore throws ClassCastException rather than the missing-id error.
            Button btnCancelExtras = rootView.findViewById(id);
            if (btnCancelExtras == null) {
                break missingId;
            }
            id = R.id.btnConfirm;
            Button btnConfirm = rootView.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }
            id = R.id.buttonsLayout;
            // Container views such as buttonsLayout are found like any other child. findViewById
            // searches the whole tree from rootView down, so nesting does not change the lookup.
            LinearLayout buttonsLayout = rootView.findViewById(id);
            if (buttonsLayout == null) {
                break missingId;
            }
            id = R.id.etExtraNote;
            EditText etExtraNote = rootView.findViewById(id);
            if (etExtraNote == null) {
                break missingId;
            }
            id = R.id.llToppingsAndNote;
            LinearLayout llToppingsAndNote = rootView.findViewById(id);
            if (llToppingsAndNote == null) {
                break missingId;
            }
            id = R.id.rvToppingsList;
            RecyclerView rvToppingsList = rootView.findViewById(id);
            if (rvToppingsList == null) {
                break missingId;
            }
            id = R.id.svProductDetails;
            ScrollView svProductDetails = rootView.findViewById(id);
            if (svProductDetails == null) {
                break missingId;
            }
            id = R.id.tlProductImages;
            TabLayout tlProductImages = rootView.findViewById(id);
            if (tlProductImages == null) {
                break missingId;
            }
            id = R.id.tvExtraNote;
            TextView tvExtraNote = rootView.findViewById(id);
            if (tvExtraNote == null) {
                break missingId;
            }
            id = R.id.tvProductDescription;
            TextView tvProductDescription = rootView.findViewById(id);
            if (tvProductDescription == null) {
                break missingId;
            }
            id = R.id.tvProductName;
            TextView tvProductName = rootView.findViewById(id);
            if (tvProductName == null) {
                break missingId;
            }
            id = R.id.tvProductPrice;
            TextView tvProductPrice = rootView.findViewById(id);
            if (tvProductPrice == null) {
                break missingId;
            }
            id = R.id.tvToppings;
            TextView tvToppings = rootView.findViewById(id);
            if (tvToppings == null) {
                break missingId;
            }
            id = R.id.vpProductImages;
            ViewPager vpProductImages = rootView.findViewById(id);
            if (vpProductImages == null) {
                break missingId;
            }
            // Only reached when all fourteen lookups returned non-null. The cast of rootView to
            // ConstraintLayout happens last and fails with ClassCastException for another root
            // type.
            return new ActivityProductDetailsNewBinding((ConstraintLayout) rootView, btnCancelExtras,
                    btnConfirm, buttonsLayout, etExtraNote, llToppingsAndNote, rvToppingsList, svProductDetails,
                    tlProductImages, tvExtraNote, tvProductDescription, tvProductName, tvProductPrice, tvToppings,
                    vpProductImages);
        }
        // The id is converted to its resource name so the message identifies the missing layout
        // entry by name instead of by number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so every instance passes through the null checks in bind.
     */
    private ActivityProductDetailsNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button btnCancelExtras, @NonNull Button btnConfirm, @NonNull LinearLayout buttonsLayout,
            @NonNull EditText etExtraNote, @NonNull LinearLayout llToppingsAndNote,
            @NonNull RecyclerView rvToppingsList, @NonNull ScrollView svProductDetails,
            @NonNull TabLayout tlProductImages, @NonNull TextView tvExtraNote,
            @NonNull TextView tvProductDescription, @NonNull TextView tvProductName,
            @NonNull TextView tvProductPrice, @NonNull TextView tvToppings,
            @NonNull ViewPager vpProductImages) {
        // Fields are final and set once. The binding keeps the view references found at bind time
        // and never looks them up again.
        this.rootView = rootView;
        this.btnCancelExtras = btnCancelExtras;
        this.btnConfirm = btnConfirm;
        this.buttonsLayout = buttonsLayout;
        this.etExtraNote = etExtraNote;
        this.llToppingsAndNote = llToppingsAndNote;
        this.rvToppingsList = rvToppingsList;
        this.svProductDetails = svProductDetails;
        this.tlProductImages = tlProductImages;
        this.tvExtraNote = tvExtraNote;
        this.tvProductDescription = tvProductDescription;
        this.tvProductName = tvProductName;
        this.tvProductPrice = tvProductPrice;
        this.tvToppings = tvToppings;
        this.vpProductImages = vpProductImages;
    }
}
