package app.image.compress.format.factory

import android.graphics.Bitmap
import app.image.compress.format.BitmapEncoder

/** The encoder of each format the channel takes: 0 JPEG, 1 PNG, 2 WEBP. */
object EncoderFactory {
    fun getEncoder(format: Int): BitmapEncoder? = when (format) {
        0 -> BitmapEncoder(Bitmap.CompressFormat.JPEG)
        1 -> BitmapEncoder(Bitmap.CompressFormat.PNG)
        2 -> BitmapEncoder(Bitmap.CompressFormat.WEBP)
        else -> null
    }
}
