/*
 * Bridges a Flutter MethodChannel named "TTSChannel" to the TTSManager singleton. registerWith
 * creates the channel once per registry and installs a handler instance. onMethodCall forwards
 * SPEAK text and STOP requests, and replies success(null) to both so the Dart side's call
 * completes. Any other method name gets notImplemented.
 */
package com.zenrodor.axcx_d_flu.TTS;

import android.util.Log;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class TTSChannelPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Static, so the last registerWith that gets past the hasPlugin check owns the channel.
     */
    private static MethodChannel channel;
    private static final String TTS_CHANNEL_NAME = "TTSChannel";

    public static final String METHOD_SPEAK = "SPEAK";
    public static final String METHOD_STOP = "STOP";


    private TTSChannelPlugin() {
    }

    public static void registerWith(PluginRegistry registry) {
        // The class name is the registry key, so a second registerWith on the same registry
        // returns early and leaves a single handler in place.
        final String key = TTSChannelPlugin.class.getName();
        if (registry.hasPlugin(key)) {
            return;
        }
        PluginRegistry.Registrar registrar = registry.registrarFor(key);
        channel = new MethodChannel(registrar.messenger(), TTS_CHANNEL_NAME);
        TTSChannelPlugin instance = new TTSChannelPlugin();
        channel.setMethodCallHandler(instance);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Log.e(TTS_CHANNEL_NAME, "onDartMethodCall: methodName->" + methodCall.method + "    -args->" + methodCall.arguments);
        switch (methodCall.method) {
            case METHOD_SPEAK:
                // A SPEAK without arguments is acknowledged as successful but speaks nothing.
                if (methodCall.arguments==null){
                    result.success(null);
                    return;
                }
                // Any argument is spoken as its toString form. A Dart string arrives as its own
                // text.
                TTSManager.getInstance().speak(methodCall.arguments.toString());
                result.success(null);
                break;
            case METHOD_STOP:
                TTSManager.getInstance().stop();
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

}
