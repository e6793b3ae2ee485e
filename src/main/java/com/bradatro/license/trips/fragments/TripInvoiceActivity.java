/*
 * Shows a trip invoice: it inflates the layout and adds the invoice fragment, made from the
 * intent's extras, to the container through the support fragment manager.
 */
package com.bradatro.license.trips.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;

/**
 * Hosts TripInvoiceFragment, which gets the intent's extras as its arguments.
 */
public class TripInvoiceActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_invoice);
        // Only on first creation; after a recreation the fragment manager restores the fragment it
        // already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TripInvoiceFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
