package com.example.bbc.ipos.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.fragments.BarcodeScannerFragment;

/**
 * Hosts BarcodeScannerFragment. The caller's "ParentActivity" extra stays on this activity's
 * intent, where the fragment reads it, and the fragment sets this activity's result itself.
 */
public class BarcodeScannerActivity extends BaseAppCompatActivity {

    BarcodeScannerFragment barcodeScannerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the fragment; adding a new one would
        // stack a second copy.
        if (savedInstanceState == null) {
            barcodeScannerFragment = new BarcodeScannerFragment();
            // This uses the platform fragment manager, so BarcodeScannerFragment must be a
            // platform Fragment.
            getFragmentManager().beginTransaction().replace(android.R.id.content, barcodeScannerFragment).commit();
        } else {
            // Looked up again so that permission results reach the restored instance.
            barcodeScannerFragment = (BarcodeScannerFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    /**
     * The fragment asks for the camera permission through this activity, so the answer arrives
     * here and is passed on, as MainActivity does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (barcodeScannerFragment != null)
            barcodeScannerFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
