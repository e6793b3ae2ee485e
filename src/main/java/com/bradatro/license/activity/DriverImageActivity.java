/*
 * Shows DriverImagesFragment, built from the launching intent's extras, and puts up the
 * cancel_menu items above it.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.DriverImagesFragment;

/**
 * Hosts DriverImagesFragment, which gets the intent's extras as its arguments and handles the
 * Cancel item.
 */
public class DriverImageActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile_image);
        // Skipped on recreation, when the support fragment manager has already restored the
        // fragment; adding again would stack a copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, DriverImagesFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        // Returning true is what makes the menu show at all.
        return true;
    }
}
