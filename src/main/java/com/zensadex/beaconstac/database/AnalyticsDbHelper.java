/*
 * Stores beacon analytics as rows in two SQLite tables, HEADERS (device and location context) and
 * EVENTS (individual events linked to a header by headerId), and turns them into JSON upload
 * payloads. The expected cycle is to call queryHeaders, position the cursor on a header, and pass
 * it to buildPayload, which records how many events it packed in the static lastEventCount.
 * deleteHeader then uses that count to remove either the whole header or only the events that were
 * sent. isHeaderStale and the count helpers let callers decide when a header is old enough to send
 * or drop.
 */
package com.zensadex.beaconstac.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zensadex.beaconstac.util.MapSerializer;
import com.zensadex.beaconstac.util.PrefsStore;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards every queued
     * header and event.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * Held weakly so the helper can be collected once no caller keeps it; getInstance then builds
     * a new one.
     */
    private static WeakReference<AnalyticsDbHelper> instance = new WeakReference<AnalyticsDbHelper>(null);
    /**
     * Number of events placed into the most recent payload by buildPayload. It is static, so it is
     * shared across helper instances, and deleteHeader compares it with a header's current event
     * count.
     */
    private static long lastEventCount;
    private static String DATABASE_NAME = "ANALYTICS";

    private AnalyticsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the cached helper while it is still reachable; otherwise it constructs one for the
     * given context and caches it weakly.
     */
    public static AnalyticsDbHelper getInstance(Context context) {
        AnalyticsDbHelper helper = instance.get();
        if (helper == null) {
            helper = new AnalyticsDbHelper(context);
            instance = new WeakReference<AnalyticsDbHelper>(helper);
        }
        return helper;
    }

    /**
     * Returns an open cursor over every header row; the caller must move it onto a row before
     * handing it to buildPayload, and must close it.
     */
    public Cursor queryHeaders() {
        String selectEventsQuery = "SELECT * FROM HEADERS";
        SQLiteDatabase db = getReadableDatabase();
        return db.rawQuery(selectEventsQuery, null);
    }

    /**
     * Reads the header at mCursor's current row, gathers all of its events and the stored user
     * profile, and returns the JSON payload, or null when the header has no events or a
     * JSONException strikes before "events" is added.
     */
    public JSONObject buildPayload(Context context, Cursor mCursor) {
        SQLiteDatabase db = getReadableDatabase();
        // The header's id selects its events through EVENTS.headerId.
        long headerId = mCursor.getLong(mCursor.getColumnIndex("id"));
        Cursor eventsCursor = db.rawQuery("SELECT * FROM EVENTS WHERE headerId = " + headerId, null);

        if (eventsCursor == null) {
            return null;
        }
        JSONArray eventsArray = new JSONArray();
        JSONObject payload = new JSONObject();
        String name, email, gender;
        int age;
        // Profile values come from preferences; age -1 and an empty gender act as "not set" and
        // are left out of the payload further down.
        email = PrefsStore.getString(context, "analytics_email", "Unknown");
        String fName = PrefsStore.getString(context, "analytics_first_name", "");
        String lName = PrefsStore.getString(context, "analytics_last_name", "");
        age = PrefsStore.getIntOrMigrate(context, "analytics_age", -1);
        gender = PrefsStore.getString(context, "analytics_gender", "");

        // Example: first "Ann" and last "Lee" give "Ann Lee"; only last "Lee" gives "Lee"; both
        // empty give "Unknown"; "Ann" with an empty last name gives "Ann " with a trailing space.
        if (!fName.equals(""))
            name = fName + " " + lName;
        else if (!lName.equals(""))
            name = lName;
        else
            name = "Unknown";

        // With no events the loop is skipped, "events" is never put, and the method returns null.
        if (eventsCursor.moveToFirst()) {
            try {
                do {
                    JSONObject eventObject = new JSONObject();
                    String eventName = eventsCursor.getString(eventsCursor.getColumnIndex("eventType"));
                    eventObject.put("eventType", eventName);
                    String beaconKey = eventsCursor.getString(eventsCursor.getColumnIndex("beaconKey"));
                    eventObject.put("beaconKey", beaconKey);
                    eventObject.put("time", eventsCursor.getLong(eventsCursor.getColumnIndex("time")));
                    eventObject.put("sessionId", eventsCursor.getString(eventsCursor.getColumnIndex("sessionId")));
                    eventObject.put("regionSessionId", eventsCursor.getString(eventsCursor.getColumnIndex("regionSessionId")));
                    eventObject.put("organization", eventsCursor.getString(eventsCursor.getColumnIndex("organization")));
                    // eventInfo holds a serialized string map; every entry is copied as a string
                    // except "rule", whose value is parsed into a nested JSON object, and if that
                    // parse fails only the "rule" entry is dropped.
                    Map<String, String> rv = MapSerializer.deserialize(eventsCursor.getBlob(eventsCursor.getColumnIndex("eventInfo")));
                    JSONObject eventInfo = new JSONObject();
                    if (rv != null && rv.size() > 0) {
                        Set<Map.Entry<String, String>> params = rv.entrySet();
                        for (Map.Entry<String, String> entry : params) {
                            if (entry.getKey().equals("rule")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(entry.getValue());
                                    eventInfo.put(entry.getKey(), jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                eventInfo.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                    eventObject.put("eventInfo", eventInfo);
                    eventsArray.put(eventObject);
                } while (eventsCursor.moveToNext());
                // Set before the header fields are added, so deleteHeader knows how many events
                // were packed even if a later put fails.
                lastEventCount = eventsArray.length();
                // build payload
                payload.put("events", eventsArray);
                payload.put("vendorId", mCursor.getString(mCursor.getColumnIndex("vendorId")));
                payload.put("deviceModel", mCursor.getString(mCursor.getColumnIndex("deviceInfo")));
                payload.put("osVersion", mCursor.getDouble(mCursor.getColumnIndex("osVersion")));
                payload.put("sdkVersion", mCursor.getString(mCursor.getColumnIndex("sdk")));
                payload.put("name", name);
                payload.put("email", email);
                payload.put("platform", "android");
                payload.put("qos", mCursor.getString(mCursor.getColumnIndex("qos")));
                payload.put("bundleId", context.getApplicationContext().getPackageName());
                payload.put("locationAccuracy", mCursor.getDouble(mCursor.getColumnIndex("locAccuracy")));
                JSONObject location = new JSONObject();
                location.put("lat", mCursor.getDouble(mCursor.getColumnIndex("latitude")));
                location.put("lon", mCursor.getDouble(mCursor.getColumnIndex("longitude")));
                payload.put("location", location);
                // The -1 sentinel from getIntOrMigrate keeps age out of the payload.
                if (age != -1)
                    payload.put("age", age);
                if (gender.length() != 0)
                    payload.put("gender", gender);
                payload.put("eventLogVersion", mCursor.getDouble(mCursor.getColumnIndex("eventLogVersion")));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        eventsCursor.close();
        db.close();
        // A JSONException after "events" was put still returns the payload, possibly without the
        // header fields that followed.
        if (payload.has("events")) {
            return payload;
        } else {
            return null;
        }
    }

    /**
     * Returns the highest id in HEADERS; count stays 0 only when the cursor has no row.
     */
    public int getLastHeaderId() {
        String HEADER_COUNT = "SELECT MAX(id) AS id FROM HEADERS";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(HEADER_COUNT, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        db.close();
        return count;
    }

    /**
     * True when at least one event row exists, whatever header it belongs to.
     */
    public boolean hasEvents() {
        boolean hasEvents = false;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM EVENTS", null);
        hasEvents = cursor.getCount() == 0 ? false : true;
        cursor.close();
        return hasEvents;
    }

    /**
     * A header counts as stale once its created time in milliseconds is at least 300000 ms (5
     * minutes) old; created 120000 ms ago gives false, 300000 ms ago gives true. With no matching
     * row holdTime stays 0, the difference is the current time, and the header is reported stale.
     */
    public boolean isHeaderStale(long headerId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM HEADERS WHERE id = " + headerId, null);
        long holdTime = 0;
        if (cursor.moveToFirst()) {
            holdTime = cursor.getLong(cursor.getColumnIndex("created"));
        }
        holdTime = (new Date().getTime()) - holdTime;
        cursor.close();
        db.close();
        return holdTime >= (5 * 60 * 1000) ? true : false;
    }

    /**
     * If the header still has exactly lastEventCount events, the header and all its events are
     * deleted. Otherwise the header row is kept, and only its first lastEventCount events are
     * removed.
     */
    public void deleteHeader(long headerId) {
        long headerEventCount = getEventCount(headerId);
        SQLiteDatabase database = getWritableDatabase();
        // Example: lastEventCount 50 and the header now holds 70 events, so the first 50 by id are
        // removed and 20 stay under the kept header.
        if (headerEventCount == lastEventCount) {
            database.delete("HEADERS", "id = " + headerId, null);
            // Also delete the EVENTS associated with this HEADER
            database.delete("EVENTS", "headerId = " + headerId, null);
        } else {
            // only remove as many events as were put into the last payload: this header's first
            // lastEventCount events in id order
            database.delete("EVENTS", "id IN (SELECT id FROM EVENTS WHERE headerId = ? ORDER BY id LIMIT ?)",
                    new String[]{String.valueOf(headerId), String.valueOf(lastEventCount)});
        }
        database.close();
    }

    /**
     * COUNT returns one row, so a header with no events yields 0.
     */
    public long getEventCount(long headerId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(id) AS ECOUNT FROM  EVENTS " + " WHERE headerId = " + headerId, null);
        long totalEvents = 0;
        if (cursor.moveToFirst()) {
            totalEvents = cursor.getLong(cursor.getColumnIndex("ECOUNT"));
        }
        cursor.close();
        db.close();
        return totalEvents;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // headerId ties each event to HEADERS.id; eventInfo is read back with getBlob in
        // buildPayload.
        String table1 = "CREATE TABLE EVENTS(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "beaconKey TEXT," +
                "beaconId INTEGER," +
                "eventInfo TEXT," +
                "eventType TEXT," +
                "time INTEGER," +
                "headerId INTEGER," +
                "organization INTEGER," +
                "regionSessionId TEXT," +
                "sessionId TEXT" +
                ")";

        database.execSQL(table1);

        // created is compared with Date.getTime in isHeaderStale, so it holds epoch milliseconds.
        String table2 = "CREATE TABLE HEADERS " +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "locAccuracy REAL," +
                "deviceInfo TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "qos TEXT," +
                "sdk TEXT," +
                "userId TEXT," +
                "vendorId TEXT," +
                "floor INTEGER," +
                "osVersion INTEGER," +
                "organization INTEGER," +
                "eventLogVersion REAL," +
                "created INTEGER" +
                ")";
        database.execSQL(table2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops both tables and recreates them empty, losing all unsent
        // analytics.
        database.execSQL("DROP TABLE IF EXISTS EVENTS");
        database.execSQL("DROP TABLE IF EXISTS HEADERS");
        onCreate(database);
    }
}
