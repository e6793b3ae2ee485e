/*
 * Feeds push messages to the app as GCM broadcasts and checks the notifications that result.
 * deliver sends the broadcast and idles the looper so the app's receiver runs. It then builds and
 * starts by hand the service the receiver asked for, since Robolectric records started services
 * but does not run them, and waits for the single notification. message builds the JSON payload;
 * its type field is what the tests vary.
 */
package com.bradatro.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.bradatro.license.activity.DashboardActivity;

/** Push messages as the push service delivers them to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Broadcasts the message, runs the service the receiver starts and returns the notification it shows. */
    private Notification deliver(Intent push) throws Exception {
        // Clearing first makes the count of 1 below refer only to the notification from this
        // delivery.
        notifications.cancelAll();
        // The GCM receive action with the app's package as category, the form in which GCM itself
        // delivers messages.
        app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.bradatro.license"));
        shadowOf(Looper.getMainLooper()).idle();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        AppTestSupport.waitUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private static Intent message(int type) {
        return new Intent().putExtra("payload",
                "{\"message\":\"Help me\",\"from\":\"Asha\",\"userImageURL\":\"USER_ICON\",\"type\":" + type + "}");
    }

    @Test
    public void aPanicPushShowsAStickyNotificationThatOpensTheDashboardAndPlaysTheAlert() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer the app creates from here on is recorded, so the test can find the one
        // that plays the alert.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        DataSource alert = DataSource.toDataSource(app, Uri.parse("android.resource://com.bradatro.license/" + R.raw.alert));
        // Registers the alert resource with the shadow player as 1000 ms long and prepared with no
        // delay, so the app can set it as a data source and play it.
        ShadowMediaPlayer.addMediaInfo(alert, new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        Notification panic = deliver(message(3));
        assertEquals("Asha", panic.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Help me", panic.extras.getString(Notification.EXTRA_TEXT));
        // A zero result means FLAG_AUTO_CANCEL is not set, so tapping the notification does not
        // dismiss it.
        assertEquals(0, panic.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(panic.contentIntent).getSavedIntent().getComponent().getClassName());
        // Playback is checked after the notification, by waiting until the single player created
        // has reached STARTED.
        AppTestSupport.waitUntil(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(alert, players.get(0).getDataSource());
    }

    @Test
    public void otherPushesAreDismissedOnTapAndServiceMessagesAreShownAsSuch() throws Exception {
        Notification started = deliver(message(2));
        assertTrue((started.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A message_type of send_error with no payload; its notification text must begin with the
        // prefix checked here.
        Notification error = deliver(new Intent().putExtra("message_type", "send_error"));
        assertTrue(error.extras.getString(Notification.EXTRA_TEXT).startsWith("Send error: "));
    }
}
