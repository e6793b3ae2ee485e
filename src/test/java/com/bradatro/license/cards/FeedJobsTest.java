/*
 * Drives the dashboard under Robolectric against a server that is started fresh before each test,
 * and checks the Feed grid, the My Trips grid and the notification detail screen. Data is seeded
 * through the app's own TripService calls, each sent and parsed by call. Seeding often runs as the
 * friend's install, and afterwards shared preferences are cleared so the dashboard comes up as a
 * new install of ME. The grid helper polls until the adapter reports an exact row count, so each
 * page load is awaited by its expected size. Rows are rendered straight from the adapter, and taps
 * go through performItemClick, so click handlers get the same view and position the grid would
 * pass them.
 */
package com.bradatro.license.cards;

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
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradatro.license.AppTestSupport;
import com.bradatro.license.R;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.FriendLocationActivity;
import com.bradatro.license.activity.NotificationDetailActivity;
import com.bradatro.license.activity.SelectTripTypeActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.system.services.LocationDataService;
import com.bradatro.license.trips.fragments.TripDetailActivity;
import com.bradatro.license.web.api.json.PersonalTripRequest;
import com.bradatro.license.web.api.json.PersonalTripResponse;
import com.bradatro.license.web.api.json.ResponseJSON;
import com.bradatro.license.web.api.json.TrackTripRequest;
import com.bradatro.license.web.api.json.TrackTripResponse;
import com.bradatro.license.web.api.json.UpdateContactRequest;
import com.bradatro.license.web.api.json.UserNotificationDTO;
import com.bradatro.license.web.api.json.UserTripListDTO;
import com.bradatro.license.web.api.json.VehicleDTO;
import com.bradatro.license.web.api.json.VehicleDriverResponse;
import com.bradatro.license.web.api.services.TripService;
import com.bradatro.license.web.api.support.ResponseProcessor;
import com.selretro.library.views.StaggeredGridView;

/** The dashboard's Feed and My Trips tabs, and the notification detail they open. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * ME is the phone under test. FRIEND is a second install whose trips reach ME's feed. Each is
     * registered through verifiedInstall with its own code.
     */
    private static final String ME = "9845011111", FRIEND = "9845022222";
    /**
     * The Robolectric application, used by every TripService call and every preference read in
     * these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A single TripService serves all seeding calls; the call helper supplies each call's handler.
     */
    private final TripService trips = new TripService();

    @Before
    public void setUp() throws Exception {
        // A fresh server for every test means trips, friends and notifications seeded in one test
        // never show up in another.
        AppTestSupport.startServer();
    }

    /** Sends one request as the app does and returns the server's parsed reply. */
    private static ResponseJSON call(AppTestSupport.Request request) throws Exception {
        // reply runs the request with a handler and returns the raw reply; parseJSONResponseObject
        // turns it into the typed response object that the callers cast.
        return ResponseProcessor.parseJSONResponseObject(AppTestSupport.reply(request));
    }

    private String startPersonalTrip() throws Exception {
        final PersonalTripRequest req = new PersonalTripRequest();
        req.setTripType(4);
        // The trip id is read from the typed start response, so callers can later use it to find
        // this trip in lists or intents.
        return ((PersonalTripResponse) call(h -> trips.startPersonalTrip(context, req, h)).getResponseObj()).getTripId();
    }

    /** The friend's install makes me a default contact and starts trips, which are shared with me. */
    private void friendStartsTrips(int count) throws Exception {
        // Registering FRIEND makes it the current install, so the calls below go out on its
        // behalf.
        AppTestSupport.verifiedInstall(FRIEND, "4321");
        // ME has to be FRIEND's contact before the mark below can make it the default contact, and
        // that mark is what shares FRIEND's trips with ME.
        call(h -> trips.addFriend(context, null, ME, "Me", null, h));
        final UpdateContactRequest mark = new UpdateContactRequest();
        mark.setContactNumber(ME);
        mark.setMarkDefault(true);
        call(h -> trips.markDefaultContact(context, mark, h));
        for (int i = 0; i < count; i++) {
            startPersonalTrip();
        }
        // Wipes FRIEND's stored session and settings, so the next verifiedInstall starts from an
        // empty install rather than inheriting FRIEND's state.
        UILApplication.getSharedPreferences(context).edit().clear().commit();
    }

    private static DashboardActivity dashboard(Intent intent) {
        // setup takes the activity through create, start and resume, so both tabs begin loading
        // before the caller looks at them. Later tests pass null to rebuild the dashboard with no
        // intent extras.
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    /** The grid once it shows this many rows. */
    private static StaggeredGridView grid(final Activity activity, final int id, final int rows) throws Exception {
        // Matching the exact row count is what separates a finished page load from an earlier
        // state. The grid's count includes the footer row.
        AppTestSupport.waitUntil(() -> {
            StaggeredGridView grid = (StaggeredGridView) activity.findViewById(id);
            return grid != null && grid.getAdapter() != null && grid.getCount() == rows;
        });
        // The view is looked up again because the grid found inside the lambda cannot leave it.
        return (StaggeredGridView) activity.findViewById(id);
    }

    private static View row(StaggeredGridView grid, int position) {
        // No recycled view is passed, so the result is exactly what the adapter binds for that
        // position.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(StaggeredGridView grid, int position) {
        // The position is passed as both position and id, which is how the grid's item click
        // listener receives them.
        grid.performItemClick(row(grid, position), position, position);
    }

    @Test
    public void feedShowsTheSharedTripsTwentyAPageAndWelcomesANewRegistration() throws Exception {
        // 21 shared trips fill one page of 20 and leave one for the second page.
        friendStartsTrips(21);
        // ME registers after FRIEND has finished seeding, as a new user, and this brings up the
        // welcome dialog.
        DashboardActivity dashboard = dashboard(AppTestSupport.verifiedInstall(ME, "1234"));
        AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(welcome).getTitle().toString().startsWith("Welcome To"));

        StaggeredGridView feed = grid(dashboard, R.id.card_list, 21);
        View first = row(feed, 0);
        UserNotificationDTO dto = (UserNotificationDTO) feed.getAdapter().getItem(0);
        assertEquals("Trip started", text(first, R.id.title));
        assertEquals(FRIEND, text(first, R.id.sender_name));
        // A single trip start leaves one unread event on the row.
        assertEquals("1", text(first, R.id.notification_unread_counter));
        // Both sides use the same relative formatting against the current time at minute
        // granularity, so they round the same way.
        assertEquals(DateUtils.getRelativeTimeSpanString(dto.getCreatedOn().getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString(), text(first, R.id.created_date));
        // Tapping a row opens the notification detail, keyed by both the notification id and the
        // group id.
        tap(feed, 0);
        Intent detail = AppTestSupport.nextStarted(NotificationDetailActivity.class);
        assertEquals(dto.getNotificationId(), detail.getStringExtra("notificationId"));
        assertEquals(dto.getGroupId(), detail.getStringExtra("groupId"));

        // The first page shows items at positions 0 to 19, and position 20 is the footer. Tapping
        // it adds the 21st item at 20 and the closing footer at 21, 22 rows in all.
        assertEquals("Load more", text(row(feed, 20), R.id.title));
        tap(feed, 20);
        feed = grid(dashboard, R.id.card_list, 22);
        assertEquals("No more notifications", text(row(feed, 21), R.id.title));

        // a page that comes after its tab is gone (refreshed) is dropped
        shadowOf(dashboard).clickMenuItem(R.id.refresh_feed);
        // After the first refresh the grid is back to 21 rows. The Load more tap sends a page
        // request, and the second refresh replaces the tab before the reply lands. Idling a second
        // lets that stale reply arrive, so any failure it causes shows up in this test.
        tap(grid(dashboard, R.id.card_list, 21), 20);
        shadowOf(dashboard).clickMenuItem(R.id.refresh_feed);
        AppTestSupport.idleFor(1000);
    }

    @Test
    public void tripCardFollowsTheStoredTripStateAndAnEmptyOrFailedFeedIsShown() throws Exception {
        // ME is registered first, so the trip started next belongs to ME.
        Intent intent = AppTestSupport.verifiedInstall(ME, "1234");
        // a point left pending, of a trip with no record on this phone, goes up with the feed
        new LocationDataService().saveUserLocation(context, startPersonalTrip(), 12.97, 77.59);
        // The pending point is saved before the dashboard is built, so it is already waiting when
        // the feed loads.
        DashboardActivity dashboard = dashboard(intent);
        final FrameLayout frame = (FrameLayout) dashboard.findViewById(R.id.content_frame);
        // Once the feed arrives, the frame holds a second child over the tab. Clicking that child
        // removes it, which leaves one child.
        AppTestSupport.waitUntil(() -> frame.getChildCount() == 2);
        // The pending point counts as sent only once it has been marked committed.
        AppTestSupport.waitUntil(() -> new LocationDataService().uncommittedLocations(context).isEmpty());
        frame.getChildAt(1).performClick();
        assertEquals(1, frame.getChildCount());

        // With no trip state stored, the card offers a new trip and opens trip type selection.
        LinearLayout card = (LinearLayout) dashboard.findViewById(R.id.start_new_trip_layout_card);
        assertEquals("Start New Trip", ((TextView) card.getChildAt(0)).getText().toString());
        card.performClick();
        AppTestSupport.nextStarted(SelectTripTypeActivity.class);

        // The trip state is written straight into preferences and then a new dashboard is built.
        // With STARTED, the card reads Finish Trip and opens that trip's detail by the stored id.
        UILApplication.putString(context, "UserTripId", "T7");
        UILApplication.putString(context, "UserTripState", "STARTED");
        card = (LinearLayout) dashboard(null).findViewById(R.id.start_new_trip_layout_card);
        assertEquals("Finish Trip", ((TextView) card.getChildAt(0)).getText().toString());
        card.performClick();
        assertEquals("T7", AppTestSupport.nextStarted(TripDetailActivity.class).getStringExtra("tripId"));

        // Restarting the server drops the session ME registered, so the new dashboard's requests
        // fail. The test expects both the Session expired dialog and the request failure toast.
        AppTestSupport.startServer();
        dashboard(null);
        AppTestSupport.waitUntil(() -> "Session expired".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(context.getString(R.string.request_fail_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myTripsListsTwentyAPageAndOpensTheOngoingTripOrATripsDetail() throws Exception {
        Intent intent = AppTestSupport.verifiedInstall(ME, "1234");
        String ongoing = null;
        // ME starts 21 trips, and the last one becomes the ongoing trip stored below.
        for (int i = 0; i < 21; i++) {
            ongoing = startPersonalTrip();
        }
        UILApplication.putString(context, "UserTripId", ongoing);
        UILApplication.putString(context, "UserTripState", "STARTED");
        DashboardActivity dashboard = dashboard(intent);
        StaggeredGridView list = grid(dashboard, R.id.trip_list, 21);
        assertEquals("Car trip", text(row(list, 0), R.id.title));
        // The newest trip comes first. Because it is also the stored ongoing trip, its title has
        // this color.
        assertEquals(Color.parseColor("#17C142"), ((TextView) row(list, 0).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals("Load more", text(row(list, 20), R.id.title));
        tap(list, 20);
        list = grid(dashboard, R.id.trip_list, 22);
        // My Trips uses the same closing footer text as the feed.
        assertEquals("No more notifications", text(row(list, 21), R.id.title));

        // Tapping the ongoing trip opens the live trip screen by trip id; any other trip opens the
        // notification detail by its group id.
        tap(list, 0);
        assertEquals(ongoing, AppTestSupport.nextStarted(TripDetailActivity.class).getStringExtra("tripId"));
        tap(list, 1);
        assertEquals(((UserTripListDTO) list.getAdapter().getItem(1)).getGroupId(),
                AppTestSupport.nextStarted(NotificationDetailActivity.class).getStringExtra("groupId"));
    }

    @Test
    public void myTripsNextPageTappedTwiceComesOnce() throws Exception {
        Intent intent = AppTestSupport.verifiedInstall(ME, "1234");
        for (int i = 0; i < 21; i++) {
            startPersonalTrip();
        }
        DashboardActivity dashboard = dashboard(intent);
        StaggeredGridView list = grid(dashboard, R.id.trip_list, 21);
        // Both taps land on the footer before the first page-two reply arrives. Only one page is
        // appended, and the second reply is dropped.
        tap(list, 20);
        tap(list, 20);
        grid(dashboard, R.id.trip_list, 22);
        // the second reply, dropped
        AppTestSupport.idleFor(1000);
        // The count is still 22 after a further second of idling, so the late reply added no rows.
        assertEquals(22, list.getCount());
        assertEquals("No more notifications", text(row(list, 21), R.id.title));
    }

    @Test
    public void notificationDetailShowsTheSharedTripItsDriverAndDistanceAndItsMenuWorks() throws Exception {
        // FRIEND registers a vehicle and its driver, and the reply carries the trip and driver ids
        // that startTrip needs.
        AppTestSupport.verifiedInstall(FRIEND, "4321");
        final VehicleDTO vehicle = new VehicleDTO();
        vehicle.setRegistrationNumber("KA01AB1234");
        vehicle.setDriverName("Ravi");
        vehicle.setDriverContact("9845033333");
        vehicle.setTripType(1);
        final VehicleDriverResponse cab = (VehicleDriverResponse) call(h -> trips.saveVehicleDriver(context, vehicle, h))
                .getResponseObj();
        final TrackTripRequest start = new TrackTripRequest();
        start.setTripId(cab.getTripId());
        start.setDriverId(cab.getDriverId());
        // The startTrip reply holds the trip UID that the share link must end with.
        TrackTripResponse started = (TrackTripResponse) call(h -> trips.startTrip(context, start, h)).getResponseObj();
        // Two points on the same longitude, 0.0135 degrees of latitude apart. At roughly 111 km
        // per degree that is 1.50 km, the distance the detail screen shows.
        call(h -> trips.senduserLocation(context, cab.getTripId(), "12.9716", "77.5946", h));
        call(h -> trips.senduserLocation(context, cab.getTripId(), "12.9851", "77.5946", h));
        final UpdateContactRequest share = new UpdateContactRequest();
        share.setTripId(cab.getTripId());
        share.setContactNumber(ME);
        // Only the cab trip is shared with ME. The personal trip started next stays unshared and
        // is used later for the refusal case.
        call(h -> trips.shareTripWithContact(context, share, h));
        String unshared = startPersonalTrip();
        // Clears FRIEND's state so ME can register as a fresh install.
        UILApplication.getSharedPreferences(context).edit().clear().commit();

        DashboardActivity dashboard = dashboard(AppTestSupport.verifiedInstall(ME, "1234"));
        // ME's feed holds exactly one row, the shared cab trip.
        tap(grid(dashboard, R.id.card_list, 1), 0);
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class,
                AppTestSupport.nextStarted(NotificationDetailActivity.class)).setup().get();
        final LinearLayout driver = (LinearLayout) detail.findViewById(R.id.driver_profile_section);
        // The driver section fills in asynchronously with three text views: name, contact and
        // vehicle line.
        AppTestSupport.waitUntil(() -> driver.getChildCount() == 3);
        assertEquals("Ravi", ((TextView) driver.getChildAt(0)).getText().toString());
        assertEquals("9845033333", ((TextView) driver.getChildAt(1)).getText().toString());
        assertEquals("Vehicle No: KA01AB1234", ((TextView) driver.getChildAt(2)).getText().toString());
        assertEquals("1.50KM", ((TextView) detail.findViewById(R.id.distance)).getText().toString());
        // The map link opens the friend's live location by trip id.
        detail.findViewById(R.id.friend_location_map).performClick();
        assertEquals(cab.getTripId(), AppTestSupport.nextStarted(FriendLocationActivity.class).getStringExtra("tripId"));

        shadowOf(detail).clickMenuItem(R.id.share_trip_using_url);
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the trip UID from the startTrip reply, not with the trip id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?q=" + started.getTripUID()));
        shadowOf(detail).clickMenuItem(R.id.cancel);
        // Cancel from the menu closes the screen.
        assertTrue(detail.isFinishing());

        // a trip not shared with me is refused, and its screen shares no earlier trip
        Intent other = new Intent(context, NotificationDetailActivity.class).putExtra("groupId", unshared);
        NotificationDetailActivity refused = Robolectric.buildActivity(NotificationDetailActivity.class, other).setup().get();
        AppTestSupport.waitUntil(() -> "No Permission".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Share is refused here with a toast, so the screen keeps no trip from the detail opened
        // earlier.
        shadowOf(refused).clickMenuItem(R.id.share_trip_using_url);
        assertEquals("You can not share friends trip", ShadowToast.getTextOfLatestToast());
        // The dialog's negative button leads back to the dashboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);

        // a request that fails after its screen is closed still shows the failure
        AppTestSupport.serveHeldReplies(500, "");
        Robolectric.buildActivity(NotificationDetailActivity.class, other).setup().pause().stop().destroy();
        AppTestSupport.releaseReplies();
        // The failure toast appears even though the screen that sent the request is already
        // destroyed.
        AppTestSupport.waitUntil(() -> context.getString(R.string.request_fail_message)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
