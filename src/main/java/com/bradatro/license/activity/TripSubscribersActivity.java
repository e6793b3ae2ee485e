/*
 * Shows TripSubscriberFragment, built from the intent's extras, inside the activity_friend_list
 * layout, through the framework fragment manager of a plain Activity.
 */
package com.bradatro.license.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.TripSubscriberFragment;

/**
 * Hosts TripSubscriberFragment, which gets the intent's extras as its arguments.
 */
public class TripSubscribersActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_list);
        // Guarded so recreation keeps the single restored fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, TripSubscriberFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
