/*
 * Parses a rules response and stores each rule in RULES, fanning its beacon, tag or place links,
 * webhooks and notifications out to the other stores of the same FETCHED_LISTS database. saveRules
 * does all the work on a new thread; the nested saves for webhooks and notifications start threads
 * of their own, so those rows may be written after this one finishes. Custom attributes are
 * flattened into five pipe-joined columns whose positions line up, which BeaconRuleStore.getRules
 * splits back apart. clearRules empties the rule-related tables.
 */
package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zensadex.beaconstac.util.Logger;

/**
 * Store for rules.
 *
 */
public class RuleStore extends BaseDbHelper {
    private static WeakReference<RuleStore> instance = new WeakReference<>(null);

    public static RuleStore getInstance(Context context) {
        RuleStore store = instance.get();
        if (store == null) {
            // The application context is cached, so the shared store keeps no shorter-lived
            // context.
            store = new RuleStore(context.getApplicationContext());
            instance = new WeakReference<>(store);
        }
        return store;
    }

    private RuleStore(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    public void clearRules() {
        // Runs on the caller's thread through this store directly, without the open count and
        // without closing; WEBHOOKS and PENDING_WEBHOOKS are not cleared.
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL("DELETE FROM RULES");
        database.execSQL("DELETE FROM RULE_BEACON");
        database.execSQL("DELETE FROM RULE_PLACE");
        database.execSQL("DELETE FROM NOTIFICATIONS");
    }

    /**
     * context is passed on to the other stores' getInstance calls; response is read only on the
     * worker thread.
     */
    public void saveRules(final Context context, final JSONObject response) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // The count is raised inside the worker thread, and each catch path below lowers
                // it once.
                updateOpenCount(true);
                SQLiteDatabase database = null;
                try {
                    database = instance.get().getWritableDatabase();

                    // A missing results array, or any bad field in a rule, throws JSONException
                    // and stops the loop; rules already inserted stay.
                    JSONArray rules = response.getJSONArray("results");
                    for (int i = 0; i < rules.length(); i++) {
                        ContentValues values = new ContentValues();
                        JSONObject rule = rules.getJSONObject(i);

                        // Each key here is required: getInt or getString throws JSONException when
                        // the rule lacks it.
                        values.put("ID",
                                rule.getInt("id"));
                        values.put("NAME",
                                rule.getString("name"));
                        values.put("ORGANIZATION",
                                rule.getInt("organization"));
                        values.put("STATE",
                                rule.getString("state"));
                        values.put("EVENT",
                                rule.getInt("trigger_event"));
                        values.put("DWELL_TIME",
                                rule.getInt("dwell_time"));

                        /*
                          The beacon, tag or place associations are stored in their own tables,
                          based on the value of the rule_by attribute
                        */
                        switch (rule.getString("rule_by")) {
                            // "B" links one beacon, "T" stores each ID of the tags array as a BID
                            // in RULE_BEACON, and any other value, including an unexpected one, is
                            // read as a places array for RULE_PLACE.
                            case "B":
                                BeaconRuleStore.getInstance(context).saveRuleBeacon(
                                        rule.getInt("beacon"), rule.getInt("id"), rule.getInt("trigger_event"));
                                break;
                            case "T":
                                BeaconRuleStore.getInstance(context).saveRuleBeacons(
                                        rule.getJSONArray("tags"), rule.getInt("id"), rule.getInt("trigger_event"));
                                break;
                            default:
                                PlaceRuleStore.getInstance(context).savePlaceRules(
                                        rule.getJSONArray("places"), rule.getInt("id"), rule.getInt("trigger_event"));
                        }

                        //The webhook and notification data of the actions are stored in their own tables.
                        JSONArray actions = rule.getJSONArray("actions");
                        for (int j = 0; j < actions.length(); j++) {
                            // Category 2 marks a webhook action. With several webhook or
                            // notification actions, later ones overwrite the WEBHOOK or
                            // NOTIFICATION column, so only the last ID of each is kept in RULES,
                            // though every action's data is saved.
                            if (actions.getJSONObject(j).getInt("category") == 2) {
                                values.put("WEBHOOK",
                                        actions.getJSONObject(j).getInt("webhook"));
                                WebhookStore.getInstance(context).saveWebhook(
                                        actions.getJSONObject(j).getJSONObject("webhook_data"));
                            }
                            // isNull is true for an absent key or JSON null, so actions without a
                            // notification leave the column unset.
                            if (!actions.getJSONObject(j).isNull("notification")) {
                                values.put("NOTIFICATION",
                                        actions.getJSONObject(j).getInt("notification"));
                                NotificationStore.getInstance(context).saveNotification(
                                        actions.getJSONObject(j).getJSONObject("notification_data"));
                            }
                        }

                        // All custom attributes for a given rule will be stored according to their
                        // order-position (sequence) so that they can be retrieved by specific indexes.
                        JSONArray customAttributes = rule.getJSONArray("custom_attributes");
                        // The JSONArray is copied into a list so Collections.sort can order it.
                        ArrayList<JSONObject> orderedCustomAttributesArray = new ArrayList<>();
                        StringBuilder names = new StringBuilder();
                        StringBuilder operators = new StringBuilder();
                        StringBuilder operands = new StringBuilder();
                        // values2 holds the attribute values; values already names the row's
                        // ContentValues.
                        StringBuilder values2 = new StringBuilder();
                        StringBuilder types = new StringBuilder();

                        // Sequence array creation
                        for (int j = 0; j < customAttributes.length(); j++) {
                            orderedCustomAttributesArray.add(customAttributes.getJSONObject(j));
                        }
                        // Sorts by sequence_number in descending order: sequences 1, 3, 2 become
                        // 3, 2, 1. A pair where either lacks sequence_number compares as equal.
                        Collections.sort(orderedCustomAttributesArray, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject lhs, JSONObject rhs) {
                                int sequenceLhs, sequenceRhs;
                                try {
                                    sequenceLhs = lhs.getInt("sequence_number");
                                    sequenceRhs = rhs.getInt("sequence_number");
                                } catch (JSONException e) {
                                    Logger.logError(String.valueOf(13));
                                    return 0;
                                }
                                if (sequenceLhs > sequenceRhs) {
                                    return -1;
                                }
                                return sequenceLhs == sequenceRhs ? 0 : 1;
                            }
                        });


                        // Fill rule database with data
                        for (int j = 0; j < orderedCustomAttributesArray.size(); j++) {
                            JSONObject customAttributeItem = orderedCustomAttributesArray.get(j);
                            // The separator goes before every item but the first, so two
                            // attributes named a (sequence 1) and b (sequence 2) give NAMES "b|a".
                            // Each of the five builders gets exactly one part per attribute, which
                            // keeps index i pointing at the same attribute in all of them.
                            if (j > 0) {
                                names.append("|");
                                names.append(customAttributeItem.getJSONObject("custom_attribute_data").getString("name"));

                                types.append("|");
                                types.append(customAttributeItem.getJSONObject("custom_attribute_data").getString("attribute_type"));

                                operators.append("|");
                                // operator and operand must be integers, since getInt is used;
                                // they are written back as decimal text.
                                operators.append(String.valueOf(customAttributeItem.getInt("operator")));

                                operands.append("|");
                                operands.append(String.valueOf(customAttributeItem.getInt("operand")));

                                values2.append("|");
                                values2.append(customAttributeItem.getString("value"));
                            } else {
                                names.append(customAttributeItem.getJSONObject("custom_attribute_data").getString("name"));

                                types.append(customAttributeItem.getJSONObject("custom_attribute_data").getString("attribute_type"));

                                operators.append(String.valueOf(customAttributeItem.getInt("operator")));

                                operands.append(String.valueOf(customAttributeItem.getInt("operand")));

                                values2.append(customAttributeItem.getString("value"));
                            }
                        }

                        // With no custom attributes all five columns are empty strings.
                        values.put("CUSTOM_ATTRIBUTE_NAMES", names.toString());
                        values.put("CUSTOM_ATTRIBUTE_TYPES", types.toString());
                        values.put("CUSTOM_ATTRIBUTE_OPERATORS", operators.toString());
                        values.put("CUSTOM_ATTRIBUTE_OPERANDS", operands.toString());
                        values.put("CUSTOM_ATTRIBUTE_VALUES", values2.toString());


                        // Any existing row that conflicts with this one is replaced rather than
                        // kept.
                        database.insertWithOnConflict("RULES", null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // Reached only when every rule was written without an exception.
                    if (updateOpenCount(false)) {
                        database.close();
                    }

                } catch (JSONException e) {
                    // database is still null if getWritableDatabase itself threw, so the close is
                    // guarded.
                    if (updateOpenCount(false) && database != null) {
                        database.close();
                    }
                    Logger.logError(String.valueOf(13));
                    e.printStackTrace();
                } catch (SQLiteDatabaseLockedException e) {
                    if (updateOpenCount(false) && database != null) {
                        database.close();
                    }
                    // Retry after a short delay on a looper that actually runs
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saveRules(context, response);
                        }
                    }, 200);
                } catch (Exception e) {
                    // Any other failure is only printed; no retry is scheduled.
                    if (updateOpenCount(false) && database != null) {
                        database.close();
                    }
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        super.onCreate(sqLiteDatabase);
    }
}
