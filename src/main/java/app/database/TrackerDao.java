/*
 * Records GPS fixes in the tracker table of gpspoints.db and answers queries about them.
 * insertPoint turns an Android Location into a row tagged with an int track_id and a String
 * system_track_id. The query methods count points, take the maximum or rounded average speed, or
 * list latitude and longitude as osmdroid GeoPoints, filtered by one of those two keys; the delete
 * methods remove points by either key or all at once. open must run first, because every method
 * reads the database field it sets; the short-named methods at the end only forward.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import app.model.DriverStats;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class TrackerDao {

    private SQLiteDatabase database;
    private GpsPointsDbHelper dbHelper;
    /**
     * Projection for insertPoint's read-back; cursorToPoint reads it by position, so reordering it
     * means changing those indexes too.
     */
    private String[] columns = {
            "_id",
            "track_id",
            "la",
            "lo",
            "alt",
            "speed",
            "sat",
            "angle",
            "system_track_id",
            "datetime"
    };

    public TrackerDao(Context context) {
        dbHelper = new GpsPointsDbHelper(context);
    }

    public void open() {
        // The first call creates gpspoints.db or runs its upgrade, and that upgrade empties the
        // tracker table.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Reads by column index in the order of the columns array, each column into the field of its
     * name.
     */
    private DriverStats cursorToPoint(Cursor cursor) {
        DriverStats gpsPoints = new DriverStats();
        gpsPoints.setId(cursor.getLong(0));
        gpsPoints.setTrackId(cursor.getInt(1));
        gpsPoints.setLatitude(cursor.getDouble(2));
        gpsPoints.setLongitude(cursor.getDouble(3));
        gpsPoints.setAltitude(cursor.getInt(4));
        gpsPoints.setSpeed(cursor.getInt(5));
        gpsPoints.setSatellites(cursor.getInt(6));
        gpsPoints.setAngle(cursor.getInt(7));
        gpsPoints.setSystemTrackId(cursor.getInt(8));
        gpsPoints.setDatetime(cursor.getLong(9));
        return gpsPoints;
    }

    public int countPoints() {
        int result = 0;
        // COUNT(*) always yields one row, so the initial 0 is kept only if moveToFirst fails.
        String query = "SELECT COUNT(*) FROM tracker";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();

        return result;

    }

    /**
     * datetime records when the row is inserted, not the fix time held in the Location.
     */
    public DriverStats insertPoint(int track_id, String system_track_id, Location location) {

        ContentValues values = new ContentValues();
        values.put("track_id", track_id);
        values.put("la", location.getLatitude());
        values.put("lo", location.getLongitude());

        // Math.round of the double altitude gives a long; for example, 152.6 m is stored as 153.
        values.put("alt", Math.round(location.getAltitude()));

        // speed is stored in km/h
        values.put("speed", Math.round(location.getSpeed() * 3.6));

        // Read from a static field of NotificationService, so it is whatever that service last
        // set, not a value taken from this Location.
        values.put("sat", NotificationService.satellitesUsed);
        values.put("angle", Math.round(location.getBearing()));
        values.put("system_track_id", system_track_id);
        // Whole seconds since the epoch; integer division drops the milliseconds, so 5999 ms
        // becomes 5.
        values.put("datetime", System.currentTimeMillis() / 1000);
        // insert returns -1 when the row cannot be written, and the query below then matches no
        // row.
        long insertId = database.insert("tracker", null, values);

        Cursor cursor = database.query(
                "tracker", columns, "_id = " + insertId, null, null, null, null
        );

        // An empty read-back is logged with the track_id and returned as null, so callers must
        // check for null.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            DriverStats finalGpsPoints = cursorToPoint(cursor);
            cursor.close();
            return finalGpsPoints;
        } else {
            cursor.close();
            VarApplication.logDebug("GPS Point not created. track_id: " + track_id);
            return null;
        }
    }

    public void deleteAllPoints() {
        VarApplication.logDebug("ALL Tracker points deleted");
        // Only rows with a track_id above zero are removed; a point stored with track_id 0 or a
        // negative value stays.
        database.delete("tracker", "track_id > 0 ", null);
    }

    public void deleteBySystemTrackId(String system_track_id) {
        VarApplication.logDebug("Track deleted with system_track_id: " + system_track_id);
        // The key is bound as an argument rather than concatenated; String.valueOf turns a null
        // key into the text "null".
        database.delete("tracker", "system_track_id = ?", new String[]{String.valueOf(system_track_id)});
    }

    public void deleteByTrackId(long track_id) {
        VarApplication.logDebug("Tracker points deleted with track_id: " + track_id);
        // track_id is a long concatenated into the where clause, so the SQL always holds a plain
        // number.
        database.delete("tracker", "track_id = " + track_id, null);
    }

    public int getMaxSpeed(long track_id) {
        int tmpMaxSpeed = 0;
        // MAX yields exactly one row even for a track with no points; in that case the value in
        // the row is NULL.
        String query = "SELECT MAX(speed) FROM tracker WHERE track_id=" + track_id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            tmpMaxSpeed = cursor.getInt(0);
        }
        cursor.close();
        VarApplication.logDebug("Tracker getMaxSpeed track_id: " + track_id + " result: " + tmpMaxSpeed);
        return tmpMaxSpeed;
    }

    public ArrayList getTrackPoints(long track_id) {
        ArrayList track = new ArrayList();
        // There is no ORDER BY, so points come back in whatever order SQLite scans them; an
        // unknown track gives an empty list.
        String query = "SELECT la,lo FROM tracker WHERE track_id=" + track_id;
        Cursor cursor = database.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            track.add(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)));
            cursor.moveToNext();
        }
        VarApplication.logDebug("track size: " + track.size());
        cursor.close();
        return track;
    }

    public int getAverageSpeed(long track_id) {
        int tmpAverageSpeed = 0;
        // SQLite rounds the average half away from zero: speeds 40 and 41 average 40.5 and give
        // 41, while speeds 40, 45 and 50 give 45.
        String query = "SELECT ROUND(avg(speed)) FROM tracker WHERE track_id=" + track_id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            tmpAverageSpeed = cursor.getInt(0);
        }
        cursor.close();
        VarApplication.logDebug("Tracker getSpeedAvg track_id: " + track_id + " result: " + tmpAverageSpeed);
        return tmpAverageSpeed;
    }

    public int getMaxSpeedBySystemId(String system_track_id) {
        int tmpMaxSpeed = 0;
        String query = "SELECT MAX(speed) FROM tracker WHERE system_track_id=?";
        // The same aggregate as getMaxSpeed, filtered by the text key instead of the numeric
        // track_id.
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(system_track_id)});
        if (cursor.moveToFirst()) {
            tmpMaxSpeed = cursor.getInt(0);
        }
        cursor.close();
        VarApplication.logDebug("Tracker getTrackMaxSpeed track_id: " + system_track_id + " result: " + tmpMaxSpeed);
        return tmpMaxSpeed;
    }

    public ArrayList getPointsBySystemId(String system_track_id) {
        ArrayList track = new ArrayList();
        String query = "SELECT la,lo FROM tracker WHERE system_track_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(system_track_id)});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            track.add(new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)));
            cursor.moveToNext();
        }
        cursor.close();
        return track;
    }

    public int getAverageSpeedBySystemId(String system_track_id) {
        int tmpAverageSpeed = 0;
        String query = "SELECT ROUND(avg(speed)) FROM tracker WHERE system_track_id=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(system_track_id)});
        if (cursor.moveToFirst()) {
            tmpAverageSpeed = cursor.getInt(0);
        }
        cursor.close();
        VarApplication.logDebug("Tracker getTrackSpeedAvg track_id: " + system_track_id + " result: " + tmpAverageSpeed);
        return tmpAverageSpeed;
    }

    /**
     * Returns the count as text, for example "12", or "0" if the cursor has no row.
     */
    public String countPointsByTrackId(long track_id) {
        String track_points = "0";
        String query = "SELECT count(*) FROM tracker WHERE track_id=" + track_id;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            track_points = "" + cursor.getInt(0);
        }
        cursor.close();
        return track_points;
    }

    /**
     * Reopens the database, e.g. when a screen comes back.
     */
    public void reload() {
        // SQLiteOpenHelper returns the same database object while it is still open, so a new
        // connection is made only after a close.
        open();
    }

    /** Same as insertPoint; the service calls it under this name. */
    public DriverStats addPoint(int track_id, String system_track_id, Location location) {
        return insertPoint(track_id, system_track_id, location);
    }

    // Names the service calls: per track (_id of the track row) and per summary (system_track_id).

    public ArrayList getPoints(long track_id) {
        return getTrackPoints(track_id);
    }

    public int getAvgSpeed(long track_id) {
        return getAverageSpeed(track_id);
    }

    public void deletePoints(long track_id) {
        deleteByTrackId(track_id);
    }

    public ArrayList getSummaryPoints(String system_track_id) {
        return getPointsBySystemId(system_track_id);
    }

    public int getSummaryAvgSpeed(String system_track_id) {
        return getAverageSpeedBySystemId(system_track_id);
    }

    public int getSummaryMaxSpeed(String system_track_id) {
        return getMaxSpeedBySystemId(system_track_id);
    }

    public void deleteSummaryPoints(String system_track_id) {
        deleteBySystemTrackId(system_track_id);
    }

    /** Same as deleteAllPoints; the debug panel calls it under this name. */
    public void clearAll() {
        deleteAllPoints();
    }

    /** Same as countPoints. */
    public int count() {
        return countPoints();
    }
}
