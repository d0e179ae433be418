package com.renrirel.knownuggetssdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Media files of the SDK: pictures taken and edited by the screens live in
 * &lt;external storage&gt;/KnowNuggets/&lt;folder&gt;.
 */
public class MediaFileUtils {

    public static File getDirectory(String folder) {
        File dir = new File(new File(Environment.getExternalStorageDirectory(), "KnowNuggets"), folder);
        dir.mkdirs();
        return dir;
    }

    /**
     * A new empty JPEG file for a camera picture, or null when it can't be made.
     */
    public static File createImageFile(String folder) {
        return newFile(folder, "IMG_");
    }

    /**
     * A new empty JPEG file for an edited picture, or null when it can't be made.
     */
    public static File createEditedImageFile(String folder) {
        return newFile(folder, "EDIT_");
    }

    private static File newFile(String folder, String prefix) {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile(prefix + stamp + "_", ".jpg", getDirectory(folder));
        } catch (IOException e) {
            return null;
        }
    }

    public static void deleteFiles(File... files) {
        for (File file : files) {
            if (file != null && file.exists()) file.delete();
        }
    }

    public static void deleteFileAtPath(String path) {
        if (path != null) deleteFiles(new File(path));
    }

    /**
     * Deletes the files and tells the media scanner they are gone.
     */
    public static void deleteFilesAndScan(Context context, File... files) {
        for (File file : files) {
            if (file != null && file.exists() && file.delete()) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            }
        }
    }

    /**
     * Deletes a file uri's file, or a content uri's entry.
     */
    public static void deleteFileFromUri(Context context, Uri uri) {
        if (uri == null) return;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            context.getContentResolver().delete(uri, null, null);
        } else if (uri.getPath() != null) {
            deleteFiles(new File(uri.getPath()));
        }
    }

    /**
     * Moves the file; the source is gone afterwards and the media scanner learns of the target.
     */
    public static void moveFile(Context context, File from, File to) {
        if (from == null || to == null) return;
        if (!from.renameTo(to)) return;
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
    }

    /**
     * The file path of a file uri, or of a media content uri; null when there is none.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * The file's bytes, or null when it can't be read.
     */
    public static byte[] readFileBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytesFromUri(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return readAll(in);
        }
    }

    /**
     * The size comes from the provider's OpenableColumns.SIZE column, or for a file Uri from the
     * file itself. It is 0 when the query fails or the size is unknown.
     */
    public static long getFileSize(Context context, Uri fileUri) {
        long sizeInBytes = 0;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(fileUri, new String[]{OpenableColumns.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                sizeInBytes = cursor.getLong(0);
            } else if ("file".equals(fileUri.getScheme())) {
                sizeInBytes = new File(fileUri.getPath()).length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sizeInBytes;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
