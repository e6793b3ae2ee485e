/*
 * Loads PhoneVerificationManualFragment, made from the launching intent's extras, into the
 * container of this screen's layout through the support fragment manager.
 */
package com.bradatro.license.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.PhoneVerificationManualFragment;

/**
 * Hosts PhoneVerificationManualFragment, which gets the intent's extras as its arguments.
 */
public class PhoneVerificationManualActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verification_manual);
        // A non-null saved state means the manager restores the fragment; adding again would put
        // two on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PhoneVerificationManualFragment.newInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
