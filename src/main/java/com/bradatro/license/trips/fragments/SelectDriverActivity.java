/*
 * Hosts the driver selection screen: it inflates the layout and adds the fragment, built from the
 * launching intent's extras, into the container. It uses the framework fragment manager, so
 * SelectDriverFragment must be a framework fragment.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.license.R;

/**
 * Hosts SelectDriverFragment, which gets the intent's extras as its arguments.
 */
public class SelectDriverActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_driver);
        // With a saved state, the framework restores the fragment already added, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, SelectDriverFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
