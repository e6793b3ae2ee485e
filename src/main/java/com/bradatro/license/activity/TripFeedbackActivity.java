/*
 * Shows TripFeedbackFragment, made from the launching intent's extras, in the container of the
 * layout PersonalTripFeedbackActivity also uses, so that layout's container id serves both.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.TripFeedbackFragment;

/**
 * Hosts TripFeedbackFragment, which gets the intent's extras as its arguments.
 */
public class TripFeedbackActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_trip_feedback);
        // First creation only; a recreated activity already has the restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, TripFeedbackFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
