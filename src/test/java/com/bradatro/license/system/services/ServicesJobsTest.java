/*
 * Runs the trip safety features end to end: the shake alert, the stop-SMS screen, the manual panic
 * alert and the GPS-off notice. tripFromDashboard builds a verified install with an emergency
 * contact and a share-all contact, turns the shake alert on and starts a walking trip through the
 * real screens. Tests then start the services the app requested by hand, feed them accelerometer
 * events or a GPS fix, and check notifications, texts recorded by the shadow SmsManager, and the
 * panic event kept on the server. Some flows wait on a paused main looper advanced with idleFor,
 * and others on a background thread that sleeps in real time, which is why some tests use
 * Thread.sleep.
 */
package com.bradatro.license.system.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bradatro.license.AppTestSupport;
import com.bradatro.license.R;
import com.bradatro.license.SendPanicAlertActivity;
import com.bradatro.license.StopPanicSMSActivity;
import com.bradatro.license.activity.DashboardActivity;
import com.bradatro.license.activity.FriendManagerActivity;
import com.bradatro.license.activity.SelectTripTypeActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.activity.UserSettingsActivity;
import com.bradatro.license.trips.fragments.TripDetailActivity;
import com.bradatro.license.trips.fragments.TripDetailFragment;
import com.bradatro.license.web.api.json.UpdateContactRequest;
import com.bradatro.license.web.api.services.TripService;

/** Shake alert, stop-SMS, manual panic alert and the GPS-off notice, during a trip. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * The emergency contact, to which every texted alert must go.
     */
    private static final String CONTACT = "9845077777";

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // a process-wide static outlives the app between tests: alerts allowed
        Field lockout = ShakerService.class.getDeclaredField("lastAlertSentAt");
        lockout.setAccessible(true);
        lockout.set(null, new Date(0));
    }

    /**
     * A verified install with an emergency contact and a "share all trips" contact (added and
     * marked as the contacts screen does, then the contacts screen loaded) and the shake alert on
     * in the settings; a walking trip started from the dashboard. Returns the trip screen.
     */
    private Activity tripFromDashboard() throws Exception {
        Intent dash = AppTestSupport.verifiedInstall("9845033333", "1234");
        final TripService ts = new TripService();
        // Each reply call waits for the server's answer, so both contacts and their marks exist on
        // the server before the dashboard loads.
        AppTestSupport.reply(h -> ts.addFriend(app, null, CONTACT, "Asha", null, h));
        final UpdateContactRequest mark = new UpdateContactRequest();
        mark.setContactNumber(CONTACT);
        mark.setEmergencyContact(true);
        AppTestSupport.reply(h -> ts.markEmergencyContact(app, mark, h));
        AppTestSupport.reply(h -> ts.addFriend(app, null, "9845069999", "Ravi", null, h));
        final UpdateContactRequest shareAll = new UpdateContactRequest();
        shareAll.setContactNumber("9845069999");
        shareAll.setMarkDefault(true);
        AppTestSupport.reply(h -> ts.markDefaultContact(app, shareAll, h));
        Activity dashboard = Robolectric.buildActivity(DashboardActivity.class, dash).setup().get();
        // Loading the contacts screen is what stores EmergencyContactList locally. The wait makes
        // sure CONTACT is stored before the trip starts.
        shadowOf(dashboard).clickMenuItem(R.id.default_contact);
        Robolectric.buildActivity(FriendManagerActivity.class, AppTestSupport.nextStarted(FriendManagerActivity.class)).setup();
        AppTestSupport.waitUntil(() -> CONTACT.equals(UILApplication.getString(app, "EmergencyContactList")));
        shadowOf(dashboard).clickMenuItem(R.id.settings);
        Activity settings = Robolectric.buildActivity(UserSettingsActivity.class, AppTestSupport.nextStarted(UserSettingsActivity.class)).setup().get();
        ((CompoundButton) settings.findViewById(R.id.shake_alert_toggle)).setChecked(true);
        dashboard.findViewById(R.id.start_new_trip_layout_card).performClick();
        Activity select = Robolectric.buildActivity(SelectTripTypeActivity.class, AppTestSupport.nextStarted(SelectTripTypeActivity.class)).setup().get();
        // Choosing walk brings up a confirmation. Its positive button starts the trip and opens
        // TripDetailActivity.
        select.findViewById(R.id.llwalk).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return Robolectric.buildActivity(TripDetailActivity.class, AppTestSupport.nextStarted(TripDetailActivity.class)).setup().get();
    }

    /** The next service the app started, which must be of the given class. */
    private Intent startedService(Class<?> serviceClass) throws Exception {
        final Intent[] found = new Intent[1];
        AppTestSupport.waitUntil(() -> {
            // Started services are drained in order and any of another class is skipped. Once a
            // match is found, found[0] is set and draining stops on later polls.
            Intent i = found[0] != null ? null : shadowOf(app).getNextStartedService();
            if (i != null && i.getComponent().getClassName().equals(serviceClass.getName())) {
                found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private Sensor accelerometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager has no accelerometer until one is added, so this must run
        // before ShakerService starts.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    /**
     * The strength carries across calls. Six strong readings from 10 give 20 up to 70, and a later
     * shake keeps climbing from 70.
     */
    private float strength = 10f;

    /** Accelerometer readings, each 10 m/s2 stronger than the last (or gravity only), the given ms apart. */
    private void shake(Sensor sensor, int readings, long gapMs, boolean strong) throws InterruptedException {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < readings; i++) {
            Thread.sleep(gapMs);
            // Weak readings stay at gravity, so consecutive values do not change; strong readings
            // rise by 10 each time.
            strength = strong ? strength + 10 : SensorManager.GRAVITY_EARTH;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensor).setValues(new float[] {0f, 0f, strength}).build());
        }
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(nm()).getNotification(id);
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** The panic alert as the server keeps it: a "Panic alert" event in the trip's thread. */
    private boolean serverHasPanicAlert() throws Exception {
        // The panic event is looked up in the thread of the trip id stored for the current trip.
        // The reply is raw JSON, so a text search is enough.
        final String tripId = UILApplication.getString(app, "UserTripId");
        JSONObject thread = AppTestSupport.reply(h -> new TripService().getNotificationDetail(app, null, tripId, h));
        return thread.toString().contains("Panic alert");
    }

    @Test
    public void shakeDuringTripAlertsServerAndTextsEmergencyContacts() throws Exception {
        tripFromDashboard();
        Intent locationService = startedService(LocationService.class);
        Intent shaker = startedService(ShakerService.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        // The LocationService is built from the intent the app started and given one GPS fix,
        // whose coordinates later end the shake SMS.
        LocationService tracking = Robolectric.buildService(LocationService.class, locationService).create().startCommand(0, 1).get();
        shadowOf((LocationManager) tracking.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Sensor sensor = accelerometer();
        Robolectric.buildService(ShakerService.class, shaker).create().startCommand(0, 1);
        // Clears texts sent during setup, so the asserts see only the alert's text.
        sms().clearLastSentTextMessageParams();

        // Six rising readings with no gap make a strong shake, which posts the notification at
        // once.
        shake(sensor, 6, 0, true);

        assertEquals(app.getString(R.string.panic_notification_text),
                shadowOf(notification(ShakerService.NOTIFICATION)).getContentTitle());
        AppTestSupport.waitUntil(this::serverHasPanicAlert);
        // Cancelling the notification lets the second shake show whether it would post again.
        // Under the lockout it posts neither a notification nor an SMS.
        nm().cancel(ShakerService.NOTIFICATION);
        shake(sensor, 6, 0, true); // at most one alert a minute
        assertNull(notification(ShakerService.NOTIFICATION));
        assertNull(sms().getLastSentTextMessageParams());
        Thread.sleep(10000); // the SMS thread sleeps 15 s of real time
        // When the SMS thread finishes, the notification comes back with the sent title, and the
        // text goes to CONTACT ending with the fix's coordinates.
        AppTestSupport.waitUntil(() -> notification(ShakerService.NOTIFICATION) != null); // posted after the SMS
        assertEquals("SMS sent succesfully", shadowOf(notification(ShakerService.NOTIFICATION)).getContentTitle());
        assertEquals(CONTACT, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms().getLastSentTextMessageParams().getText().endsWith("https://www.google.com/maps?q=12.97,77.59"));
    }

    /** A shake during a trip, its notification and the screen that notification opens. */
    private StopPanicSMSActivity shakeAndOpenStopScreen() throws Exception {
        tripFromDashboard();
        Intent shaker = startedService(ShakerService.class);
        Sensor sensor = accelerometer();
        Robolectric.buildService(ShakerService.class, shaker).create().startCommand(0, 1);
        sms().clearLastSentTextMessageParams();
        shake(sensor, 6, 0, true);
        // The shake notification's content intent opens the stop screen.
        Intent open = shadowOf(notification(ShakerService.NOTIFICATION).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(StopPanicSMSActivity.class, open).setup().get();
    }

    @Test
    public void doNotSendStopsTheShakeSms() throws Exception {
        StopPanicSMSActivity stop = shakeAndOpenStopScreen();
        // After 3 s of looper time the countdown shows a number strictly between 0 and 13.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int left = Integer.parseInt(((TextView) stop.findViewById(R.id.stop_panic_time)).getText().toString());
        assertTrue(left > 0 && left < 13);

        // The stop button stores STOP under StopPanicSMS, removes the notification and shows a
        // dialog.
        stop.findViewById(R.id.stop_panic_sms).performClick();

        assertEquals("STOP", UILApplication.getString(app, "StopPanicSMS"));
        assertNull(notification(ShakerService.NOTIFICATION));
        assertEquals("Panic SMS Stopped", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Thread.sleep(10000); // the SMS thread sleeps 15 s of real time, then consumes the stop
        // The SMS thread reads STOP, resets it to START and sends nothing.
        AppTestSupport.waitUntil(() -> "START".equals(UILApplication.getString(app, "StopPanicSMS")));
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void panicFromTripNotificationAlertsServerAndTextsTrackLink() throws Exception {
        tripFromDashboard();
        // The trip screen posts its own panic notification, whose intent opens
        // SendPanicAlertActivity.
        Intent open = shadowOf(notification(TripDetailFragment.PANIC_NOTIFICATION).contentIntent).getSavedIntent();
        sms().clearLastSentTextMessageParams();
        Activity panic = Robolectric.buildActivity(SendPanicAlertActivity.class, open).setup().get();
        // The server alert goes out at once, but the SMS waits: there is none after 9 s, and it is
        // sent by 10 s.
        AppTestSupport.waitUntil(this::serverHasPanicAlert);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(sms().getLastSentTextMessageParams());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Sent", ((TextView) panic.findViewById(R.id.stop_panic_time)).getText().toString());
        assertEquals(CONTACT, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms().getLastSentTextMessageParams().getText().endsWith(
                " View the track http://short-link.example/?q=" + UILApplication.getString(app, "CurrentTripUID")));
        assertEquals("Panic alert sent to 1 contacts.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void panicScreenRecreatedInItsCountdownAlertsAndTextsOnce() throws Exception {
        tripFromDashboard();
        Intent open = shadowOf(notification(TripDetailFragment.PANIC_NOTIFICATION).contentIntent).getSavedIntent();
        sms().clearLastSentTextMessageParams();
        ActivityController<SendPanicAlertActivity> panic = Robolectric.buildActivity(SendPanicAlertActivity.class, open).setup();
        AppTestSupport.waitUntil(this::serverHasPanicAlert);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Recreated at 4 s, the screen still has not texted at 11 s but has by 14 s, so the 10 s
        // countdown restarts with the new instance.
        panic.recreate(); // the device turned
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertNull(sms().getLastSentTextMessageParams());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Sent", ((TextView) panic.get().findViewById(R.id.stop_panic_time)).getText().toString());
        assertEquals(CONTACT, sms().getLastSentTextMessageParams().getDestinationAddress());
        Thread.sleep(500); // for a second alert to reach the server
        String tripId = UILApplication.getString(app, "UserTripId");
        String thread = AppTestSupport.reply(h -> new TripService().getNotificationDetail(app, null, tripId, h)).toString();
        // Only one Panic alert is in the thread, so the recreated screen does not alert the server
        // again.
        assertEquals(thread.indexOf("Panic alert"), thread.lastIndexOf("Panic alert"));
    }

    @Test
    public void gpsTurnedOffDuringTripPostsTrackingOffNotice() throws Exception {
        tripFromDashboard();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false); // broadcasts PROVIDERS_CHANGED
        // Idling runs the receiver that the provider change triggers.
        shadowOf(Looper.getMainLooper()).idle();

        Notification off = notification(GPSStatusReceiver.NOTIFICATION);
        assertEquals("Tracking is OFF", shadowOf(off).getContentTitle());
        assertEquals("GPS is OFF. Please put it on.", shadowOf(off).getContentText());
        // The notice opens the location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(off.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void weakOrSlowShakingRaisesNoAlert() throws Exception {
        // ShakerService needs only a stored trip id here; no trip exists on the server.
        UILApplication.putString(app, "UserTripId", "T1");
        Sensor sensor = accelerometer();
        Robolectric.buildService(ShakerService.class).create().startCommand(0, 1);
        // Eight gravity-only readings, then six rising readings 310 ms apart; neither pattern
        // posts a notification.
        shake(sensor, 8, 0, false);
        shake(sensor, 6, 310, true);
        assertNull(notification(ShakerService.NOTIFICATION));
    }

    @Test
    public void stopScreenWithNoCountdownLeftShowsSentAndLeadsBack() throws Exception {
        // Built with no intent, the stop screen has no countdown left.
        Activity stop = Robolectric.buildActivity(StopPanicSMSActivity.class).setup().get();
        assertEquals("Sent", ((TextView) stop.findViewById(R.id.stop_panic_time)).getText().toString());
        Button back = (Button) stop.findViewById(R.id.stop_panic_sms);
        assertEquals("Back to trip", back.getText().toString());
        back.performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);
    }

    @Test
    public void stoppingTheManualPanicSendsNoSms() throws Exception {
        // An emergency contact is stored but no trip is started.
        UILApplication.putString(app, "EmergencyContactList", CONTACT);
        Activity panic = Robolectric.buildActivity(SendPanicAlertActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The alert is stopped at 4 s, and by 14 s still no SMS has gone out.
        panic.findViewById(R.id.stop_panic_sms).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(sms().getLastSentTextMessageParams());
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Panic SMS Stopped", shadowOf(thanks).getTitle());
        thanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);
    }

    @Test
    public void manualPanicWithoutEmergencyContactsSaysNoSmsWasSent() throws Exception {
        sms().clearLastSentTextMessageParams();
        // With no emergency contact stored, the countdown ends with Not sent and an explanation in
        // place of a text.
        Activity panic = Robolectric.buildActivity(SendPanicAlertActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(sms().getLastSentTextMessageParams());
        assertEquals("Not sent", ((TextView) panic.findViewById(R.id.stop_panic_time)).getText().toString());
        assertEquals("No emergency contact added.", ((TextView) panic.findViewById(R.id.stop_panic_sms_text)).getText().toString());
    }

    @Test
    public void gpsBackOnRemovesTheNotice() throws Exception {
        // No trip is started, and the notice is still posted when GPS goes off and removed when it
        // comes back on.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notification(GPSStatusReceiver.NOTIFICATION));
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification(GPSStatusReceiver.NOTIFICATION));
    }
}
