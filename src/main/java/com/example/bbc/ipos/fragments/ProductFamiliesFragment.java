/*
 * Builds a ListView in code, backed by an ArrayAdapter over familyNames, a list of names kept
 * apart from the family objects. Each resume reloads the families, rebuilds familyNames from
 * State.Instance.productFamilies and notifies the adapter. A tap looks up the family at the same
 * position in that State list and passes it to ProductsActivity as the ProductFamily extra. So the
 * two lists must keep the same order and length.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.ProductsActivity;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of the product families; a tap opens ProductsActivity for that family.
 */
public class ProductFamiliesFragment extends Fragment {

    Activity activity;
    ListView lvProductFamilies;
    ArrayAdapter<String> adapter;
    /**
     * This is the adapter's backing list, so it is only changed in place and never reassigned.
     */
    List<String> familyNames = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.ProductFamiliesFragmentTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lvProductFamilies = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, familyNames);
        lvProductFamilies.setAdapter(adapter);
        lvProductFamilies.setOnItemClickListener((parent, view, position, id) -> {
            // The row position indexes State.Instance.productFamilies; this works because
            // familyNames is built from that list in the same order.
            ProductFamily productFamily = State.Instance.productFamilies.get(position);
            Intent intent = new Intent(activity, ProductsActivity.class);
            intent.putExtra("ProductFamily", productFamily);
            startActivity(intent);
        });
        return lvProductFamilies;
    }

    @Override
    public void onResume() {
        super.onResume();
        State.Instance.loadProductFamilies(activity, null, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object result, State.RequestType requestType) {
                // Cleared first so a reload replaces the names instead of adding them a second
                // time.
                familyNames.clear();
                for (ProductFamily productFamily : State.Instance.productFamilies)
                    familyNames.add(productFamily.Name);
                // The adapter only shows the new names after this notification.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                // On error the names from the last load stay on screen.
                Util.showToastMessage(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }
}
