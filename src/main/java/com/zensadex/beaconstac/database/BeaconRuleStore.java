package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import com.zensadex.beaconstac.models.Rule;
import com.zensadex.beaconstac.models.RuleItem;

/**
 * BeaconRuleStore is the database store for everything to do with rule-beacon associations i.e beacons
 * which are associated with the given rule. It access the row in the database, extracts the necessary
 * details, and return the extracted values
 */
public class BeaconRuleStore extends BaseDbHelper {
    /**
     * Static weak reference to this object. WeakReference allows the GC to reset the original
     * value of the weak reference to null. This in turn allows the GC to collect the
     * preceding object and free memory.
     */
    private static WeakReference<BeaconRuleStore> instance = new WeakReference<>(null);

    /**
     * Returns the shared BeaconRuleStore
     *
     * @param context {@link Context}
     * @return instance of the BeaconRuleStore
     */
    public static BeaconRuleStore getInstance(Context context) {
        BeaconRuleStore store = instance.get();
        if (store == null) {
            store = new BeaconRuleStore(context);
            instance = new WeakReference<>(store);
        }
        return store;
    }

    /**
     * Parameterized constructor for BeaconRuleStore
     *
     * @param context {@link Context}
     */
    private BeaconRuleStore(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    /**
     * It finds all the rules that are associated with a given beacon ID at a given event
     * type.
     *
     * @param beaconId ID of the given beacon
     * @param event    event type for which the rules are required
     * @return All the rules associated with the beacon matching the given EventType
     * @see Rule
     */
    public ArrayList<Rule> getRules(int beaconId, int event) {
        // Returns an empty list when the beacon has no associations or none of its rules match the
        // event.
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getReadableDatabase();

        ArrayList<Rule> result = new ArrayList<>();

        // DISTINCT avoids reading a rule twice when the beacon is linked to it under several
        // events. The event filter is applied on RULES, so rules whose stored EVENT differs are
        // skipped.
        Cursor c = db.rawQuery("SELECT DISTINCT RID FROM RULE_BEACON WHERE BID = " + beaconId, null);
        //Outer level to get rules from DISTINCT rule ids - which gives multiple trigger events
        if (c.moveToFirst()) {
            do {
                Rule rule = new Rule();
                Cursor rulesCursor = db.rawQuery("SELECT * FROM RULES WHERE ID = " +
                        c.getInt(c.getColumnIndex("RID")) + " AND EVENT = " + event, null);
                //Inner level to get rules matching a DISTINCT rule id and the given event
                if (rulesCursor.moveToFirst()) {
                    ArrayList<RuleItem> items = new ArrayList<>();
                    rule.setRuleId(rulesCursor.getInt(rulesCursor.getColumnIndex("ID")));
                    rule.setName(rulesCursor.getString(rulesCursor.getColumnIndex("NAME")));
                    rule.skipCode(rulesCursor.getInt(rulesCursor.getColumnIndex("ORGANIZATION")));
                    rule.setDescription(rulesCursor.getString(rulesCursor.getColumnIndex("STATE")));
                    rule.setTtl(rulesCursor.getInt(rulesCursor.getColumnIndex("EVENT")));
                    rule.setPriority(rulesCursor.getInt(rulesCursor.getColumnIndex("DWELL_TIME")));
                    rule.skipValue(rulesCursor.getString(rulesCursor.getColumnIndex("APPLY_RULE")));
                    rule.skipValueB(rulesCursor.getString(rulesCursor.getColumnIndex("META")));
                    rule.setCooldown(rulesCursor.getInt(rulesCursor.getColumnIndex("NOTIFICATION")));
                    rule.setVersion(rulesCursor.getInt(rulesCursor.getColumnIndex("WEBHOOK")));

                    //Reading of the pipe-separated custom attributes
                    String[] names = rulesCursor.getString(rulesCursor.getColumnIndex(
                            "CUSTOM_ATTRIBUTE_NAMES")).split("\\|");
                    String[] operators = rulesCursor.getString(rulesCursor.getColumnIndex(
                            "CUSTOM_ATTRIBUTE_OPERATORS")).split("\\|");
                    String[] operands = rulesCursor.getString(rulesCursor.getColumnIndex(
                            "CUSTOM_ATTRIBUTE_OPERANDS")).split("\\|");
                    String[] values = rulesCursor.getString(rulesCursor.getColumnIndex(
                            "CUSTOM_ATTRIBUTE_VALUES")).split("\\|");
                    String[] types = rulesCursor.getString(rulesCursor.getColumnIndex(
                            "CUSTOM_ATTRIBUTE_TYPES")).split("\\|");
                    // The five CUSTOM_ATTRIBUTE_ columns are parallel pipe-joined lists written by
                    // RuleStore.saveRules, and index i in each describes the same attribute. For
                    // example, NAMES "age|city" with matching entries in the other columns gives
                    // two items. An empty column splits into one empty string, which the check
                    // below drops, so a rule without attributes gets an empty item list.
                    for (int i = 0; i < names.length; i++) {
                        RuleItem ruleItem = new RuleItem();
                        // Items with any empty field are dropped rather than parsed. Types,
                        // operands and operators must be integers, or parseInt throws
                        // NumberFormatException.
                        if (i < operands.length && i < types.length && i < operators.length && i < values.length &&
                                names[i].length() != 0 && operands[i].length() != 0 && types[i].length() != 0 &&
                                operators[i].length() != 0 && values[i].length() != 0) {
                            ruleItem.setTitle(names[i]);
                            ruleItem.setEventType(Integer.parseInt(types[i]));
                            ruleItem.setDelay(Integer.parseInt(operands[i]));
                            ruleItem.setPriority(Integer.parseInt(operators[i]));
                            ruleItem.setMessage(values[i]);

                            items.add(ruleItem);
                        }
                    }
                    rule.setItems(items);
                    result.add(rule);
                }
                rulesCursor.close();
            } while (c.moveToNext());
        }
        c.close();

        if (updateOpenCount(false)) {
            db.close();
        }

        return result;
    }

    /**
     * Insert a row into  the BeaconRule table in the database using the given beacon Id and the rule id,
     * specifying the particular association and the event type for which the beacon is associated to
     * the rule.
     *
     * @param beaconId the beacon ID
     * @param ruleId   the rule ID of the given beacon
     * @param event    the event for which the given beacon is associated to the given rule
     */
    void saveRuleBeacon(int beaconId, int ruleId, int event) {
        // Runs synchronously on the caller's thread, unlike the notification and webhook saves.
        // With CONFLICT_REPLACE, a clashing association overwrites the old row instead of adding a
        // second one.
        updateOpenCount(true);
        SQLiteDatabase db = null;
        try {
            db = instance.get().getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("BID", beaconId);
            values.put("RID", ruleId);
            values.put("EVENT", event);
            db.insertWithOnConflict("RULE_BEACON", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            if (updateOpenCount(false) && db != null) {
                db.close();
            }
        }
    }

    /**
     * Insert rows into  the BeaconRule table in the database using the given beacon Ids and the rule id,
     * specifying the particular association and the event type for which the beacons are associated to
     * the rule.
     *
     * @param beaconIds the Array of the beacon IDs
     * @param ruleId   the rule ID of the given beacons
     * @param event    the event for which the given beacons are associated to the given rule
     */
    void saveRuleBeacons(JSONArray beaconIds, int ruleId, int event) throws JSONException {
        updateOpenCount(true);
        SQLiteDatabase db = null;
        try {
            db = instance.get().getWritableDatabase();

            // One ContentValues is reused. Each put overwrites the previous BID, so every insert
            // carries the current beacon id. An empty array inserts nothing but still balances the
            // open count.
            ContentValues values = new ContentValues();

            for (int i=0;i<beaconIds.length();i++) {
                values.put("BID",beaconIds.getInt(i));
                values.put("RID", ruleId);
                values.put("EVENT", event);
                db.insertWithOnConflict("RULE_BEACON", null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
