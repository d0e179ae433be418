package com.zensadex.beaconstac.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import com.zensadex.beaconstac.models.ActionMessage;
import com.zensadex.beaconstac.util.Logger;

/**
 * NotificationStore is the database storage for everything to do with notifications. It stores
 * markdown_card and ok_action along with the notification title, body, and media
 * (images).
 */
public class NotificationStore extends BaseDbHelper {
    /**
     * Static weak reference to this object. WeakReference allows the GC to reset the original
     * value of the weak reference to null. This in turn allows the GC to collect the
     * preceding object and free memory.
     */
    private static WeakReference<NotificationStore> instance = new WeakReference<>(null);

    /**
     * Lazily creates the store. The weak reference lets a later call build a new one once the
     * previous object has been collected.
     */
    public static NotificationStore getInstance(Context context) {
        NotificationStore store = instance.get();
        if (store == null) {
            store = new NotificationStore(context);
            instance = new WeakReference<>(store);
        }
        return store;
    }

    private NotificationStore(Context context) {
        // Every store opens the same FETCHED_LISTS database at version 5, so the name and version
        // must stay equal across all of them.
        super(context, "FETCHED_LISTS", null, 5);
    }

    /**
     * Gets stored notifications from the database.
     *
     * @param id the unique id to identify
     * @return an ActionMessage which has the stored attributes
     * @see ActionMessage
     */
    public ActionMessage getNotification(int id) {
        // Paired with updateOpenCount(false) below. The connection is closed only when that call
        // returns true.
        updateOpenCount(true);
        SQLiteDatabase db = instance.get().getReadableDatabase();
        ActionMessage result;
        Cursor c = db.rawQuery("SELECT * FROM NOTIFICATIONS WHERE ID = " + id, null);
        // Always returns an ActionMessage. When no row has this id, the object is returned exactly
        // as it was constructed.
        result = new ActionMessage();
        if (c.moveToFirst()) {
            result.setKind(c.getInt(c.getColumnIndex("ID")));
            result.setBody(c.getString(c.getColumnIndex("TITLE")));
            result.setSubject(c.getString(c.getColumnIndex("BODY")));
            result.setFooter(c.getString(c.getColumnIndex("OK_ACTION")));
            result.ignoreCode(c.getInt(c.getColumnIndex("CARD")));
            result.setLink(c.getString(c.getColumnIndex("CARD_URL")));
            result.setIcon(c.getString(c.getColumnIndex("MEDIA_URLS")));
        }
        c.close();
        if (updateOpenCount(false)) {
            db.close();
        }

        return result;
    }

    /**
     * Executes a SQL insert request to save the Notification.
     *
     * @param notification the notification object to insert
     */
    void saveNotification(final JSONObject notification) {
        // The count is raised and the database opened on the caller's thread, but the insert and
        // the matching close happen on the worker thread started below.
        updateOpenCount(true);
        final SQLiteDatabase database = instance.get().getWritableDatabase();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues values = new ContentValues();
                    values.put("ID", notification.getLong("id"));
                    values.put("TITLE", notification.getString("title"));
                    values.put("BODY", notification.getString("body"));
                    values.put("OK_ACTION", notification.getString("ok_action"));
                    values.put("CARD", notification.getString("markdown_card"));
                    // CARD_URL is left out of the row when markdown_card_data is null, while
                    // MEDIA_URLS falls back to an empty string instead.
                    if (!notification.isNull("markdown_card_data")) {
                        values.put("CARD_URL",
                                notification.getJSONObject("markdown_card_data").getString("url"));
                    }
                    values.put("MEDIA_URLS", !notification.isNull("media_url") ?
                            (String) notification.getJSONObject("media_url").get("url") : "");
                    // A row clashing on a key is replaced, so saving the same notification id
                    // again overwrites the earlier row.
                    database.insertWithOnConflict("NOTIFICATIONS", null,
                            values, SQLiteDatabase.CONFLICT_REPLACE);
                } catch (JSONException e) {
                    Logger.logError(String.valueOf(13));
                } catch (SQLiteDatabaseLockedException e) {
                    Logger.logError(e.getMessage());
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
