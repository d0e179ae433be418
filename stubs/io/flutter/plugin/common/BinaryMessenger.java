// Stand-in for the Flutter engine host (io.flutter.plugin.common.BinaryMessenger of the v1
// embedding): the engine encodes channel messages as bytes; here they travel as MethodCall objects.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets the handler that answers calls arriving from Dart on the channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a call from the app to Dart; reply may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);
}
