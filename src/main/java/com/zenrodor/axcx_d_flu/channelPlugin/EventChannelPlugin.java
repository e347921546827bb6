/*
 * Bridges native events to Dart over an event channel named "EventChannelPlugin". registerWith
 * installs one handler per registry. When Dart starts listening, onListen stores the sink in a
 * static field. sendEventToDart then turns an EventObj into a JSON string with fastjson and pushes
 * it through that sink, so events sent before any listener connects are logged and dropped.
 */
package com.zenrodor.axcx_d_flu.channelPlugin;

import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;

public class EventChannelPlugin implements EventChannel.StreamHandler {


    private static final String EVENT_CHANNEL_PLUGIN = "EventChannelPlugin";
    /**
     * Static, so a single sink is shared by every instance; onListen sets it and onCancel never
     * clears it.
     */
    private static EventChannel.EventSink eventSink;

    /**
     * 给原生注册注册事件通道
     */
    public static void registerWith(PluginRegistry registry) {
        final String key = EventChannelPlugin.class.getName();
        // If this key is already registered, a second registerWith call does nothing.
        if (registry.hasPlugin(key)) return;
        PluginRegistry.Registrar registrar = registry.registrarFor(key);
        EventChannelPlugin eventChannelPlugin = new EventChannelPlugin();
        new EventChannel(registrar.messenger(), EVENT_CHANNEL_PLUGIN).setStreamHandler(eventChannelPlugin);
    }

    public static void sendEventToDart(EventObj eventObj) {
        Log.e(EVENT_CHANNEL_PLUGIN, "===sendEventToDart=== params ===>" + JSON.toJSONString(eventObj));
        if (eventSink == null) {
            Log.e(EVENT_CHANNEL_PLUGIN, "===sendEventToDart=== eventSinkList is null");
            return;
        }
        // Dart receives a JSON string holding the name and data fields, not a structured map.
        eventSink.success(JSON.toJSONString(eventObj));
    }

    @Override
    public void onListen(@Nullable Object arguments, EventChannel.EventSink events) {
        Log.e(EVENT_CHANNEL_PLUGIN, "===onListen===  EventChannel connected ");
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        // Only logs; the stored sink is kept after the cancel.
        Log.e(EVENT_CHANNEL_PLUGIN, "===onCancel===   EventChannel is canceled");
    }
}
