/*
 * Builds a contact tile from a FriendDTO: the name (or the number when the name is blank), the
 * number and a photo. The photo is loaded through a shared ImageLoader, with a default user
 * drawable as fallback. A comma-joined line of labels is drawn from the contact's flags and app
 * installation status.
 */
package com.bradatro.license.trips.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.FriendDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One tile per contact: photo, name, number and a line naming what the contact is to the user
 * (emergency contact, shares all trips, shares this trip, no app yet). The resource id given to
 * the constructor is not used to build rows.
 */
public class FriendListAdapter extends ArrayAdapter<FriendDTO> {

    private ImageLoader mLoader;

    public FriendListAdapter(Context context, int textViewResourceId, List<FriendDTO> friends) {
        super(context, textViewResourceId, friends);
        mLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendDTO friend = getItem(position);
        // Each call inflates a new row, so labels and visibility never carry over from another
        // contact.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.friend_list_row, null);

        TextView name = (TextView) convertView.findViewById(R.id.friend_name);
        TextView number = (TextView) convertView.findViewById(R.id.friend_contact_number);
        TextView tags = (TextView) convertView.findViewById(R.id.default_member_tag);
        ImageView image = (ImageView) convertView.findViewById(R.id.imageView1);

        // A contact without a name shows its number as the name.
        name.setText(StringUtils.isNotBlank(friend.getFullName()) ? friend.getFullName() : friend.getContactNumber());
        number.setText(friend.getContactNumber());
        // A blank image URL shows the user drawable instead of starting a load.
        if (StringUtils.isNotBlank(friend.getProfileImage())) {
            mLoader.DisplayImage(friend.getProfileImage(), image);
        } else {
            image.setImageResource(R.drawable.user);
        }

        // Labels are added in a fixed order: emergency, default, sharing, then no app.
        List<String> labels = new ArrayList<String>();
        if (friend.getEmergencyContact()) {
            labels.add(getContext().getString(R.string.friend_tag_emergency));
        }
        if (friend.getDefaultContact()) {
            labels.add(getContext().getString(R.string.friend_tag_default));
        }
        if (friend.getSharedTripContact()) {
            labels.add(getContext().getString(R.string.friend_tag_sharing));
        }
        // A null or non-positive status counts as no app installed. For example, 0 adds the no-app
        // label and 1 adds nothing.
        if (friend.getAppInstallationStatus() == null || friend.getAppInstallationStatus() <= 0) {
            labels.add(getContext().getString(R.string.friend_tag_no_app));
        }
        // For example, an emergency contact without the app gets the emergency and no-app strings
        // joined by a comma and a space.
        tags.setText(TextUtils.join(", ", labels));
        // With no label, the line is removed from the layout rather than left empty.
        tags.setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
