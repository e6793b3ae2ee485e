/*
 * Defines the side-menu entries, with each constant supplying its title, its position in the menu
 * and the activity it opens. getMenuItems produces the titles for display, and getAttachedIntent
 * maps a selected position back to an Intent for that entry's activity.
 */
package com.bradatro.license.contants;

import android.content.Context;
import android.content.Intent;

import com.bradatro.license.HelpLineActivity;
import com.bradatro.license.UpdateAppActivity;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.DemoPageActivity;
import com.bradatro.license.activity.FriendManagerActivity;
import com.bradatro.license.activity.UserProfileActivity;
import com.bradatro.license.activity.UserSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public enum LeftMenuItem {

	HOME_PAGE {
		@Override
		public String getTitle() {
			return "Home";
		}

		@Override
		public Integer getPosition() {
			return 0;
		}

		@Override
		public Class getAttachedClass() {
			return DashboardActivity.class;
		}
	},
	CONTACTS {
		@Override
		public String getTitle() {
			return "Contacts";
		}

		@Override
		public Integer getPosition() {
			return 1;
		}

		@Override
		public Class getAttachedClass() {
			return FriendManagerActivity.class;
		}
	},

	PROFILE {
		@Override
		public String getTitle() {
			return "My Profile";
		}

		@Override
		public Integer getPosition() {
			return 2;
		}

		@Override
		public Class getAttachedClass() {
			return UserProfileActivity.class;
		}
	},

	SETTINGS {
		@Override
		public String getTitle() {
			return "Settings";
		}

		@Override
		public Integer getPosition() {
			return 3;
		}

		@Override
		public Class getAttachedClass() {
			return UserSettingsActivity.class;
		}
	},

	HELPLINE {
		@Override
		public String getTitle() {
			return "Help Lines";
		}

		@Override
		public Integer getPosition() {
			return 4;
		}

		@Override
		public Class getAttachedClass() {
			return HelpLineActivity.class;
		}
	},
	APP_DEMO {
		@Override
		public String getTitle() {
			return "About App";
		}

		@Override
		public Integer getPosition() {
			return 5;
		}

		@Override
		public Class getAttachedClass() {
			return DemoPageActivity.class;
		}
	},
	UPDATE_APP {
		@Override
		public String getTitle() {
			return "Update App";
		}

		@Override
		public Integer getPosition() {
			return 6;
		}

		@Override
		public Class getAttachedClass() {
			return UpdateAppActivity.class;
		}
	};

	/**
	 * Scans the constants for a matching position and returns an Intent for its activity. It
	 * returns null when nothing matches, for example for position 7 or a null position.
	 */
	public static Intent getAttachedIntent(final Context mContext, final Integer position) {
		Intent intent = null;
		for (LeftMenuItem item : values()) {
			// Compares Integer references, not values. It matches for 0 to 6 because autoboxed
			// values in that range come from Integer's cache, so a position passed as an autoboxed
			// int finds its item.
			if (item.getPosition() == position) {
				intent = new Intent(mContext, item.getAttachedClass());
				break;
			}
		}

		return intent;
	}

	public abstract String getTitle();

	public abstract Integer getPosition();

	public abstract Class getAttachedClass();

	/**
	 * Titles come out in declaration order, and that order equals positions 0 to 6. So list index
	 * i and getAttachedIntent(context, i) refer to the same entry, and any reordering of constants
	 * or positions must keep the two aligned.
	 */
	public static List<String> getMenuItems() {
		List<String> items = new ArrayList<String>();
		for (LeftMenuItem item : values()) {
			items.add(item.getTitle());
		}
		return items;
	}

}
