/** Stand-in for Flutter's FlutterActivity: an activity with its own in-process messenger. */
package io.flutter.app;

import android.app.Activity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashSet;
import java.util.Set;

public class FlutterActivity extends Activity implements PluginRegistry {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final Set<String> plugins = new HashSet<>();

    /** The messenger the Dart side uses to reach this activity's channels. */
    public BinaryMessenger getBinaryMessenger() {
        return messenger;
    }

    @Override
    public boolean hasPlugin(String key) {
        return plugins.contains(key);
    }

    @Override
    public Registrar registrarFor(String key) {
        plugins.add(key);
        return () -> messenger;
    }
}
