/*
 * Puts a FriendDetailFragment into the container of a plain Activity, so it goes through the
 * framework fragment manager rather than the support one.
 */
package com.bradatro.license.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.FriendDetailFragment;

/**
 * Hosts FriendDetailFragment, which gets the intent's extras ("contactNumber") as its arguments.
 */
public class FriendDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_detail);
        // A saved state means the fragment was already restored; adding it again would stack a
        // copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, FriendDetailFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
