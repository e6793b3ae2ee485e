/*
 * Builds one row per notification, choosing between a normal card row and a load-more row from the
 * item's loading flag. Each row shows the title, sender name, an unread badge and a relative
 * creation time. Normal rows also show the sender's profile image, fetched through Universal Image
 * Loader with display options built once in the constructor. Lookups by id are null-checked, so
 * the same code fills either layout.
 */
package com.bradatro.license.cards.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.activity.AnimateFirstDisplayListener;
import com.bradatro.license.web.api.json.SenderDTO;
import com.bradatro.license.web.api.json.UserNotificationDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pkmmte.view.CircularImageView;

import java.util.Date;
import java.util.List;

public class NotificationListAdapter extends ArrayAdapter<UserNotificationDTO> {

	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public NotificationListAdapter(Context context, int textViewResourceId, List<UserNotificationDTO> pages) {
		super(context, textViewResourceId, pages);
		this.inflater = LayoutInflater.from(context);

		// These options are shared by every row. The user drawable is shown while loading, for an
		// empty URI and on failure, and images are cached in memory and on disk with EXIF
		// orientation applied.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user).showImageForEmptyUri(R.drawable.user)
				.showImageOnFail(R.drawable.user).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserNotificationDTO notification = getItem(position);
		Boolean loading_row= notification.getLoadingLayout();
		int row_layout= R.layout.card_list_row;
		// A null loading flag counts as false, so only an explicit true selects load_more_row.
		if(loading_row!=null && loading_row){
			row_layout=R.layout.load_more_row;
		}
		// The row layout depends on the item, so a fresh view is inflated every time
		convertView = LayoutInflater.from(getContext()).inflate(row_layout, null);
		ViewHolder newHolder = new ViewHolder();
		newHolder.imageView = (CircularImageView) convertView.findViewById(R.id.imageView1);
		convertView.setTag(newHolder);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		TextView title = (TextView) convertView.findViewById(R.id.title);
		TextView sender_name = (TextView) convertView.findViewById(R.id.sender_name);
		TextView created_date = (TextView) convertView.findViewById(R.id.created_date);
		final TextView unread_counter = (TextView) convertView.findViewById(R.id.notification_unread_counter);
		if (title != null) {
			title.setText(notification.getTitle());
		}
		if (sender_name != null && notification.getSenderDTO() != null) {
			sender_name.setText(notification.getSenderDTO().getFullName());
		}
		if (unread_counter != null) {
			if(notification.getUnreadCount()!=null && notification.getUnreadCount()>0){
				unread_counter.setText("" + notification.getUnreadCount());
			}else{
				// A null or zero count leaves the badge text unset and gives it a transparent
				// background instead.
				unread_counter.setBackgroundResource(R.drawable.transparent);
			}
				
		}

		if (created_date != null) {
			// Resolution is one minute, so a notification created 90 seconds ago is shown in
			// minutes rather than seconds. getCreatedOn must not return null here, because getTime
			// is called on it directly.
			CharSequence elapsedTime = DateUtils.getRelativeTimeSpanString(notification.getCreatedOn().getTime(), (new Date()).getTime(), DateUtils.MINUTE_IN_MILLIS);
			created_date.setText(elapsedTime);
		}

		SenderDTO sender = notification.getSenderDTO();
		if (loading_row==null || !loading_row) {
			// A sender with no image falls back to the user drawable as background. With no sender
			// at all, the image view is left as inflated.
			if (sender != null && sender.getProfileImage() != null && sender.getProfileImage().length() > 0) {

				ImageLoader.getInstance().displayImage(sender.getProfileImage(), holder.imageView, options, AnimateFirstDisplayListener.getInstance());

			} else if (sender != null) {
				holder.imageView.setBackgroundResource(R.drawable.user);
			}
		}
		return convertView;
	}

	static class ViewHolder {

		CircularImageView imageView;
	}
}
