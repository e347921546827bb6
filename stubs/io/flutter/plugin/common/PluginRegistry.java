/** Stand-in for Flutter's PluginRegistry: hands out one registrar per plugin key. */
package io.flutter.plugin.common;

public interface PluginRegistry {
    boolean hasPlugin(String key);

    Registrar registrarFor(String key);

    interface Registrar {
        BinaryMessenger messenger();
    }
}
