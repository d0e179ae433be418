/*
 * Defines the schema of the database that caches fetched beacons, rules, notifications, webhooks
 * and their links, and keeps a counter of in-progress operations on it. Subclasses such as
 * BeaconStore pass in their own database name and version, wrap each access in
 * updateOpenCount(true) and updateOpenCount(false), and close the database only when the count
 * returns to zero. An upgrade drops all seven tables and rebuilds them empty.
 */
package com.zensadex.beaconstac.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseDbHelper extends SQLiteOpenHelper {
    private static WeakReference<BaseDbHelper> instance = new WeakReference<BaseDbHelper>(null);
    /**
     * Count of operations currently using the database; it is per instance and changed only
     * through updateOpenCount.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Package-private, so only same-package subclasses supply the name, factory and version.
     */
    BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    // Tracks open users of the database; returns true when the last one has finished
    synchronized boolean updateOpenCount(boolean newOpen) {
        // Example: two readers open, making the count 2; the first finishes and gets false at 1;
        // the second gets true at 0 and is the one that closes the database.
        if (newOpen) {
            openCount.incrementAndGet();
            return false;
        }
        openCount.decrementAndGet();
        return openCount.get() == 0;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // UNIQUE (ID) ON CONFLICT REPLACE makes an insert with an existing ID overwrite that row;
        // TAGS and TAG_NAMES hold comma-joined lists written by BeaconStore.storeBeacons.
        String table1 = "CREATE TABLE BEACONS(ID INTEGER PRIMARY KEY,NAME TEXT,UUID TEXT,MAJOR INTEGER,MINOR INTEGER,LONG REAL,LAT REAL,ORG INTEGER,PLACE INTEGER,PLACE_NAME TEXT,EDDYURL TEXT,TXPOWER INTEGER,BATTERY INTEGER,ADV_INT INTEGER,SNO TEXT,TEMP INTEGER,EDDYBID TEXT,EDDYNID TEXT,KIT_TYPE TEXT,META TEXT,TAGS TEXT,TAG_NAMES TEXT,STATE TEXT, UNIQUE (ID) ON CONFLICT REPLACE )";

        database.execSQL(table1);
        String table2 = "CREATE TABLE RULES(ID INTEGER PRIMARY KEY,NAME TEXT,ORGANIZATION INTEGER,EVENT INTEGER,STATE TEXT,DWELL_TIME INTEGER,META TEXT,NOTIFICATION INTEGER,WEBHOOK INTEGER,APPLY_RULE TEXT,CUSTOM_ATTRIBUTE_NAMES TEXT,CUSTOM_ATTRIBUTE_OPERANDS TEXT,CUSTOM_ATTRIBUTE_OPERATORS TEXT,CUSTOM_ATTRIBUTE_VALUES TEXT,CUSTOM_ATTRIBUTE_TYPES TEXT, UNIQUE (ID) ON CONFLICT REPLACE )";

        database.execSQL(table2);
        String table3 = "CREATE TABLE NOTIFICATIONS(ID INTEGER PRIMARY KEY,TITLE TEXT,BODY TEXT,OK_ACTION TEXT,CARD INTEGER,CARD_URL TEXT,MEDIA_URLS TEXT,UNIQUE (ID) ON CONFLICT REPLACE)";
        database.execSQL(table3);

        String table4 = "CREATE TABLE WEBHOOKS(ID INTEGER PRIMARY KEY,NAME TEXT,ORGANIZATION INTEGER,KEYS TEXT,KEY_VALUES TEXT,URL TEXT, UNIQUE (ID) ON CONFLICT REPLACE )";
        database.execSQL(table4);

        // These link tables have no key or unique constraint, so duplicate pairs are kept.
        String table5 = "CREATE TABLE RULE_BEACON(BID INTEGER,RID INTEGER,EVENT INTEGER)";
        database.execSQL(table5);

        String table6 = "CREATE TABLE RULE_PLACE(PID INTEGER,RID INTEGER,EVENT INTEGER)";
        database.execSQL(table6);

        String table7 = "CREATE TABLE PENDING_WEBHOOKS(ID INTEGER,timestamp TEXT)";
        database.execSQL(table7);

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // All seven tables are dropped before onCreate rebuilds them, so cached data is lost on
        // any version change.
        database.execSQL("DROP TABLE IF EXISTS BEACONS");
        database.execSQL("DROP TABLE IF EXISTS RULES");
        database.execSQL("DROP TABLE IF EXISTS NOTIFICATIONS");
        database.execSQL("DROP TABLE IF EXISTS WEBHOOKS");
        database.execSQL("DROP TABLE IF EXISTS RULE_BEACON");
        database.execSQL("DROP TABLE IF EXISTS RULE_PLACE");
        database.execSQL("DROP TABLE IF EXISTS PENDING_WEBHOOKS");
        onCreate(database);
    }
}
