/*
 * Hosts the main screen: a navigation drawer whose clicks launch activities through LeftMenuItem,
 * an options menu that opens other screens, and a PageHandler fragment in content_frame. On a
 * fresh start it checks Google Play Services and reads a cached GCM registration id from shared
 * preferences. If no id is valid for the current app version, it registers in the background and
 * sends the id to the server through TripService. The id is stored only when the server answers
 * with code "1", so a failed round trip is retried on the next fresh start. The CreatedNewSession
 * extra from the launching intent is passed on to the first page.
 */
package com.bradatro.license.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.bradatro.license.HelpLineActivity;
import com.bradatro.license.R;
import com.bradatro.license.SearchVehicleActivity;
import com.bradatro.license.base.PageHandler;
import com.bradatro.license.cards.CardListFragment;
import com.bradatro.license.contants.AppContants;
import com.bradatro.license.contants.LeftMenuItem;
import com.bradatro.license.system.services.AppInfoService;
import com.bradatro.license.system.util.DeviceInfo;
import com.bradatro.license.trips.fragments.TripPagerAdapter;
import com.bradatro.license.util.StringUtils;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.UserDeviceRegRequest;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DashboardActivity extends FragmentActivity {

    private String[] drawer_list;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    // nav drawer title
    private CharSequence mDrawerTitle;
    // used to store app title
    private CharSequence mTitle;

    private static final String TAG = DashboardActivity.class
            .getSimpleName();

    private static final int PICK_CONTACT = 1;

    /**
     * gcm is set in onCreate or lazily in the background task. regid is the cached id, which is
     * empty when none is stored or it is stale.
     */
    private GoogleCloudMessaging gcm;
    private String regid;

    private Uri uriContact;
    private String contactID;

    /**
     * Holds the search-disabled dialog so that its OK listener can cancel it.
     */
    AlertDialog alertDialog;

    ViewPager mViewPager;

    boolean birthSort = false;
    /**
     * Set to true by activeTripStatus when the stored trip state is STARTED.
     */
    boolean disableButtonFlag  = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Stays false when the intent has no extras; Bundle.getBoolean also gives false when the
        // key is absent.
        Boolean createNewSession = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();


        // getActionBar returns null under themes with no action bar, so the call is guarded.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer_list = getResources().getStringArray(R.array.drawer_list);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // set up the drawer's list view with items and click listener
        mDrawerList.setAdapter(new ArrayAdapter(this,R.layout.drawer_list_item, LeftMenuItem.getMenuItems()));
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                mDrawerLayout, /* DrawerLayout object */
                R.drawable.ic_launcher, /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open, /* "open drawer" description for accessibility */
                R.string.drawer_close /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // setStatusBarColor exists only from Lollipop. It takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent status flag cleared, which is
        // why the two flag calls come first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.dark_blue));
        }

        if (bundle != null) {
            createNewSession = bundle.getBoolean("CreatedNewSession");
        }

        // Runs only on first creation. On recreation the FragmentManager restores the existing
        // PageHandler, so the page is not replaced and registration is not repeated. Each branch
        // opens page 0, sub-page 0, even when checkPlayServices has just called finish().
        if (savedInstanceState == null) {
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(this);
                regid = getRegistrationId(this);

                // getRegistrationId returns "" rather than null, so isEmpty is safe here. Only the
                // empty case starts a new registration.
                if (regid.isEmpty()) {
                    openListItem(0, 0, createNewSession);
                    registerInBackground(createNewSession);
                } else {
                    openListItem(0, 0, createNewSession);
                }

            } else {
                openListItem(0, 0, createNewSession);
            }
        }
    }

    /**
     * Looks up the switch by id in the activity's view hierarchy. If that view is not present,
     * findViewById returns null and the next call throws. Each change of the switch then shows a
     * toast.
     */
    private void switch_listener(MenuItem item){

        final Switch mySwitch = (Switch) findViewById(R.id.switchForActionBar);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(DashboardActivity.this, "ON", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(DashboardActivity.this, "OFF", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        if(mySwitch.isChecked()){
            Toast.makeText(this, "ON", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(this, "ON", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the trip id and state saved through UILApplication. It returns true only when both are
     * non-blank and the state equals STARTED, ignoring case. For example, id "42" with state
     * "started" gives true and sets disableButtonFlag, while state "ENDED" gives false.
     */
    private Boolean activeTripStatus(Context context){

        String tripId = UILApplication.getString(context,"UserTripId");
        String tripState = UILApplication.getString(context,"UserTripState");

        if(StringUtils.isNotBlank(tripId) && StringUtils.isNotBlank(tripState)){

            if(tripState.equalsIgnoreCase("STARTED")) {
                disableButtonFlag = true;
                return true;
            }else{
                return false;
            }

        }

        return false;
    }


    /**
     * Builds a cancelable dialog explaining that a search cannot start during a trip. It is stored
     * in alertDialog before it is shown.
     */
    private void disabledSearchButtonAlert(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //Get layout inflater
        LayoutInflater inflater = getLayoutInflater();

        builder.setTitle("Search Disabled");

        builder.setMessage("Please finish the trip to start a new search of vehicle.");
        builder.setCancelable(true);
        builder.setNegativeButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The field is read at click time, so this cancels the dialog that was
                        // assigned just below.
                        alertDialog.cancel();
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {

            case R.id.action_search : {

                // A STARTED trip blocks opening a new vehicle search and shows the alert instead.
                if(activeTripStatus(this)){
                    disabledSearchButtonAlert();
                }else {
                    Intent intent = new Intent(this, SearchVehicleActivity.class);
                    startActivity(intent);
                }
                return true;
            }
            case R.id.profile: {
                Intent intent = new Intent(this, UserProfileActivity.class);
                startActivity(intent);
                return true;
            }
        case R.id.helpLine : {
                Intent intent = new Intent(this, HelpLineActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.settings: {
                Intent intent = new Intent(this, UserSettingsActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.default_contact: {
                Intent intent = new Intent(this, FriendManagerActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.refresh_feed:
                // Refresh reopens the PageHandler on page 0. It uses sub-page 0 when
                // TripPagerAdapter's current primary item is a CardListFragment, and sub-page 1
                // otherwise. CreatedNewSession is always false on refresh.
                if (TripPagerAdapter.getPrimaryItem() instanceof CardListFragment)
                    openListItem(0, 0, false);
                else {
                    openListItem(0, 1, false);
                }
                return true;

            // Reached only when the toggle did not consume the home click; it is swallowed with no
            // action.
            case android.R.id.home:

                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    private void openActivity(Integer position,Context context) {

        Intent intent = LeftMenuItem.getAttachedIntent(context,position);
        startActivity(intent);
    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The drawer is closed before the launch, so it is already shut when the user returns.
            mDrawerLayout.closeDrawers();

            Log.d("Click on Items", "Clicked=" + position);
            // The intent is built with the application context, but it is started from this
            // activity.
            openActivity(position,getApplicationContext());
        }
    }


    /**
     * Each call builds a new PageHandler that replaces whatever is in content_frame, with the page
     * and sub-page passed as arguments. CreatedNewSession is put only when true, so the fragment
     * sees the key as absent for false. A null Boolean would throw on unboxing.
     */
    private void openListItem(int position, int subpage, Boolean createdNewSession) {
        PageHandler pageHandler = new PageHandler();

        Bundle args = new Bundle();
        args.putInt("page_to_open", position);
        args.putInt("sub_page_to_open", subpage);
        if (createdNewSession)
            args.putBoolean("CreatedNewSession", createdNewSession);

        pageHandler.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, pageHandler);
        // commit() schedules the replace rather than running it at once. In the support library it
        // throws IllegalStateException if called after the activity has saved its state.
        transaction.commit();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.pk_main, menu);

        return true;
    }

    /**
     * Only stores the title and does not call super, so calls to setTitle leave the visible window
     * title unchanged.
     */
    @Override
    public void setTitle(CharSequence title) {

        mTitle = title;
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Walks the fragments and acts only on the first one whose child manager has back-stack
     * entries. If popping that entry fails, it recurses into that child manager. It returns false
     * when the list is null or empty, or when no fragment has child entries.
     */
    private boolean returnBackStackImmediate(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();

        if (fragments != null && fragments.size() > 0) {
            for (Fragment fr : fragments) {
                // only the first fragment with a child back stack is handled
                if (fr.getChildFragmentManager().getBackStackEntryCount() > 0)
                    return fr.getChildFragmentManager().popBackStackImmediate() || returnBackStackImmediate(fr.getChildFragmentManager());
            }
        }
        return false;
    }

    /**
     * Registration runs off the main thread in doInBackground. onPostExecute runs on the UI thread
     * and sends any non-blank id to the server.
     */
    public void registerInBackground(final Boolean fnewRegistration) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if registration throws IOException; onPostExecute then sends nothing,
                // so the next fresh start registers again.
                String registrationId = "";
                try {
                    // gcm is still null when onCreate skipped the Play Services branch, so it is
                    // created here from the application context.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }

                    String SENDER_ID = "YOUR_GCM_SENDER_ID";
                    registrationId = gcm.register(SENDER_ID);

                    Log.i("GCM", registrationId);

                } catch (IOException ex) {
                }
                return registrationId;
            }

            @Override
            protected void onPostExecute(String regId) {
                Log.i("Reg Id", regId + "\n");
                // A blank id means registration failed; nothing is sent or stored.
                if (StringUtils.isNotBlank(regId)) {
                    sendRegistrationIdToBackend(regId);
                }
            }

        }.execute(null, null, null);
    }


    /**
     * The request carries the GCM key, the device info and the literal app version "0.0.1". The
     * version saved locally by storeRegistrationId comes from AppInfoService instead.
     */
    private void sendRegistrationIdToBackend(String regId) {
        final UserDeviceRegRequest req = new UserDeviceRegRequest();
        req.setAndroidDeviceKey(regId);
        req.setDeviceInfo(DeviceInfo.getSystemInfo(this));
        req.setAppVersion("0.0.1");

        TripService ts = new TripService();
        // The responder captures regId so that a successful reply can store it.
        ts.registerDevice(this,req,registerResponder(regId));
    }


    private AsyncHttpResponseHandler registerResponder(final String registrationId){

        AsyncHttpResponseHandler responder = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                ResponseJSON registerResp = ResponseProcessor.parseJSONResponseObject(response);
                // Only response code "1" stores the id. Any other code, or a failed request
                // (handled silently below), leaves preferences unchanged, so the next fresh start
                // registers again.
                if(registerResp.getResponseCode().equalsIgnoreCase("1")){
                    storeRegistrationId(getApplicationContext(), registrationId);
                }
            }

            @Override
            public void onFinish() {
                // Completed the request (either success or failure)
                Log.d("Respose", "Done Now");
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        };

        return responder;
    }


    /**
     * Returns true only when the status is SUCCESS. A user-recoverable error shows the Play
     * Services resolution dialog; any other error shows a toast and finishes the activity. Both of
     * those paths return false.
     */
    private boolean checkPlayServices() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
                GooglePlayServicesUtil.getErrorDialog(status, DashboardActivity.this,
                        AppContants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(this, getString(R.string.play_service_not_supported),
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns "" when no id is stored, or when the stored version code differs from the current
     * one. For example, stored 3 and current 4 gives "". The Integer.MIN_VALUE default keeps a
     * missing version from matching a real version code.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = UILApplication.getSharedPreferences(context);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }
        int registeredVersion = prefs.getInt("app_version_number", Integer.MIN_VALUE);
        int currentVersion = AppInfoService.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("App Version", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Saves the id together with the current version code, so getRegistrationId can treat an
     * upgraded app as unregistered. commit() writes synchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = UILApplication.getSharedPreferences(context);
        int appVersion = AppInfoService.getAppVersion(context);
        Log.i("GCM", getString(R.string.save_app_version)+"app_version_number");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("app_version_number", appVersion);
        editor.commit();
    }

}
