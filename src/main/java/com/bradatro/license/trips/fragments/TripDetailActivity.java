/*
 * Shows a trip's details in a support-library activity. It inflates the layout, turns on the Up
 * arrow when an action bar exists, and adds the detail fragment made from the intent's extras only
 * on first creation.
 */
package com.bradatro.license.trips.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;

/**
 * Hosts TripDetailFragment, which gets the intent's extras as its arguments. The Up arrow is
 * shown here, and the fragment handles android.R.id.home.
 */
public class TripDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        // getActionBar() returns null when the theme has no action bar, so the check keeps
        // onCreate from throwing.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TripDetailFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
