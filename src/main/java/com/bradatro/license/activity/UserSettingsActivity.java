/*
 * Lets the user pick the location-update distance and interval from the fixed
 * UserSettingDistanceOption and UserSettingTimeOption lists and switch the shake alert, each
 * choice written straight to stored settings through UILApplication. showSettings reads the stored
 * values back into the labels, once in onCreate and again after each dialog choice, so the labels
 * follow storage rather than the dialog.
 */
package com.bradatro.license.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.trips.dto.UserSettingDistanceOption;
import com.bradatro.license.trips.dto.UserSettingTimeOption;

/**
 * Location update distance and interval, read by LocationService when a trip starts, and the
 * shake alert, read by TripDetailFragment.
 */
public class UserSettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        showSettings();

        findViewById(R.id.location_update_by_distance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog rows follow values() order, so a row index is also the option's
                // position in the enum.
                UserSettingDistanceOption[] options = UserSettingDistanceOption.values();
                String[] texts = new String[options.length];
                // Stays -1 when no option carries the stored distance, and the dialog then opens
                // with no row marked; if the third option's getDistance equals the stored value,
                // checked becomes 2.
                int checked = -1;
                int distance = UILApplication.getInt(UserSettingsActivity.this, AppContants.PREF_LOCATION_UPDATE_DISTANCE_SETTING);
                for (int i = 0; i < options.length; i++) {
                    texts[i] = options[i].optionText();
                    if (options[i].getDistance() == distance) {
                        checked = i;
                    }
                }
                new AlertDialog.Builder(UserSettingsActivity.this)
                        .setTitle(R.string.location_setting_distance_label)
                        .setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores what getDistanceValue returns for the tapped index, not
                                // the option read above, so the stored distance only matches the
                                // row while that method keeps the same values() order.
                                UILApplication.putInt(UserSettingsActivity.this, AppContants.PREF_LOCATION_UPDATE_DISTANCE_SETTING,
                                        UserSettingDistanceOption.getDistanceValue(which));
                                dialog.dismiss();
                                // Re-reads storage so the label shows the new choice once the
                                // dialog is gone.
                                showSettings();
                            }
                        }).show();
            }
        });

        findViewById(R.id.location_update_by_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSettingTimeOption[] options = UserSettingTimeOption.values();
                String[] texts = new String[options.length];
                // Same scheme as the distance list: -1 leaves every row unchecked when the stored
                // interval matches no option's getTimeInterval.
                int checked = -1;
                int interval = UILApplication.getInt(UserSettingsActivity.this, AppContants.PREF_LOCATION_UPDATE_TIME_SETTING);
                for (int i = 0; i < options.length; i++) {
                    texts[i] = options[i].optionText();
                    if (options[i].getTimeInterval() == interval) {
                        checked = i;
                    }
                }
                new AlertDialog.Builder(UserSettingsActivity.this)
                        .setTitle(R.string.location_setting_time_label)
                        .setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index goes through getTimeIntervalValue, so the stored
                                // interval and the checked row agree only while that method
                                // follows values() order.
                                UILApplication.putInt(UserSettingsActivity.this, AppContants.PREF_LOCATION_UPDATE_TIME_SETTING,
                                        UserSettingTimeOption.getTimeIntervalValue(which));
                                dialog.dismiss();
                                showSettings();
                            }
                        }).show();
            }
        });

        CompoundButton shakeAlert = (CompoundButton) findViewById(R.id.shake_alert_toggle);
        // Set before the listener is attached, so loading the stored state does not write it back.
        shakeAlert.setChecked(UILApplication.getBoolean(this, AppContants.PREF_SHAKER_SERVICE_SETTING));
        shakeAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every flip is saved at once; there is no separate save step.
                UILApplication.putBoolean(UserSettingsActivity.this, AppContants.PREF_SHAKER_SERVICE_SETTING, isChecked);
            }
        });
    }

    /** Shows the stored values; the distance is shown by the label of the option that has it. */
    private void showSettings() {
        // Each option whose distance equals the stored one sets the label; if none matches, the
        // label keeps whatever text it had before.
        int distance = UILApplication.getInt(this, AppContants.PREF_LOCATION_UPDATE_DISTANCE_SETTING);
        for (UserSettingDistanceOption option : UserSettingDistanceOption.values()) {
            if (option.getDistance() == distance) {
                ((TextView) findViewById(R.id.location_setting_distance_value)).setText(option.optionText());
            }
        }
        // Unlike the distance, the interval labels come from two lookups in UserSettingTimeOption,
        // one for the short option text and one for the short time text.
        int interval = UILApplication.getInt(this, AppContants.PREF_LOCATION_UPDATE_TIME_SETTING);
        ((TextView) findViewById(R.id.location_setting_time_value)).setText(
                UserSettingTimeOption.getOptionShortTextFromInterval(interval));
        ((TextView) findViewById(R.id.location_setting_time_value_text)).setText(
                UserSettingTimeOption.getOptionShortTimeTextFromInterval(interval));
    }
}
