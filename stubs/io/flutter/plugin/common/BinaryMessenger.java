/**
 * Stand-in for Flutter's BinaryMessenger: routes channel traffic between the native and Dart
 * sides in one process, unencoded and synchronously on the caller's thread.
 */
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    /** Used for a missing Result or Dart listener. */
    private static final Silent SILENT = new Silent();

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streams = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, EventChannel.EventSink> listeners = new HashMap<>();
    private final Map<String, Object> pending = new HashMap<>();

    // Native side.

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streams.put(channel, handler);
        if (handler != null && pending.containsKey(channel)) {
            handler.onListen(pending.remove(channel), sinkFor(channel));
        }
    }

    public void invokeDart(String channel, MethodCall call, MethodChannel.Result result) {
        dispatch(dartHandlers.get(channel), call, result);
    }

    // Dart side.

    public void invokeMethod(String channel, String method, Object arguments,
                             MethodChannel.Result result) {
        dispatch(handlers.get(channel), new MethodCall(method, arguments), result);
    }

    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Events reach {@code sink} until {@link #cancel} is called. */
    public void listen(String channel, Object arguments, EventChannel.EventSink sink) {
        // A second listen on the channel calls onListen again without calling onCancel first,
        // unlike Flutter, which cancels the old stream before it listens again.
        listeners.put(channel, sink);
        EventChannel.StreamHandler handler = streams.get(channel);
        if (handler == null) {
            pending.put(channel, arguments);
        } else {
            handler.onListen(arguments, sinkFor(channel));
        }
    }

    public void cancel(String channel, Object arguments) {
        listeners.remove(channel);
        pending.remove(channel);
        EventChannel.StreamHandler handler = streams.get(channel);
        // Flutter calls onCancel only while a listen is active and otherwise answers with an
        // error, but this stub calls onCancel whenever the channel has a stream handler.
        if (handler != null) {
            handler.onCancel(arguments);
        }
    }

    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call,
                                 MethodChannel.Result result) {
        MethodChannel.Result r = result == null ? SILENT : result;
        if (handler == null) {
            r.notImplemented();
        } else {
            handler.onMethodCall(call, r);
        }
    }

    /** Delivers to the channel's current Dart listener, if any. */
    private EventChannel.EventSink sinkFor(final String channel) {
        return new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                listeners.getOrDefault(channel, SILENT).success(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                listeners.getOrDefault(channel, SILENT).error(errorCode, errorMessage,
                        errorDetails);
            }

            @Override
            public void endOfStream() {
                listeners.getOrDefault(channel, SILENT).endOfStream();
            }
        };
    }

    private static final class Silent implements MethodChannel.Result, EventChannel.EventSink {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }

        @Override
        public void endOfStream() {
        }
    }
}
