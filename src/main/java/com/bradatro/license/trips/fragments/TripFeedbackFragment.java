/*
 * Wires the three controls of the end-of-trip feedback screen. The yes button finishes the hosting
 * activity. The start-new button and the not-reached row both reopen SelectTripTypeActivity in a
 * fresh task, so the user lands back on trip type selection with nothing beneath it.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradatro.license.R;
import com.bradatro.license.activity.SelectTripTypeActivity;

public class TripFeedbackFragment extends Fragment {

	
	AlertDialog alertDialog;

	/**
	 * Attaches args as the fragment arguments so they survive recreation.
	 */
	public static TripFeedbackFragment newInstance(Bundle args) {
		TripFeedbackFragment fragment = new TripFeedbackFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_person_trip_feedback, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Found through the activity, so these ids must be present in the activity's view tree by
		// the time onViewCreated runs.
		ImageView yes_button = (ImageView) getActivity().findViewById(R.id.yes_button);
		yes_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		ImageView open_dashboard = (ImageView) getActivity().findViewById(R.id.start_new_button);
		open_dashboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectTripTypeActivity.class);
				// Clearing the task drops the finished trip's screens from the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		});
		
		LinearLayout not_reached_ll = (LinearLayout) getActivity().findViewById(R.id.not_reached_ll);
		not_reached_ll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectTripTypeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		});
		
	}

}
