package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.zensadex.beaconstac.models.Settings;

/**
 * WebhookStore is the database store for everything to do with webhook storage. The storage
 * includes the name, organization and URL of each webhook along with its parameters.
 *
 */
public class WebhookStore extends BaseDbHelper {
    /**
     * Static weak reference to this object. WeakReference allows the GC to reset the original
     * value of the weak reference to null. This in turn allows the GC to collect the
     * preceding object and free memory.
     */
    private static WeakReference<WebhookStore> instance = new WeakReference<>(null);

    /**
     * Returns the shared WebhookStore
     *
     * @param context {@link Context}
     * @return instance of the Webhook store
     */
    public static WebhookStore getInstance(Context context) {
        WebhookStore store = instance.get();
        if (store == null) {
            store = new WebhookStore(context.getApplicationContext());
            instance = new WeakReference<>(store);
        }
        return store;
    }

    /**
     * Parameterized constructor for WebhookStore
     *
     * @param context {@link Context}
     */
    private WebhookStore(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    /**
     * Reads a stored webhook from the webhook table in the database.
     *
     * @param hookId the ID of the webhook that needs to be retrieved
     * @return a settings object that contains the stored information of
     * the webhook including its URL and parameters.
     * @see Settings
     */
    public Settings getWebhook(int hookId) {
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getReadableDatabase();
        // Returns an empty Settings, never null, when no row has this id.
        String query = "SELECT * FROM WEBHOOKS WHERE ID = " + hookId;
        Settings result = new Settings();

        Cursor c = db.rawQuery(query, null);
        if (c.moveToFirst()) {
            result.setTimeout(c.getInt(c.getColumnIndex("ID")));
            result.setEndpoint(c.getString(c.getColumnIndex("NAME")));
            result.setToken(c.getString(c.getColumnIndex("URL")));
            // KEYS and KEY_VALUES are read back as parallel lists, split on the pipe that
            // saveWebhook writes between entries.
            String[] keys = c.getString(c.getColumnIndex("KEYS")).split("\\|");
            String[] values = c.getString(c.getColumnIndex("KEY_VALUES")).split("\\|", -1);
            HashMap<String, String> headers = new HashMap<>();
            for (int i = 0; i < keys.length; i++) {
                headers.put(keys[i], values[i]);
            }
            result.setHeaders(headers);
        }
        c.close();
        if (updateOpenCount(false)) {
            db.close();
        }

        return result;
    }

    /**
     * Executes a SQLite request to insert all webhook details to the webhook table in the
     * device database.
     *
     * @param webhook the webhook to be saved
     * @see SQLiteDatabase
     */
    void saveWebhook(final JSONObject webhook) {
        // The insert runs on its own thread, so the row may be missing for a short while after
        // this method returns.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                updateOpenCount(true);
                SQLiteDatabase database = instance.get().getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("ID",
                            webhook.getInt("id"));
                    values.put("NAME",
                            webhook.getString("name"));
                    values.put("ORGANIZATION",
                            webhook.getInt("organization"));
                    values.put("URL",
                            webhook.getString("url"));
                    StringBuilder keyBuilder = new StringBuilder();
                    StringBuilder valueBuilder = new StringBuilder();

                    // Parameters become two pipe-joined columns in iteration order. For example,
                    // {"a":"1","b":2} is stored as KEYS "a|b" and KEY_VALUES "1|2", with each
                    // value in its string form.
                    JSONObject params = webhook.getJSONObject("meta").getJSONObject("params");
                    Iterator<String> iterator = params.keys();
                    int count = 0;
                    while(iterator.hasNext()) {
                        String key = iterator.next();
                        try {
                            // Empty keys are skipped without raising count, so the first kept key
                            // still gets no leading pipe.
                            if (key.equals("")) continue;
                            if (count == 0) {
                                keyBuilder.append(key);
                                valueBuilder.append(params.get(key));
                            } else {
                                keyBuilder.append('|');
                                keyBuilder.append(key);
                                valueBuilder.append('|');
                                valueBuilder.append(params.get(key));
                            }
                            count++;
                        } catch (JSONException e) {
                            // ignored
                        }
                    }
                    values.put("KEYS", keyBuilder.toString());
                    values.put("KEY_VALUES", valueBuilder.toString());

                    // A webhook whose id is already stored replaces the old row.
                    database.insertWithOnConflict("WEBHOOKS",
                            null, values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (updateOpenCount(false)) {
                        database.close();
                    }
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
