/*
 * Drives the app's trip flows end to end under Robolectric, reaching each screen as a user would,
 * from a verified install's dashboard through trip type, vehicle search, driver choice, trip
 * detail, invoice and feedback. It clicks views and builds whichever activity the last screen
 * started. AppTestSupport supplies the HTTPS server the requests go to, the verified install, the
 * next started intent, held and released replies, and polling with waitUntil. Outcomes are read
 * from the preferences through pref, from the local trip and location tables, from toasts and
 * dialogs, and from the server's own replies fetched with TripService. The tests after the jobs
 * pin down the branches those flows depend on.
 */
package com.bradatro.license.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bradatro.license.AppTestSupport;
import com.bradatro.license.R;
import com.bradatro.license.SearchVehicleActivity;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.DriverProfileDetailActivity;
import com.bradatro.license.activity.PersonalTripFeedbackActivity;
import com.bradatro.license.activity.SelectTripTypeActivity;
import com.bradatro.license.activity.TripFeedbackActivity;
import com.bradatro.license.activity.TripSubscribersActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.data.model.UserTrip;
import com.bradatro.license.system.services.LocationDataService;
import com.bradatro.license.system.services.LocationService;
import com.bradatro.license.system.services.UserTripDataService;
import com.bradatro.license.trips.fragments.SelectDriverActivity;
import com.bradatro.license.trips.fragments.TripDetailActivity;
import com.bradatro.license.trips.fragments.TripInvoiceActivity;
import com.bradatro.license.trips.fragments.TripNewDriverFormActivity;
import com.bradatro.license.web.api.json.DriverFeedbackRequest;
import com.bradatro.license.web.api.json.TripRating;
import com.bradatro.license.web.api.json.VehicleDTO;
import com.bradatro.license.web.api.services.TripService;
import com.google.android.gms.maps.SupportMapFragment;
import com.sun.net.httpserver.HttpsServer;

/** The trip jobs, from the dashboard of a verified install, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class TripJobsTest {

    /**
     * The application doubles as the Context given to the data services, to TripService and to the
     * preference helpers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before every test. The same call, made in the middle of
        // invoiceShowsItsFailedRequests, is what leaves the server without the session.
        AppTestSupport.startServer();
    }

    @Test
    public void personalTripStartsFromTheDashboard() throws Exception {
        Activity types = tripTypes();
        // an emergency contact removed since: the trip's start leaves none for the panic SMS
        UILApplication.putString(app, "EmergencyContactList", "9845066666");
        // The walk card asks for confirmation, so the dialog's positive button must be clicked
        // before any trip is started.
        types.findViewById(R.id.llwalk).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        String tripId = AppTestSupport.nextStarted(TripDetailActivity.class).getStringExtra("tripId");
        assertEquals(tripId, pref("UserTripId"));
        assertEquals("STARTED", pref("UserTripState"));
        // A walking trip is stored as type "7"; the cab path below stores "1".
        assertEquals("7", pref("UserTripType"));
        assertEquals("", pref("EmergencyContactList"));
        // The start also writes a local UserTrip row under the same id that TripDetailActivity
        // received.
        assertNotNull(new UserTripDataService().getUserTrip(app, tripId));
    }

    @Test
    public void vehicleSearchOpensTheDriversOrTheNewDriverForm() throws Exception {
        Activity search = searchScreen();
        // Choosing the cab card records trip type "1" before any vehicle is searched.
        assertEquals("1", pref("UserTripType"));
        JSONObject vehicle = registerVehicle(1);
        // A blank number is refused with a toast and starts nothing.
        search(search, " ");
        assertEquals("Please enter registation number of vehicle properly.", ShadowToast.getTextOfLatestToast());
        // Lower case, the hyphen and the spaces are dropped, so "ka-01 ab 1234" becomes KA01AB1234
        // and finds the registered vehicle. The drivers screen gets the vehicle's security code.
        search(search, "ka-01 ab 1234");
        Intent drivers = AppTestSupport.nextStarted(SelectDriverActivity.class);
        assertEquals(vehicle.getString("securityCode"), drivers.getStringExtra("securityCode"));
        assertEquals("KA01AB1234", drivers.getStringExtra("regNum"));
        // A number the server does not know opens the new driver form instead, marked with
        // vehicle_not_found.
        search(search, "ka02cd5678");
        Intent form = AppTestSupport.nextStarted(TripNewDriverFormActivity.class);
        assertEquals("KA02CD5678", form.getStringExtra("regNum"));
        assertTrue(form.getBooleanExtra("vehicle_not_found", false));
    }

    @Test
    public void confirmedTripOffersTheVehiclesDrivers() throws Exception {
        Activity search = searchScreen();
        JSONObject vehicle = registerVehicle(1);
        search(search, "KA01AB1234");
        Activity drivers = build(SelectDriverActivity.class, AppTestSupport.nextStarted(SelectDriverActivity.class));
        GridView grid = (GridView) drivers.findViewById(R.id.drivers_list);
        // The grid is filled once the server's reply arrives, so the test polls for the adapter
        // before reading or clicking it.
        AppTestSupport.waitUntil(() -> grid.getAdapter() != null);
        assertEquals("KA01AB1234", text(drivers, R.id.vehicle_number));
        String tripId = pref("UserTripId");
        // After the drivers screen has loaded, a trip id is stored in state NEW. The same id then
        // travels through the profile and Confirm Trip into the trip detail.
        assertEquals("NEW", pref("UserTripState"));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent profile = AppTestSupport.nextStarted(DriverProfileDetailActivity.class);
        assertEquals(vehicle.getString("driverId"), profile.getStringExtra("driverId"));
        assertEquals(tripId, profile.getStringExtra("tripId"));
        Activity profileScreen = build(DriverProfileDetailActivity.class, profile);
        AppTestSupport.waitUntil(() -> actionButton(profileScreen, "Confirm Trip") != null);
        actionButton(profileScreen, "Confirm Trip").performClick();
        assertEquals(tripId, AppTestSupport.nextStarted(TripDetailActivity.class).getStringExtra("tripId"));

        // Adding a driver from a vehicle that was found passes newDriverFlag and the trip already
        // created, not vehicle_not_found.
        drivers.findViewById(R.id.add_new_driver).performClick();
        Intent form = AppTestSupport.nextStarted(TripNewDriverFormActivity.class);
        assertTrue(form.getBooleanExtra("newDriverFlag", false));
        assertEquals(tripId, form.getStringExtra("tripId"));
    }

    @Test
    public void newDriverFormRegistersTheVehicleWithItsPhotos() throws Exception {
        search(searchScreen(), "KA02CD5678");
        Activity form = build(TripNewDriverFormActivity.class, AppTestSupport.nextStarted(TripNewDriverFormActivity.class));
        // A form opened for an unknown vehicle opens with the Vehicle Not Found dialog.
        assertEquals("Vehicle Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("KA02CD5678", text(form, R.id.vehicle_number));
        form.findViewById(R.id.add_driver_image).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        // The picker's result carries an array of Uris under TAG_IMAGE_URI, and each Uri becomes
        // one thumbnail in click_driver_images.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("TAG_IMAGE_URI", new Uri[] {photo("one"), photo("two")}));
        assertEquals(2, ((ViewGroup) form.findViewById(R.id.click_driver_images)).getChildCount());
        // The vehicle type is picked first, so the only field left empty on the first save is the
        // driver name.
        form.findViewById(R.id.vehicle_type_auto_image).performClick();
        form.findViewById(R.id.save_driver_btn).performClick();
        assertEquals("Please enter driver name", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.driver_name)).setText("Ravi");
        form.findViewById(R.id.save_driver_btn).performClick();
        // Saving opens the trip detail with a trip that is still NEW; it has not started yet.
        Intent detail = AppTestSupport.nextStarted(TripDetailActivity.class);
        String driverId = detail.getStringExtra("driverId");
        assertEquals(detail.getStringExtra("tripId"), pref("UserTripId"));
        assertEquals("NEW", pref("UserTripState"));
        // The photos reach the server after the screen has moved on, so the driver profile is
        // polled until it lists both image URLs.
        AppTestSupport.waitUntil(() -> reply(h -> new TripService().getDriverProfile(app, driverId, h))
                .getJSONArray("imagesURL").length() == 2);
    }

    @Test
    public void tripDetailStartsTheTripAndTracksIt() throws Exception {
        Activity detail = cabTripDetail(searchScreen());
        String tripId = pref("UserTripId");
        // The detail screen shows the driver's name in upper case.
        assertEquals("RAVI", text(detail, R.id.driver_name));
        assertEquals("KA02CD5678", text(detail, R.id.vehicle_number));
        assertNotNull(new UserTripDataService().getUserTrip(app, tripId));
        fix(12.97, 77.59);
        // The simulated fix must both put a marker on the map and be uploaded, leaving nothing
        // uncommitted, before the server's dump is checked.
        AppTestSupport.waitUntil(() -> map(detail).getMap().getMarkers().size() == 1
                && new LocationDataService().uncommittedLocations(app).isEmpty());
        assertTrue(dump(tripId).contains("12.97"));

        actionButton(detail, "Trip Log").performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.triplog)).setText("A detour");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        AppTestSupport.waitUntil(() -> "Log Submitted".equals(ShadowToast.getTextOfLatestToast()));
        actionButton(detail, "Report").performClick();
        // The second item of the Report list leads to the toast about the selected contacts.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Your selected contacts"));
        detail.findViewById(R.id.share_btn).performClick();
        assertEquals(tripId, AppTestSupport.nextStarted(TripSubscribersActivity.class).getStringExtra("tripId"));
        detail.findViewById(R.id.link_share_btn).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        // The shared text ends with the stored CurrentTripUID.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(pref("CurrentTripUID")));

        // Opened again while it runs (as from the dashboard's card): the trip is reloaded.
        Activity reopened = build(TripDetailActivity.class, new Intent(app, TripDetailActivity.class).putExtra("tripId", tripId));
        // Reopening a running trip reloads it, which is why at least two markers are expected
        // rather than the one shown live.
        AppTestSupport.waitUntil(() -> map(reopened).getMap().getMarkers().size() >= 2);
        assertEquals("RAVI", text(reopened, R.id.driver_name));
    }

    @Test
    public void tripScreensClosedBeforeTheirRequestFailedShowTheFailure() throws Exception {
        // From here on, held replies come back as HTTP 500 with an empty body.
        AppTestSupport.serveHeldReplies(500, "");
        // Every screen in this test is destroyed before its request fails. The failure toast must
        // still appear, so the callback may not depend on the screen being alive.
        closeBeforeTheFailure(open(SelectDriverActivity.class, new Intent().putExtra("securityCode", "S1")));
        UILApplication.putString(app, "UserTripType", "");
        Intent trip = new Intent().putExtra("tripId", "T1");
        ActivityController<? extends Activity> detail = open(TripDetailActivity.class, trip);
        // A blank stored type is no type (here and on the screens that end the trip): the buttons
        // of a cab trip. The trip is started...
        assertNotNull(actionButton(detail.get(), "Report"));
        // With no stored state, opening the detail starts the trip. Once UserTripId and the
        // STARTED state are stored, opening it again reloads the trip instead.
        closeBeforeTheFailure(detail);
        UILApplication.putString(app, "UserTripId", "T1");
        UILApplication.putString(app, "UserTripState", "STARTED");
        // ...or, once started, reloaded.
        closeBeforeTheFailure(open(TripDetailActivity.class, trip));
        closeBeforeTheFailure(open(TripInvoiceActivity.class, trip));
        // My Trips, on the dashboard
        closeBeforeTheFailure(open(DashboardActivity.class, null));
        // This screen is only opened, and no failure is awaited; the test passes as long as
        // opening it does not throw.
        open(PersonalTripFeedbackActivity.class, trip);
    }

    @Test
    public void finishedCabTripGoesThroughInvoiceAndFeedback() throws Exception {
        Activity detail = cabTripDetail(searchScreen());
        String tripId = pref("UserTripId");
        // Finish Trip asks for confirmation and then opens the invoice.
        actionButton(detail, "Finish Trip").performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Activity invoice = build(TripInvoiceActivity.class, AppTestSupport.nextStarted(TripInvoiceActivity.class));
        AppTestSupport.waitUntil(() -> "Ravi".equals(text(invoice, R.id.driver_name)));
        // The invoice has already cleared the stored trip id once it shows the driver.
        assertNull(pref("UserTripId"));
        invoice.findViewById(R.id.best_feedback).performClick();
        invoice.findViewById(R.id.over_charge_tick).performClick();
        ((EditText) invoice.findViewById(R.id.amount_paid)).setText("12,5");
        invoice.findViewById(R.id.submit_feedback_btn).performClick();
        assertEquals("Please enter a valid amount paid.", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) invoice.findViewById(R.id.amount_paid)).setText("250");
        invoice.findViewById(R.id.submit_feedback_btn).performClick();
        // A valid amount opens the closing feedback screen. There, start_new_button leads back to
        // choosing a trip type, and yes_button finishes the screen.
        Activity closing = build(TripFeedbackActivity.class, AppTestSupport.nextStarted(TripFeedbackActivity.class));
        closing.findViewById(R.id.start_new_button).performClick();
        AppTestSupport.nextStarted(SelectTripTypeActivity.class);
        closing.findViewById(R.id.yes_button).performClick();
        assertTrue(closing.isFinishing());

        // The server's record of the trip gives the driver id, and the driver's feedback list then
        // shows the overcharging tick. The best rating maps back to the best drawable.
        String driverId = reply(h -> new TripService().onGoingTrip(app, tripId, false, h)).getString("driverId");
        DriverFeedbackRequest req = new DriverFeedbackRequest();
        req.setDriverId(driverId);
        JSONObject review = reply(h -> new TripService().getDriverFeedback(app, req, h))
                .getJSONArray("tripFeedbacks").getJSONObject(0);
        assertTrue(review.getBoolean("overcharging"));
        assertEquals(R.drawable.best, TripRating.getImage(review.getInt("rating")));
    }

    @Test
    public void invoiceShowsItsFailedRequests() throws Exception {
        Activity detail = cabTripDetail(searchScreen());
        actionButton(detail, "Finish Trip").performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent opened = AppTestSupport.nextStarted(TripInvoiceActivity.class);
        Activity invoice = build(TripInvoiceActivity.class, opened);
        AppTestSupport.waitUntil(() -> "Ravi".equals(text(invoice, R.id.driver_name)));
        // The server lost the session: the feedback fails, and so does the finish of an invoice opened again.
        AppTestSupport.startServer();
        invoice.findViewById(R.id.submit_feedback_btn).performClick();
        AppTestSupport.waitUntil(() -> failureShown());
        // A failed submit leaves no dialog showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The earlier toast is cleared, so the second wait can only be met by a new failure.
        ShadowToast.reset();
        // The same intent opens the invoice again, and its own request fails too.
        build(TripInvoiceActivity.class, opened);
        AppTestSupport.waitUntil(() -> failureShown());
    }

    @Test
    public void finishedPersonalTripSendsItsPendingPoints() throws Exception {
        tripTypes().findViewById(R.id.llbike).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Activity detail = build(TripDetailActivity.class, AppTestSupport.nextStarted(TripDetailActivity.class));
        String tripId = pref("UserTripId");
        // Points whose upload did not go through, one of an earlier trip with no record here.
        String oldTrip = registerVehicle(1).getString("tripId");
        new LocationDataService().saveUserLocation(app, oldTrip, 11.11, 77.11);
        new LocationDataService().saveUserLocation(app, tripId, 12.97, 77.59);
        actionButton(detail, "Finish Trip").performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        build(PersonalTripFeedbackActivity.class, AppTestSupport.nextStarted(PersonalTripFeedbackActivity.class));
        // After the finish, every pending point is sent, each under its own trip's id, including
        // the point of the trip with no local row.
        AppTestSupport.waitUntil(() -> new LocationDataService().uncommittedLocations(app).isEmpty());
        assertNull(pref("UserTripId"));
        assertTrue(dump(tripId).contains("12.97"));
        assertTrue(dump(oldTrip).contains("11.11"));
    }

    @Test
    public void personalTripClosedBeforeItsFinishReplySendsItsPendingPoints() throws Exception {
        UserTrip trip = new UserTrip();
        trip.setTripId("T1");
        // A local row and a stored id are set up directly, without going through the screens.
        new UserTripDataService().startUserTrip(app, trip);
        UILApplication.putString(app, "UserTripId", "T1");
        new LocationDataService().saveUserLocation(app, "T1", 12.97, 77.59);
        // The finish reply is held, so the screen can be destroyed before it arrives.
        AppTestSupport.serveHeldReplies(200, "{responseCode:'1'}");
        ActivityController<? extends Activity> feedback = open(PersonalTripFeedbackActivity.class, new Intent().putExtra("tripId", "T1"));
        feedback.get().findViewById(R.id.yes_button).performClick();
        // The screen is gone before the reply comes, and the pending points are still sent and the
        // stored id cleared.
        feedback.pause().stop().destroy();
        AppTestSupport.releaseReplies();
        AppTestSupport.waitUntil(() -> new LocationDataService().uncommittedLocations(app).isEmpty());
        assertNull(pref("UserTripId"));
    }

    @Test
    public void scanningASecurityCodeNamesTheVehicle() throws Exception {
        AppTestSupport.verifiedInstall("9845033333", "1234");
        String code = registerVehicle(1).getString("securityCode");
        // Scanning the security code of a registered vehicle returns its registration number.
        assertEquals("KA01AB1234", reply(h -> new TripService().scanSecurityCode(app, code, h)).getString("vehicleNumber"));
    }

    // rules and branches the jobs rest on

    @Test
    public void vehicleWithoutDriversOffersTheAddDriverDialog() throws Exception {
        Activity search = searchScreen();
        registerVehicle(1);
        search(search, "KA01AB1234");
        Intent drivers = AppTestSupport.nextStarted(SelectDriverActivity.class);
        // Every vehicle the server stand-in knows came with a driver: this one reply stands for a
        // vehicle known without any.
        HttpsServer server = AppTestSupport.bareServer();
        // The confirm reply has an empty drivers list and trip id T9.
        server.createContext("/app/rest/trip/confirm", exchange -> {
            // The body uses unquoted keys and single quotes, the same style as the other reply
            // bodies in these tests.
            byte[] body = "{responseCode:'1',responseTypeClass:'TripConfirmResponse',responseObj:{tripId:'T9',drivers:[]}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        build(SelectDriverActivity.class, drivers);
        // With no drivers, the screen offers the Add new driver dialog. The test waits until that
        // dialog is showing, since the reply arrives asynchronously.
        AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Add new driver".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent form = AppTestSupport.nextStarted(TripNewDriverFormActivity.class);
        // The form gets the trip id from the confirm reply.
        assertEquals("T9", form.getStringExtra("tripId"));
        build(TripNewDriverFormActivity.class, form);
        // A form opened this way must not show the Vehicle Not Found dialog that the
        // unknown-number path shows.
        assertFalse("Vehicle Not Found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void vehicleWithoutTypeKeepsTheChosenTripType() throws Exception {
        Activity search = searchScreen();
        // A vehicle registered with a null trip type.
        registerVehicle(null);
        search(search, "KA01AB1234");
        build(SelectDriverActivity.class, AppTestSupport.nextStarted(SelectDriverActivity.class));
        // Loading its drivers leaves the trip type chosen on the dashboard, "1", in place.
        assertEquals("1", pref("UserTripType"));
    }

    @Test
    public void locationServiceSendsEachTripsPendingPointsUnderItsOwnId() throws Exception {
        Activity search = searchScreen();
        String oldTrip = registerVehicle(1).getString("tripId");
        UserTrip row = new UserTrip();
        row.setTripId(oldTrip);
        // The earlier trip gets a local row here, unlike the personal-trip case, and also has one
        // pending point.
        new UserTripDataService().startUserTrip(app, row);
        new LocationDataService().saveUserLocation(app, oldTrip, 11.11, 77.11);
        cabTripDetail(search);
        String tripId = pref("UserTripId");
        // Starting the cab trip starts LocationService. The intent it used is taken so the service
        // can be built with that same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        fix(22.22, 77.22);
        AppTestSupport.waitUntil(() -> new LocationDataService().uncommittedLocations(app).isEmpty());
        assertTrue(dump(oldTrip).contains("11.11"));
        assertTrue(dump(tripId).contains("22.22"));
        // The old point reaches only the old trip, and the new fix reaches only the current trip.
        assertFalse(dump(tripId).contains("11.11"));
    }

    @Test
    public void locationServiceKeepsPendingTheBatchTheServerFailed() throws Exception {
        // Trip OLD, with no record on this phone, has a point left; the server fails its upload and
        // takes that of the current trip NOW.
        HttpsServer server = AppTestSupport.bareServer();
        server.createContext("/app/rest/trip/save_locations", exchange -> {
            // Any upload whose body names "OLD" in quotes fails with 500, and any other upload
            // succeeds.
            boolean old = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").contains("\"OLD\"");
            byte[] body = "{responseCode:'1'}".getBytes();
            exchange.sendResponseHeaders(old ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        UILApplication.putString(app, "UserTripId", "NOW");
        UILApplication.putString(app, "UserTripState", "STARTED");
        new LocationDataService().saveUserLocation(app, "OLD", 11.11, 77.11);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        fix(22.22, 77.22);
        // the current trip's point, once committed, leaves only OLD's pending
        AppTestSupport.waitUntil(() -> new LocationDataService().getLastKnownLocation(app, "NOW") != null
                && new LocationDataService().uncommittedLocations(app).size() == 1);
        assertEquals("OLD", new LocationDataService().uncommittedLocations(app).get(0).getTripId());
    }

    @Test
    public void locationServiceStartedTwiceStopsListeningWhenDestroyed() throws Exception {
        UILApplication.putString(app, "UserTripId", "TWICE");
        UILApplication.putString(app, "UserTripState", "STARTED");
        // Two start commands followed by destroy. The fix that comes after destroy must not be
        // recorded.
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        fix(22.22, 77.22);
        // Any callbacks posted to the main looper are run first, so the null result below is not
        // just a race.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(new LocationDataService().getLastKnownLocation(app, "TWICE"));
    }

    // helpers

    /** The responseObj of the server's reply to the request, which must be code "1". */
    private static JSONObject reply(AppTestSupport.Request request) throws Exception {
        // A code other than "1" fails the test here rather than in the caller.
        JSONObject got = AppTestSupport.reply(request);
        assertEquals("1", got.getString("responseCode"));
        return got.getJSONObject("responseObj");
    }

    /** The trip's points as the server keeps them. */
    private String dump(String tripId) throws Exception {
        // Reads the trip through onGoingTrip with false and returns its locationDump string.
        return reply(h -> new TripService().onGoingTrip(app, tripId, false, h)).getString("locationDump");
    }

    /** Vehicle KA01AB1234 with driver Ravi, registered by the user (in a trip of its own). */
    private JSONObject registerVehicle(Integer type) throws Exception {
        VehicleDTO dto = new VehicleDTO();
        dto.setRegistrationNumber("KA01AB1234");
        dto.setDriverName("Ravi");
        // The type may be null; that is how the vehicle without a type is made.
        dto.setTripType(type);
        // The reply also carries the vehicle's security code, its driver id and the id of the trip
        // it was saved in, and callers read each of these.
        dto.setOneStepTrip(true);
        return reply(h -> new TripService().saveVehicleDriver(app, dto, h));
    }

    private Activity tripTypes() throws Exception {
        // verifiedInstall returns the intent that opens the dashboard for a verified user.
        Activity dash = build(DashboardActivity.class, AppTestSupport.verifiedInstall("9845033333", "1234"));
        dash.findViewById(R.id.start_new_trip_layout_card).performClick();
        return build(SelectTripTypeActivity.class, AppTestSupport.nextStarted(SelectTripTypeActivity.class));
    }

    private Activity searchScreen() throws Exception {
        // Clicks the cab card and confirms; the search screen is what the confirmation opens.
        tripTypes().findViewById(R.id.llcab).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        return build(SearchVehicleActivity.class, AppTestSupport.nextStarted(SearchVehicleActivity.class));
    }

    private static void search(Activity search, String number) {
        ((EditText) search.findViewById(R.id.veh_reg_num)).setText(number);
        // Sets the number and presses search, so each call replaces the previous text.
        search.findViewById(R.id.search_vehicle_btn).performClick();
    }

    /** A cab trip with a new driver, through the new driver form, once the server started it. */
    private Activity cabTripDetail(Activity search) throws Exception {
        // KA02CD5678 is never registered, so it always leads to the new driver form.
        search(search, "KA02CD5678");
        Activity form = build(TripNewDriverFormActivity.class, AppTestSupport.nextStarted(TripNewDriverFormActivity.class));
        ((EditText) form.findViewById(R.id.driver_name)).setText("Ravi");
        form.findViewById(R.id.save_driver_btn).performClick();
        Activity detail = build(TripDetailActivity.class, AppTestSupport.nextStarted(TripDetailActivity.class));
        // The trip becomes STARTED only after the detail screen's own request succeeds, so the
        // helper polls for the stored state.
        AppTestSupport.waitUntil(() -> "STARTED".equals(pref("UserTripState")));
        return detail;
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix carries the current time, and the simulated LocationManager delivers it to
        // registered listeners.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    }

    private Uri photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes an 8x8 PNG to the cache directory and returns its file Uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Activity build(Class<? extends Activity> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views and first
        // requests exist when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen as the app opens it; its replies are held. */
    private ActivityController<? extends Activity> open(Class<? extends Activity> type, Intent intent) {
        // Clears the old toast so failureShown sees only this screen's toast. Replies are held
        // before setup, so any request made while the screen opens waits.
        ShadowToast.reset();
        AppTestSupport.holdReplies();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Closes the screen, then lets its request fail and waits for the failure's message. */
    private void closeBeforeTheFailure(ActivityController<? extends Activity> screen) throws Exception {
        // The order matters: the screen is destroyed first, and only then are replies released, so
        // every failure arrives after the screen has closed.
        screen.pause().stop().destroy();
        AppTestSupport.releaseReplies();
        AppTestSupport.waitUntil(() -> failureShown());
    }

    private boolean failureShown() {
        // Compares the latest toast with request_fail_message, so the check is false when no toast
        // has been shown.
        return app.getString(R.string.request_fail_message).equals(ShadowToast.getTextOfLatestToast());
    }

    private static SupportMapFragment map(Activity activity) {
        return (SupportMapFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private String pref(String key) {
        // Returns null for a cleared key, as the checks on UserTripId expect.
        return UILApplication.getString(app, key);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickDialog(int which) {
        // Always acts on the most recent dialog, so it must follow directly the click that opened
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** The button with the text among those the screen added to add_new_driver_cont, or null. */
    private static Button actionButton(Activity activity, String text) {
        // Returns null when the screen has no such row. Every child is cast to Button, so the row
        // must hold only buttons.
        ViewGroup row = (ViewGroup) activity.findViewById(R.id.add_new_driver_cont);
        for (int i = 0; row != null && i < row.getChildCount(); i++) {
            if (text.equals(((Button) row.getChildAt(i)).getText().toString())) {
                return (Button) row.getChildAt(i);
            }
        }
        return null;
    }
}
