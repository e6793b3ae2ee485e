/*
 * Adds FriendLocationFragment, built from the launching intent's extras, through the support
 * fragment manager and inflates friend_location_menu for the screen.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.FriendLocationFragment;

/**
 * Hosts FriendLocationFragment, which gets the intent's extras as its arguments and handles the
 * menu items.
 */
public class FriendLocationActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_location);
        // First creation only; after a configuration change the restored fragment is already in
        // the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FriendLocationFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.friend_location_menu, menu);
        // Returning true is needed for the menu to appear.
        return true;
    }
}
