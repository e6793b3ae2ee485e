/*
 * Drives the dashboard of a freshly verified install: its tabs, the drawer and action bar entries,
 * push registration, help lines, settings and the update link. setUp resets the AppServer and
 * registers a number before each test, so every test starts on a dashboard with a live session.
 * Screens are reached by clicking, then building the activity from the intent that nextStarted
 * takes off the queue. settle gives requests in flight time to return where the test expects
 * nothing to change.
 */
package com.bradatro.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.license.AppTestSupport;
import com.bradatro.license.HelpLineActivity;
import com.bradatro.license.R;
import com.bradatro.license.SearchVehicleActivity;
import com.bradatro.license.UpdateAppActivity;
import com.bradatro.license.base.PageHandler;
import com.bradatro.license.system.services.AppInfoService;
import com.bradatro.license.trips.dto.UserSettingTimeOption;
import com.google.android.gms.gcm.GoogleCloudMessaging;

@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // The dashboard is built from the intent that verification started, so it carries the same
        // extras as in normal use.
        dashboard = Robolectric.buildActivity(DashboardActivity.class,
                AppTestSupport.verifiedInstall("9845011111", "1234")).setup().get();
    }

    /** Opens the screen at this drawer position and returns it. */
    private <T extends Activity> T fromDrawer(int position, Class<T> screen) throws Exception {
        ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
        // The row's view comes from the adapter, since performItemClick needs one; the position
        // also serves as the row id.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        return Robolectric.buildActivity(screen, AppTestSupport.nextStarted(screen)).setup().get();
    }

    /** Lets the app's requests in flight come back. */
    private static void settle() throws Exception {
        // A fixed 30 rounds of a 50 ms sleep and a looper idle, about 1.5 s, with no condition to
        // end early. It is used where the check is that a reply changed nothing, so there is
        // nothing to wait for.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dashboardShowsTheTabsAndTheDrawerOpensEachScreen() throws Exception {
        ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
        assertEquals("Feed", pager.getAdapter().getPageTitle(0));
        assertEquals("My Trips", pager.getAdapter().getPageTitle(1));
        assertEquals(0, pager.getCurrentItem());
        // The drawer's rows in order; row 0 opens the dashboard itself.
        Class<?>[] screens = {DashboardActivity.class, FriendManagerActivity.class, UserProfileActivity.class,
                UserSettingsActivity.class, HelpLineActivity.class, DemoPageActivity.class, UpdateAppActivity.class};
        ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
        // The counts must match, so a row added or removed fails here, before the loop runs.
        assertEquals(screens.length, drawer.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
            // Each row must start exactly the screen at its index, and that screen must set up and
            // be shown. nextStarted also takes the intent off the queue, so the next row's check
            // sees only its own.
            assertTrue(Robolectric.buildActivity(screen, AppTestSupport.nextStarted(screen)).setup().get().getWindow()
                    .getDecorView().isShown());
        }
    }

    @Test
    public void pushRegistrationIsSentOnceAndStoredOnlyWhenAccepted() throws Exception {
        final SharedPreferences prefs = UILApplication.getSharedPreferences(context);
        // Registers with GCM directly to learn the id the app will get, then waits until the app
        // has stored that same id.
        final String regId = GoogleCloudMessaging.getInstance(context).register("YOUR_GCM_SENDER_ID");
        AppTestSupport.waitUntil(() -> regId.equals(prefs.getString("registration_id", "")));
        // The id is stored together with the version it was taken under; that pairing decides
        // whether a later start registers again.
        assertEquals(AppInfoService.getAppVersion(context), prefs.getInt("app_version_number", 0));

        // an id stored under this version is not sent again
        prefs.edit().putString("registration_id", "stored-id").commit();
        // A new dashboard starts with an id stored under the current version. After settle the id
        // is unchanged, so nothing was sent and stored over it.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        settle();
        assertEquals("stored-id", prefs.getString("registration_id", ""));

        // one of another version is
        prefs.edit().putInt("app_version_number", -1).commit();
        // -1 matches no real version, so this start must register and store the real id again.
        Robolectric.buildActivity(DashboardActivity.class).setup();
        AppTestSupport.waitUntil(() -> regId.equals(prefs.getString("registration_id", "")));

        // a server that refuses it (the session is gone) leaves none stored
        AppTestSupport.startServer();
        prefs.edit().remove("registration_id").commit();
        Robolectric.buildActivity(DashboardActivity.class).setup();
        settle();
        // With the stored id removed, the refused send must leave none; the empty default means no
        // id.
        assertEquals("", prefs.getString("registration_id", ""));
    }

    @Test
    public void actionBarSearchRefusedDuringATripAndOtherItemsOpenTheirScreens() throws Exception {
        // Without a trip in progress, search opens its screen.
        shadowOf(dashboard).clickMenuItem(R.id.action_search);
        AppTestSupport.nextStarted(SearchVehicleActivity.class);
        // A trip id together with the state STARTED marks a trip as in progress for this check.
        UILApplication.putString(context, "UserTripId", "T1");
        UILApplication.putString(context, "UserTripState", "STARTED");
        shadowOf(dashboard).clickMenuItem(R.id.action_search);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Search Disabled", shadowOf(refused).getTitle().toString());
        // nextStarted took the earlier search intent off the queue, so null here means the refused
        // click started nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Parallel arrays: each menu item and the screen it must open, checked in turn.
        int[] items = {R.id.profile, R.id.helpLine, R.id.settings, R.id.default_contact};
        Class<?>[] screens = {UserProfileActivity.class, HelpLineActivity.class, UserSettingsActivity.class,
                FriendManagerActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(dashboard).clickMenuItem(items[i]);
            AppTestSupport.nextStarted(screens[i].asSubclass(Activity.class));
        }

        // refresh rebuilds the dashboard on the tab shown
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(1);
        // Kept to compare by identity: refresh must put in a new fragment rather than update this
        // one.
        PageHandler old = (PageHandler) dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        shadowOf(dashboard).clickMenuItem(R.id.refresh_feed);
        // The fragment transaction runs on the main looper, so the looper is idled before the
        // fragment is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        PageHandler fresh = (PageHandler) dashboard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(fresh != old);
        // The new page is on tab 1, the tab that was shown before refresh.
        assertEquals(1, ((ViewPager) fresh.getView().findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void helpLinesListTheNumbersAndATapDialsIt() throws Exception {
        // Row 4 of the drawer opens the help lines.
        HelpLineActivity helpLines = fromDrawer(4, HelpLineActivity.class);
        LinearLayout numbers = (LinearLayout) helpLines.findViewById(R.id.help_line_number_cont);
        // Each child is one number row; the first row's number is both shown and dialled below.
        assertEquals(11, numbers.getChildCount());
        assertEquals("100", ((TextView) numbers.getChildAt(0).findViewById(R.id.contact_number)).getText().toString());
        numbers.getChildAt(0).performClick();
        Intent dial = shadowOf(helpLines).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:100", dial.getDataString());
    }

    @Test
    public void settingsAreStoredUnderTheKeysTheirReadersUseAndShownAsStored() throws Exception {
        UserSettingsActivity settings = fromDrawer(3, UserSettingsActivity.class);
        settings.findViewById(R.id.location_update_by_distance).performClick();
        // The third option of the distance dialog stores 300 under LocationServiceDistanceSetting.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(300, UILApplication.getInt(context, "LocationServiceDistanceSetting"));
        settings.findViewById(R.id.location_update_by_time).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The expected interval is taken from UserSettingTimeOption rather than written here, so
        // the check follows that table.
        int interval = UserSettingTimeOption.getTimeIntervalValue(0);
        assertEquals(interval, UILApplication.getInt(context, "LocationServiceTimeSetting"));
        ((CompoundButton) settings.findViewById(R.id.shake_alert_toggle)).setChecked(true);
        // Checking the toggle stores the flag at once, with no save step.
        assertTrue(UILApplication.getBoolean(context, "ShakerServiceSetting"));

        // A new settings screen reads the stored values back: 300 shows as "300 meters", and the
        // interval shows as its option's short text.
        UserSettingsActivity again = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        assertEquals("300 meters", ((TextView) again.findViewById(R.id.location_setting_distance_value)).getText().toString());
        assertEquals(UserSettingTimeOption.getOptionShortTextFromInterval(interval),
                ((TextView) again.findViewById(R.id.location_setting_time_value)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.shake_alert_toggle)).isChecked());
    }

    @Test
    public void updateAppOpensThisPackagesStoreListing() throws Exception {
        // Row 6 of the drawer; the update screen at once starts the store view for this package.
        UpdateAppActivity update = fromDrawer(6, UpdateAppActivity.class);
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.bradatro.license", store.getDataString());
    }
}
