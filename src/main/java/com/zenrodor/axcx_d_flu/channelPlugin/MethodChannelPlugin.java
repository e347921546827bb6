/*
 * Opens a two-way method channel named "MethodChannelPlugin" between native code and Dart.
 * registerWith creates the channel, keeps it in a static field and installs a new instance as its
 * handler. The private constructor creates the OnMethodCallDelegate, and each incoming Dart call
 * is logged and passed to it. invokeDartMethod reuses the same static channel for calls from
 * native to Dart, so it only logs and returns until registerWith has run.
 */
package com.zenrodor.axcx_d_flu.channelPlugin;

import android.util.Log;

import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class MethodChannelPlugin implements MethodChannel.MethodCallHandler {

    private static final String METHOD_CHANNEL_NAME = "MethodChannelPlugin";
    /**
     * Shared by registration and invokeDartMethod; null until registerWith runs.
     */
    private static MethodChannel channel;
    /**
     * Static, so the delegate created by the latest constructor call serves all incoming calls.
     */
    private static OnMethodCallDelegate callDelegate;


    /**
     * 给原生注册方法通道
     */
    public static void registerWith(PluginRegistry registry) {
        final String key = MethodChannelPlugin.class.getName();
        // Makes repeated registration a no-op, so the channel and delegate are created once per
        // registry.
        if (registry.hasPlugin(key)) return;
        PluginRegistry.Registrar registrar = registry.registrarFor(key);
        channel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL_NAME);
        MethodChannelPlugin pluginInstance = new MethodChannelPlugin();
        channel.setMethodCallHandler(pluginInstance);
    }

    private MethodChannelPlugin() {
        callDelegate = new OnMethodCallDelegate();
    }


    /**
     * 原生调用dart方法
     *
     * @param methodName
     * @param args
     */
    public static void invokeDartMethod(String methodName, @Nullable Object args, @Nullable MethodChannel.Result result) {
        if (channel == null) {
            Log.e(METHOD_CHANNEL_NAME, "MethodChannel is null");
            return;
        }
        // Without a result the reply from Dart is not observed; with one, Dart's success, error or
        // notImplemented reply is delivered to it.
        if (null == result) {
            channel.invokeMethod(methodName, args);
        } else {
            channel.invokeMethod(methodName, args, result);
        }

    }


    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Log.e(METHOD_CHANNEL_NAME, "onDartMethodCall: methodName->" + methodCall.method + "    -args->" + methodCall.arguments);
        callDelegate.dispatch(methodCall, result);
    }


}
