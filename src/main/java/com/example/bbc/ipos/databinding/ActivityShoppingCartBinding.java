/*
 * Binds the activity_shopping_cart layout, whose DrawerLayout root is exposed through getRoot and
 * again as mainDrawer. It also holds one FrameLayout child found by the content_frame id. The
 * inflate overloads hand the root to bind, which throws a NullPointerException naming that id if
 * the child is absent.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;

public final class ActivityShoppingCartBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;
    @NonNull
    public final FrameLayout contentFrame;
    @NonNull
    public final DrawerLayout mainDrawer;

    @NonNull
    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityShoppingCartBinding inflate(LayoutInflater inflater) {
        return inflate(inflater,null,false);
    }

    public static ActivityShoppingCartBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        // Attachment is done separately through addView, so parent must be non-null when
        // attachToRoot is true.
        View root = inflater.inflate(R.layout.activity_shopping_cart, parent,false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityShoppingCartBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Only the FrameLayout needs a lookup; its id is kept so the error path below can name
            // it.
            id = R.id.content_frame;
            FrameLayout contentFrame = rootView.findViewById(id);
            if (contentFrame == null) {
                break missingId;
            }
            // The root is reused as mainDrawer without a lookup. It cannot fail the null check,
            // only the cast when the root is not a DrawerLayout.
            DrawerLayout mainDrawer = (DrawerLayout) rootView;
            return new ActivityShoppingCartBinding((DrawerLayout) rootView, contentFrame, mainDrawer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ActivityShoppingCartBinding(@NonNull DrawerLayout rootView, @NonNull FrameLayout contentFrame,
            @NonNull DrawerLayout mainDrawer) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.mainDrawer = mainDrawer;
    }
}
