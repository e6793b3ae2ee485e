/*
 * Keeps trip records in the local ORMLite database, looked up by the tripId column. startUserTrip
 * inserts a record only when getUserTrip finds none. updateUserTripDistance reads that record,
 * adds to its distance and writes it back. Each method fetches the DAO from the shared database
 * helper on every call, so no state is held between calls.
 */
package com.bradatro.license.system.services;

import android.content.Context;

import com.bradatro.license.data.helper.DatabaseHelper;
import com.bradatro.license.data.model.UserTrip;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * The device's trip records, one per trip id, in the same database as LocationDataService.
 */
public class UserTripDataService {

    /**
     * Stores the trip unless its trip id is stored already; then the stored record, with the
     * distance it has covered, is kept and returned.
     */
    public UserTrip startUserTrip(Context context, UserTrip userTrip) {
        RuntimeExceptionDao<UserTrip, Integer> tripDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getUserTripRuntimeDataDao();
        // A trip with a null id finds nothing here, so it is always inserted as new.
        UserTrip saved = getUserTrip(context, userTrip.getTripId());
        if (saved != null) {
            return saved;
        }
        // The passed object itself is inserted and returned, so the caller holds the stored
        // record.
        tripDAO.create(userTrip);
        return userTrip;
    }

    /**
     * Returns the stored trip with this id, or null when there is none (or no id).
     */
    public UserTrip getUserTrip(Context context, String tripId) {
        if (tripId == null) {
            return null;
        }
        RuntimeExceptionDao<UserTrip, Integer> tripDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getUserTripRuntimeDataDao();
        UserTrip trip = null;
        try {
            QueryBuilder<UserTrip, Integer> queryBuilder = tripDAO.queryBuilder();
            // SelectArg passes the id as a bound argument rather than as text inside the SQL.
            queryBuilder.where().eq("tripId", new SelectArg(tripId));
            List<UserTrip> list = tripDAO.query(queryBuilder.prepare());
            // If several records share the id, the first one returned is used.
            if (list.size() > 0) {
                trip = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return trip;
    }

    /**
     * Adds the distance of one step (metres) to the stored total and returns the updated trip,
     * or null when the trip is not stored.
     */
    public UserTrip updateUserTripDistance(Context context, String tripId, Double distance) {
        RuntimeExceptionDao<UserTrip, Integer> tripDAO = OpenHelperManager.getHelper(context, DatabaseHelper.class).getUserTripRuntimeDataDao();
        UserTrip trip = getUserTrip(context, tripId);
        if (trip != null) {
            // For example, a stored total of 1200.0 plus a step of 35.5 gives 1235.5, which is
            // written back with update.
            trip.setDistance(trip.getDistance() + distance);
            tripDAO.update(trip);
        }
        return trip;
    }
}
