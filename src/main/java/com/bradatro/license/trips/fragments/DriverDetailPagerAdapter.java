/*
 * Builds a three-page swipe view whose pages are created through each page fragment's newInstance
 * with the Bundle passed to the constructor, and whose tab titles come from getPageTitle. Each
 * time the pager reports its current page through setPrimaryItem, the fragment is stored in a
 * static field, so getPrimaryItem can return it without a reference to the adapter.
 */
package com.bradatro.license.trips.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class DriverDetailPagerAdapter extends FragmentPagerAdapter{

	private Context context;
	
	/**
	 * Static, so it is shared by every adapter instance, and whichever adapter last received
	 * setPrimaryItem decides what getPrimaryItem returns.
	 */
	private static Fragment mCurrentView;
	
	private int page_to_open =0;
	
	public DriverDetailPagerAdapter(FragmentManager fm, Context context, Bundle bundle) {
		super(fm);
		this.context = context;
		args = bundle;
	}

	private boolean initializeSubscription = false;
	
	private Bundle args = null;
	
	@Override
	public int getCount() {
		// Must agree with the branches in getItem and getPageTitle, which only handle positions 0
		// to 2.
		return 3;// number of pages or fragments to switch between
	}

	@Override
	public Fragment getItem(int position) {

		// The args Bundle is the one given to the constructor, so all three pages get the same
		// arguments object.
		args.getInt("sub_page_to_open");
		if(position==0){
			return DriverProfileFragment.newInstance(args);
		}else  if(position==1){
			return DriverProfilePhotoFragment.newInstance(args);
		}else  if(position==2){
			return DriverFeedbackFragment.newInstance(args);
		}
		// Reached only for positions outside 0 to 2, which getCount never asks the pager for.
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0)
			return "Driver Profile";
		else if(position==1)
			return "Photos";
		else if(position==2)
			return "Reviews";
		return null;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
	    // The object is the fragment that getItem built for this position, so the cast matches
	    // what this adapter creates.
	    mCurrentView = (Fragment) object;
	}

	/**
	 * Get the current fragment
	 */
	public static Fragment getPrimaryItem()
	{
	    return mCurrentView;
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
