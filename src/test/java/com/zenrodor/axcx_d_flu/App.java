/*
 * A JUnit rule that starts the app as Android would and plays the Dart side for one test. before
 * clears the app's leftover statics, readies the speech engine, keyguard, permissions and media,
 * builds MainActivity, then records every event and every native-to-Dart call, answering each with
 * answer. Tests then drive the app through call, order, fix and started, each of which drains the
 * main looper before returning. Every activity built through build is tracked, and after destroys
 * those still alive, newest first.
 */
package com.zenrodor.axcx_d_flu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.zenrodor.axcx_d_flu.IM.IMManager;
import com.zenrodor.axcx_d_flu.mapPlugin.LocationDelegate;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts the app as Android does (MyApplication, then MainActivity) and plays the Dart side:
 * listens on "EventChannelPlugin" and answers the native side's calls with {@link #answer}.
 */
public class App extends ExternalResource {
    /**
     * %d takes the order status through String.format. Start 31.20 and end 31.30 are the latitudes
     * the tests look for among the markers.
     */
    public static final String ORDER = "{\"id\":7,\"status\":%d,\"order\":{"
            + "\"start\":{\"latitude\":31.20,\"longitude\":121.40,\"describe\":\"人民广场\"},"
            + "\"end\":{\"latitude\":31.30,\"longitude\":121.50,\"describe\":\"虹桥站\"},"
            + "\"guest\":{\"id\":42,\"phone\":\"13800001234\",\"im\":{\"username\":\"yzc42\"}}}}";

    public MainActivity main;
    public BinaryMessenger dart;
    /**
     * Success values from the event channel are stored as sent; errors are stored as their code
     * alone.
     */
    public final List<Object> events = new ArrayList<>();
    /**
     * Every native-to-Dart call, in arrival order, whatever the answer was.
     */
    public final List<MethodCall> dartCalls = new ArrayList<>();
    /** What the Dart side answers: a value, or null for notImplemented. */
    public Object answer = "{\"res\":true}";
    /**
     * Every controller from build, kept so after can tear them down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Override
    protected void before() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each test is a new process: the app's singletons that hold the last one's state start anew.
        reset(LocationDelegate.class, "delegate", null);
        LocationDelegate.init(app);
        reset(IMManager.class, "firstInit", false);
        IMManager.msgNoRead = false;
        // The device's speech engine has Chinese and finishes its start.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        // Calls onInit with SUCCESS on the last TextToSpeech created, as the engine does when it
        // finishes starting.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Robolectric's keyguard answers a null dismiss callback only while locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // RECORD_AUDIO is granted as well, for the chat's voice recording.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        // Any data source reports a 500 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // A null intent builds MainActivity as a launcher start would.
        main = build(MainActivity.class, null);
        dart = main.getBinaryMessenger();
        dart.listen("EventChannelPlugin", null, new EventChannel.EventSink() {
            public void success(Object event) { events.add(event); }
            public void error(String code, String message, Object details) { events.add(code); }
            public void endOfStream() { }
        });
        // answer is read on each call, so a test can change it between calls.
        dart.setDartMethodCallHandler("MethodChannelPlugin", (call, result) -> {
            dartCalls.add(call);
            if (answer == null) {
                result.notImplemented();
            } else {
                result.success(answer);
            }
        });
    }

    @Override
    protected void after() {
        // Newest first, so activities opened on top are destroyed before the ones beneath. Those
        // the app already destroyed are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).pause().stop().destroy();
            }
        }
        // Runs work that was posted during destruction before the next test.
        idle();
    }

    /**
     * Sets a static field, private or not; a primitive field such as a boolean takes the boxed
     * value.
     */
    private static void reset(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Builds the activity the app started last, which must be of this type. */
    public <T extends Activity> T started(Class<T> type) {
        // Takes the next recorded start intent off Robolectric's list, so each intent is used at
        // most once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails when nothing was started or when the start was for another class.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("not started: " + type.getName() + ", got " + intent);
        }
        // The intent is passed on, so the activity sees the extras the app put in it.
        T activity = build(type, intent);
        idle();
        return activity;
    }

    /** Calls a method on a Dart-side channel and returns its Result: a value, "notImplemented", "error:code" or "no answer". */
    public Object call(String channel, String method, Object arguments) {
        // A one-element array lets the anonymous Result write the outcome. It stays "no answer" if
        // the handler never replies before idle ends.
        Object[] got = {"no answer"};
        dart.invokeMethod(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) { got[0] = result; }
            public void error(String code, String message, Object details) { got[0] = "error:" + code; }
            public void notImplemented() { got[0] = "notImplemented"; }
        });
        idle();
        return got[0];
    }

    public Object call(String method, Object arguments) {
        return call("MethodChannelPlugin", method, arguments);
    }

    public MapActivity order(int status) {
        // For example, order(16) sends ORDER with status 16. Any answer other than a null success
        // fails the test before MapActivity is looked for.
        Object answer = call("startOrder", String.format(ORDER, status));
        if (answer != null) {
            throw new AssertionError("startOrder answered " + answer);
        }
        return started(MapActivity.class);
    }

    /** A GPS fix, as the device reports it a second after the last one. */
    public static void fix(double latitude, double longitude) {
        // Moving the clock first spaces fixes a second apart, as the device would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall time and elapsed realtime are both set, so code reading either sees a current fix.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
