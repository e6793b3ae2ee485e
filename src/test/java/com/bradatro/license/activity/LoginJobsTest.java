/*
 * Robolectric tests that drive the login area from start to finish. Each test starts activities,
 * fills their forms and clicks buttons, then checks the toast, dialog, fragment, stored
 * preference, sent SMS or next started activity that results. Every test gets a running test
 * server and a reset retry count from setUp, and several begin from
 * AppTestSupport.verifiedInstall, which leaves a registered and verified install behind. Incoming
 * messages are faked by building a raw deliver PDU and broadcasting it, and outgoing ones are read
 * back from the shadow SmsManager. Slow results are awaited with AppTestSupport.waitUntil, and
 * dialog button actions are flushed by idling the main looper.
 */
package com.bradatro.license.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.internal.telephony.GsmAlphabet;
import com.bradatro.license.AppTestSupport;
import com.bradatro.license.R;
import com.bradatro.license.UpdateContactActivity;
import com.bradatro.license.login.fragment.AppLockFragment;
import com.bradatro.license.login.fragment.RegisterMobileFragment;
import com.bradatro.license.util.GsonUtils;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The login area's jobs (issue 7), each from the app's start or the screen the app opens it from. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * The current test's Robolectric application, used for broadcasts, resources, system services
     * and stored preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test talks to a started server before any activity is
        // built.
        AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // retryCount is static and outlives a single test, so without this reset the count of
        // login openings would carry over and the sixth-opening test could see its alert too early
        // or never.
        LoginActivity.retryCount = 0;
    }

    private FragmentActivity startLogin() {
        // setup() takes the activity through create, start and resume, so its fragments and
        // dialogs exist when this returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Types the number and pass code in the registration form and sends it. */
    private void register(FragmentActivity login, String number, String passCode) {
        ((EditText) login.findViewById(R.id.mobile_number_text)).setText(number);
        ((EditText) login.findViewById(R.id.pass_code_text)).setText(passCode);
        // The click runs the form's own checks, so a bad number or pass code only produces a
        // toast.
        login.findViewById(R.id.signup_btn).performClick();
    }

    /** An SMS reaching the phone: a GSM deliver PDU from the sender, as the radio hands it over. */
    private void receiveSms(String from, String body) throws Exception {
        // The packed text is later copied into the PDU byte for byte, so the message ends with
        // exactly these bytes.
        byte[] text = GsmAlphabet.stringToGsm7BitPacked(body);
        // The size is 4 header bytes, then one byte per two address digits rounded up, then 9
        // bytes for protocol id, coding scheme and the 7-byte time stamp, then the text; a
        // 10-digit sender gives 4 + 5 + 9 + text length.
        byte[] pdu = new byte[4 + (from.length() + 1) / 2 + 9 + text.length];
        int i = 0;
        pdu[i++] = 0;                    // no SMSC
        pdu[i++] = 0x04;                 // SMS-DELIVER
        // The address length counts digits, not bytes, so a 10-digit sender writes 10 here
        // although its digits fill 5 bytes.
        pdu[i++] = (byte) from.length();
        pdu[i++] = (byte) 0x81;          // national number
        // Semi-octet addresses need an even digit count, so an odd one is padded with F: "12345"
        // becomes "12345F" and fills 3 bytes.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int d = 0; d < digits.length(); d += 2) {
            // Each pair is swapped before it is parsed as hex, low digit first: the pair "98"
            // becomes "89" and is stored as 0x89, and the padded "5F" becomes 0xF5.
            pdu[i++] = (byte) Integer.parseInt("" + digits.charAt(d + 1) + digits.charAt(d), 16);
        }
        // The two skipped bytes keep the zero that the new array started with.
        i += 2;                          // protocol id, 7-bit alphabet
        pdu[i++] = 0x51;                 // time stamp 15-01-01 00:00:00
        pdu[i++] = 0x10;
        pdu[i++] = 0x10;
        // The last four time stamp bytes are also left at zero, which puts i at the first byte of
        // the text.
        i += 4;
        System.arraycopy(text, 0, pdu, i, text.length);
        // The intent carries the pdus array and format the way the platform's SMS_RECEIVED
        // broadcast does, so the app's receiver takes it as a real message from this sender.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu}).putExtra("format", "3gpp"));
    }

    /**
     * Returns what the shadow recorded for the most recent text message sent, so the value changes
     * with every new SMS.
     */
    private ShadowSmsManager.TextSmsParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Reads a stored string through UILApplication; the tests treat null as a key that was never
     * stored.
     */
    private String pref(String key) {
        return UILApplication.getString(app, key);
    }

    /**
     * Title of the most recent alert dialog, whichever screen showed it.
     */
    private CharSequence dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
    }

    // Job 1: the application's set-up and LoginActivity's routing by network and stored keys.
    @Test
    public void startSetsUpTheAppAndRoutesByNetworkAndKeys() throws Exception {
        // These hold only if the application's start-up ran before the test body, starting the
        // image loader and storing these default location settings.
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals(100, (int) UILApplication.getInt(app, "LocationServiceDistanceSetting"));
        assertEquals(20000, (int) UILApplication.getInt(app, "LocationServiceTimeSetting"));
        // The shared Gson reads a bare number of epoch milliseconds as a Date.
        assertEquals(new Date(1500000000000L), GsonUtils.gson.fromJson("1500000000000", Date.class));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be put back after the offline case.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the login start shows the toast and dialog and never adds the
        // registration form.
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentActivity offline = startLogin();
        assertEquals("You are not online!!!!", ShadowToast.getTextOfLatestToast());
        assertEquals("No internet connection", dialogTitle());
        assertNull(offline.getSupportFragmentManager().findFragmentById(R.id.registrationForm));
        // Every later startLogin in this test needs the online path.
        shadowOf(cm).setActiveNetworkInfo(online);

        FragmentActivity login = startLogin();
        // A fresh install with no stored keys gets the mobile registration form.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("MobileForm") instanceof RegisterMobileFragment);
        register(login, "9845011111", "1234");
        // Takes the start caused by registering off the queue, so the next nextStarted sees only
        // what the second start opens.
        AppTestSupport.nextStarted(PhoneVerificationManualActivity.class);
        // keys and SMS key, not yet verified: the next start goes on with the manual key screen
        startLogin();
        // Keys and an SMS key are stored but not verified, so a new start goes back to manual
        // verification and passes the registered number.
        assertEquals("9845011111", AppTestSupport.nextStarted(PhoneVerificationManualActivity.class).getStringExtra("MobileNumber"));
    }

    @Test
    public void verifiedInstallOpensThePassCodeFormAndFromTheSixthOpeningTheAlert() throws Exception {
        AppTestSupport.verifiedInstall("9845022222", "1234");
        // Openings one to five each show the pass code form, counted by LoginActivity.retryCount
        // from zero.
        for (int opening = 1; opening <= 5; opening++) {
            assertTrue(startLogin().getSupportFragmentManager().findFragmentByTag("AppLock") instanceof AppLockFragment);
        }
        FragmentActivity sixth = startLogin();
        assertNull(sixth.getSupportFragmentManager().findFragmentByTag("AppLock"));
        // The sixth opening shows the retry alert in place of the form.
        assertEquals("Login Retrying Failed", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the button's queued work runs before the form is expected
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sixth.getSupportFragmentManager().findFragmentByTag("AppLock") instanceof AppLockFragment);
    }

    // Job 2
    @Test
    public void registrationRefusesABadNumberAndSendsAPkKeyForAGoodOne() throws Exception {
        FragmentActivity login = startLogin();
        // Five digits are refused as a mobile number before anything is sent.
        register(login, "98450", "1234");
        assertEquals(app.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast());
        // A blank pass code is refused as well.
        register(login, "9845033333", " ");
        assertEquals(app.getString(R.string.invalid_pass_code), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt stored an SMS key.
        assertNull(pref("SmsKey"));

        register(login, "9845033333", "1234");
        AppTestSupport.nextStarted(PhoneVerificationManualActivity.class);
        // The key is PK and exactly six digits, for example PK123456.
        assertTrue(pref("SmsKey").matches("PK[0-9]{6}"));
        assertEquals("9845033333", lastSms().getDestinationAddress());
        // The SMS body ends with a space and the stored key, which is what the received copy is
        // matched by.
        assertTrue(lastSms().getText().endsWith(" " + pref("SmsKey")));
        assertNotNull(pref("InstallationSecretKey"));
        assertNotNull(pref("VerificationKey"));
    }

    // Job 3
    @Test
    public void anSmsHoldingTheKeyVerifiesAndOpensTheDashboard() throws Exception {
        register(startLogin(), "9845044444", "1234");
        AppTestSupport.nextStarted(PhoneVerificationManualActivity.class);
        // The exact text that was sent comes back from the same number, as though the phone
        // received its own message.
        receiveSms("9845044444", lastSms().getText());
        Intent dashboard = AppTestSupport.nextStarted(DashboardActivity.class);
        // The dashboard is told a new session was made, and the verified flag and the server's
        // secret key are now stored.
        assertTrue(dashboard.getBooleanExtra("CreatedNewSession", false));
        assertTrue(UILApplication.getBoolean(app, "Successfulverification"));
        assertNotNull(pref("ServerSecretKey"));
    }

    // Job 4
    @Test
    public void registrationAndManualVerificationOpenTheDashboard() throws Exception {
        // verifiedInstall runs registration and manual verification itself, so this only checks
        // the flag it leaves.
        AppTestSupport.verifiedInstall("9845022222", "1234");
        assertTrue(UILApplication.getBoolean(RuntimeEnvironment.getApplication(), "Successfulverification"));
    }

    @Test
    public void manualVerificationRefusesAWrongKeyAndCanRestart() throws Exception {
        register(startLogin(), "9845055555", "1234");
        FragmentActivity verify = Robolectric.buildActivity(PhoneVerificationManualActivity.class,
                AppTestSupport.nextStarted(PhoneVerificationManualActivity.class)).setup().get();
        ((EditText) verify.findViewById(R.id.sms_key_code)).setText("PK000000x");
        // "PK000000x" is not the key that was sent, so verification must fail.
        verify.findViewById(R.id.verify_mobile_btn).performClick();
        // The refusal comes back later, so the test polls for the toast and does not assert right
        // after the click.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Invalid key. Enter correct key or request another SMS key.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(UILApplication.getBoolean(app, "Successfulverification"));

        // Restarting drops the SMS key and returns to LoginActivity.
        verify.findViewById(R.id.restart_verification_process).performClick();
        AppTestSupport.nextStarted(LoginActivity.class);
        assertNull(pref("SmsKey"));
        // With the key gone, the login start offers the registration form again.
        assertTrue(startLogin().getSupportFragmentManager().findFragmentByTag("MobileForm") instanceof RegisterMobileFragment);
    }

    // Job 5
    @Test
    public void appLockOpensTheDashboardOnlyForTheRightPassCode() throws Exception {
        AppTestSupport.verifiedInstall("9845066666", "1234");
        final FragmentActivity login = startLogin();
        ((EditText) login.findViewById(R.id.pass_code_text)).setText("4321");
        // "4321" does not match the stored pass code "1234".
        login.findViewById(R.id.unlock_btn).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return login.getString(R.string.wrong_pass_code).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the pass code form stays on screen.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("AppLock").isVisible());

        ((EditText) login.findViewById(R.id.pass_code_text)).setText("1234");
        login.findViewById(R.id.unlock_btn).performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);
    }

    // Job 6
    @Test
    public void changeOfNumberMovesTheAccountWhenTheUpkSmsComesBack() throws Exception {
        AppTestSupport.verifiedInstall("9845077777", "1234");
        UpdateContactActivity update = Robolectric.buildActivity(UpdateContactActivity.class,
                new Intent(app, UpdateContactActivity.class)).setup().get();
        ((EditText) update.findViewById(R.id.mobile_number_text)).setText("9845088888");
        // The first click, without accepted terms, is refused with a toast.
        update.findViewById(R.id.signup_btn).performClick();
        assertEquals(app.getString(R.string.accept_terms), ShadowToast.getTextOfLatestToast());

        ((CheckBox) update.findViewById(R.id.accept_terms_checkbox)).setChecked(true);
        update.findViewById(R.id.signup_btn).performClick();
        // Polls because the key is stored only after the request completes; the UPK prefix tells a
        // number change apart from a PK registration key.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pref("SmsKey").startsWith("UPK");
            }
        });
        // The SMS goes to the new number and ends with the new key.
        assertEquals("9845088888", lastSms().getDestinationAddress());
        assertTrue(lastSms().getText().endsWith(" " + pref("SmsKey")));
        assertEquals(app.getString(R.string.verifying_contact_number), dialogTitle());

        // The message comes back from the new number, which completes the change.
        receiveSms("9845088888", lastSms().getText());
        AppTestSupport.nextStarted(DashboardActivity.class);
        assertEquals("9845088888", pref("MobileNumber"));
        // the server knows the account by its new number: the app lock opens with it
        FragmentActivity login = startLogin();
        ((EditText) login.findViewById(R.id.pass_code_text)).setText("1234");
        login.findViewById(R.id.unlock_btn).performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);
    }

    @Test
    public void changeOfNumberRefusesABadNumberAndOneThatHasAnAccount() throws Exception {
        AppTestSupport.verifiedInstall("9845099999", "1234");
        // Clearing the app's preferences between the two installs makes the second registration
        // start fresh, while the server keeps the first account under 9845099999.
        app.getSharedPreferences("BradatroAppSharedPrefs", Context.MODE_PRIVATE).edit().clear().commit();
        AppTestSupport.verifiedInstall("9845010101", "1234");
        UpdateContactActivity update = Robolectric.buildActivity(UpdateContactActivity.class,
                new Intent(app, UpdateContactActivity.class)).setup().get();
        ((CheckBox) update.findViewById(R.id.accept_terms_checkbox)).setChecked(true);
        ((EditText) update.findViewById(R.id.mobile_number_text)).setText("98-45");
        // The dash makes the number invalid, and it is refused with a toast.
        update.findViewById(R.id.signup_btn).performClick();
        assertEquals(app.getString(R.string.invalid_mobile_number), ShadowToast.getTextOfLatestToast());

        ((EditText) update.findViewById(R.id.mobile_number_text)).setText("9845099999");
        // This number belongs to the first account, so the server refuses the change.
        update.findViewById(R.id.signup_btn).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The refusal alert's positive button reads Cancel.
        assertEquals(app.getString(R.string.cancel),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The stored key still starts with PK from the second install, so no UPK key was stored
        // for the refused number.
        assertTrue(pref("SmsKey").startsWith("PK"));
    }

    // Job 7
    @Test
    public void demoPagesShowFromTheLoginMenuAndSkipReturnsToLogin() throws Exception {
        // The login screen's menu item starts DemoPageActivity.
        shadowOf(startLogin()).clickMenuItem(R.id.product_demo);
        FragmentActivity demo = Robolectric.buildActivity(DemoPageActivity.class,
                AppTestSupport.nextStarted(DemoPageActivity.class)).setup().get();
        ViewPager pager = (ViewPager) demo.findViewById(R.id.demo_pager_main);
        // There is more than one demo page, and at least one is laid out as a child view.
        assertTrue(pager.getAdapter().getCount() > 1);
        assertTrue(pager.getChildCount() > 0);
        demo.findViewById(R.id.skip_demo).performClick();
        Intent login = AppTestSupport.nextStarted(LoginActivity.class);
        // The flags must equal these two exactly, so no other flag may be set on the login intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
    }

    // Job 8
    @Test
    public void backOnLoginAsksAndYesCloses() throws Exception {
        FragmentActivity login = startLogin();
        // The back key goes straight to onKeyDown, which asks first rather than finishing.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(ask).getMessage());
        assertFalse(login.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's queued work before the activity is checked for finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
    }

    // Job 9: a dashboard request refused for want of a session; the alert's Login opens a new one.
    @Test
    public void loginAlertAfterARefusedRequestOpensANewSession() throws Exception {
        Intent dashboard = AppTestSupport.verifiedInstall("9845012121", "1234");
        // Clearing the persistent cookie store removes the session, so the dashboard's first
        // request is refused.
        new PersistentCookieStore(app).clear();
        Robolectric.buildActivity(DashboardActivity.class, dashboard).setup();
        // after the welcome of a new registration
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The alert is polled for because the refusal comes back later, after the welcome
                // of a new registration.
                return ShadowAlertDialog.getLatestAlertDialog() != null && "Session expired".equals(dialogTitle());
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.nextStarted(DashboardActivity.class);
        // The new login stored session cookies again.
        assertFalse(new PersistentCookieStore(app).getCookies().isEmpty());
    }
}
