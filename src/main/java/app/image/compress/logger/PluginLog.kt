package app.image.compress.logger

import android.util.Log
import app.image.compress.config.DebugConfig

/** The plugin's log: a message from [any]'s class, written only when [DebugConfig] allows it. */
object PluginLog {
    fun log(any: Any, message: String) {
        if (DebugConfig.isLogEnabled()) {
            Log.d(DebugConfig.TAG, "${any.javaClass.simpleName}: $message")
        }
    }
}
