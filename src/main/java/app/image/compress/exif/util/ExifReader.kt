package app.image.compress.exif.util

import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream

/** Reads the rotation that an image's EXIF orientation asks for. */
object ExifReader {
    /** 0, 90, 180 or 270; 0 when the data holds no orientation. */
    fun getExifRotateDegree(data: ByteArray): Int =
        ExifInterface(ByteArrayInputStream(data)).rotationDegrees
}
