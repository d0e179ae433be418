/*
 * Writes rule-to-place associations into RULE_PLACE of the shared FETCHED_LISTS database, one row
 * per place ID, replacing any conflicting row.
 */
package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rules to places association
 *
 */
public class PlaceRuleStore extends BaseDbHelper {
    private static WeakReference<PlaceRuleStore> instance = new WeakReference<>(null);

    public static PlaceRuleStore getInstance(Context context) {
        PlaceRuleStore store = instance.get();
        if (store == null) {
            store = new PlaceRuleStore(context);
            instance = new WeakReference<>(store);
        }
        return store;
    }

    private PlaceRuleStore(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    public void savePlaceRules(JSONArray placeIds, int ruleId, int event) throws JSONException {
        // The count is raised before opening and lowered in finally, so it stays balanced even if
        // getInt throws part way; rows already inserted then remain.
        updateOpenCount(true);
        SQLiteDatabase db = null;
        try {
            db = instance.get().getWritableDatabase();

            // One ContentValues is reused: each pass overwrites PID, RID and EVENT before the
            // insert, so no value carries over. An empty array inserts nothing.
            ContentValues values = new ContentValues();

            for (int i=0;i<placeIds.length();i++) {
                values.put("PID",placeIds.getInt(i));
                values.put("RID", ruleId);
                values.put("EVENT", event);
                db.insertWithOnConflict("RULE_PLACE", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } finally {
            if (updateOpenCount(false) && db != null) {
                db.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        super.onCreate(sqLiteDatabase);
    }
}
