/*
 * Adds NotificationDetailFragment built from the intent's extras, shows the Up arrow and inflates
 * noti_detail_menu; the fragment reacts to both.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.NotificationDetailFragment;

/**
 * Hosts NotificationDetailFragment, which gets the intent's extras as its arguments. The menu
 * items and the Up arrow are handled by the fragment.
 */
public class NotificationDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        // getActionBar returns null when the theme gives no action bar, so the Up arrow is only
        // requested when there is one.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Only on first creation; after a recreate the manager restores the fragment instead.
        if (savedInstanceState == null) {
            NotificationDetailFragment fragment = NotificationDetailFragment.newInstance(getIntent().getExtras());
            // Without this the fragment's onOptionsItemSelected is never called.
            fragment.setHasOptionsMenu(true);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are inflated here at activity level, while their clicks reach the fragment.
        getMenuInflater().inflate(R.menu.noti_detail_menu, menu);
        return true;
    }
}
