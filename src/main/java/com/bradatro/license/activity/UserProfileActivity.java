/*
 * Adds UserProfileFragment, created from the launching intent's extras, to this screen's container
 * through the support fragment manager.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.UserProfileFragment;

/**
 * Hosts UserProfileFragment, which gets the intent's extras as its arguments.
 */
public class UserProfileActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Only when there is no saved state; otherwise the restored fragment is already in place
        // and a second add would stack it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UserProfileFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
