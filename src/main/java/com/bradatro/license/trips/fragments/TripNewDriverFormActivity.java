/*
 * Hosts the new-driver form: it inflates the layout and adds the form fragment, made from the
 * intent's extras, through the framework fragment manager, which must hold a framework fragment.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.license.R;

/**
 * Hosts TripNewDriverFragment, which gets the intent's extras as its arguments.
 */
public class TripNewDriverFormActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_new_driver_form);
        // Skipped on recreation, when the restored fragment is already in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, TripNewDriverFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
