/*
 * Registers three plugins with a Flutter PluginRegistry at most once per registry. A marker entry
 * keyed by this class's canonical name is claimed on the first call, so any later registerWith on
 * the same registry returns before it touches the plugins.
 */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the app's Flutter plugins with the registry of the host Activity.
 */
public final class GeneratedPluginRegistrant {

    private GeneratedPluginRegistrant() {
    }

    public static void registerWith(PluginRegistry registry) {
        if (alreadyRegisteredWith(registry)) {
            return;
        }
        app.imagecompress.ImageCompressPlugin.registerWith(registry.registrarFor("app.imagecompress.ImageCompressPlugin"));
        com.dorbelia.bluetooth_bike.BluetoothBikePlugin.registerPlugin(registry.registrarFor("com.dorbelia.bluetooth_bike.BluetoothBikePlugin"));
        com.dorbelia.know_nuggets_package.KnowNuggetsPackagePlugin.registerWith(registry.registrarFor("com.dorbelia.know_nuggets_package.KnowNuggetsPackagePlugin"));
    }

    private static boolean alreadyRegisteredWith(PluginRegistry registry) {
        final String key = GeneratedPluginRegistrant.class.getCanonicalName();
        if (registry.hasPlugin(key)) {
            return true;
        }
        // Claiming the key through registrarFor is what makes hasPlugin true on the next call.
        registry.registrarFor(key);
        return false;
    }
}
