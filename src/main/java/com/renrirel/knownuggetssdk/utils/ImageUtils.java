package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers of the SDK's image uploads: JPEG bytes, base64 text, scaled decoding.
 */
public class ImageUtils {

    /**
     * The bitmap as JPEG bytes at the given quality (0-100).
     */
    public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * The image at the uri as JPEG bytes, or null when it can't be read.
     */
    public static byte[] getCompressedImageBytes(Context context, Uri uri, int quality) {
        Bitmap bitmap = getBitmapFromUri(context, uri);
        return bitmap == null ? null : compressToJpeg(bitmap, quality);
    }

    /**
     * The bitmap as base64 JPEG text at the given quality.
     */
    public static String bitmapToBase64(Bitmap bitmap, int quality) {
        return Base64.encodeToString(compressToJpeg(bitmap, quality), Base64.NO_WRAP);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, 100);
    }

    /**
     * The bitmap scaled to width x height, as base64 PNG text.
     */
    public static String bitmapToBase64(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The image file decoded at 1/sampleSize of its size.
     */
    public static Bitmap decodeScaled(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as a PNG file; false when it can't be written.
     */
    public static Boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Turns a landscape camera picture upright (90 degrees); a portrait one stays as it is.
     */
    public static Bitmap fixOrientation(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= bitmap.getHeight()) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
