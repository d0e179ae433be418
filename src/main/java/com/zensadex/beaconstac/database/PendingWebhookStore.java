/*
 * Keeps a queue of webhook IDs with timestamps in the PENDING_WEBHOOKS table of the shared
 * FETCHED_LISTS database and turns it back into Settings objects by joining each entry with its
 * WEBHOOKS row. savePendingWebhook writes on a new thread, while getPendingWebhooks and
 * clearPendingWebhooks run on the caller's thread. Each operation raises the open count before
 * opening the database and closes it only when updateOpenCount(false) returns true.
 */
package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import com.zensadex.beaconstac.models.Settings;

/**
 * Stores webhooks that are still pending, together with their timestamp.
 *
 */
public class PendingWebhookStore extends BaseDbHelper {
    private static WeakReference<PendingWebhookStore> instance = new WeakReference<>(null);

    public static PendingWebhookStore getInstance(Context context) {
        PendingWebhookStore store = instance.get();
        if (store == null) {
            // Uses the application context for the cached store.
            store = new PendingWebhookStore(context.getApplicationContext());
            instance = new WeakReference<>(store);
        }
        return store;
    }

    private PendingWebhookStore(Context context) {
        super(context, "FETCHED_LISTS", null, 5);
    }

    public void clearPendingWebhooks() {
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getWritableDatabase();
        // Removes every queued entry at once; the WEBHOOKS rows they point to stay.
        db.execSQL("DELETE FROM PENDING_WEBHOOKS");
        if (updateOpenCount(false)) {
            db.close();
        }
    }

    public void savePendingWebhook(final int id, final Long timestamp) {
        // The insert runs on its own thread, so the row may not exist yet when this method
        // returns.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                updateOpenCount(true);
                SQLiteDatabase db = instance.get().getWritableDatabase();
                try {
                    ContentValues values = new ContentValues();
                    values.put("ID", id);
                    // The timestamp is stored as text; a null Long becomes the string "null".
                    values.put("timestamp", String.valueOf(timestamp));

                    db.insert("PENDING_WEBHOOKS", null, values);
                    if (updateOpenCount(false)) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    public ArrayList<Settings> getPendingWebhooks() {
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM PENDING_WEBHOOKS", null);
        ArrayList<Settings> result = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // Entries whose ID has no WEBHOOKS row are skipped, so the result can be shorter
                // than the queue.
                Cursor webhookCursor = db.rawQuery("SELECT * FROM WEBHOOKS WHERE ID = " +
                        c.getInt(c.getColumnIndex("ID")), null);
                if (webhookCursor.moveToFirst()) {
                    Settings settings = new Settings();
                    settings.setTimeout(webhookCursor.getInt(webhookCursor.getColumnIndex("ID")));
                    settings.setEndpoint(webhookCursor.getString(webhookCursor.getColumnIndex("NAME")));
                    settings.setToken(webhookCursor.getString(webhookCursor.getColumnIndex("URL")));
                    // The -1 limit keeps trailing empty parts, so "a|b|" yields three keys;
                    // KEY_VALUES must split into at least as many parts as KEYS or values[i]
                    // throws.
                    String[] keys = webhookCursor.getString(webhookCursor.getColumnIndex("KEYS")).split("\\|", -1);
                    String[] values = webhookCursor.getString(webhookCursor.getColumnIndex("KEY_VALUES")).split("\\|", -1);
                    HashMap<String, String> headers = new HashMap<>();
                    for (int i = 0; i < keys.length; i++) {
                        headers.put(keys[i], values[i]);
                    }
                    // Put after the stored pairs, the queued timestamp replaces any stored key
                    // named timestamp.
                    headers.put("timestamp", String.valueOf(c.getString(c.getColumnIndex
                            ("timestamp"))));
                    settings.setHeaders(headers);
                    result.add(settings);
                }
                webhookCursor.close();
            } while (c.moveToNext());
        }
        c.close();
        if (updateOpenCount(false)) {
            db.close();
        }

        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        super.onCreate(sqLiteDatabase);
    }
}
