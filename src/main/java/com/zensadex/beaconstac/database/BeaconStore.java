/*
 * Caches the beacon list fetched as JSON in the BEACONS table of the "FETCHED_LISTS" database and
 * reads it back as BeaconRecord objects. storeBeacons writes on a new background thread, while
 * getBeacon and getBeaconsByOrg read on the caller's thread. Each of these three brackets its work
 * with updateOpenCount from BaseDbHelper and closes the database only when it is the last user, so
 * a finishing reader does not close it under a running writer. The static listsFetched flag turns
 * true once a non-silent store has finished without error.
 */
package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.Looper;

import com.zensadex.beaconstac.models.BeaconRecord;
import com.zensadex.beaconstac.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconStore extends BaseDbHelper {
    /**
     * Set by storeBeacons after every result of a non-silent store has been written; nothing in
     * this class resets it.
     */
    public static boolean listsFetched = false;
    /**
     * Held weakly; the reader and writer methods reach the database through instance.get() rather
     * than this.
     */
    private static WeakReference<BeaconStore> instance = new WeakReference<BeaconStore>(null);

    private BeaconStore(Context context) {
        // Version 5 of the shared schema; changing it triggers BaseDbHelper.onUpgrade, which
        // empties every table.
        super(context, "FETCHED_LISTS", null, 5);
    }

    /**
     * Returns the cached store while it is still reachable, otherwise creates one and caches it
     * weakly.
     */
    public static BeaconStore getInstance(Context context) {
        BeaconStore store = instance.get();
        if (store == null) {
            store = new BeaconStore(context);
            instance = new WeakReference<BeaconStore>(store);
        }
        return store;
    }

    /**
     * Returns the beacon with the given ID, or null when no row matches. Each column is copied
     * through the setter paired with it here, and getBeaconsByOrg uses the same pairing, so a
     * change to one should be made to both.
     */
    public BeaconRecord getBeacon(int id) {
        // Counts this read as an open user so that a concurrent store does not close the database
        // mid-query.
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getReadableDatabase();
        String selectQuery = "SELECT  * FROM BEACONS WHERE ID = " + id;
        BeaconRecord beacon = null;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
            int major = cursor.getInt(cursor.getColumnIndex("MAJOR"));
            int minor = cursor.getInt(cursor.getColumnIndex("MINOR"));
            beacon = new BeaconRecord(UUID.fromString(uuid), major, minor);
            beacon.setDeviceId(cursor.getString(cursor.getColumnIndex("NAME")));
            beacon.setSampleCount(cursor.getInt(cursor.getColumnIndex("ID")));
            beacon.setMeasuredPower(cursor.getInt(cursor.getColumnIndex("TEMP")));
            beacon.setMinor(cursor.getInt(cursor.getColumnIndex("BATTERY")));
            beacon.setHeartbeat(cursor.getInt(cursor.getColumnIndex("ADV_INT")));
            beacon.setBatteryLevel(cursor.getInt(cursor.getColumnIndex("TXPOWER")));
            beacon.setLabel(cursor.getString(cursor.getColumnIndex("SNO")));
            beacon.setSourceTag(cursor.getString(cursor.getColumnIndex("EDDYURL")));
            beacon.setLatitude(cursor.getDouble(cursor.getColumnIndex("LAT")));
            beacon.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONG")));
            beacon.setPriority(cursor.getInt(cursor.getColumnIndex("PLACE")));
            beacon.setHashKey(cursor.getString(cursor.getColumnIndex("PLACE_NAME")));
            beacon.setExtra1(cursor.getString(cursor.getColumnIndex("EDDYNID")));
            beacon.setNote(cursor.getString(cursor.getColumnIndex("EDDYBID")));
            beacon.setRegion(cursor.getString(cursor.getColumnIndex("KIT_TYPE")));
            beacon.setZone(cursor.getString(cursor.getColumnIndex("META")));
            // ORG is read as an int and widened to long for the record.
            beacon.setTimestamp((long) cursor.getInt(cursor.getColumnIndex("ORG")));

            String tagIdsString = cursor.getString(cursor.getColumnIndex("TAGS"));
            String tagNamesString = cursor.getString(cursor.getColumnIndex("TAG_NAMES"));
            // IDs are split with the default limit, which drops trailing empty pieces, while names
            // use -1, which keeps them so that positions line up. Example: TAGS "3,7" and
            // TAG_NAMES "a,b" give [3, 7] and ["a", "b"]; empty strings in both give one empty
            // piece each, and both are skipped.
            String[] tagIds = tagIdsString.split(",");
            String[] tagNames = tagNamesString.split(",", -1);
            ArrayList<Integer> tagIdsArray = new ArrayList<Integer>();
            ArrayList<String> tagNamesArray = new ArrayList<String>();
            // The loop runs over the ID pieces and reads the name at the same index, so TAG_NAMES
            // must split into at least as many pieces as TAGS.
            for (int i = 0; i < tagIds.length; i++) {
                if (tagIds[i].length() > 0)
                    tagIdsArray.add(Integer.parseInt(tagIds[i]));
                if (tagNames[i].length() > 0)
                    tagNamesArray.add(tagNames[i]);
            }
            beacon.setIndexes(tagIdsArray);
            beacon.setLabels(tagNamesArray);
            beacon.setCreatedAt(cursor.getString(cursor.getColumnIndex("STATE")));
        }
        cursor.close();
        // Closes only if no other read or store is still using the database.
        if (updateOpenCount(false)) {
            db.close();
        }
        return beacon;
    }

    /**
     * Deletes every cached beacon; it does not touch the open counter and leaves the database
     * open.
     */
    public void clearBeacons() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM BEACONS");
    }

    /**
     * Writes each entry of the "results" array as a BEACONS row on a new thread, so the call
     * returns before the rows exist.
     */
    public void storeBeacons(final JSONObject beacons, final boolean silent) {
        Runnable storeThread = new Runnable() {
            @Override
            public void run() {
                updateOpenCount(true);
                SQLiteDatabase db = null;
                try {
                    db = BeaconStore.instance.get().getWritableDatabase();
                    // No transaction wraps the loop: a missing key throws JSONException, which
                    // stops it, keeps the rows already written, and leaves listsFetched unchanged.
                    JSONArray resultsArray = beacons.getJSONArray("results");
                    for (int i = 0; i < resultsArray.length(); i++) {
                        ContentValues values = new ContentValues();
                        JSONObject object = resultsArray.getJSONObject(i);
                        values.put("ID", object.getInt("id"));
                        values.put("NAME", object.getString("name"));
                        values.put("UUID", object.getString("UUID"));
                        values.put("MAJOR", object.getInt("major"));
                        values.put("MINOR", object.getInt("minor"));
                        // A null longitude or latitude leaves that column out of the row, so it is
                        // stored as NULL.
                        if (!object.isNull("longitude"))
                            values.put("LONG", object.getDouble("longitude"));
                        if (!object.isNull("latitude"))
                            values.put("LAT", object.getDouble("latitude"));
                        values.put("ORG", object.getInt("organization"));
                        values.put("PLACE", object.getInt("place"));
                        values.put("PLACE_NAME", object.getJSONObject("place_data").getString("name"));
                        values.put("EDDYURL", object.getString("eddystone_url"));
                        values.put("EDDYBID", object.getString("eddystone_bid"));
                        values.put("EDDYNID", object.getString("eddystone_nid"));
                        values.put("TXPOWER", object.getInt("tx_power"));
                        values.put("BATTERY", object.getInt("battery"));
                        values.put("ADV_INT", object.getInt("advertising_interval"));
                        values.put("SNO", object.getString("serial_number"));
                        values.put("TEMP", object.getInt("temperature"));
                        values.put("KIT_TYPE", object.getString("kit_type"));
                        values.put("META", object.getString("meta"));
                        JSONArray tagsArray = object.getJSONArray("tag_data");
                        StringBuilder ids = new StringBuilder();
                        StringBuilder names = new StringBuilder();
                        // Joins tag IDs and names with commas in the same order, for example IDs
                        // [3, 7] and names ["a", "b"] become "3,7" and "a,b"; no tags give two
                        // empty strings, which getBeacon reads as empty lists.
                        for (int j = 0; j < tagsArray.length(); j++) {
                            if (j > 0) {
                                ids.append(",");
                                names.append(",");
                            }
                            ids.append(tagsArray.getJSONObject(j).getInt("id"));
                            names.append(tagsArray.getJSONObject(j).getString("name"));
                        }
                        String tagsString = ids.toString();
                        String labelsString = names.toString();
                        values.put("TAGS", tagsString);
                        values.put("TAG_NAMES", labelsString);
                        values.put("STATE", object.getString("state"));
                        // A result whose id is already cached replaces the old row.
                        db.insertWithOnConflict("BEACONS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // A silent store writes the rows without marking the lists as fetched.
                    if (!silent)
                        listsFetched = true;
                } catch (JSONException exception) {
                    Logger.logError("13");
                } catch (SQLiteDatabaseLockedException databaseLockedException) {
                    // retry after a short delay on a looper that actually runs
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The retry repeats the whole call, so it starts a new thread and
                            // rewrites every result.
                            storeBeacons(beacons, silent);
                        }
                    }, 200);
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    // The finally block always releases this thread's count, including after a
                    // lock failure, before any retry runs; the database is closed only by the last
                    // user.
                    if (updateOpenCount(false) && db != null) {
                        db.close();
                    }
                }
            }
        };
        Thread storeFetched = new Thread(storeThread);
        storeFetched.start();

    }

    /**
     * Returns every cached beacon for the organization, all beacons when organizationId is -1, and
     * an empty list when nothing matches.
     */
    public ArrayList<BeaconRecord> getBeaconsByOrg(long organizationId) {
        ArrayList<BeaconRecord> beacons = new ArrayList<BeaconRecord>();
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getReadableDatabase();
        String selectQuery = "SELECT  * FROM BEACONS";
        // Any value other than -1 filters on the ORG column.
        if (organizationId != -1)
            selectQuery = "SELECT  * FROM BEACONS WHERE ORG = " + organizationId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String uuid = cursor.getString(cursor.getColumnIndex("UUID"));
                int major = cursor.getInt(cursor.getColumnIndex("MAJOR"));
                int minor = cursor.getInt(cursor.getColumnIndex("MINOR"));
                BeaconRecord beacon = new BeaconRecord(UUID.fromString(uuid), major, minor);
                beacon.setSampleCount(cursor.getInt(cursor.getColumnIndex("ID")));
                beacon.setDeviceId(cursor.getString(cursor.getColumnIndex("NAME")));
                beacon.setMeasuredPower(cursor.getInt(cursor.getColumnIndex("TEMP")));
                beacon.setMinor(cursor.getInt(cursor.getColumnIndex("BATTERY")));
                beacon.setHeartbeat(cursor.getInt(cursor.getColumnIndex("ADV_INT")));
                beacon.setBatteryLevel(cursor.getInt(cursor.getColumnIndex("TXPOWER")));
                beacon.setLabel(cursor.getString(cursor.getColumnIndex("SNO")));
                beacon.setSourceTag(cursor.getString(cursor.getColumnIndex("EDDYURL")));
                beacon.setLatitude(cursor.getDouble(cursor.getColumnIndex("LAT")));
                beacon.setLongitude(cursor.getDouble(cursor.getColumnIndex("LONG")));
                beacon.setPriority(cursor.getInt(cursor.getColumnIndex("PLACE")));
                beacon.setHashKey(cursor.getString(cursor.getColumnIndex("PLACE_NAME")));
                beacon.setNote(cursor.getString(cursor.getColumnIndex("EDDYBID")));
                beacon.setExtra1(cursor.getString(cursor.getColumnIndex("EDDYNID")));
                beacon.setRegion(cursor.getString(cursor.getColumnIndex("KIT_TYPE")));
                beacon.setZone(cursor.getString(cursor.getColumnIndex("META")));
                beacon.setTimestamp((long) cursor.getInt(cursor.getColumnIndex("ORG")));
                String tagIdsString = cursor.getString(cursor.getColumnIndex("TAGS"));
                String tagNamesString = cursor.getString(cursor.getColumnIndex("TAG_NAMES"));
                String[] tagIds = tagIdsString.split(",");
                String[] tagNames = tagNamesString.split(",", -1);
                ArrayList<Integer> tagIdsArray = new ArrayList<Integer>();
                ArrayList<String> tagNamesArray = new ArrayList<String>();
                // Same tag parsing as in getBeacon, with the same need for at least as many name
                // pieces as ID pieces.
                for (int i = 0; i < tagIds.length; i++) {
                    if (tagIds[i].length() > 0)
                        tagIdsArray.add(Integer.parseInt(tagIds[i]));
                    if (tagNames[i].length() > 0)
                        tagNamesArray.add(tagNames[i]);
                }
                beacon.setIndexes(tagIdsArray);
                beacon.setLabels(tagNamesArray);
                beacon.setCreatedAt(cursor.getString(cursor.getColumnIndex("STATE")));
                beacons.add(beacon);
            } while (cursor.moveToNext());
        }
        // Close the cursor always!
        cursor.close();
        // Releases this reader's count; the database is closed only when no other reader or store
        // is active.
        if (updateOpenCount(false)) {
            db.close();
        }
        return beacons;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Builds the full shared schema from BaseDbHelper, not only the BEACONS table.
        super.onCreate(database);
    }
}
