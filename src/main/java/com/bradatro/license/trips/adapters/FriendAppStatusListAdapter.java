/*
 * Renders each FriendAppStatus as a title plus either a tick or the status text. The choice rests
 * only on whether the status reads "YES".
 */
package com.bradatro.license.trips.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.web.api.json.FriendAppStatus;

import java.util.List;

/**
 * One row per status of a contact: its label, then a tick for "YES" or the value itself (e.g. a
 * date). The resource id given to the constructor is not used to build rows.
 */
public class FriendAppStatusListAdapter extends ArrayAdapter<FriendAppStatus> {

    public FriendAppStatusListAdapter(Context context, int textViewResourceId, List<FriendAppStatus> statuses) {
        super(context, textViewResourceId, statuses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendAppStatus status = getItem(position);
        // A fresh row is made on every call, so the visibilities set below always start from the
        // layout's defaults.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.friend_app_status_row, null);

        ((TextView) convertView.findViewById(R.id.title)).setText(status.getTitle());
        TextView value = (TextView) convertView.findViewById(R.id.description);
        View tick = convertView.findViewById(R.id.imageView1);
        // Case is ignored, so "yes" also shows the tick. A null status fails this test and takes
        // the text branch.
        if ("YES".equalsIgnoreCase(status.getStatus())) {
            value.setVisibility(View.GONE);
        } else {
            // Any other value, such as "NO", is shown as text and the tick is hidden.
            value.setText(status.getStatus());
            tick.setVisibility(View.GONE);
        }
        return convertView;
    }
}
