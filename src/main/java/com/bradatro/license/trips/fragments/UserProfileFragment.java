/*
 * Shows and edits the signed-in user's profile: first and last name, phone number and profile
 * photo. When the view is created, names and phone are filled at once from values stored through
 * UILApplication, and a profile request starts whose answer later overwrites the names, loads the
 * photo and wires the save button. Saving sends the edited names, stores them locally on success
 * and finishes the activity. Tapping the photo area opens an image picker, and the first picked
 * image is shown and uploaded while a loading dialog is up. The one alertDialog field is shared by
 * the loading dialog and the help dialog.
 */
package com.bradatro.license.trips.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradatro.license.R;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.services.UploadFileService;
import com.bradatro.license.trips.adapters.DriverProfileImagesAdapter;
import com.bradatro.license.trips.dto.DriverImageDTO;
import com.bradatro.license.util.ImageLoader;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.DriverProfileResponse;
import com.bradatro.license.web.api.json.EditProfileRequest;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserProfileResponseDTO;
import com.bradatro.license.web.api.services.LoginService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selretro.library.views.StaggeredGridView;
import com.pkmmte.view.CircularImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserProfileFragment extends Fragment {
	
	public static final String TAG = UserProfileFragment.class.getSimpleName();
	
	/**
	 * Request code passed to startActivityForResult for the image picker; onActivityResult only
	 * handles a result carrying this same code.
	 */
	private static final int RESULT_IMAGE_PICKER = 9000;
	/**
	 * Static, so it outlives a single fragment instance; it is replaced on each picker result with
	 * a list holding at most the first picked path.
	 */
	private static List<String> selectedImages = null;
	/**
	 * Holds only the most recently created dialog, from showLoadingAlert or showNeedHelp;
	 * onDestroyView, the upload callbacks and the help OK button all act on whichever one is
	 * stored here at that moment.
	 */
	private AlertDialog alertDialog;
	Calendar myCalendar = Calendar.getInstance();
	EditText date_text = null;
	
	/**
	 * Factory that attaches the given arguments before the fragment is added, so they are in place
	 * when the framework recreates it.
	 */
	public static UserProfileFragment newInstance(Bundle args) {
        UserProfileFragment fragment = new UserProfileFragment();
        fragment.setArguments(args);	
        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false); 
		return rootView;
        
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts before the saved values are applied, but its answer arrives
        // asynchronously, so the server's names replace these stored ones when it comes back.
        load_profile();
        
     // Profile data
        EditText firstName = (EditText) this.getActivity().findViewById(R.id.first_name);
    	EditText last_name = (EditText) this.getActivity().findViewById(R.id.last_name);
    	TextView phone_num = (TextView) this.getActivity().findViewById(R.id.phone_number);
    	
    	// These keys must match the ones written in responseHandler(String, String) after a
    	// successful save, including the spelling "UserFirtName".
    	String savedFirstName = UILApplication.getString(getActivity(), "UserFirtName");
    	String savedLastName = UILApplication.getString(getActivity(), "UserLastName");
    	String savedPhoneNum = UILApplication.getString(getActivity(), "MobileNumber");
    	
    	firstName.setText(savedFirstName);
    	last_name.setText(savedLastName);
    	phone_num.setText(savedPhoneNum);
    	
    	
     // Needs Help setting
        ImageView need_help = (ImageView) this.getActivity().findViewById(R.id.need_help);
        
        // The phone number cannot be edited here; tapping it, or the help icon, only shows the
        // help dialog.
        phone_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNeedHelp(getActivity());
			}
		});
        
        need_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNeedHelp(getActivity());
			}
		});
        
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A dialog still showing goes with the view, so it does not leak its window.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}
	
	private void load_profile() {
        LoginService ls = new LoginService();
        // The call returns at once; names, photo and the save button are handled later in
        // viewProfileResponse.
        ls.viewProfile(this.getActivity().getApplicationContext(), viewProfileResponse());
        
        LinearLayout profile_background = (LinearLayout) this.getActivity().findViewById(R.id.user_profile_layout);
        
        // The whole profile area and the round photo both open the same picker with the same
        // request code.
        profile_background.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
				startActivityForResult(intent, RESULT_IMAGE_PICKER);
				
			}
		});
        
        CircularImageView profile_image = (CircularImageView) this.getActivity().findViewById(R.id.profile_image);
        profile_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
				startActivityForResult(intent, RESULT_IMAGE_PICKER);
				
			}
		});
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "RequestCode: " + requestCode + "  ResultCode: " + resultCode);
        switch (requestCode) {
            case RESULT_IMAGE_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                	// The picker returns its selection as a Parcelable array under this key.
                	Parcelable[] parcelableUris = data.getParcelableArrayExtra("TAG_IMAGE_URI");
                    
                    // Java doesn't allow array casting, this is a little hack
                    Uri[] uris = new Uri[parcelableUris.length];
                    // arraycopy checks each element at run time, so this works only because every
                    // element is a Uri; any other element type would throw ArrayStoreException.
                    System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
                    
                    UploadFileService uploadFileService = new UploadFileService();
                    List<String> imgURLs = new ArrayList<String>();
                    
                    //Upload Files
                    if (uris != null && uris.length > 0) {
                    	// Only the first picked image is uploaded; its file path, not the full
                    	// Uri, is what the upload service gets.
                    	imgURLs.add(uris[0].getPath());
                    }
                    
                    UserProfileFragment.selectedImages = imgURLs;
                    
                    // Show the first picked image in the view
                    LinearLayout ll = (LinearLayout) this.getActivity().findViewById(R.id.user_profile_layout);
                    if(ll != null && uris != null) {
                    	int count = 0;
                    	for (Uri uri : uris) {
                    		// Tracing two picks: count becomes 1 for the first Uri and its image
                    		// is set, then 2 for the second and the loop breaks, so only the first
                    		// image is ever shown.
                    		if (++count >= 2) break;
                    		CircularImageView myImage = (CircularImageView) this.getActivity().findViewById(R.id.profile_image);
                            myImage.setImageURI(uri);
                            
                            
                    	}
                    }
                    
                    if(imgURLs != null && imgURLs.size() > 0) {
                    	// The loading dialog is stored in alertDialog before the upload starts, so
                    	// the upload callbacks can dismiss it.
                    	showLoadingAlert(this.getActivity());
                    	// The first Uri is passed along so the success callback can show the same
                    	// image again once the server accepts it.
                    	uploadFileService.uploadProfilePhoto(this.getActivity(), imgURLs, profileImageUploadResponder(uris[0]));
                    }
                    
                }
                break;
            default:
                // Other request codes go to the base class, which may route them to nested
                // fragments.
                super.onActivityResult(requestCode, resultCode, data);

                break;
        }
    }
	
	
	
	/**
	 * Fills the screen from the profile response and only then wires the save button, so saving is
	 * possible only after a profile response arrives.
	 */
	private AsyncHttpResponseHandler viewProfileResponse() {
		return new JsonHttpResponseHandler() {
			@Override  
			public void onSuccess(JSONObject response) { 
				ResponseJSON<UserProfileResponseDTO> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
				UserProfileResponseDTO resp = responseJSON.getResponseObj();  
				
				// The response can arrive after the fragment has left its activity; without this
				// check the view lookups below would fail on a null activity.
				if (getActivity() == null)
					return;
				
				if(resp != null) {
					
					CircularImageView profile_imager = (CircularImageView) getActivity().findViewById(R.id.profile_image);
					// The photo is only replaced when the server sends a non-blank image address;
					// otherwise the view keeps what it had.
					if (StringUtils.isNotBlank(resp.getProfileImage())) {
						ImageLoader imageLoader=new ImageLoader(getActivity());
						imageLoader.DisplayImage(resp.getProfileImage(), profile_imager);
					}
					
					
					EditText firstName = (EditText) getActivity().findViewById(R.id.first_name);
					EditText last_name = (EditText) getActivity().findViewById(R.id.last_name);
					
					firstName.setText(resp.getFirstName());
					last_name.setText(resp.getLastName());
				}
				
				// Wired even when the response carries no profile object, as long as the fragment
				// is still attached.
				LinearLayout save_profile   = (LinearLayout) getActivity().findViewById(R.id.save_profile_button);
	            save_profile.setOnClickListener(new OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				save_profile();
	    			}
	    		});

			}  
		};
	}

	
	/**
	 * Reads both name fields, normalises them and sends them with LoginService.editProfile; the
	 * reply goes to responseHandler(String, String).
	 */
	private void save_profile() {
		EditText firstNameText = (EditText) this.getActivity().findViewById(R.id.first_name);
		EditText lastNameText  = (EditText) this.getActivity().findViewById(R.id.last_name);
		
		String firstName = "";
		String lastName = "";
		
		if (firstNameText.getText() != null) {
			firstName = firstNameText.getText().toString();
			
			if (StringUtils.isNotBlank(firstName) && firstName.length() > 0) {
                firstName = firstName.trim();
                // Only the first letter is upper-cased and the rest is kept: "  mcdonald " is
                // trimmed to "mcdonald" and sent as "Mcdonald", while "mcDonald" becomes
                // "McDonald".
                firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
			} else {
				// A first name that fails the check stops the save here, so no request is sent.
				showToast(getString(R.string.invalid_first_name));
				return;
			}
			
		}
		
		if (lastNameText.getText() != null) {
			lastName = lastNameText.getText().toString();
			
			// A last name that fails the same check is not rejected; it is sent as typed,
			// untrimmed.
			if (StringUtils.isNotBlank(lastName) && lastName.length() > 0) {
                lastName = lastName.trim();
                lastName = lastName.substring(0, 1).toUpperCase() + lastName.substring(1);
			}
		}
		
        EditProfileRequest profileRequest = new EditProfileRequest();
        profileRequest.setFirstName(firstName);
        profileRequest.setLastName(lastName);
        
        LoginService ls = new LoginService();
        ls.editProfile(this.getActivity(), profileRequest, responseHandler(firstName,lastName));
	}
	
	
	 /**
	  * Uses the application context so the toast does not hold the activity, and centers it on
	  * screen.
	  */
	 private void showToast(String response) {
			Toast toast = Toast.makeText(this.getActivity().getApplicationContext(), response, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	
	/**
	 * The names are captured when the request is sent, so what gets stored is what was sent, even
	 * if the fields change while the request runs.
	 */
	private AsyncHttpResponseHandler responseHandler(final String firstName,final String lastName) {
		return new JsonHttpResponseHandler() {
			
			    
			
				@Override  
				public void onSuccess(JSONObject response) { 
					
					if (UILApplication.getAppContext() != null) {
						// Stored under the same keys onViewCreated reads, so the next time the
						// screen opens it starts with the saved names.
						UILApplication.putString(UserProfileFragment.this.getActivity(), "UserFirtName", firstName);
                    	UILApplication.putString(UserProfileFragment.this.getActivity(), "UserLastName", lastName);
                    	
                    	Toast.makeText(UILApplication.getAppContext(), "Profile Saved", Toast.LENGTH_SHORT).show();
                    }
						
					
					if (UserProfileFragment.this.getActivity() != null) {
						// Closing the activity ends the edit flow; it is skipped when the fragment
						// is no longer attached.
						UserProfileFragment.this.getActivity().finish();
					}
					
					
				}
	                    
			};    
	}
	
	
	/**
	 * Handles the photo upload reply; both outcomes dismiss the loading dialog, but only while the
	 * fragment is still attached.
	 */
	private AsyncHttpResponseHandler profileImageUploadResponder(final Uri imageURI) {  
		return new JsonHttpResponseHandler() { 
			@Override  
			public void onSuccess(JSONObject response) {
				
				if (UserProfileFragment.this.getActivity() != null) {
					// Show the uploaded image in the view
					LinearLayout ll = (LinearLayout) UserProfileFragment.this.getActivity().findViewById(R.id.user_profile_layout);
					if(ll != null) {
                		ImageView myImage = (ImageView) UserProfileFragment.this.getActivity().findViewById(R.id.profile_image);
                        myImage.setImageURI(imageURI);
                	}
					
					// Closes the loading dialog opened before the upload, here and on failure, only
					// while attached.
					alertDialog.dismiss();
				}
			}  

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (UserProfileFragment.this.getActivity() != null) {
					alertDialog.dismiss();
				}
			}
		};
	}
	
	/**
	 * Builds a dialog from the dialog_loading layout and shows it at once; it has no buttons, so
	 * it stays up until the code dismisses it.
	 */
	private void showLoadingAlert(Activity activityContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        LayoutInflater inflater = activityContext.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_loading, null));
        alertDialog = builder.create();
        alertDialog.show();
	 }
	
	 /**
	  * Shows a cancelable message explaining why the phone number cannot be changed, with one OK
	  * button.
	  */
	 private void showNeedHelp(Activity activityContext) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
	        LayoutInflater inflater = activityContext.getLayoutInflater();
	        
	        builder.setCancelable(true);
	        builder.setMessage(getString(R.string.cant_change_phone_text));
	        builder.setPositiveButton("OK",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int id) {
	                    	// Cancels the dialog in the shared field, which is this help dialog as
	                    	// long as no other dialog has been created since.
	                    	alertDialog.cancel();
	                    }
	                });

	        alertDialog = builder.create();
	        alertDialog.show();
	 }
	 
	 /**
	  * Handles a driver profile reply: it fills the image grid from the returned addresses and
	  * makes the save button open TripDetailActivity for that driver and trip.
	  */
	 private AsyncHttpResponseHandler responseHandler(final Bundle args) {  
			return new JsonHttpResponseHandler() { 
				@Override  
				public void onSuccess(JSONObject response) { 
					ResponseJSON<DriverProfileResponse> responseJSON = ResponseProcessor.parseJSONResponseObject(response);
					DriverProfileResponse resp = responseJSON.getResponseObj();  
					
					if (UserProfileFragment.this.getActivity() != null) {
					
					    // The trip id comes from the Bundle given when this handler was built, not
					    // from the response.
					    final String tripId = args.getString("tripId");
					    
					    // With no image addresses the grid is left as it was, but the button is
					    // still wired below.
					    if(resp.getImagesURL() != null && resp.getImagesURL().size() > 0) {
					    	List<DriverImageDTO> dtos = new ArrayList<DriverImageDTO>();
							
							for(String img : resp.getImagesURL()) {
								dtos.add(new DriverImageDTO(img));
							}
							// Each address is wrapped in a DriverImageDTO, and the adapter gets
							// the application context.
							DriverProfileImagesAdapter tripListAdapter = new DriverProfileImagesAdapter(UserProfileFragment.this.getActivity().getApplicationContext(),
									R.id.imageView1, dtos);
							 
							tripListAdapter.notifyDataSetChanged();
					        StaggeredGridView gridView = (StaggeredGridView) UserProfileFragment.this.getActivity().findViewById(R.id.driver_images);
					        
					        // The same pixel size is used both as the space between grid items and
					        // as the left and right padding, so the outer edges match the inner
					        // gaps.
					        int margin = UserProfileFragment.this.getResources().getDimensionPixelSize(R.dimen.list_marging);
					        gridView.setItemMargin(margin); // set the GridView margin

					        gridView.setPadding(margin, 0, margin, 0);
					        gridView.setAdapter(tripListAdapter);
					    }
						
						LinearLayout selectDriverBtn = (LinearLayout) UserProfileFragment.this.getActivity().findViewById(R.id.save_profile_button);
						final String driverId = resp.getDriverId();
						
						selectDriverBtn.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// Both ids travel as extras; tripId comes from the handler's
								// arguments and driverId from this response.
								bundle.putString("driverId", driverId);
								bundle.putString("tripId", tripId);
								
								Intent intent = new Intent(UserProfileFragment.this.getActivity(), TripDetailActivity.class);
								intent.putExtras(bundle);
								UserProfileFragment.this.getActivity().startActivity(intent);
							}
						});
						
					}
					
				}  

				@Override
				public void onFinish() {
					// onFinish runs after either success or failure, so this line is logged either
					// way.
					Log.d("Respose", "Done Now");
				}

				// Failures are ignored here: nothing is shown to the user and the button is not
				// wired.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
				
			};  
		}
}
