/*
 * Exercises LocationDataService against the app's ORMLite database. Points are saved per trip id
 * and stay pending until updateUserLocation commits them; they are read back as the newest point,
 * as the whole track, or with a computed wait time. OpenHelperManager holds one shared helper, so
 * after each test closeDatabase closes it and clears it.
 */
package com.bradatro.license.system.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.bradatro.license.data.helper.DatabaseHelper;
import com.bradatro.license.data.model.LocationData;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationDataServiceTest {

    private Context context = RuntimeEnvironment.getApplication();
    private LocationDataService service = new LocationDataService();

    @After
    public void closeDatabase() {
        OpenHelperManager.getHelper(context, DatabaseHelper.class).close();
        // Clearing the cached helper makes the next getHelper build a new one instead of returning
        // the closed helper.
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void savedPointsStayPendingUntilCommitted() {
        service.saveUserLocation(context, "T1", 12.9, 77.5);
        service.saveUserLocation(context, "T2", 13.0, 77.6);
        // Points for two different trips are both pending.
        assertEquals(2, service.uncommittedLocations(context).size());

        // A single call commits every pending point, whichever trip it belongs to.
        service.updateUserLocation(context);
        assertEquals(0, service.uncommittedLocations(context).size());
    }

    @Test
    public void lastKnownLocationIsTheNewestPointOfTheTrip() throws Exception {
        service.saveUserLocation(context, "T1", 12.9, 77.5);
        // The sleeps give each point a distinct creation time, and the newest and oldest-first
        // orders depend on that time.
        Thread.sleep(5);
        service.saveUserLocation(context, "T1", 12.95, 77.55);
        Thread.sleep(5);
        service.saveUserLocation(context, "T2", 13.0, 77.6);

        LocationData last = service.getLastKnownLocation(context, "T1");
        assertEquals(12.95, last.getLatitude(), 0.0);
        assertEquals(77.55, last.getLongitude(), 0.0);
        // A trip with no saved points gives null.
        assertNull(service.getLastKnownLocation(context, "T9"));
    }

    @Test
    public void tripTrackIsEveryPointOfTheTripOldestFirst() throws Exception {
        service.saveUserLocation(context, "T1", 12.9, 77.5);
        Thread.sleep(5);
        service.saveUserLocation(context, "T2", 13.0, 77.6);
        // The T2 point sits between the two T1 points, and the track still holds only T1's points.
        service.saveUserLocation(context, "T1", 12.95, 77.55);

        List<LocationData> track = service.getTripTrackInfo(context, "T1");
        assertEquals(2, track.size());
        assertEquals(12.9, track.get(0).getLatitude(), 0.0);
        assertEquals(12.95, track.get(1).getLatitude(), 0.0);
    }

    @Test
    public void waitTimeIsTheSecondsSinceThePointWasSaved() {
        LocationData data = service.saveUserLocation(context, "T1", 12.9, 77.5);
        // Backdates the returned point by 30 s in memory. updateWaitTime turns 30000 ms into 30
        // whole seconds and stores it, which the reread from the database shows.
        data.setCreatedOn(new Date(System.currentTimeMillis() - 30000));

        assertEquals(Long.valueOf(30L), service.updateWaitTime(context, data).getWaitTime());
        assertEquals(Long.valueOf(30L), service.getLastKnownLocation(context, "T1").getWaitTime());
    }
}
