/** Stand-in for Flutter's GeneratedPluginRegistrant: the file the Flutter tool writes. */
package io.flutter.plugins;

import io.flutter.plugin.common.PluginRegistry;

public final class GeneratedPluginRegistrant {
    /** The Dart side declares no plugins, so there is nothing to register. */
    public static void registerWith(PluginRegistry registry) {
    }
}
