/*
 * Binds the activity_product_details layout, whose ConstraintLayout root holds a
 * BottomNavigationView, two EditTexts, four ImageViews, a TabLayout, a ViewPager and ten
 * TextViews. Construction only goes through bind: the two inflate overloads inflate the layout and
 * hand the root to it. bind resolves each of the nineteen children by id before calling the
 * private constructor. Any child not found stops the lookups and raises a NullPointerException
 * naming that id, so a built instance never holds a null view.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.ipos.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

public final class ActivityProductDetailsBinding implements ViewBinding {
    /**
     * Kept private and returned by getRoot. It is the same object passed to bind, cast to
     * ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final BottomNavigationView bnProductDetails;
    @NonNull
    public final EditText etProductCustomization;
    @NonNull
    public final EditText etScanBarcode;
    @NonNull
    public final ImageView ivProductBarcode;
    @NonNull
    public final ImageView ivProductColor;
    @NonNull
    public final ImageView ivProductPrice;
    @NonNull
    public final ImageView ivProductSize;
    /**
     * tlProductImages and vpProductImages are looked up independently; nothing in this class links
     * the tabs to the pager.
     */
    @NonNull
    public final TabLayout tlProductImages;
    @NonNull
    public final TextView tvProductBarcode;
    @NonNull
    public final TextView tvProductCode;
    @NonNull
    public final TextView tvProductColor;
    @NonNull
    public final TextView tvProductComingSoon;
    @NonNull
    public final TextView tvProductDescription;
    @NonNull
    public final TextView tvProductName;
    @NonNull
    public final TextView tvProductPrice;
    @NonNull
    public final TextView tvProductPromoPrice;
    @NonNull
    public final TextView tvProductSize;
    @NonNull
    public final TextView tvProductStock;
    @NonNull
    public final ViewPager vpProductImages;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityProductDetailsBinding inflate(LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, so the returned root is detached and has
        // no parent-derived layout params.
        return inflate(inflater,null,false);
    }

    public static ActivityProductDetailsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // The parent is passed for layout params only. Attaching is a separate step so bind always
        // receives the layout's own root, and a null parent with attachToRoot true throws from
        // addView.
        View root = inflater.inflate(R.layout.activity_product_details, parent,false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityProductDetailsBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup so the error path after the block can name the view
        // that was absent.
        int id;
        // Each step sets id, looks the view up under rootView and breaks out on null. The nineteen
        // steps run in field order, so with both tlProductImages and vpProductImages missing, only
        // tlProductImages is reported.
        missingId: {
            id = R.id.bnProductDetails;
            // findViewById is generic, so its result is cast to the declared type at this
            // assignment. A view with this id but another class throws ClassCastException instead
            // of reaching the null check.
            BottomNavigationView bnProductDetails = rootView.findViewById(id);
            if (bnProductDetails == null) {
                break missingId;
            }
            id = R.id.etProductCustomization;
            EditText etProductCustomization = rootView.findViewById(id);
            if (etProductCustomization == null) {
                break missingId;
            }
            id = R.id.etScanBarcode;
            EditText etScanBarcode = rootView.findViewById(id);
            if (etScanBarcode == null) {
                break missingId;
            }
            id = R.id.ivProductBarcode;
            ImageView ivProductBarcode = rootView.findViewById(id);
            if (ivProductBarcode == null) {
                break missingId;
            }
            id = R.id.ivProductColor;
            ImageView ivProductColor = rootView.findViewById(id);
            if (ivProductColor == null) {
                break missingId;
            }
            id = R.id.ivProductPrice;
            ImageView ivProductPrice = rootView.findViewById(id);
            if (ivProductPrice == null) {
                break missingId;
            }
            id = R.id.ivProductSize;
            ImageView ivProductSize = rootView.findViewById(id);
            if (ivProductSize == null) {
                break missingId;
            }
            id = R.id.tlProductImages;
            TabLayout tlProductImages = rootView.findViewById(id);
            if (tlProductImages == null) {
                break missingId;
            }
            id = R.id.tvProductBarcode;
            TextView tvProductBarcode = rootView.findViewById(id);
            if (tvProductBarcode == null) {
                break missingId;
            }
            id = R.id.tvProductCode;
            TextView tvProductCode = rootView.findViewById(id);
            if (tvProductCode == null) {
                break missingId;
            }
            id = R.id.tvProductColor;
            TextView tvProductColor = rootView.findViewById(id);
            if (tvProductColor == null) {
                break missingId;
            }
            id = R.id.tvProductComingSoon;
            TextView tvProductComingSoon = rootView.findViewById(id);
            if (tvProductComingSoon == null) {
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
            id = R.id.tvProductPromoPrice;
            TextView tvProductPromoPrice = rootView.findViewById(id);
            if (tvProductPromoPrice == null) {
                break missingId;
            }
            id = R.id.tvProductSize;
            TextView tvProductSize = rootView.findViewById(id);
            if (tvProductSize == null) {
                break missingId;
            }
            id = R.id.tvProductStock;
            TextView tvProductStock = rootView.findViewById(id);
            if (tvProductStock == null) {
                break missingId;
            }
            id = R.id.vpProductImages;
            ViewPager vpProductImages = rootView.findViewById(id);
            if (vpProductImages == null) {
                break missingId;
            }
            // Reached only after all nineteen lookups succeed. The cast of rootView to
            // ConstraintLayout throws ClassCastException if bind was given a root of another type.
            return new ActivityProductDetailsBinding((ConstraintLayout) rootView, bnProductDetails,
                    etProductCustomization, etScanBarcode, ivProductBarcode, ivProductColor, ivProductPrice,
                    ivProductSize, tlProductImages, tvProductBarcode, tvProductCode, tvProductColor,
                    tvProductComingSoon, tvProductDescription, tvProductName, tvProductPrice, tvProductPromoPrice,
                    tvProductSize, tvProductStock, vpProductImages);
        }
        // getResourceName turns the stored numeric id into its full package:type/name form, so the
        // exception text points at the layout entry to check.
        String missingId = rootView.getResources().getResourceName(id);
        // An unchecked NullPointerException is thrown, so callers need no throws clause and the
        // failure surfaces at the bind call.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Private, so instances come only from bind, which has already checked every argument for
     * null.
     */
    private ActivityProductDetailsBinding(@NonNull ConstraintLayout rootView,
            @NonNull BottomNavigationView bnProductDetails, @NonNull EditText etProductCustomization,
            @NonNull EditText etScanBarcode, @NonNull ImageView ivProductBarcode, @NonNull ImageView ivProductColor,
            @NonNull ImageView ivProductPrice, @NonNull ImageView ivProductSize,
            @NonNull TabLayout tlProductImages, @NonNull TextView tvProductBarcode,
            @NonNull TextView tvProductCode, @NonNull TextView tvProductColor,
            @NonNull TextView tvProductComingSoon, @NonNull TextView tvProductDescription,
            @NonNull TextView tvProductName, @NonNull TextView tvProductPrice,
            @NonNull TextView tvProductPromoPrice, @NonNull TextView tvProductSize,
            @NonNull TextView tvProductStock, @NonNull ViewPager vpProductImages) {
        // Each field is final and assigned once, so the references stay fixed for the life of the
        // binding and reflect the views found at bind time.
        this.rootView = rootView;
        this.bnProductDetails = bnProductDetails;
        this.etProductCustomization = etProductCustomization;
        this.etScanBarcode = etScanBarcode;
        this.ivProductBarcode = ivProductBarcode;
        this.ivProductColor = ivProductColor;
        this.ivProductPrice = ivProductPrice;
        this.ivProductSize = ivProductSize;
        this.tlProductImages = tlProductImages;
        this.tvProductBarcode = tvProductBarcode;
        this.tvProductCode = tvProductCode;
        this.tvProductColor = tvProductColor;
        this.tvProductComingSoon = tvProductComingSoon;
        this.tvProductDescription = tvProductDescription;
        this.tvProductName = tvProductName;
        this.tvProductPrice = tvProductPrice;
        this.tvProductPromoPrice = tvProductPromoPrice;
        this.tvProductSize = tvProductSize;
        this.tvProductStock = tvProductStock;
        this.vpProductImages = vpProductImages;
    }
}
