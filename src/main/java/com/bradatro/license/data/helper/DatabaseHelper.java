/*
 * Creates the location_data and user_trip tables from the OrmLite annotations on LocationData and
 * UserTrip, and rebuilds them empty when the version rises. Hands out one RuntimeExceptionDao per
 * table, made on first request and kept for the helper's lifetime.
 */
package com.bradatro.license.data.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bradatro.license.data.model.LocationData;
import com.bradatro.license.data.model.UserTrip;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database: stored location points and the trips they belong to. Reached
 * through OpenHelperManager.getHelper(context, DatabaseHelper.class).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "bradatro.db";
    /**
     * Raising this makes onUpgrade run on the next open, which drops both tables and every stored
     * point and trip with them.
     */
    private static final int DATABASE_VERSION = 1;

    private RuntimeExceptionDao<LocationData, Integer> locationRuntimeDataDao = null;
    private RuntimeExceptionDao<UserTrip, Integer> userTripRuntimeDataDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, LocationData.class);
            TableUtils.createTable(connectionSource, UserTrip.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked so a failed create stops the open instead of leaving the database
            // without tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops the tables and creates them anew.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so an upgrade still goes on when a table is already
            // missing.
            TableUtils.dropTable(connectionSource, LocationData.class, true);
            TableUtils.dropTable(connectionSource, UserTrip.class, true);
            // Reuses onCreate so the rebuilt schema is the same as a fresh install's.
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public RuntimeExceptionDao<LocationData, Integer> getLocationRuntimeDataDao() {
        // The RuntimeExceptionDao wraps SQLException in a runtime exception, so callers need no
        // checked handling.
        if (locationRuntimeDataDao == null) {
            locationRuntimeDataDao = getRuntimeExceptionDao(LocationData.class);
        }
        return locationRuntimeDataDao;
    }

    public RuntimeExceptionDao<UserTrip, Integer> getUserTripRuntimeDataDao() {
        if (userTripRuntimeDataDao == null) {
            userTripRuntimeDataDao = getRuntimeExceptionDao(UserTrip.class);
        }
        return userTripRuntimeDataDao;
    }
}
