/*
 * Shows a driver's reviews in a staggered grid. onCreateView inflates the layout and opens a
 * loading dialog, then onViewCreated reads driverId from the arguments and asks TripService for
 * the first page of feedback. The response handler either fills the grid with a
 * DriverFeedbackAdapter or empties the review container, and its onFinish and onFailure callbacks
 * close the dialog. The alertDialog field is the state that links view creation to these network
 * callbacks.
 */
package com.bradatro.license.trips.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bradatro.license.R;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.trips.adapters.DriverFeedbackAdapter;
import com.bradatro.license.web.api.json.DriverFeedbackRequest;
import com.bradatro.license.web.api.json.DriverFeedbackResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripFeedbackDTO;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverFeedbackFragment extends Fragment {

	/**
	 * Created by showLoadingAlert during onCreateView and dismissed from the network callbacks.
	 */
	AlertDialog alertDialog;
	private Boolean newTripFlag = true;
	
	public static DriverFeedbackFragment newInstance(Bundle args) {
		DriverFeedbackFragment fragment = new DriverFeedbackFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public DriverFeedbackFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_feedback, container, false);
		
		// Opened before onViewCreated sends the request, so it is already on screen when a
		// response arrives.
		showLoadingAlert();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Bundle args = getArguments();
		// Without arguments no feedback request is sent.
		if(args != null)
		{
			// Bundle.getBoolean yields false when the key is absent, replacing the default of
			// true.
			newTripFlag = args.getBoolean("newTripFlag");	
			
			String driverid = args.getString("driverId");
			TripService ts  = new TripService();
			DriverFeedbackRequest req = new DriverFeedbackRequest();
			req.setDriverId(driverid);
			// Requests the first page, starting at offset 0 and holding at most
			// AppContants.MAX_RESULT_COUNT entries.
			req.setFirstResult(0);
			req.setMaxCount(AppContants.MAX_RESULT_COUNT);
			ts.getDriverFeedback(getActivity(), req, responseHandler(args));
			
		}
	}
	
	private void showLoadingAlert()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		dialogBuilder.setView(inflater.inflate(R.layout.dialog_loading, null));
		
		alertDialog = dialogBuilder.create();
		dialogBuilder.setCancelable(true);
		alertDialog.show();
	}
	
	private AsyncHttpResponseHandler responseHandler(final Bundle args) {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<DriverFeedbackResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				DriverFeedbackResponse resp = responseJSON.getResponseObj();
				if(resp.getTripFeedbacks() != null && resp.getTripFeedbacks().size()>0)
				{					
					// The response can arrive after the fragment has left its activity, when
					// getActivity returns null, so the UI work is skipped then.
					if(getActivity() !=null)
					{
						// Copies the feedback entries into a new list that the adapter gets.
						List<TripFeedbackDTO> dtos = new ArrayList<TripFeedbackDTO>();
						for(TripFeedbackDTO dto:resp.getTripFeedbacks())
						{
							dtos.add(dto);
						}
						
						DriverFeedbackAdapter tripListAdapter = new DriverFeedbackAdapter(getActivity().getApplicationContext(),R.id.imageView1,dtos);
						tripListAdapter.notifyDataSetChanged();
						// The grid is looked up in the whole activity, not in this fragment's root
						// view, so the id must exist somewhere in the hosting activity's view
						// hierarchy.
						StaggeredGridView gridView = (StaggeredGridView) getActivity().findViewById(R.id.driver_feedbacks);
						// The same pixel margin is used between items and as left and right
						// padding, so the outer gap matches the gap between cards.
						int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
						gridView.setItemMargin(margin);
						gridView.setPadding(margin, 0, margin, 0);
						gridView.setAdapter(tripListAdapter);				
					}
				}else
				{
					// A null or empty feedback list lands here and removes every child of the
					// review container.
					if(getActivity()!= null)
					{
						LinearLayout llLayout = (LinearLayout) getActivity().findViewById(R.id.showing_review_cont);
						llLayout.removeAllViews();
					}
				}
			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
				if(alertDialog!= null)
					alertDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(alertDialog!= null)
					alertDialog.dismiss();
			}
		};

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.cancel:
			// Pops the back stack of the activity's framework FragmentManager, not the support
			// manager that hosts this fragment.
			getActivity().getFragmentManager().popBackStack();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	
	public Boolean getNewTripFlag() {
		return newTripFlag;
	}

	
	public void setNewTripFlag(Boolean newTripFlag) {
		this.newTripFlag = newTripFlag;
	}
	
}
