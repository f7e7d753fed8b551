/*
 * Wraps the activity_new_products layout, whose ConstraintLayout root is exposed both through
 * getRoot and as fragmentContainer. Both inflate overloads end in bind, and bind can also be
 * called directly on a view that has already been inflated.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

import java.util.Objects;

public final class ActivityNewProductsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ConstraintLayout fragmentContainer;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityNewProductsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null,false);
    }

    public static ActivityNewProductsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Passing parent while inflating with attachToRoot false lets the parent supply layout
        // params. Attaching is a separate step, so parent must be non-null when attachToRoot is
        // true.
        View root = inflater.inflate(R.layout.activity_new_products, parent,false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityNewProductsBinding bind(@NonNull View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // The same view fills both fields, so no child lookup can fail. A root that is not a
        // ConstraintLayout fails the cast instead.
        return new ActivityNewProductsBinding((ConstraintLayout) rootView,
                (ConstraintLayout) rootView);
    }

    private ActivityNewProductsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }
}
