package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.DriverImagesFragment;

/**
 * Hosts DriverImagesFragment, which gets the intent's extras as its arguments.
 */
public class DriverImageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile_image);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, DriverImagesFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
