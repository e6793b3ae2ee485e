/*
 * Places SelectTripTypeFragment, built from the launching intent's extras, in this screen's
 * container using the support fragment manager.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.SelectTripTypeFragment;

/**
 * Hosts SelectTripTypeFragment, which gets the intent's extras as its arguments.
 */
public class SelectTripTypeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_trip_type);
        // Skipped after recreation so the fragment the manager restores stays the only one in the
        // container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, SelectTripTypeFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
