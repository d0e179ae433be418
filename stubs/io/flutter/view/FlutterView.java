// Stand-in for the Flutter engine host (io.flutter.view.FlutterView of the v1 embedding): a plain
// View that the host Activity shows, and the BinaryMessenger through which method-channel calls
// travel both ways. Calls from the Dart side (played by the launcher or a test) reach the handler
// that the app set for their channel; calls from the app reach the Dart-side receiver, if any.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends View implements BinaryMessenger {

    /** Implemented by hosts that own a FlutterView. */
    public interface Provider {
        FlutterView getFlutterView();
    }

    /** The Dart side of every channel: receives the calls that the app sends. */
    public interface DartReceiver {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartReceiver dartReceiver;

    public FlutterView(Context context) {
        super(context);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** App to Dart: hands the call to the Dart-side receiver; without one it is dropped. */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        DartReceiver receiver = dartReceiver;
        if (receiver != null) {
            receiver.onMethodCall(channel, call, reply);
        } else if (reply != null) {
            reply.notImplemented();
        }
    }

    public void setDartReceiver(DartReceiver receiver) {
        this.dartReceiver = receiver;
    }

    /** Dart to app: delivers the call to the handler set for its channel, as the engine would. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        try {
            handler.onMethodCall(call, reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
    }
}
