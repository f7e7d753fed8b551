/*
 * Inflates the Satispay layout and, on a first creation only, puts a SatispayFragment in
 * satispayFragmentContainer with the amount read from the intent.
 */
package com.example.bbc.ipos.activities;

import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.databinding.ActivitySatispayBinding;
import com.example.bbc.ipos.fragments.SatispayFragment;

/**
 * Hosts SatispayFragment for the amount in "totalValue"; the fragment finishes it with the
 * accepted payment under "satispayPayment".
 */
public class SatispayActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySatispayBinding binding = ActivitySatispayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // After a re-creation the fragment manager restores the fragment itself. Replacing it here
        // would throw the restored one away.
        if (savedInstanceState == null) {
            // A missing totalValue extra gives an amount of 0.
            getFragmentManager().beginTransaction().replace(R.id.satispayFragmentContainer,
                    new SatispayFragment(getIntent().getDoubleExtra("totalValue", 0))).commit();
        }
    }
}
