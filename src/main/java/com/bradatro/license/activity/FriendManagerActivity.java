/*
 * Shows FriendManagerFragment, created from the launching intent's extras, in this screen's
 * container through the support fragment manager.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.FriendManagerFragment;

/**
 * Hosts FriendManagerFragment, which gets the intent's extras as its arguments.
 */
public class FriendManagerActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_manager);
        // Guarded so a recreated activity keeps the one fragment the manager restores instead of
        // gaining a second.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, FriendManagerFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
