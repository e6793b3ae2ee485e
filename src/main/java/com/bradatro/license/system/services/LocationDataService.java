/*
 * Stores and queries LocationData rows through an ORMLite DAO taken from the app's DatabaseHelper
 * on every call. Each row carries a status. saveUserLocation inserts points as PENDING,
 * uncommittedLocations lists the pending ones, and updateUserLocation or updateLocationData move
 * rows to COMMITED. The trip queries filter on the trip ID and order by creation time. A static
 * helper gives the distance in meters between two coordinates, with elevation included.
 */
package com.bradatro.license.system.services;

import android.content.Context;

import com.bradatro.license.data.helper.DatabaseHelper;
import com.bradatro.license.data.model.LocationCommitStatus;
import com.bradatro.license.data.model.LocationData;
import com.bradatro.license.util.Utility;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LocationDataService {

    /**
     * Returns every row whose status column equals the PENDING value, in whatever order the
     * database returns them.
     */
    public List<LocationData> uncommittedLocations(Context context) {
        List<LocationData> list = null;
        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();
        list = locationDAO.queryForEq("status", LocationCommitStatus.PENDING.getValue());
        return list;
    }


    /**
     * Queries the pending rows again and marks each one COMMITED, issuing one update per row.
     * Because it does not reuse an earlier uncommittedLocations result, rows saved after that call
     * are marked too.
     */
    public void updateUserLocation(Context context) {
        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();
        List<LocationData> list = locationDAO.queryForEq("status", LocationCommitStatus.PENDING.getValue());
        if (list != null && list.size() > 0) {
            Iterator<LocationData> iter = list.iterator();
            while (iter.hasNext()) {
                LocationData l = iter.next();
                l.setStatus(LocationCommitStatus.COMMITED.getValue());
                locationDAO.update(l);
            }
        }
        return;
    }

    /**
     * The new row's creation time is now and its status is PENDING. The returned object is the
     * same one passed to create.
     */
    public LocationData saveUserLocation(Context context,String tripId,Double lat , Double lon)
    {
        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();

        LocationData data = new LocationData();
        data.setCreatedOn(new Date());
        data.setLatitude(lat);
        data.setLongitude(lon);
        data.setTripId(tripId);
        data.setStatus(LocationCommitStatus.PENDING.getValue());
        locationDAO.create(data);
        return data;
    }

    /**
     * Stores on the row the value Utility.timeDiffInSec gives for the row's creation time and now,
     * then writes the row back. data must not be null, and it must already exist in the table for
     * the update to change anything.
     */
    public LocationData updateWaitTime(Context context,LocationData data)
    {
        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();

        Long waitTime = Utility.timeDiffInSec(data.getCreatedOn(), new Date());
        data.setWaitTime(waitTime);
        locationDAO.update(data);
        return data;
    }

    /**
     * Marks data COMMITED, then inserts it if its ID is not yet in the table and updates it
     * otherwise. Null data is ignored.
     */
    public void updateLocationData(Context context,LocationData data)
    {
        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();
        if (data != null)
        {
            data.setStatus(LocationCommitStatus.COMMITED.getValue());
            locationDAO.createOrUpdate(data);
        }
    }
    /**
     * Finds the newest row of the trip by sorting createdon descending with a limit of one.
     * Returns null when the trip has no rows or when the query throws SQLException, which is only
     * printed. The column names are plain strings, so they must match the names LocationData maps.
     */
    public LocationData getLastKnownLocation(Context context, String tripId) {

        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();
        LocationData data = null;
        try {
            QueryBuilder<LocationData, Integer> queryBuilder = locationDAO.queryBuilder();
            queryBuilder.where().eq("tripid",tripId);
            queryBuilder.orderBy("createdon", false);
            queryBuilder.limit(1L);

            PreparedQuery<LocationData> preparedQuery = queryBuilder.prepare();
            List<LocationData> list = locationDAO.query(preparedQuery);
            if (list != null && list.size() > 0)
            {
                data = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }


    public List<LocationData>  getTripTrackInfo(Context context, String tripId) {

        RuntimeExceptionDao<LocationData, Integer> locationDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getLocationRuntimeDataDao();
        List<LocationData> data = null;
        try {
            QueryBuilder<LocationData, Integer> queryBuilder = locationDAO.queryBuilder();
            queryBuilder.where().eq("tripid",tripId);
            // Every row of the trip, oldest first; the result is null if the query throws.
            queryBuilder.orderBy("createdon", true);

            PreparedQuery<LocationData> preparedQuery = queryBuilder.prepare();
             data = locationDAO.query(preparedQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }



    /**
     * Haversine great-circle distance on a sphere with a radius of 6371 km, scaled to meters.
     * Example: moving from (0,0) to (0,1) gives a half-angle of 0.0087266 rad, a = 7.615e-5 and c
     * = 0.017453, so the distance is 6371 × 0.017453 × 1000 ≈ 111195 m.
     */
    public static double getDistancelatLon(double lat1, double lon1, double lat2, double lon2, double el1, double el2) {

        int R = 6371; // Radius of the earth in km
        Double latDistance = deg2rad(lat2 - lat1);
        Double lonDistance = deg2rad(lon2 - lon1);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c * 1000; // convert to meters

        // The elevations are combined directly with meters, so they must be given in meters.
        // Example: 300 m across and a height difference of 400 m give sqrt(90000 + 160000) = 500
        // m.
        double height = el1 - el2;
        distance = Math.pow(distance, 2) + Math.pow(height, 2);
        return Math.sqrt(distance);
    }

    /**
     * Example: 180 degrees gives pi, and 90 degrees gives pi/2.
     */
    private static double deg2rad(double deg) {
        return Math.PI * deg / 180.0;
    }
}
