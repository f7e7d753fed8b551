/*
 * Binds the activity_shopping_cart_tablet layout, whose DrawerLayout root is exposed through
 * getRoot and as mainDrawer. It also holds two FrameLayouts, a NavigationView and a LinearLayout,
 * all found by id. The inflate overloads pass the root to bind, which looks up the four children
 * in order and throws a NullPointerException naming the first missing id. Only a complete set
 * reaches the private constructor.
 */
package com.example.bbc.ipos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.example.bbc.ipos.R;
import com.google.android.material.navigation.NavigationView;

public final class ActivityShoppingCartTabletBinding implements ViewBinding {
    @NonNull
    private final DrawerLayout rootView;
    @NonNull
    public final FrameLayout fragmentContainerLeft;
    @NonNull
    public final FrameLayout fragmentContainerRight;
    @NonNull
    public final DrawerLayout mainDrawer;
    @NonNull
    public final NavigationView navigationView;
    @NonNull
    public final LinearLayout shoppingCartActivityMain;

    @NonNull
    @Override
    public DrawerLayout getRoot() {
        return rootView;
    }

    public static ActivityShoppingCartTabletBinding inflate(LayoutInflater inflater) {
        return inflate(inflater,null,false);
    }

    public static ActivityShoppingCartTabletBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        // parent supplies layout params only. Attachment happens through addView, which needs a
        // non-null parent when attachToRoot is true.
        View root = inflater.inflate(R.layout.activity_shopping_cart_tablet, parent,false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityShoppingCartTabletBinding bind(@NonNull View rootView) {
        // Holds the id of the current lookup. It is not touched for mainDrawer, so the error path
        // always names one of the four looked-up ids.
        int id;
        missingId: {
            // The two containers are checked first, so a layout missing both
            // fragment_container_right and navigationView reports fragment_container_right.
            id = R.id.fragment_container_left;
            FrameLayout fragmentContainerLeft = rootView.findViewById(id);
            if (fragmentContainerLeft == null) {
                break missingId;
            }
            id = R.id.fragment_container_right;
            FrameLayout fragmentContainerRight = rootView.findViewById(id);
            if (fragmentContainerRight == null) {
                break missingId;
            }
            // Taken from the root itself with no lookup, so it needs no null check. This cast runs
            // after the two container lookups, so a wrong root type passes them and fails here
            // with ClassCastException.
            DrawerLayout mainDrawer = (DrawerLayout) rootView;
            id = R.id.navigationView;
            NavigationView navigationView = rootView.findViewById(id);
            if (navigationView == null) {
                break missingId;
            }
            id = R.id.shoppingCartActivityMain;
            LinearLayout shoppingCartActivityMain = rootView.findViewById(id);
            if (shoppingCartActivityMain == null) {
                break missingId;
            }
            // rootView is cast again for the root field, so rootView and mainDrawer refer to the
            // same DrawerLayout.
            return new ActivityShoppingCartTabletBinding((DrawerLayout) rootView, fragmentContainerLeft,
                    fragmentContainerRight, mainDrawer, navigationView, shoppingCartActivityMain);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    private ActivityShoppingCartTabletBinding(@NonNull DrawerLayout rootView,
            @NonNull FrameLayout fragmentContainerLeft, @NonNull FrameLayout fragmentContainerRight,
            @NonNull DrawerLayout mainDrawer, @NonNull NavigationView navigationView,
            @NonNull LinearLayout shoppingCartActivityMain) {
        this.rootView = rootView;
        this.fragmentContainerLeft = fragmentContainerLeft;
        this.fragmentContainerRight = fragmentContainerRight;
        this.mainDrawer = mainDrawer;
        this.navigationView = navigationView;
        this.shoppingCartActivityMain = shoppingCartActivityMain;
    }
}
