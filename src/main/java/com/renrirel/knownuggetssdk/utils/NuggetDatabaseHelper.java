/*
 * Keeps a local SQLite record of downloaded media and images per nugget in the KnowNuggets
 * database, version 1. Every method opens a readable or writable handle and stores it in the
 * static openDatabase field shared by all instances. It then runs one query, insert or delete, and
 * closes the handle in a finally block, so no connection stays open between calls. Media rows are
 * found and deleted by their urls value, while Images rows are keyed by nugget_id; open() can be
 * called first to make the tables exist.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NuggetDatabaseHelper  extends SQLiteOpenHelper {

  /**
   * Static, so every instance and method writes the same field; each method reassigns it before
   * use and closes it afterwards.
   */
  public static SQLiteDatabase openDatabase;


  public NuggetDatabaseHelper(Context context) {
    super(context, "KnowNuggets", null, 1);
  }

  /**
   * Reads nugget_id from every Media row, then from every Images row, with a separate open and
   * close for each table.
   */
  public List<String> getAllNuggetIds() {
    List<String> mediaNuggetIds = new ArrayList<>();
    List<String> imageNuggetIds = new ArrayList<>();

    Cursor mediaCursor = null;
    Cursor imageCursor = null;
    SQLiteDatabase imageDb = null;

    try {
      openDatabase = getReadableDatabase();
      mediaCursor = openDatabase.rawQuery("SELECT * FROM Media", null);
      if (mediaCursor.moveToFirst()) {
        do {
          String nuggetId = mediaCursor.getString(mediaCursor.getColumnIndexOrThrow("nugget_id"));
          mediaNuggetIds.add(nuggetId);
        } while (mediaCursor.moveToNext());
      }
    } finally {
      if (mediaCursor != null && !mediaCursor.isClosed()) {
        mediaCursor.close();
      }
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }

    try {
      imageDb = getReadableDatabase();
      imageCursor = imageDb.rawQuery("SELECT * FROM Images", null);
      if (imageCursor.moveToFirst()) {
        do {
          String nuggetId = imageCursor.getString(imageCursor.getColumnIndexOrThrow("nugget_id"));
          imageNuggetIds.add(nuggetId);
        } while (imageCursor.moveToNext());
      }
    } finally {
      if (imageCursor != null && !imageCursor.isClosed()) {
        imageCursor.close();
      }
      if (imageDb != null && imageDb.isOpen()) {
        imageDb.close();
      }
    }

    // Combine lists without duplicates
    Set<String> uniqueNuggetIds = new HashSet<>(mediaNuggetIds);
    // A nugget with both media and images appears once, and the HashSet means the returned order
    // follows neither table.
    uniqueNuggetIds.addAll(imageNuggetIds);

    return new ArrayList<>(uniqueNuggetIds);
  }




  /**
   * Adds one Images row; a nugget can hold many image rows, which getImagePaths returns together.
   */
  public void insertImage(String nuggetId, String localUrl) {
    try {
      openDatabase = getWritableDatabase();
      ContentValues values = new ContentValues();
      values.put("nugget_id", nuggetId);
      values.put("local_url", localUrl);
      openDatabase.insert("Images", null, values);
    }
    finally {
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }
  }

  /**
   * Stores the remote urls beside the nugget id and local path, so hasMedia and deleteMedia can
   * find the row by urls.
   */
  public void insertMedia(String urls, String nuggetId, String localUrl) {
    try {
    openDatabase = getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("urls", urls);
    values.put("nugget_id", nuggetId);
    values.put("local_url", localUrl);
    openDatabase.insert("Media", null, values);
  }
    finally {
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }
  }

  /**
   * Returns the local_url of the first Media row for the nugget, or an empty string when none
   * exists.
   */
  public String getLocalUrl(String nuggetId) {
    Cursor cursor = null;
    String localUrl = "";

    try {
      openDatabase = getReadableDatabase();
      cursor = openDatabase.rawQuery("SELECT local_url FROM Media WHERE nugget_id =? ", new String[]{nuggetId});
      if (cursor.moveToFirst()) {
        localUrl = cursor.getString(cursor.getColumnIndexOrThrow("local_url"));
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }

    return localUrl;
  }

  public List<String> getImagePaths(String nuggetId) {
    List<String> imagePaths = new ArrayList<>();
    Cursor cursor = null;

    try {
      openDatabase = getReadableDatabase();
      cursor = openDatabase.rawQuery("SELECT * FROM Images WHERE nugget_id =? ", new String[]{nuggetId});
      if (cursor.moveToFirst()) {
        do {
          String localUrl = cursor.getString(cursor.getColumnIndexOrThrow("local_url"));
          imagePaths.add(localUrl);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }

    return imagePaths;
  }

  /**
   * True when at least one Images row matches; the cursor's row count decides without reading any
   * column.
   */
  public boolean hasImages(String nuggetId) {
    Cursor cursor = null;
    boolean bool;
    try {
      openDatabase = getReadableDatabase();
      cursor = openDatabase.rawQuery("SELECT * FROM Images WHERE nugget_id =? ", new String[]{nuggetId});
      bool = cursor.getCount() > 0;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }
    return bool;
  }

  /**
   * Matches on the urls column, not nugget_id, so the caller passes the same string given to
   * insertMedia.
   */
  public boolean hasMedia(String podcastUrl) {
    Cursor cursor = null;
    boolean bool;
    try {
      openDatabase = getReadableDatabase();
      cursor = openDatabase.rawQuery("SELECT * FROM Media WHERE urls =? ", new String[]{podcastUrl});
      bool = cursor.getCount() > 0;
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }
    return bool;
  }

  /**
   * Removes every Media row whose urls equals the argument.
   */
  public void deleteMedia(String podcastUrl) {
    try {
    openDatabase = getWritableDatabase();
    openDatabase.delete("Media", "urls=?", new String[]{podcastUrl});
  }
    finally {
      if (openDatabase !=null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }
  }

  /**
   * Removes all image rows of the nugget at once.
   */
  public void deleteImages(String nuggetId) {
    try {
    openDatabase = getWritableDatabase();
    openDatabase.delete("Images", "nugget_id=?", new String[]{nuggetId});
  }
    finally {
      if (openDatabase != null && openDatabase.isOpen()) {
        openDatabase.close();
      }
    }
  }


  /**
   * Opens the database once, creating its tables if they are missing, and closes it again.
   */
  public void open() {
    openDatabase = getWritableDatabase();
    openDatabase.close();
  }

  /**
   * Runs only when the database file is first created, through the first getReadableDatabase or
   * getWritableDatabase call.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE Media(id INTEGER PRIMARY KEY,urls TEXT,nugget_id TEXT,local_url TEXT);");
    db.execSQL("CREATE TABLE Images(id INTEGER PRIMARY KEY,nugget_id TEXT,local_url TEXT);");
    db.execSQL("CREATE TABLE Nuggetseg(nkey TEXT,ncreatedAt INTEGER ,classType TEXT);");
  }

  /**
   * Drops all three tables and recreates them, so stored rows are lost whenever the version number
   * passed to the constructor rises.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS Media");
    db.execSQL("DROP TABLE IF EXISTS Images");
    db.execSQL("DROP TABLE IF EXISTS Nuggetseg");
    onCreate(db);
  }
}
