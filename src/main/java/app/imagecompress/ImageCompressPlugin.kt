/*
 * Answers Dart calls on the "app.imagecompress" method channel by method name. Each compress call
 * gets a fresh CompressMethodHandler with the app context, and any other name gets notImplemented.
 */
package app.imagecompress

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/**
 * The image compress plugin: owns the "app.imagecompress" channel and hands each call to a
 * [CompressMethodHandler].
 */
class ImageCompressPlugin(private val context: Context) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // A new handler per call keeps each call's result separate, so overlapping calls reply to
        // their own Dart futures.
        when (call.method) {
            "compressToFile" -> CompressMethodHandler(call, result).compressToFile(context)
            "compressToBytes" -> CompressMethodHandler(call, result).compressToBytes(context)
            else -> result.notImplemented()
        }
    }

    companion object {
        const val CHANNEL = "app.imagecompress"

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), CHANNEL)
                .setMethodCallHandler(ImageCompressPlugin(registrar.context()))
        }
    }
}
