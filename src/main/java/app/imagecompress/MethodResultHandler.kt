package app.imagecompress

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Base of the channel's call handlers: the work runs on [threadPool], and [reply] hands the
 * result back to Dart on the main thread, as the channel requires.
 */
open class MethodResultHandler(private val result: MethodChannel.Result) {

    protected fun reply(any: Any?) {
        mainHandler.post { result.success(any) }
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        val threadPool: ExecutorService = Executors.newFixedThreadPool(8)
    }
}
