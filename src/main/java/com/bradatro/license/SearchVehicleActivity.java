/*
 * Puts a SearchVehicleFragment, built from the launching intent's extras, into the container of
 * this screen's layout.
 */
package com.bradatro.license;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.SearchVehicleFragment;

/**
 * Hosts SearchVehicleFragment, which gets the intent's extras as its arguments.
 */
public class SearchVehicleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_vehicle);
        // Only on first creation: after a recreate the fragment manager restores the old fragment
        // itself, and adding again would show two.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, SearchVehicleFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
