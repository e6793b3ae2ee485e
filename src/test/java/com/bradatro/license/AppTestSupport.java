/*
 * Holds the state that the app-driving tests share and the waits they all use. startServer resets
 * the AppServer and the app's process-wide state, and runs before each test that talks to the
 * server. bareServer and serveHeldReplies put a plain HTTPS server on the same address in its
 * place, and the held latch gates its replies until releaseReplies. waitUntil is the one wait
 * loop: it sleeps and drains the main looper, where the app's HTTP callbacks and started
 * activities land, and idleFor, reply and nextStarted are built on it. verifiedInstall chains
 * these to drive the login and verification screens through to the dashboard.
 */
package com.bradatro.license;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bradatro.license.activity.LoginActivity;
import com.bradatro.license.activity.UILApplication;
import com.bradatro.license.data.helper.DatabaseHelper;
import com.bradatro.license.trips.fragments.TripDetailFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import appserver.AppServer;

/**
 * What the tests share: the server stand-in, waiting for the app's asynchronous replies on the main
 * looper, the activities the app starts, and an install that went through registration and SMS-key
 * verification from the app's start.
 */
public class AppTestSupport {

    /**
     * The bare server now listening, or null. It is kept so that stopBareServer can free the port
     * before the next server binds it.
     */
    private static HttpsServer bare;
    /**
     * Gate for the bare server's handlers. It starts at count 0, so await returns at once and
     * nothing is held until holdReplies swaps in a count-1 latch. It is volatile because handler
     * threads read the field that the test thread replaces.
     */
    private static volatile CountDownLatch held = new CountDownLatch(0);

    /**
     * Starts the server stand-in with fresh state. The trip screen's process-wide flags and the
     * app's open database outlive the app between tests: they start as in a new process, with no
     * service started and an empty database.
     */
    public static void startServer() throws Exception {
        // Releasing first lets any handler blocked on the latch finish before its server stops,
        // and frees the port for AppServer.start.
        stopBareServer();
        AppServer.stop();
        AppServer.start();
        TripDetailFragment.shakerServiceStartFlag = false;
        // This flag is set by reflection, unlike the shaker flag just above, which is assigned
        // directly.
        Field tracking = TripDetailFragment.class.getDeclaredField("locationServiceStartFlag");
        tracking.setAccessible(true);
        tracking.set(null, false);
        // Closing the helper and clearing it from OpenHelperManager makes the next getHelper build
        // a new one, instead of handing back the one left open by the last test.
        OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * Stops the server stand-in and returns a bare server at its address, for replies that it never
     * gives; the test adds its handlers and starts it, and the next startServer stops it.
     */
    public static HttpsServer bareServer() throws Exception {
        stopBareServer();
        AppServer.stop();
        // Binds the AppServer's own host and port, so the app's requests reach this server
        // unchanged; the AppServer is stopped just above because both cannot hold the port. A
        // backlog of 0 means the system default.
        bare = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("www.appserver.example"), AppServer.PORT), 0);
        bare.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        return bare;
    }

    /**
     * In place of the server stand-in, a bare server that gives every request this reply, but only
     * once releaseReplies is called: a reply that comes after the user has left the screen.
     */
    public static void serveHeldReplies(final int status, final String body) throws Exception {
        HttpsServer server = bareServer();
        holdReplies();
        // Every path under the REST prefix gets the same reply, whatever the request. Each handler
        // blocks on whichever latch is current when its request arrives.
        server.createContext("/app/rest/", exchange -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the reply still goes out.
                Thread.currentThread().interrupt();
            }
            // A length of -1 tells the server that no body follows, which an empty body needs.
            // Otherwise the declared length is the body's character count, and the same text is
            // then written as bytes.
            exchange.sendResponseHeaders(status, body.isEmpty() ? -1 : body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
    }

    /** The bare server's replies to the requests from now on wait for releaseReplies. */
    public static void holdReplies() {
        held = new CountDownLatch(1);
    }

    /**
     * Counting down a latch that is already at 0 does nothing, so this can be called when nothing
     * is held, as stopBareServer does.
     */
    public static void releaseReplies() {
        held.countDown();
    }

    private static void stopBareServer() {
        releaseReplies();
        if (bare != null) {
            bare.stop(0);
            bare = null;
        }
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, sleeps 50 ms so the app's network threads can reply,
        // then idles the looper to run the callbacks they posted; 200 rounds bound the wait. The
        // condition is called once more for the assert, so a condition met on the last idle still
        // passes.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    /** Takes the app's replies for this long. */
    public static void idleFor(long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        // The condition stays false until the deadline passes, so this keeps idling the looper;
        // for example, 1000 ms ends after about 20 rounds. A span longer than waitUntil's 200
        // rounds ends in its assertion failure.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** A call of the app's own server API, made with the given reply handler. */
    public interface Request {
        void send(JsonHttpResponseHandler handler) throws Exception;
    }

    /** Sends the request as the app does and returns the server's reply, once it has come. */
    public static JSONObject reply(Request request) throws Exception {
        // A one-slot array, so that the anonymous handler can set a value the enclosing method
        // reads.
        final JSONObject[] got = new JSONObject[1];
        // Only the JSONObject success callback is overridden. A failure, or a reply of another
        // shape, leaves the slot null, and the wait below then ends in its assertion failure.
        request.send(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                got[0] = response;
            }
        });
        waitUntil(() -> got[0] != null);
        return got[0];
    }

    /** Waits for the next activity the app starts, which must be of the given class. */
    public static Intent nextStarted(final Class<? extends Activity> activityClass) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity takes each intent off the queue, so activities of other
                // classes started while waiting are consumed and lost. Once a match is held, later
                // rounds no longer change the result.
                Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent != null && intent.getComponent() != null
                        && intent.getComponent().getClassName().equals(activityClass.getName())) {
                    started[0] = intent;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Registers the number from the app's start (registration form, then the SMS key typed on the
     * manual verification screen) and returns the intent that opens the dashboard.
     */
    public static Intent verifiedInstall(String number, String passCode) throws Exception {
        // A fresh login screen is set up. The typed number and pass code are what signup sends,
        // and the next screen must be manual verification, or nextStarted fails.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_number_text)).setText(number);
        ((EditText) login.findViewById(R.id.pass_code_text)).setText(passCode);
        login.findViewById(R.id.signup_btn).performClick();
        Intent manual = nextStarted(com.bradatro.license.activity.PhoneVerificationManualActivity.class);
        Activity verify = Robolectric.buildActivity(com.bradatro.license.activity.PhoneVerificationManualActivity.class, manual).setup().get();
        ((EditText) verify.findViewById(R.id.sms_key_code)).setText(UILApplication.getString(verify, "SmsKey"));
        // The SMS key typed above is read back from the app's stored strings under SmsKey, so no
        // message is needed; the click then sends it.
        verify.findViewById(R.id.verify_mobile_btn).performClick();
        // The intent is returned rather than an activity, so the caller builds the dashboard with
        // its extras.
        return nextStarted(com.bradatro.license.activity.DashboardActivity.class);
    }
}
