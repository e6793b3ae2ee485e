/*
 * Inflates a layout holding a ViewPager, gives it a TripPagerAdapter built on the child fragment
 * manager with this fragment's arguments, then jumps to the requested page.
 */
package com.bradatro.license.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradatro.license.R;
import com.bradatro.license.trips.fragments.TripPagerAdapter;

/**
 * The dashboard's pager: "Feed" and "My Trips" from TripPagerAdapter, opening on the tab the
 * "sub_page_to_open" argument names. The tabs are children of this fragment, so replacing it
 * drops them.
 */
public class PageHandler extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both tabs get these same arguments.
        Bundle args = getArguments();
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(new TripPagerAdapter(getChildFragmentManager(), getActivity(), args));
        // getArguments must be non-null here; a Bundle without the sub_page_to_open key gives 0,
        // so the pager opens on its first page.
        pager.setCurrentItem(args.getInt("sub_page_to_open"));
    }
}
