package com.example.bbc.ipos.activities;

import android.os.Bundle;

import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.databinding.ActivityTablesManagementBinding;
import com.example.bbc.ipos.fragments.TablesFragment;
import com.example.bbc.modules.State;

/**
 * The tables screen in edit mode (add, rename, delete tables), opened by the tables screen's edit
 * badge; edit mode lasts while this screen is in front.
 */
public class TablesManagementActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityTablesManagementBinding.inflate(getLayoutInflater()).getRoot());
        // Only on a first start; after a re-creation the fragment manager has restored the
        // fragment.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().replace(R.id.tableManagementContainer, new TablesFragment()).commit();
    }

    @Override
    protected void onResume() {
        // Set on every resume and cleared on every pause, so the flag is true only while this
        // screen is in front, not while another activity covers it.
        State.Instance.isInTableEditMode = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        State.Instance.isInTableEditMode = false;
        super.onPause();
    }
}
