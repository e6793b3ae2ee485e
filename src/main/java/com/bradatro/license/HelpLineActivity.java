/*
 * Builds one tappable row per entry of HelpLineNumber.getObjectList, filling in title, description
 * and number, and hands that number to the dialer when the row is tapped.
 */
package com.bradatro.license;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.license.trips.dto.HelpLineDTO;
import com.bradatro.license.trips.dto.HelpLineNumber;

/**
 * Lists the helpline numbers; tapping a row opens the dialer with its number.
 */
public class HelpLineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_line);
        LinearLayout numbers = (LinearLayout) findViewById(R.id.help_line_number_cont);
        for (final HelpLineDTO dto : HelpLineNumber.getObjectList()) {
            // Inflated with the container as parent so its layout params fit, but not attached;
            // attaching here would make inflate return the container instead of the row, and
            // addView below does the attaching.
            View row = getLayoutInflater().inflate(R.layout.help_line_number_row, numbers, false);
            ((TextView) row.findViewById(R.id.title)).setText(dto.getTitle());
            ((TextView) row.findViewById(R.id.description)).setText(dto.getDescription());
            ((TextView) row.findViewById(R.id.contact_number)).setText(dto.getContactNumber());
            // Each listener closes over its own final dto, so every row dials the number it shows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only fills in the dialer, so no CALL_PHONE permission is needed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dto.getContactNumber())));
                }
            });
            numbers.addView(row);
        }
    }
}
