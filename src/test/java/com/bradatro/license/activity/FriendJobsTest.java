/*
 * Walks the app's social and driver features end to end against the AppServer. Each test starts
 * from a dashboard reached through a real registration. PhoneBook answers the contact picker's
 * queries, and pick and pickImage take the place of the picker screens by delivering results
 * straight to the asking activity. Screens are opened from the next started intent, dialogs are
 * found by title or by being newer than the last one, and every wait goes through
 * AppTestSupport.waitUntil so the app's HTTP callbacks run. Tests with two phones register the
 * friend's number first, then clear the stored preferences so the same process acts as the other
 * install.
 */
package com.bradatro.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatro.license.AppTestSupport;
import com.bradatro.license.R;
import com.bradatro.license.SearchVehicleActivity;
import com.bradatro.license.system.services.LocationService;
import com.bradatro.license.trips.fragments.SelectDriverActivity;
import com.bradatro.license.trips.fragments.TripDetailActivity;
import com.bradatro.license.trips.fragments.TripNewDriverFormActivity;
import com.bradatro.license.web.api.json.FriendAppStatus;
import com.bradatro.license.web.api.json.FriendDTO;
import com.bradatro.license.web.api.services.TripService;
import com.giljulio.imagepicker.ui.ImagePickerActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

/**
 * Issue 10's jobs from a verified install's dashboard: contacts, trip subscribers, a friend's trip
 * on the map, my profile, and a driver's profile, photos and details.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

    /** A picked photo: a 7 x 5 red PNG. */
    private static final String RED_7X5_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAcAAAAFCAIAAAAG+GGPAAAAEklEQVR4nGP4z8CAibAIUUUUAKEvIt57lX2fAAAAAElFTkSuQmCC";

    /**
     * The application context that stored settings are read from and that intents are built with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The phone book: contact 7, "Asha", with the numbers of the last pick. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so pick can set the numbers on the provider instance Robolectric created; it
         * keeps the last pick's numbers until the next pick.
         */
        static String[] numbers = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Phone queries are matched by URI prefix, so any query under the Phone content URI
            // gets every number of the last pick, one row each. A pick with no numbers gives a
            // cursor with no rows.
            if (uri.toString().startsWith(Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {Phone.NUMBER});
                for (String number : numbers) {
                    phones.addRow(new Object[] {number});
                }
                return phones;
            }
            // Any other query, such as one for the picked contact's own URI, gets the single
            // contact row, whatever its selection.
            MatrixCursor contact = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME});
            contact.addRow(new Object[] {"7", "Asha"});
            return contact;
        }

        /**
         * The writing methods change nothing and return no rows and no URI.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        // Registered under the contacts authority, so the app's ContentResolver queries for
        // contacts reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The app's trips database is held by a static helper: closed, so the next test starts without these trips. */
    @Test
    public void contactsAddedFromThePhoneBookAndTheirOptions() throws Exception {
        Activity dash = dashboard("9845055555");
        ((ListView) dash.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        // Drawer row 1, clicked just above with no row view, opens the contacts screen.
        Activity contacts = open(FriendManagerActivity.class);
        // With no contacts yet, the screen offers an Add New dialog; its positive button starts
        // the contact pick.
        dialogTitled("Add New").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pick(contacts, "9845066666");
        // The picked number has not registered on the AppServer, and the app reports this as no
        // app installed.
        AlertDialog invite = dialogTitled("No App Installed");
        grid(contacts, R.id.friends_list, 1);
        // The contact is saved and listed while the invite dialog stays open.
        assertTrue(invite.isShowing());
        invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the invite starts a share with ACTION_SEND; started skips past other intents
        // to find it.
        assertNotNull(started(Intent.ACTION_SEND));

        assertEquals(Arrays.asList("Invite contact", "Emergency contact", "Delete contact"), options(contacts, 0));
        choose("Emergency contact");
        // With one contact flagged, the stored emergency list is exactly that contact's number.
        waitUntil(() -> "9845066666".equals(UILApplication.getString(app, "EmergencyContactList")));
        assertEquals(Arrays.asList("Invite contact", "Remove from emergency list", "Delete contact"), options(contacts, 0));
        // Deleting the flagged contact also removes it from the stored emergency list.
        choose("Delete contact");
        // the last friend gone: no emergency number is left for the panic SMS
        waitUntil(() -> "".equals(UILApplication.getString(app, "EmergencyContactList")));
        // The empty list brings back Add New; its negative button leaves for the dashboard.
        dialogTitled("Add New").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);
    }

    @Test
    public void leavingTheContactsWhileTheyLoad() throws Exception {
        // Every request this screen makes is held, then answered with 500 after the screen is
        // gone; the failure still shows the request-failed toast.
        leaveWhileLoading(new Intent(app, FriendManagerActivity.class));
        assertEquals(app.getString(R.string.request_fail_message), ShadowToast.getTextOfLatestToast());

        // a contact's details come after the user has left
        AppTestSupport.startServer();
        AppTestSupport.verifiedInstall("9845055555", "1234");
        // The friend is added through the app's own service call rather than the picker, and reply
        // waits for the server's answer.
        AppTestSupport.reply(h -> new TripService().addFriend(app, null, "9845066666", "Asha", null, h));
        ActivityController<FriendManagerActivity> contacts = Robolectric.buildActivity(FriendManagerActivity.class).setup();
        AdapterView<?> grid = grid(contacts.get(), R.id.friends_list, 1);
        // Tapping the row starts loading the contact's details behind a dialog.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        // Destroying the screen mid-load must dismiss that dialog, and the late reply that idleFor
        // then runs must not throw.
        contacts.pause().stop().destroy();
        assertFalse(loading.isShowing());
        AppTestSupport.idleFor(1000);
    }

    @Test
    public void contactDetailsShowTheContactsAppStatus() throws Exception {
        AppTestSupport.verifiedInstall("9845055555", "1234");
        AppTestSupport.reply(h -> new TripService().addFriend(app, null, "9845066666", "Asha", null, h));
        // The detail screen takes the contact by number, in the contactNumber extra.
        Activity detail = Robolectric.buildActivity(FriendDetailActivity.class,
                new Intent(app, FriendDetailActivity.class).putExtra("contactNumber", "9845066666")).setup().get();
        // Waits for exactly six status rows; then the title of the first is checked.
        AdapterView<?> rows = grid(detail, R.id.friend_app_status_list, 6);
        assertEquals("App Installed", ((FriendAppStatus) rows.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void nonLatinNamesOfAContactAndOfMyProfileKeepTheirLetters() throws Exception {
        Activity dash = dashboard("9845055555");
        // A Devanagari name goes to the server through the service call and must come back in the
        // list letter for letter.
        AppTestSupport.reply(h -> new TripService().addFriend(app, null, "9845066666", "आशा", null, h));
        shadowOf(dash).clickMenuItem(R.id.default_contact);
        AdapterView<?> contacts = grid(open(FriendManagerActivity.class), R.id.friends_list, 1);
        assertEquals("आशा", ((FriendDTO) contacts.getAdapter().getItem(0)).getFullName());

        shadowOf(dash).clickMenuItem(R.id.profile);
        final Activity profile = open(UserProfileActivity.class);
        // The save button gets a click listener only once the profile has loaded, so this waits
        // for the load.
        waitUntil(() -> profile.findViewById(R.id.save_profile_button).hasOnClickListeners());
        ((EditText) profile.findViewById(R.id.first_name)).setText("Анна");
        ((EditText) profile.findViewById(R.id.last_name)).setText("Рао");
        // Cyrillic names are entered and saved; saving finishes the screen.
        profile.findViewById(R.id.save_profile_button).performClick();
        waitUntil(() -> profile.isFinishing());
        shadowOf(dash).clickMenuItem(R.id.profile);
        final Activity again = open(UserProfileActivity.class);
        waitUntil(() -> again.findViewById(R.id.save_profile_button).hasOnClickListeners());
        // The reopened screen shows the stored last name with its Cyrillic letters intact.
        assertEquals("Рао", text(again, R.id.last_name));
    }

    @Test
    public void contactPicksAndOptionsFollowThePhoneBookAndTheServer() throws Exception {
        // The friend's number is registered first, so the friend has the app when picked below.
        AppTestSupport.verifiedInstall("9845077777", "1234");
        UILApplication.getSharedPreferences(app).edit().clear().commit(); // the friend's phone
        Activity dash = dashboard("9845055555");
        shadowOf(dash).clickMenuItem(R.id.default_contact);
        Activity contacts = open(FriendManagerActivity.class);
        dialogTitled("Add New").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A pick with no numbers: PhoneBook returns no phone rows, and the app says so in a
        // dialog.
        pick(contacts);
        dialogTitled("No Contact Number Found");
        // Tapping Add again starts a new pick.
        contacts.findViewById(R.id.add_contact_cont).performClick();
        // Two numbers make the app ask which one to add; the second, the friend's, is chosen.
        pick(contacts, "9845088888", "9845077777");
        dialogTitled(contacts.getString(R.string.select_contact_number_to_add));
        choose("9845077777");
        final AdapterView<?> grid = grid(contacts, R.id.friends_list, 1);
        // The row's name is the one PhoneBook gives contact 7.
        assertEquals("Asha", ((FriendDTO) grid.getAdapter().getItem(0)).getFullName());
        // the friend has the app: no invite, but sharing every trip
        assertEquals(Arrays.asList("Share all trips", "Emergency contact", "Delete contact"), options(contacts, 0));
        choose("Share all trips");
        // Waits until Share all trips has set the row's default-contact flag.
        waitUntil(() -> ((FriendDTO) grid.getAdapter().getItem(0)).getDefaultContact());
        // With the flag set, the first option becomes its reverse.
        assertEquals("Stop sharing every trip", options(contacts, 0).get(0));
        choose("Stop sharing every trip");
        waitUntil(() -> !((FriendDTO) grid.getAdapter().getItem(0)).getDefaultContact());
        // the stored emergency list follows the flags: "" once none is left
        options(contacts, 0);
        choose("Emergency contact");
        waitUntil(() -> "9845077777".equals(UILApplication.getString(app, "EmergencyContactList")));
        options(contacts, 0);
        choose("Remove from emergency list");
        waitUntil(() -> "".equals(UILApplication.getString(app, "EmergencyContactList")));

        // A new pick of the same number written with a space must count as a duplicate, so numbers
        // are compared with the space ignored.
        contacts.findViewById(R.id.add_contact_cont).performClick();
        pick(contacts, "98450 77777");
        waitUntil(() -> "This contact is already in your list".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tripSubscribersFromTheTripDetail() throws Exception {
        AppTestSupport.verifiedInstall("9845077777", "1234");
        UILApplication.getSharedPreferences(app).edit().clear().commit(); // the friend's phone
        // The user's walk trip, started after the friend's install; share opens the trip's
        // subscribers.
        Activity detail = walk(dashboard("9845055555"));
        detail.findViewById(R.id.share_btn).performClick();
        final Activity subscribers = open(TripSubscribersActivity.class);
        subscribers.findViewById(R.id.add_contact_cont).performClick();
        pick(subscribers, "9845077777");
        final AdapterView<?> grid = grid(subscribers, R.id.friends_list, 1);
        // A subscriber of the current trip has one more option, to stop sharing that trip.
        assertEquals(Arrays.asList("Share all trips", "Stop sharing current trip", "Emergency contact",
                "Delete contact"), options(subscribers, 0));
        choose("Emergency contact");
        waitUntil(() -> "9845077777".equals(UILApplication.getString(app, "EmergencyContactList")));
        options(subscribers, 0);
        choose("Stop sharing current trip");
        // The adapter in place now, so the wait below can tell when the list has been replaced.
        final Object shown = grid.getAdapter();
        // the list comes back empty: no emergency number is left for the panic SMS
        waitUntil(() -> "".equals(UILApplication.getString(app, "EmergencyContactList")));
        // options is called inside the wait, so each round opens the action dialog again until the
        // row offers to share the current trip.
        waitUntil(() -> options(subscribers, 0).contains("Share current trip"));
        choose("Share current trip");
        // A new adapter means the list was reloaded; its row must show the friend sharing the
        // current trip.
        waitUntil(() -> grid.getAdapter() != shown);
        assertTrue(((FriendDTO) grid.getAdapter().getItem(0)).getSharedTripContact());
    }

    @Test
    public void tripSubscribersLeftWhileTheyLoadOrOfATripTheServerRefuses() throws Exception {
        // The same intent serves both halves of the test: first against held 500 replies, then
        // against the AppServer.
        Intent unknownTrip = new Intent(app, TripSubscribersActivity.class).putExtra("tripId", "T0");
        leaveWhileLoading(unknownTrip);
        assertEquals(app.getString(R.string.request_fail_message), ShadowToast.getTextOfLatestToast());

        // refused ("Trip not found"): a reply without its list
        AppTestSupport.startServer();
        AppTestSupport.verifiedInstall("9845055555", "1234");
        // The screen is set up and left to take the refusal; the test passes as long as nothing
        // throws while idling.
        Robolectric.buildActivity(TripSubscribersActivity.class, unknownTrip).setup();
        AppTestSupport.idleFor(1000);
    }

    @Test
    public void aFriendsTripOnTheMapFromTheNotification() throws Exception {
        AppTestSupport.verifiedInstall("9845077777", "1234");
        UILApplication.getSharedPreferences(app).edit().clear().commit(); // the friend's phone
        // The user's walk, with the friend registered before it.
        Activity detail = walk(dashboard("9845055555"));
        // the tracking service the trip started, run as the system would
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Two GPS fixes 0.01 degree apart in latitude and longitude are simulated after the
        // service has started; the map below must show both.
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        gps.simulateLocation(fix(12.9716, 77.5946));
        gps.simulateLocation(fix(12.9816, 77.6046));
        // The friend becomes a subscriber of the running trip, which the friend's feed shows below
        // as a card.
        detail.findViewById(R.id.share_btn).performClick();
        Activity subscribers = open(TripSubscribersActivity.class);
        subscribers.findViewById(R.id.add_contact_cont).performClick();
        pick(subscribers, "9845077777");
        grid(subscribers, R.id.friends_list, 1);

        // the friend's phone: the notification of the shared trip opens its map
        String tripId = UILApplication.getString(app, "UserTripId");
        // The trip id was read just before this, for the refreshed map's check at the end.
        // Clearing the preferences drops the user's stored session, and verifying the friend's
        // number again makes this process the friend's phone.
        UILApplication.getSharedPreferences(app).edit().clear().commit();
        Activity feed = dashboard("9845077777");
        AdapterView<?> cards = (AdapterView<?>) feed.findViewById(R.id.card_list);
        // The feed loads asynchronously; its first card is the notice of the shared trip.
        waitUntil(() -> cards.getAdapter() != null);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        final Activity notice = open(NotificationDetailActivity.class);
        // The map link gets its click listener once the notice has loaded.
        waitUntil(() -> notice.findViewById(R.id.friend_location_map).hasOnClickListeners());
        notice.findViewById(R.id.friend_location_map).performClick();
        FragmentActivity map = (FragmentActivity) open(FriendLocationActivity.class);
        // The GoogleMap of the screen's map fragment, read for its markers and its camera.
        final GoogleMap shown = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // the route's marks, the camera on its first
        waitUntil(() -> shown.getMarkers().size() >= 2);
        List<Double> latitudes = new ArrayList<Double>();
        for (Marker mark : shown.getMarkers()) {
            latitudes.add(mark.getPosition().latitude);
        }
        assertTrue(latitudes.contains(12.9716) && latitudes.contains(12.9816));
        // The camera's latitude must equal the first marker's exactly; a delta of 0 allows no
        // rounding.
        assertEquals(latitudes.get(0), shown.getCameraPosition().target.latitude, 0);
        // a walk: the walker's name and the trip type's icon
        assertEquals("9845055555", text(map, R.id.vehicle_number));
        assertEquals(1, ((ViewGroup) map.findViewById(R.id.tripTypeSec)).getChildCount());
        // the menu's Refresh opens the map anew
        shadowOf(map).clickMenuItem(R.id.refresh_map);
        // Refresh finishes this map and starts a new one for the same trip.
        assertTrue(map.isFinishing());
        assertEquals(tripId, AppTestSupport.nextStarted(FriendLocationActivity.class).getStringExtra("tripId"));
    }

    @Test
    public void leavingTheFriendsMapWhileItLoads() throws Exception {
        // T1 is only an extra here, since every reply is the held 500.
        leaveWhileLoading(new Intent(app, FriendLocationActivity.class).putExtra("tripId", "T1"));
        assertEquals(app.getString(R.string.request_fail_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myProfileShowsSavesTheNameAndTakesAPhoto() throws Exception {
        Activity dash = dashboard("9845055555");
        ((ListView) dash.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        // Drawer row 2, clicked above with no row view, opens the profile; its number is the one
        // registered.
        Activity profile = open(UserProfileActivity.class);
        assertEquals("9845055555", text(profile, R.id.phone_number));
        waitUntil(() -> profile.findViewById(R.id.save_profile_button).hasOnClickListeners());

        // a photo from the picker shows at once and goes up
        profile.findViewById(R.id.profile_image).performClick();
        // The image tap starts the picker for a result, and pickImage answers it with the
        // 7-pixel-wide file.
        pickImage(profile);
        final ImageView photo = (ImageView) profile.findViewById(R.id.profile_image);
        // The shown drawable has the picked file's width, so the image is set before any upload
        // reply.
        assertEquals(7, photo.getDrawable().getIntrinsicWidth());
        // The upload's loading dialog closes once the reply arrives.
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // the number cannot change, and a blank first name is refused
        profile.findViewById(R.id.phone_number).performClick();
        assertEquals(profile.getString(R.string.cant_change_phone_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) profile.findViewById(R.id.first_name)).setText("  ");
        // A first name made only of spaces counts as blank.
        profile.findViewById(R.id.save_profile_button).performClick();
        assertEquals(profile.getString(R.string.invalid_first_name), ShadowToast.getTextOfLatestToast());

        ((EditText) profile.findViewById(R.id.first_name)).setText("  anna ");
        ((EditText) profile.findViewById(R.id.last_name)).setText("rao");
        profile.findViewById(R.id.save_profile_button).performClick();
        waitUntil(() -> profile.isFinishing());
        assertEquals("Profile Saved", ShadowToast.getTextOfLatestToast());
        // Stored trimmed with a capital first letter under UserFirtName: "  anna " becomes "Anna".
        assertEquals("Anna", UILApplication.getString(app, "UserFirtName"));

        // opened again from the menu: the server's name and photo
        shadowOf(dash).clickMenuItem(R.id.profile);
        final Activity again = open(UserProfileActivity.class);
        waitUntil(() -> again.findViewById(R.id.save_profile_button).hasOnClickListeners());
        // The last name comes back from the server capitalized too: "rao" becomes "Rao".
        assertEquals("Rao", text(again, R.id.last_name));
        final ImageView shown = (ImageView) again.findViewById(R.id.profile_image);
        // The photo arrives from the server after the screen opens, so the test waits for it
        // rather than checking at once.
        waitUntil(() -> shown.getDrawable().getIntrinsicWidth() == 7);
    }

    @Test
    public void aPhotoThatFailsToGoUpClosesItsLoadingDialog() throws Exception {
        Activity dash = dashboard("9845055555");
        ((ListView) dash.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        Activity profile = open(UserProfileActivity.class);
        waitUntil(() -> profile.findViewById(R.id.save_profile_button).hasOnClickListeners());
        AppTestSupport.startServer(); // the session has ended: the upload is refused (HTTP 401)
        profile.findViewById(R.id.profile_image).performClick();
        pickImage(profile);
        // Even a refused upload must close its loading dialog.
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void driverPhotosFromTheTripDetail() throws Exception {
        // A cab trip whose new driver is added on the way, with the plate and name typed as given.
        final Activity detail = cab(dashboard("9845055555"), "KA01AB1234", "ravi");
        // The driver image gets its listener once the trip detail has loaded.
        waitUntil(() -> detail.findViewById(R.id.driver_profie_image).hasOnClickListeners());
        detail.findViewById(R.id.driver_profie_image).performClick();
        final Activity photos = open(DriverImageActivity.class);
        // The photos screen shows the driver's name in capitals; the info line fills the missing
        // licence and batch number with fixed texts.
        waitUntil(() -> "RAVI".equals(text(photos, R.id.driver_name)));
        assertEquals("M: 9845011111 / DL not added / No batch number",
                text(photos, R.id.driver_info));
        photos.findViewById(R.id.add_driver_photo_ll).performClick();
        pickImage(photos);
        // The uploaded photo shows as the grid's single tile.
        AdapterView<?> grid = grid(photos, R.id.driver_images, 1);
        View tile = grid.getAdapter().getView(0, null, grid);
        // the row's 120dp, whatever the picture's own size
        assertEquals(Math.round(120 * photos.getResources().getDisplayMetrics().density), tile.getLayoutParams().height);
        grid.performItemClick(tile, 0, 0);
        String url = AppTestSupport.nextStarted(FullScreenImageActivity.class).getStringExtra("ImageURL");
        // The full-screen view gets the photo's URL under the AppServer's photo path.
        assertTrue(url.startsWith("https://www.appserver.example:8080/app/rest/photo/"));
        shadowOf(photos).clickMenuItem(R.id.cancel);
        assertTrue(photos.isFinishing());
    }

    @Test
    public void editADriversDetailsFromThePhotos() throws Exception {
        final Activity detail = cab(dashboard("9845055555"), "KA01AB1234", "ravi");
        waitUntil(() -> detail.findViewById(R.id.driver_profie_image).hasOnClickListeners());
        detail.findViewById(R.id.driver_profie_image).performClick();
        // The edit link on the photos screen opens the driver's form, filled in with the current
        // details.
        open(DriverImageActivity.class).findViewById(R.id.edit_driver_profile_ll).performClick();
        final Activity form = open(DriverUpdateProfileActivity.class);
        waitUntil(() -> form.findViewById(R.id.add_driver_photo_ll).hasOnClickListeners());
        assertEquals("ravi", text(form, R.id.driver_name));
        assertEquals("9845011111", text(form, R.id.contact_number));
        // the form's check: a number that is not a phone number
        ((TextView) form.findViewById(R.id.contact_number)).setText("98450-1");
        // On this form add_driver_photo_ll submits; the invalid number is refused with a toast.
        form.findViewById(R.id.add_driver_photo_ll).performClick();
        assertEquals("Not a valid phone number", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.contact_number)).setText("9845012121");
        ((TextView) form.findViewById(R.id.driver_license)).setText("DL-0420");
        ((TextView) form.findViewById(R.id.batch_number)).setText("B7");
        // Valid details are saved: the form finishes and the photos screen opens again.
        form.findViewById(R.id.add_driver_photo_ll).performClick();
        final Activity photos = open(DriverImageActivity.class);
        assertTrue(form.isFinishing());
        // The info line's format once every field is set, with the spacing exactly as the app
        // writes it.
        waitUntil(() -> "M: 9845012121 /  DL: DL-0420 /  B. No: B7".equals(text(photos, R.id.driver_info)));
    }

    @Test
    public void driverProfileFromTheDriverList() throws Exception {
        Activity dash = dashboard("9845055555");
        final Activity detail = cab(dash, "KA01AB1234", "ravi");
        waitUntil(() -> detail.findViewById(R.id.driver_profie_image).hasOnClickListeners());
        detail.findViewById(R.id.driver_profie_image).performClick();
        Activity photos = open(DriverImageActivity.class);
        photos.findViewById(R.id.add_driver_photo_ll).performClick();
        pickImage(photos);
        // The driver now has one photo, which the profile's grid below shows.
        grid(photos, R.id.driver_images, 1);

        // a second cab in the same vehicle offers its drivers
        dash.findViewById(R.id.start_new_trip_layout_card).performClick();
        open(SelectTripTypeActivity.class).findViewById(R.id.llcab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity search = open(SearchVehicleActivity.class);
        ((TextView) search.findViewById(R.id.veh_reg_num)).setText("ka01ab1234");
        // The plate typed in lower case must still find the vehicle, which now has a driver to
        // choose.
        search.findViewById(R.id.search_vehicle_btn).performClick();
        Activity select = open(SelectDriverActivity.class);
        AdapterView<?> drivers = grid(select, R.id.drivers_list, 1);
        drivers.performItemClick(drivers.getAdapter().getView(0, null, drivers), 0, 0);
        final Activity profile = open(DriverProfileDetailActivity.class);
        // The profile's name line joins the name and phone number with a slash.
        waitUntil(() -> "ravi/9845011111".equals(text(profile, R.id.driver_name)));
        // One trip so far, the first cab.
        assertEquals("1", text(profile, R.id.trip_count));
        assertEquals("0", text(profile, R.id.cases_count));

        AdapterView<?> images = grid(profile, R.id.driver_images, 1);
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        final ImageView enlarged = (ImageView) open(FullScreenImageActivity.class).findViewById(R.id.enlarge_image);
        // The enlarged image loads asynchronously; a width of 7 shows it is the uploaded photo.
        waitUntil(() -> enlarged.getDrawable() != null && enlarged.getDrawable().getIntrinsicWidth() == 7);

        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 holds the reviews. The container exists only once that page is created, and it
        // must then be empty.
        waitUntil(() -> profile.findViewById(R.id.showing_review_cont) != null
                && ((ViewGroup) profile.findViewById(R.id.showing_review_cont)).getChildCount() == 0);

        ViewGroup actions = (ViewGroup) profile.findViewById(R.id.add_new_driver_cont);
        // The second child of the action row confirms the trip with this driver.
        assertEquals("Confirm Trip", ((TextView) actions.getChildAt(1)).getText().toString());
        actions.getChildAt(1).performClick();
        Intent trip = AppTestSupport.nextStarted(TripDetailActivity.class);
        // The trip detail opens for the trip stored under UserTripId, with a driver id.
        assertEquals(UILApplication.getString(app, "UserTripId"), trip.getStringExtra("tripId"));
        assertNotNull(trip.getStringExtra("driverId"));
        shadowOf(profile).clickMenuItem(R.id.cancel);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void leavingADriversProfileOrPhotosWhileTheyLoad() throws Exception {
        // Each call serves a new set of held replies, so the second screen is checked on its own.
        leaveWhileLoading(new Intent(app, DriverProfileDetailActivity.class).putExtra("driverId", "D1"));
        leaveWhileLoading(new Intent(app, DriverImageActivity.class).putExtra("driverId", "D1"));
    }

    // helpers

    /**
     * Opens the screen on a server that answers (HTTP 500) only once the user has left it: its
     * loading dialogs close with it, and the failed replies that come after are then taken.
     */
    private static void leaveWhileLoading(Intent intent) throws Exception {
        // Every request gets an empty HTTP 500, held until the screen is gone.
        AppTestSupport.serveHeldReplies(500, "");
        // The activity class comes from the intent's component, so any screen can be passed in.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Copied so the check below sees the dialogs shown during setup; there must be at least
        // one, the loading dialog.
        List<Dialog> loading = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
        assertFalse(loading.isEmpty());
        // Full teardown of the screen, as when the user leaves it.
        screen.pause().stop().destroy();
        for (Dialog dialog : loading) {
            assertFalse(dialog.isShowing());
        }
        // Only now do the held 500 replies go out, reaching the callbacks of a destroyed screen;
        // idleFor runs them.
        AppTestSupport.releaseReplies();
        AppTestSupport.idleFor(1000);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A cab trip from the dashboard in a vehicle the server does not know: its driver is added on the way. */
    private static Activity cab(Activity dash, String plate, String driver) throws Exception {
        // Card, trip type, confirm dialog, then vehicle search; the unknown plate leads to the
        // new-driver form.
        dash.findViewById(R.id.start_new_trip_layout_card).performClick();
        open(SelectTripTypeActivity.class).findViewById(R.id.llcab).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity search = open(SearchVehicleActivity.class);
        ((TextView) search.findViewById(R.id.veh_reg_num)).setText(plate);
        search.findViewById(R.id.search_vehicle_btn).performClick();
        Activity form = open(TripNewDriverFormActivity.class);
        ((TextView) form.findViewById(R.id.driver_name)).setText(driver);
        ((TextView) form.findViewById(R.id.driver_phone)).setText("9845011111");
        // The driver's phone is always the same number; saving opens the trip detail.
        form.findViewById(R.id.save_driver_btn).performClick();
        return open(TripDetailActivity.class);
    }

    /** Answers the screen's image pick as the picker does: the picked image as a file Uri. */
    private static void pickImage(Activity screen) throws Exception {
        // Idling first lets the tap's request for a result be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // A temp file holds the picture, because the picker's result carries file Uris.
        File file = File.createTempFile("picked", ".png");
        Files.write(file.toPath(), Base64.getDecoder().decode(RED_7X5_PNG));
        // Requests for results are taken in order until the picker's; any before it are dropped.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (!ImagePickerActivity.class.getName().equals(request.getComponent().getClassName())) {
            request = shadowOf(screen).getNextStartedActivityForResult().intent;
        }
        // The result carries an array of Uris under TAG_IMAGE_URI, here holding one file.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("TAG_IMAGE_URI", new Uri[] {Uri.fromFile(file)}));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Only the provider, position and current time are set on the fix.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Starts a walk from the dashboard, the shortest trip the app offers, and opens its detail. */
    private static Activity walk(Activity dash) throws Exception {
        dash.findViewById(R.id.start_new_trip_layout_card).performClick();
        // llwalk picks the walk type, and the confirm dialog's positive button starts the trip.
        open(SelectTripTypeActivity.class).findViewById(R.id.llwalk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return open(TripDetailActivity.class);
    }

    private static Activity dashboard(String number) throws Exception {
        // Every call registers and verifies the number again, so calling it with the friend's
        // number makes this process that install.
        Intent intent = AppTestSupport.verifiedInstall(number, "1234");
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) throws Exception {
        // Built from the started intent, so the screen gets the extras the app passed.
        return Robolectric.buildActivity(screen, AppTestSupport.nextStarted(screen)).setup().get();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        AppTestSupport.waitUntil(condition);
    }

    /** The next intent started with this action, or null. */
    private static Intent started(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        do {
            // Intents without the action are taken off the queue and lost; the result is null once
            // the queue is empty.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !action.equals(intent.getAction()));
        return intent;
    }

    /** The newest dialog, once it shows with this title. */
    private static AlertDialog dialogTitled(final String title) throws Exception {
        // A missing title reads as "null" through String.valueOf, so it never equals a real title;
        // the dialog must also be showing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers the screen's contact pick with contact 7 having these numbers. */
    private static void pick(Activity screen, String... numbers) {
        // Set before the result is delivered, so the app's phone query returns these numbers.
        PhoneBook.numbers = numbers;
        shadowOf(Looper.getMainLooper()).idle();
        // Takes requests for results until the contact pick, dropping any others.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(request.getAction())) {
            request = shadowOf(screen).getNextStartedActivityForResult().intent;
        }
        // The result is contact 7's URI, which PhoneBook answers with its single row.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
    }

    /** Waits until the grid holds this many rows. */
    private static AdapterView<?> grid(final Activity screen, final int id, final int rows) throws Exception {
        // The count must equal rows exactly; a grid with more rows also keeps the wait going.
        waitUntil(() -> {
            AdapterView<?> grid = (AdapterView<?>) screen.findViewById(id);
            return grid.getAdapter() != null && grid.getAdapter().getCount() == rows;
        });
        return (AdapterView<?>) screen.findViewById(id);
    }

    /** Taps the grid's row and returns the options of the dialog that opens. */
    private static List<String> options(Activity screen, int row) throws Exception {
        // The dialog showing before the tap, so an earlier Choose Action dialog is not taken for
        // the new one.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.friends_list);
        grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("Choose Action"));
        List<String> list = new ArrayList<String>();
        for (CharSequence item : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()) {
            list.add(item.toString());
        }
        return list;
    }

    private static void choose(String option) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The option is clicked by its index in the dialog's list of items.
        dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(option));
    }
}
