/*
 * Shows a driver's profile header and photo grid and lets the user add photos or open the profile
 * editor. onViewCreated stores the driverId argument in a static field, fetches the profile, and
 * wires two click areas. One area launches an image picker whose results are uploaded, after which
 * the profile is fetched again so the grid shows the new photos. The other opens the update
 * screen. The profile handler fills in the name, a contact/licence/batch summary line and the
 * image grid, where tapping an image opens it full screen. The loading dialog from onCreateView is
 * closed when a profile request finishes or fails, or when the view is destroyed.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.license.R;
import com.bradatro.license.activity.DriverUpdateProfileActivity;
import com.bradatro.license.activity.FullScreenImageActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.services.UploadFileService;
import com.bradatro.license.trips.adapters.DriverProfileImagesAdapter;
import com.bradatro.license.trips.dto.DriverImageDTO;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.DriverProfileDTO;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class DriverImagesFragment extends Fragment {

	
	public static final String TAG = DriverImagesFragment.class.getSimpleName();
	/**
	 * Request code that onActivityResult uses to recognise results coming back from the image
	 * picker.
	 */
	private static final int RESULT_IMAGE_PICKER = 9000;
	/**
	 * Static, so it is shared by all instances; it holds the file paths from the most recent pick.
	 */
	private static List<String> selectedImages = null;
	/**
	 * Static and shared; the edit-profile click listener and the post-upload reload both read it,
	 * so the instance that last ran onViewCreated decides which driver they use.
	 */
	public static String driverId = null;
	AlertDialog alertDialog;
	private Boolean newTripFlag = true;
	
	public static DriverImagesFragment newInstance(Bundle args) {
		DriverImagesFragment fragment = new DriverImagesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public DriverImagesFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_photo, container, false);
		// Needed for this fragment's onOptionsItemSelected to be called.
		setHasOptionsMenu(true);
		showLoadingAlert();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismissing here keeps the dialog from staying attached to the window after the
		// fragment's view is gone.
		if(alertDialog!= null)
			alertDialog.dismiss();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		Bundle args = getArguments();
		if(args != null)
		{
			// A missing key gives false here.
			newTripFlag = args.getBoolean("newTripFlag");	
		}
		
		driverId = args.getString("driverId");
		TripService ts  = new TripService();
		// The first profile load; its handler also closes the loading dialog opened in
		// onCreateView.
		ts.getDriverProfile(getActivity(), driverId, responseHandler());		
		
		// Looked up in the activity's hierarchy; the click handler is attached only when the
		// layout contains this view.
		LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.add_driver_photo_ll);
		if(ll!= null)
		{
			ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
					// Called on the fragment, so the result is delivered to this fragment's
					// onActivityResult with RESULT_IMAGE_PICKER.
					startActivityForResult(intent, RESULT_IMAGE_PICKER);
				}
			});
		}
		
		LinearLayout driver_profile = (LinearLayout) getActivity().findViewById(R.id.edit_driver_profile_ll);
		if(driver_profile!= null)
		{
			driver_profile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DriverUpdateProfileActivity.class);
					intent.putExtra("driverId", driverId);
					startActivity(intent);
				}
			});
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "RequestCode: " + requestCode + "  ResultCode: " + resultCode);
		switch (requestCode) {
			case RESULT_IMAGE_PICKER:
				if(resultCode == Activity.RESULT_OK){
					// The picker returns the chosen images as Parcelables under "TAG_IMAGE_URI";
					// they are copied into a Uri array element by element.
					Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
					Uri[] uris = new Uri[parcelableUris.length];
					System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
					
					UploadFileService uploadFileService = new UploadFileService();
					List<String> imgURLs = new ArrayList<String>();
					if(uris != null && uris.length > 0){
						for (Uri uri : uris) {
							imgURLs.add(uri.getPath());
						}
					}
					selectedImages = imgURLs;
					// Trip id is read through UILApplication under the key "UserTripId" and sent
					// along with the photos.
					String tripId = UILApplication.getString(getActivity(), "UserTripId");
					if(selectedImages != null && selectedImages.size() > 0)
					{
						uploadFileService.uploadRegistrationPhoto(getActivity(), selectedImages,null,tripId,uploadImageResponseHandler());
					}
				}
			break;
			default:
				// Any other request code goes to the default Fragment handling.
				super.onActivityResult(requestCode, resultCode, data);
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
	
	private AsyncHttpResponseHandler uploadImageResponseHandler()
	{
		// Only success is handled, so a failed upload leaves the grid as it was.
		return new JsonHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response) {
				// reload the profile so the new photos show up
				TripService ts  = new TripService();
				// Uses the static driverId and the same profile handler, so the name, info line
				// and grid are rebuilt from fresh data.
				ts.getDriverProfile(getActivity(), driverId, responseHandler());
			}
		};
	}

	
	private AsyncHttpResponseHandler responseHandler() {
		return new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				ResponseJSON<DriverProfileDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				DriverProfileDTO resp = responseJSON.getResponseObj();
				
				if(getActivity() !=null)
				{
					TextView driver_name = (TextView) getActivity().findViewById(R.id.driver_name);
					// The name is uppercased and shown only when it is not blank; otherwise the
					// layout's existing text stays.
					if(StringUtils.isNotBlank(resp.getFullName()))
					{
						driver_name.setText(resp.getFullName().toUpperCase());
					}
					TextView driver_info = (TextView) getActivity().findViewById(R.id.driver_info);
					
					// Keys 0, 1 and 2 stand for contact, licence and batch. Only non-blank values
					// are stored, so a missing key selects the fallback text below.
					Map<Integer, String> infoMap = new HashMap<Integer, String>();
					if(StringUtils.isNotBlank(resp.getContact()))
					{
						infoMap.put(0,resp.getContact());
					}
					if(StringUtils.isNotBlank(resp.getLicenseNumber()))
					{
						infoMap.put(1,resp.getLicenseNumber());
					}					
					if(StringUtils.isNotBlank(resp.getBatchNumber()))
					{
						infoMap.put(2,resp.getBatchNumber());
					}
					
					// Example: contact "9876", no licence, batch "B12" gives "M: 9876 / DL not
					// added /  B. No: B12", with two spaces before "B. No" because each
					// present-value segment adds its own leading space.
					StringBuilder driver_inf = new StringBuilder();
					if(infoMap.get(0) != null){
						driver_inf.append("M: "+infoMap.get(0)+" / ");
					}else{
						driver_inf.append("No phone / ");
					}
					if(infoMap.get(1) != null){
						driver_inf.append(" DL: "+infoMap.get(1)+" / ");
					}else{
						driver_inf.append("DL not added / ");
					}
					if(infoMap.get(2) != null){
						driver_inf.append(" B. No: "+infoMap.get(2));
					}else{
						driver_inf.append("No batch number");
					}
					
					driver_info.setText(driver_inf.toString());
					
					// With no image URLs the grid is left untouched, so any earlier adapter stays
					// in place.
					if(resp.getImagesURL() != null && resp.getImagesURL().size() > 0)
					{
						List<DriverImageDTO> dtos = new ArrayList<DriverImageDTO>();
						for(String img:resp.getImagesURL())
						{
							dtos.add(new DriverImageDTO(img));
						}
						
						// Declared final so the item click listener below can read it.
						final DriverProfileImagesAdapter fProfileImagesAdapter = new DriverProfileImagesAdapter(getActivity().getApplicationContext(),R.id.imageView1,dtos);
						fProfileImagesAdapter.notifyDataSetChanged();
						StaggeredGridView gridView = (StaggeredGridView) getActivity().findViewById(R.id.driver_images);
						int margin = getResources().getDimensionPixelSize(R.dimen.list_marging);
						gridView.setItemMargin(margin);
						gridView.setPadding(margin, 0, margin, 0);
						gridView.setAdapter(fProfileImagesAdapter);
						
						gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

							@Override
							public void onItemClick(
									StaggeredGridView parent, View view,
									int position, long id) {
								// Maps the tapped grid position back to the image entry at that
								// index in the adapter.
								DriverImageDTO dto = fProfileImagesAdapter.getItem(position);
								if(dto != null)
								{
									String url = dto.getImageURL();
									// Only a non-blank URL opens the full-screen viewer, and the
									// URL is passed as the "ImageURL" extra.
									if(StringUtils.isNotBlank(url))
									{
										Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
										intent.putExtra("ImageURL", url);
										startActivity(intent);
									}
								}
								
							}

						});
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
			// Cancel closes the whole hosting activity, not only this page.
			getActivity().finish();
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
