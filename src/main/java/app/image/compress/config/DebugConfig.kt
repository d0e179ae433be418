package app.image.compress.config

import android.util.Log

/** Whether the plugin logs: on when the log level of its tag is DEBUG (adb shell setprop log.tag.ImageCompress DEBUG). */
object DebugConfig {
    const val TAG = "ImageCompress"

    fun isLogEnabled(): Boolean = Log.isLoggable(TAG, Log.DEBUG)
}
