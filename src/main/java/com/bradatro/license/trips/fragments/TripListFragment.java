/*
 * Loads the user's trips page by page into a staggered grid. The first page is requested from
 * offset 0 when the view is created. Each accepted reply removes the old trailing loading row,
 * adds the new trips, sets resultCounter to the number of real trips and may add a loading row
 * that offers more or says there are no more. Tapping the load-more row requests the next page
 * from resultCounter. Tapping a trip opens trip detail for the stored ongoing trip, and
 * notification detail for its group otherwise.
 */
package com.bradatro.license.trips.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.NotificationDetailActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.trips.adapters.TripPageAdapter;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TripListRequest;
import com.bradatro.license.web.api.json.UserTripListDTO;
import com.bradatro.license.web.api.json.UserTripResponse;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TripListFragment extends Fragment {

	private TripPageAdapter tripListAdapter;

	/**
	 * Counts only real trips, never the loading row, and serves as the offset for the next page.
	 */
	private int resultCounter = 0;

	/**
	 * Holds the loaded trips plus at most one loading row at the end.
	 */
	private List<UserTripListDTO> trips = new ArrayList<UserTripListDTO>();

	public static TripListFragment newInstance(Bundle args) {
		TripListFragment fragment = new TripListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.trip_list_view, container,
				false);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TripService ts = new TripService();
		TripListRequest req = new TripListRequest();
		req.setFirstResult(0);
		req.setMaxCount(AppContants.MAX_RESULT_COUNT);

		// Offset 0 matches the starting resultCounter, so the first reply passes the offset check.
		ts.getTripList(getActivity(), req, responseHandler(0));
	}

	/**
	 * firstResult is the offset the request was sent with. Only the page that starts at the trips
	 * loaded so far is added, so a second reply for the same page (load-more tapped twice) is
	 * dropped.
	 */
	private AsyncHttpResponseHandler responseHandler(final int firstResult) {
		return new JsonHttpResponseHandler() {

			public void onSuccess(JSONObject response) {

				ResponseJSON<UserTripResponse> responseJSON = ResponseProcessor
						.parseJSONResponseObject(response);

				if (getActivity() != null && firstResult == resultCounter) {

					UserTripResponse resp = responseJSON.getResponseObj();

					List<UserTripListDTO> tempTrips = resp.getTrips();

					// Dropping the trailing loading row of the previous page
					if (trips.size() > resultCounter) {
						// The size exceeds resultCounter only when a loading row was added. For
						// example, 20 trips plus a row gives a size of 21, which is more than 20,
						// so the row at index 20 is removed before the new page is added.
						int lastRowIndex = trips.size();
						UserTripListDTO dto1 = trips.get(lastRowIndex - 1);

						trips.remove(lastRowIndex - 1);

					}

					// An empty page adds nothing and leaves resultCounter unchanged. Since the old
					// loading row is already gone, no row is shown afterwards.
					if (tempTrips != null && tempTrips.size() > 0) {

						trips.addAll(resp.getTrips());
						resultCounter = trips.size();

						UserTripListDTO loadRow = new UserTripListDTO(true);

						// A full page adds a load-more row. A short page adds a "no more" row only
						// when the total exceeds one page, and a short first page gets no row. For
						// example, with a page size of 10, pages of 10 and then 4 give a counter
						// of 14, which is more than 10, so the "no more" row is added.
						if (tempTrips != null
								&& tempTrips.size() >= AppContants.MAX_RESULT_COUNT) {
							loadRow.setLoadingText(true);
							loadRow.setTitle(getString(R.string.load_more_notification));
							trips.add(loadRow);
						} else if (resultCounter > AppContants.MAX_RESULT_COUNT) {

							loadRow.setLoadingText(false);
							loadRow.setTitle(getString(R.string.no_more_notficiation));
							trips.add(loadRow);
						}

					}

					if (trips != null && trips.size() > 0) {

						// The adapter and item listener are created again on each accepted reply
						// and take the whole list, old pages included.
						tripListAdapter = new TripPageAdapter(getActivity(),
								R.id.imageView1, trips);
						tripListAdapter.notifyDataSetChanged();

						StaggeredGridView gridView = (StaggeredGridView) getActivity()
								.findViewById(R.id.trip_list);
						int margin = getResources().getDimensionPixelSize(
								R.dimen.list_marging);

						gridView.setItemMargin(margin);

						gridView.setPadding(margin, 0, margin, 0);

						gridView.setAdapter(tripListAdapter);

						final TripPageAdapter tripListAdapterValue = tripListAdapter;

						// Read once per reply, so a trip started after this reply is not matched
						// until the next reply.
						final String ongoingTripId = UILApplication.getString(
								getActivity(), "UserTripId");

						gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

							@Override
							public void onItemClick(StaggeredGridView parent,
									View view, int position, long id) {

								view.setSelected(true);

								UserTripListDTO dto = tripListAdapterValue
										.getItem(position);

								// The loading row never opens a screen. Only a row with loading
								// text set (the load-more row) triggers a fetch, and the "no more"
								// row does nothing.
								if (!dto.getLoadingLayout()) {

									String groupId = dto.getGroupId();

									Bundle bundle = new Bundle();

									if (StringUtils.isNotBlank(ongoingTripId)
											&& dto.getTripId()
													.equalsIgnoreCase(
															ongoingTripId)) {

										bundle.putString("tripId",
												ongoingTripId);

										Intent intent = new Intent(
												getActivity(),
												TripDetailActivity.class);
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										bundle.putString("groupId", groupId);
										Intent intent = new Intent(
												getActivity(),
												NotificationDetailActivity.class);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								} else if (dto.getLoadingText()) {
									TripService ts = new TripService();
									TripListRequest req = new TripListRequest();
									// The request uses the current count as its offset. The counter
									// moves only when that page comes, so a failed request can be
									// sent again from the same offset.
									req.setFirstResult(resultCounter);

									// With resultCounter 20 and a page size of 10, this logs "20To
									// 29".
									Log.i("Fetching Trip Result", resultCounter
											+ "To "
											+ (resultCounter + (AppContants.MAX_RESULT_COUNT.intValue()-1)));

									req.setMaxCount(AppContants.MAX_RESULT_COUNT);

									// The handler gets the same offset the request used, so its
									// reply passes the offset check only if no other page arrived
									// first.
									ts.getTripList(getActivity(), req,
											responseHandler(resultCounter));
								}
							}
						});
					}
				}

			}

			@Override
			public void onFinish() {
				Log.d("Respose", "Done Now");
			}

			// On failure the list and counter stay unchanged, so the load-more row can be tapped
			// again.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Read and shown through the application context, so it does not need the
				// fragment's activity.
				regiterationResult(UILApplication.getAppContext().getString(R.string.request_fail_message));
			}

		};
	}

	/**
	 * Shows the text as a long toast, and only when the application context is available.
	 */
	public void regiterationResult(String response) {
		if (UILApplication.getAppContext() != null) {
			Toast toast = Toast.makeText(UILApplication.getAppContext(),
					response, Toast.LENGTH_LONG);
			toast.show();
		}
	}

}
