/*
 * Wraps the activity_satispay layout, whose ConstraintLayout root is exposed both through getRoot
 * and as satispayFragmentContainer. Both inflate overloads end in bind, which performs no child
 * lookup.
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

public final class ActivitySatispayBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout satispayFragmentContainer;

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivitySatispayBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySatispayBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout params here. With attachToParent true and a null parent,
        // addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.activity_satispay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivitySatispayBinding bind(@NonNull View rootView) {
        // Casting null does not throw, so without this check a null root would be stored silently
        // in both fields. Instead it fails fast with the message "rootView".
        Objects.requireNonNull(rootView, "rootView");
        final ConstraintLayout satispayFragmentContainer = (ConstraintLayout) rootView;
        return new ActivitySatispayBinding((ConstraintLayout) rootView, satispayFragmentContainer);
    }

    private ActivitySatispayBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout satispayFragmentContainer) {
        this.rootView = rootView;
        this.satispayFragmentContainer = satispayFragmentContainer;
    }
}
