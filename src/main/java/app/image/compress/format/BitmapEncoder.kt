/*
 * Turns an image file on disk into bytes of one fixed compress format, written to a caller's
 * stream. The decoded bitmap is shrunk by one uniform factor so that it still covers minWidth by
 * minHeight, turned by rotate degrees, then compressed at quality. Only JPEG output with keepExif
 * takes a detour: it is buffered, written to a temporary cache file so the listed EXIF tags of the
 * source can be copied in, then read back.
 */
package app.image.compress.format

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

/**
 * Compresses an image file into one format: decodes it (with inSampleSize), scales it down to no
 * less than minWidth x minHeight, rotates it and writes it at the given quality.
 */
class BitmapEncoder(private val format: Bitmap.CompressFormat) {

    fun encode(
        context: Context,
        path: String,
        outputStream: OutputStream,
        minWidth: Int,
        minHeight: Int,
        quality: Int,
        rotate: Int,
        keepExif: Boolean,
        inSampleSize: Int
    ) {
        val options = BitmapFactory.Options()
        options.inSampleSize = inSampleSize
        val bitmap = BitmapFactory.decodeFile(path, options) ?: throw IOException("Cannot decode $path")
        // Example: a 4000x3000 decode with a minimum of 1920x1080 gives max(0.48, 0.36) = 0.48, so
        // 1920x1440. The larger ratio keeps both sides at or above the minimum, and min with 1
        // never enlarges.
        val scale = minOf(1f, maxOf(minWidth.toFloat() / bitmap.width, minHeight.toFloat() / bitmap.height))
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postRotate(rotate.toFloat())
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // Any format other than JPEG, or keepExif false, skips the temp file and streams straight
        // out.
        if (!keepExif || format != Bitmap.CompressFormat.JPEG) {
            result.compress(format, quality, outputStream)
            return
        }
        val bytes = ByteArrayOutputStream()
        result.compress(format, quality, bytes)
        outputStream.write(copyExif(context, path, bytes.toByteArray()))
    }

    /** The JPEG [data] with the EXIF tags of the source file; the orientation is already applied. */
    private fun copyExif(context: Context, path: String, data: ByteArray): ByteArray {
        val source = ExifInterface(path)
        val file = File.createTempFile("compress", ".jpg", context.cacheDir)
        try {
            file.writeBytes(data)
            val target = ExifInterface(file.absolutePath)
            for (tag in KEPT_TAGS) {
                source.getAttribute(tag)?.let { target.setAttribute(tag, it) }
            }
            target.saveAttributes()
            return file.readBytes()
        } finally {
            // Runs even when the copy throws, so no temp file stays in the cache.
            file.delete()
        }
    }

    companion object {
        private val KEPT_TAGS = arrayOf(
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF
        )
    }
}
