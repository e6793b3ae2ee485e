/*
 * Static helpers: date formatting and arithmetic, cleanup and checks for phone and vehicle
 * numbers, random digit codes, turning a location dump into map markers, and alert dialogs that
 * lead to settings or a new login. The shared Random is the only state; each date format is built
 * per call.
 */
package com.bradatro.license.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.bradatro.license.services.constants.ServiceURL;
import com.bradatro.license.web.api.json.LocationDump;
import com.bradatro.license.web.api.services.LoginService;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the screens and services: dates, phone and vehicle numbers, lists,
 * random codes, and the common prompts.
 */
public class Utility {

    /**
     * One generator shared by generateRandomPassword and generatePin; java.util.Random may be
     * shared across threads.
     */
    private static final Random random = new Random();

    public static String formatTime(Date date) {
        // A new SimpleDateFormat on each call, because the class is not thread-safe. The pattern
        // gives 12-hour time with AM/PM, e.g. 02:05 PM, in the default locale and time zone.
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    public static String formatDate(Date date) {
        // Two-digit day, the locale's short month name and a four-digit year.
        return new SimpleDateFormat("dd MMM yyyy").format(date);
    }

    public static String formatDateTime(Date date) {
        // The date and time patterns joined by a space, in the default locale and zone.
        return new SimpleDateFormat("dd MMM yyyy hh:mm a").format(date);
    }

    public static Calendar addNMinutesToTime(Calendar cal, int minutes) {
        // Changes and returns the same Calendar, so the caller's instance moves too. A negative
        // count subtracts, and the excess rolls into hours and days.
        cal.add(Calendar.MINUTE, minutes);
        return cal;
    }

    public static Calendar addSecondsToTime(Calendar cal, int seconds) {
        // Changes the caller's Calendar as well; e.g. 90 seconds adds one minute and 30 seconds.
        cal.add(Calendar.SECOND, seconds);
        return cal;
    }

    /**
     * Milliseconds from 'from' to 'to'. A missing 'to' (a time never stored) counts as already
     * passed: 0.
     */
    public static Long calDiff(Date from, Date to) {
        if (to == null) {
            return 0L;
        }
        // Negative when 'to' is before 'from'. A null 'from' with a non-null 'to' throws
        // NullPointerException.
        return to.getTime() - from.getTime();
    }

    /**
     * Whole seconds from 'from' to 'to'.
     */
    public static Long timeDiffInSec(Date from, Date to) {
        // Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1. Either
        // date being null throws.
        return (to.getTime() - from.getTime()) / 1000;
    }

    public static boolean validListSize(List<?> list) {
        // False for null as well as for empty, so callers need no separate null check.
        return list != null && list.size() > 0;
    }

    /**
     * Splits a comma-joined list such as the stored emergency contacts.
     */
    public static List<String> convertToListString(String commaJoined) {
        // split drops trailing empty items, so "a,b," gives [a, b], while ",a" keeps a leading
        // empty item. Items are not trimmed, a null input throws, and the ArrayList copy makes the
        // result resizable.
        return new ArrayList<String>(Arrays.asList(commaJoined.split(",")));
    }

    /**
     * Keeps the digits and a leading '+', dropping spaces, dashes and brackets.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        // Null passes through unchanged, so callers may format before they validate.
        if (phoneNumber == null) {
            return null;
        }
        // The lookahead spares a '+' only at index 0 of the trimmed text, e.g. "+12 (345) 678-9"
        // becomes "+123456789"; a '+' anywhere else is removed.
        return phoneNumber.trim().replaceAll("(?!^\\+)[^0-9]", "");
    }

    /**
     * A mobile number: 10 to 13 digits, optionally after a '+'.
     */
    public static boolean validatePhoneNumber(String phoneNumber) {
        // Tests the trimmed text as it stands, so spaces or dashes make it fail; formatPhoneNumber
        // strips them first.
        return phoneNumber != null && phoneNumber.trim().matches("\\+?[0-9]{10,13}");
    }

    /**
     * Upper case letters and digits only, e.g. "ka-01 ab 1234" gives "KA01AB1234".
     */
    public static String formatVehicleNumber(String vehicleNumber) {
        // Upper-casing first, in the default locale, keeps lower-case letters from being stripped.
        // A null input throws.
        return vehicleNumber.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    /**
     * A code of the given number of random digits.
     */
    public static String generateRandomPassword(int length) {
        StringBuilder sb = new StringBuilder();
        // A length of 0 or less gives an empty string. Leading zeros are kept, so the result has
        // to stay text.
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * A random four-digit number.
     */
    public static int generatePin() {
        // nextInt(9000) gives 0 to 8999, so the PIN runs from 1000 to 9999 and never starts with a
        // zero.
        return 1000 + random.nextInt(9000);
    }

    /**
     * Turns the server's location dump, a JSON list of LocationDump, into at most n markers
     * spread evenly over the list (first point included), each titled with its time and date.
     */
    public static List<MarkerOptions> getMapMarks(String locationDump, int n) {
        List<MarkerOptions> marks = new ArrayList<MarkerOptions>();
        // fromJson returns null for a null or empty string, and the next check handles that;
        // malformed JSON throws JsonSyntaxException.
        LocationDump[] dumps = GsonUtils.gson.fromJson(locationDump, LocationDump[].class);
        if (dumps != null && dumps.length > 0) {
            // Ceiling of length divided by n, so at most n points: 10 dumps with n = 4 give step 3
            // and indices 0, 3, 6 and 9. n must be at least 1.
            int step = (dumps.length + n - 1) / n;
            for (int i = 0; i < dumps.length; i += step) {
                LocationDump dump = dumps[i];
                // The title is the point's time and the snippet its date, both formatted from the
                // dump's createdOn in the device's zone.
                marks.add(new MarkerOptions()
                        .position(new LatLng(dump.getLatitude(), dump.getLongitude()))
                        .title(formatTime(dump.getCreatedOn()))
                        .snippet(formatDate(dump.getCreatedOn())));
            }
        }
        return marks;
    }

    /**
     * Shares the trip's tracking link through the apps that take plain text.
     */
    public static void shareTripURL(Activity activity, String from, String tripUID) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The trip UID is appended straight after ServiceURL.TRACK_SHORT_URL with no separator
        // added.
        sendIntent.putExtra(Intent.EXTRA_TEXT, from + " shared a trip with you. Click to view trip details "
                + ServiceURL.TRACK_SHORT_URL + tripUID);
        // The text/plain type decides which apps the system offers for the share.
        sendIntent.setType("text/plain");
        // startActivity throws ActivityNotFoundException if no app handles ACTION_SEND.
        activity.startActivity(sendIntent);
    }

    public static void displayNetworkSettings(final Activity activity) {
        // The dialog belongs to the activity, so it must be shown while the activity is running;
        // Cancel has a null listener and only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle("No internet connection")
                .setMessage("You are not online. Open the network settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system wireless settings screen.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    public static void displayPromptForEnablingGPS(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("GPS is OFF")
                .setMessage("Enable either GPS or any other location service to find current location. Click YES to go to location services settings.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the location source settings, where GPS or other location
                        // providers can be turned on.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Re-login prompt shown when a request fails: "Login" opens a new session with the stored
     * keys (LoginService.createNewSession). A null onLogin lets createNewSession reopen the
     * dashboard once logged in.
     */
    public static void loginAlert(final Activity activity, final String contactNumber,
            final AsyncHttpResponseHandler onLogin) {
        // Nothing is requested until the Login tap; Cancel only dismisses, so no new session is
        // started.
        new AlertDialog.Builder(activity)
                .setTitle("Session expired")
                .setMessage("Log in again to continue.")
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // contactNumber and onLogin are passed through unchanged, captured from
                        // the outer call.
                        new LoginService().createNewSession(activity, contactNumber, onLogin);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
