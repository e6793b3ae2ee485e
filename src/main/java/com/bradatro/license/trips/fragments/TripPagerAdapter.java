package com.bradatro.license.trips.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.bradatro.license.cards.CardListFragment;

import java.lang.ref.WeakReference;

public class TripPagerAdapter extends FragmentPagerAdapter {
	private Context context;
	private int page_to_open = 0;
	private boolean initializeSubscription = false;
	/**
	 * Static, so it holds the last primary page across adapter instances and is read through
	 * getPrimaryItem() without an adapter reference. Held weakly, so a destroyed dashboard's page
	 * is not kept.
	 */
	private static WeakReference<Fragment> mCurrentView;
	private Bundle args = null;

	public TripPagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
		super(fm);
		this.context = context;
		this.args = bundle;
	}

	@Override
	public int getCount() {
		// Must match the position branches in getItem and getPageTitle. A higher count would reach
		// their null returns.
		return 2;
	}
	@Override
	public Fragment getItem(int position) {
		args.getInt("sub_page_to_open");
		
		if (position == 0) {
			// Both pages receive the same Bundle instance.
			return CardListFragment.newInstance(args);
		} else if (position == 1) {
			return TripListFragment.newInstance(args);
		}
		return null;
	}
	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0) {
			return "Feed";
		} else if (position == 1) {
			return "My Trips";
		}
		return null;
	}
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The parent shows the current page's menu and marks it visible to the user.
		super.setPrimaryItem(container, position, object);
		// The ViewPager calls this whenever the current page changes, so mCurrentView follows the
		// visible page.
		mCurrentView = new WeakReference<Fragment>((Fragment) object);
	}
	
	public static Fragment getPrimaryItem() {
		return mCurrentView == null ? null : mCurrentView.get();
	}
	public boolean isInitializeSubscription() {
		return initializeSubscription;
	}
	public void setInitializeSubscription(boolean initializeSubscription) {
		this.initializeSubscription = initializeSubscription;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	
	
	

}
