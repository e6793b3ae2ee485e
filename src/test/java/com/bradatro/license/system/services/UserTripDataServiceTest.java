/*
 * Robolectric tests of UserTripDataService against the app's database: trips are started, their
 * distance is raised by successive updates, and they are looked up by trip id, with unknown or
 * null ids checked as well.
 */
package com.bradatro.license.system.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bradatro.license.data.helper.DatabaseHelper;
import com.bradatro.license.data.model.TripStatus;
import com.bradatro.license.data.model.UserTrip;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTripDataServiceTest {

    private Context context = RuntimeEnvironment.getApplication();
    private UserTripDataService service = new UserTripDataService();

    /**
     * Closes the helper that OpenHelperManager holds and clears it, so the next test does not get
     * back a closed helper.
     */
    @After
    public void closeDatabase() {
        OpenHelperManager.getHelper(context, DatabaseHelper.class).close();
        OpenHelperManager.setHelper(null);
    }

    /**
     * Builds an ONGOING trip that starts now, with UID "UID-" plus the id. Its distance is never
     * set, so a new trip reads back 0.0.
     */
    private UserTrip newTrip(String tripId) {
        UserTrip trip = new UserTrip();
        trip.setStartTime(new Date());
        trip.setStatus(TripStatus.ONGOING.getValue());
        trip.setTripId(tripId);
        trip.setTripUID("UID-" + tripId);
        return trip;
    }

    @Test
    public void distanceAddsUpAndRestartingATripKeepsIt() {
        service.startUserTrip(context, newTrip("T1"));
        service.updateUserTripDistance(context, "T1", 120.5);
        // Updates add to the stored distance, so 120.5 + 30.0 gives 150.5. Both values are exact
        // in binary, so a delta of 0 is enough.
        UserTrip updated = service.updateUserTripDistance(context, "T1", 30.0);
        assertEquals(150.5, updated.getDistance(), 0.0);

        // Starting T1 again with a fresh object keeps the 150.5 already stored rather than the new
        // object's zero distance.
        service.startUserTrip(context, newTrip("T1"));
        assertEquals(150.5, service.getUserTrip(context, "T1").getDistance(), 0.0);
        assertEquals(0.0, service.startUserTrip(context, newTrip("T2")).getDistance(), 0.0);
    }

    @Test
    public void unknownOrMissingTripIdGivesNull() {
        service.startUserTrip(context, newTrip("T1"));
        // An unknown id, a null id, and an update of an unknown trip each give null instead of
        // throwing.
        assertNull(service.getUserTrip(context, "T9"));
        assertNull(service.getUserTrip(context, null));
        assertNull(service.updateUserTripDistance(context, "T9", 10.0));
    }
}
