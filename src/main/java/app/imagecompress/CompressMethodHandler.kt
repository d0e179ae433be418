/*
 * Runs image compression requests that arrive over a Flutter method channel on the inherited
 * thread pool. Each request decodes positional arguments, optionally corrects for the file's exif
 * orientation, and hands the work to an encoder picked by its format code. compressToFile streams
 * the result into a target file and replies with that path. compressToBytes buffers the result in
 * memory and replies with the bytes. Every failure path replies with null through the inherited
 * reply, and both methods share exifRotateDegree.
 */
package app.imagecompress

import android.content.Context
import app.image.compress.config.DebugConfig
import app.image.compress.exif.util.ExifReader
import app.image.compress.format.factory.EncoderFactory
import app.image.compress.logger.PluginLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

class CompressMethodHandler(
    private val call: MethodCall,
    result: MethodChannel.Result
) : MethodResultHandler(result) {
    fun compressToFile(context: Context) {
        threadPool.execute(Runnable {
            // Arguments are positional, so the Dart side must send them in exactly this order. A
            // missing entry or a wrongly typed one throws before any reply is sent.
            val argList = call.arguments as List<*>
            val path = argList[0] as String
            val minWidth = argList[1] as Int
            val minHeight = argList[2] as Int
            val quality = argList[3] as Int
            val target = argList[4] as String
            val rotate = argList[5] as Int
            val autoCorrectionAngle = argList[6] as Boolean
            val format = argList[7] as Int
            val keepExif = argList[8] as Boolean
            val inSampleSize = argList[9] as Int

            // Zero means no exif correction, and it stays zero when autoCorrectionAngle is false.
            var exif = 0
            if (autoCorrectionAngle) {
                // A null from exifRotateDegree means the source could not be read, so the request
                // ends with a null reply instead of encoding without correction.
                exif = exifRotateDegree(path) ?: run {
                    reply(null)
                    return@Runnable
                }
            }

            val encoder = EncoderFactory.getEncoder(format)
            if (encoder == null) {
                PluginLog.log(this, "No support format.")
                reply(null)
                return@Runnable
            }

            // An exif quarter-turn swaps the axes, so the two size values trade places. With exif
            // 90 and sizes 1920 and 1080, the encoder gets 1080 as width and 1920 as height.
            val newWidth = if (exif == 90 || exif == 270) minHeight else minWidth
            val newHeight = if (exif == 90 || exif == 270) minWidth else minHeight
            // The caller's rotation and the exif rotation are added without wrapping, so 270 plus
            // 180 passes 450 to the encoder.
            val totalRotate = rotate + exif
            val outputStream: FileOutputStream
            // The target is opened before encoding, so an unwritable path ends the request at once
            // with a null reply. FileOutputStream creates the file or truncates an existing one.
            try {
                outputStream = FileOutputStream(File(target))
            } catch (e: Exception) {
                if (DebugConfig.isLogEnabled()) e.printStackTrace()
                reply(null)
                return@Runnable
            }

            try {
                encoder.encode(
                    context,
                    path,
                    outputStream,
                    newWidth,
                    newHeight,
                    quality,
                    totalRotate,
                    keepExif,
                    inSampleSize
                )
                reply(target)
            } catch (err: Exception) {
                if (DebugConfig.isLogEnabled()) err.printStackTrace()
                reply(null)
            } finally {
                // The file stream is closed after both a successful encode and a failed one.
                outputStream.close()
            }
        })
    }

    /**
     * Runs the same pipeline as compressToFile but without the target argument, so every later
     * index shifts down by one. Here the encoder is looked up before the exif read, so an
     * unsupported format is rejected without touching the file.
     */
    fun compressToBytes(context: Context) {
        threadPool.execute(Runnable {
            val argList = call.arguments as List<*>
            val path = argList[0] as String
            val minWidth = argList[1] as Int
            val minHeight = argList[2] as Int
            val quality = argList[3] as Int
            val rotate = argList[4] as Int
            val autoCorrectionAngle = argList[5] as Boolean
            val format = argList[6] as Int
            val keepExif = argList[7] as Boolean
            val inSampleSize = argList[8] as Int

            val encoder = EncoderFactory.getEncoder(format)
            if (encoder == null) {
                PluginLog.log(this, "No support format.")
                reply(null)
                return@Runnable
            }
            var exif = 0
            if (autoCorrectionAngle) {
                exif = exifRotateDegree(path) ?: run {
                    reply(null)
                    return@Runnable
                }
            }

            var newWidth = minWidth
            var newHeight = minHeight
            if (exif == 90 || exif == 270) {
                newWidth = minHeight
                newHeight = minWidth
            }

            val totalRotate = rotate + exif

            // The whole encoded image stays in memory until toByteArray copies it into the reply.
            val outputStream = ByteArrayOutputStream()
            try {
                encoder.encode(
                    context,
                    path,
                    outputStream,
                    newWidth,
                    newHeight,
                    quality,
                    totalRotate,
                    keepExif,
                    inSampleSize
                )
                reply(outputStream.toByteArray())
            } catch (err: Exception) {
                if (DebugConfig.isLogEnabled()) err.printStackTrace()
                reply(null)
            } finally {
                outputStream.close()
            }
        })
    }

    /** The rotation that the file's exif asks for; null, after logging, when the file can't be read. */
    private fun exifRotateDegree(path: String): Int? = try {
        // The entire source file is read into a byte array before ExifReader parses it, so this
        // costs the file's full size in memory.
        ExifReader.getExifRotateDegree(File(path).readBytes())
    } catch (e: Exception) {
        if (DebugConfig.isLogEnabled()) e.printStackTrace()
        null
    }
}
