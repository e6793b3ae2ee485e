/*
 * Binds each notification in the list to a detail row, filling in the sender name, a type icon, a
 * combined title-and-description text and a formatted creation time. getView reuses a recycled row
 * when the list passes one and inflates card_list_detail_row otherwise, then looks up the child
 * views by id on every call.
 */
package com.bradatro.license.cards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.trips.dto.TripAction;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.util.Utility;
import com.bradatro.license.web.api.json.UserNotificationDTO;

import java.util.List;

public class NotificationDetailListAdapter extends ArrayAdapter<UserNotificationDTO> {

	private ImageLoader mLoader;

	public NotificationDetailListAdapter(Context context, int textViewResourceId, List<UserNotificationDTO> pages) {
		super(context, textViewResourceId, pages);
		mLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_list_detail_row, null);
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// sender_name and timetext are checked for null before use, while description and icon are
		// used without a check, so the layout must contain those two ids.
		UserNotificationDTO notification = getItem(position);
		final TextView sender_name = (TextView) convertView.findViewById(R.id.sender_name);
		final TextView description = (TextView) convertView.findViewById(R.id.description);
		final TextView created_date = (TextView) convertView.findViewById(R.id.timetext);

		ImageView icon = (ImageView) convertView.findViewById(R.id.trip_type_icon);

		if (sender_name != null && notification.getSenderDTO() != null) {
			sender_name.setText(notification.getSenderDTO().getFullName());
		}
		if (notification.getType() != null) {
			icon.setBackgroundResource(TripAction.getIcon(notification.getType()));
		} else {
			// Resource id 0 clears the background, so a recycled row whose notification has no
			// type does not keep the previous item's icon.
			icon.setBackgroundResource(0);
		}
		String sub_content = "";
		if (StringUtils.isNotBlank(notification.getTitle())) {
			sub_content = notification.getTitle();
		}

		if (StringUtils.isNotBlank(notification.getDescription())) {
			// Title and description are joined with a newline only when both are non-blank. For
			// example, title "Trip" and description "Started" give "Trip\nStarted", a blank title
			// gives just "Started", and both blank leave the empty string.
			sub_content = (sub_content.length() > 0 ? sub_content + "\n" : "") + notification.getDescription();
		}

		description.setText(sub_content);

		if (created_date != null) {
			created_date.setText(Utility.formatTime(notification.getCreatedOn()));
		}
		return convertView;
	}

	static class ViewHolder {
	}
}
