// Stand-in for the Flutter engine host (io.flutter.view.FlutterMain of the v1 embedding): the engine
// and its Dart code are not part of this build, so initialisation only records that it was asked for.
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    private static boolean initialized;

    private FlutterMain() {
    }

    public static void startInitialization(Context applicationContext) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
