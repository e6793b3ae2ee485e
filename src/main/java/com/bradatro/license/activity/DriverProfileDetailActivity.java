/*
 * Sets up a ViewPager whose DriverDetailPagerAdapter supplies the driver pages, and closes the
 * screen from the Up arrow or the Cancel item.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.DriverDetailPagerAdapter;

/**
 * Pages the driver's profile, photos and reviews. Every page gets the intent's extras as its
 * arguments.
 */
public class DriverProfileDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The support fragment manager holds the pages, so they follow this activity's lifecycle;
        // the adapter is made anew on every onCreate, recreation included.
        pager.setAdapter(new DriverDetailPagerAdapter(getSupportFragmentManager(), this, getIntent().getExtras()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // DriverProfileFragment shows the Up arrow; it, and Cancel on any page, lead back to
        // whichever screen opened this one.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.cancel) {
            finish();
            return true;
        }
        // Other items get the default result, which leaves them for the fragments on the pages to
        // handle.
        return super.onOptionsItemSelected(item);
    }
}
