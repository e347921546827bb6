/*
 * Starts the app under Robolectric and plays the Flutter side by hand, printing each message that
 * crosses the channels. It locks the keyguard, grants fine location and builds MainActivity. It
 * then prints every event pushed on EventChannelPlugin and answers each native call on
 * MethodChannelPlugin with {"res":true}. The run calls invoke and startPositioning, feeds three
 * GPS fixes, logs in to IM and starts an order. It then builds the MapActivity the app asked for,
 * prints its screen, slides the toggle across and ends with a method the app does not know. Every
 * channel call and every fix drains the main looper, so replies and events print in the order they
 * happen.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.onlyloveyd.slidetoggleview.SlideToggleView;

import com.zenrodor.axcx_d_flu.MainActivity;
import com.zenrodor.axcx_d_flu.MapActivity;
import com.zenrodor.axcx_d_flu.R;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the Flutter host's part. Android starts the app (com.MyApplication, then
 * MainActivity) under Robolectric; this plays the Dart side on the three channels and prints
 * what comes back. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The keyguard is locked as in App.before, because Robolectric answers a dismiss request
        // with a null callback only while locked.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        // Without this grant, startPositioning answers -1 instead of starting updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() takes MainActivity through create, start and resume, so its channels are
        // registered before the first call.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger dart = main.getBinaryMessenger();

        // Events from the native side print as they arrive; on the error path only the code is
        // printed.
        dart.listen("EventChannelPlugin", null, new EventChannel.EventSink() {
            public void success(Object event) { System.out.println("event   <- " + event); }
            public void error(String code, String message, Object details) { System.out.println("event   <- error " + code); }
            public void endOfStream() { }
        });
        // Every native-to-Dart call, such as the slide's order operation, gets the JSON that
        // OrderOperateResBean reads, so the app always sees agreement.
        dart.setDartMethodCallHandler("MethodChannelPlugin", (call, result) -> {
            System.out.println("native  -> " + call.method + " " + call.arguments + ", Dart answers {\"res\":true}");
            result.success("{\"res\":true}");
        });

        call(dart, "invoke", "hello");
        call(dart, "startPositioning", null);
        // Fixes are one second apart at latitudes 31.100, 31.101 and 31.102. The third one is
        // where ChannelsTest expects the first driverLocation event.
        for (int i = 0; i < 3; i++) {
            fix(app, 31.10 + i * 0.001, 121.30);
        }
        call(dart, "loginIM", "yzc7");
        // Status 11, start 人民广场 (31.20, 121.40), end 虹桥站 (31.30, 121.50); the shape matches
        // OrderMsgBean.
        call(dart, "startOrder", "{\"id\":7,\"status\":11,\"order\":{"
                + "\"start\":{\"latitude\":31.20,\"longitude\":121.40,\"describe\":\"人民广场\"},"
                + "\"end\":{\"latitude\":31.30,\"longitude\":121.50,\"describe\":\"虹桥站\"},"
                + "\"guest\":{\"id\":42,\"phone\":\"13800001234\",\"im\":{\"username\":\"yzc42\"}}}}");
        // Robolectric only records the intent that startOrder started, so the test builds
        // MapActivity from it itself.
        Intent started = shadowOf(app).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
        // Lets work posted during MapActivity's setup run before the text views are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen  :  " + text(map, R.id.tv_destination) + " | " + text(map, R.id.tv_time_distance) + " | " + text(map, R.id.tv_tel));
        // The driver slides to "到达约定地点": the app asks the Dart side, which agrees.
        View slide = map.findViewById(R.id.slideToggleView);
        // y is half the height and is used for both x and y of the down event, so the touch starts
        // near the left edge at mid-height.
        int y = slide.getHeight() / 2;
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, y, y, 0));
        // Moving and lifting at the full width makes one swipe across the whole toggle; all events
        // use time 0 and no meta state.
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, slide.getWidth(), y, 0));
        slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slide.getWidth(), y, 0));
        // Lets the Dart-side answer to the slide reach the view before its text is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen  :  slide now says " + ((SlideToggleView) slide).getText());
        // Nothing handles this method, so it prints notImplemented.
        call(dart, "unknownMethod", null);
    }

    /**
     * Prints whichever of the three Result outcomes arrives. The looper is drained before
     * returning, so the reply prints next to its call; a call that gets no reply prints nothing.
     */
    private static void call(BinaryMessenger dart, String method, Object arguments) {
        dart.invokeMethod("MethodChannelPlugin", method, arguments, new MethodChannel.Result() {
            public void success(Object result) { System.out.println("Dart    -> " + method + " " + arguments + " = " + result); }
            public void error(String code, String message, Object details) { System.out.println("Dart    -> " + method + " = error " + code); }
            public void notImplemented() { System.out.println("Dart    -> " + method + " = notImplemented"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GPS fix, one second after the last one. */
    private static void fix(Application app, double latitude, double longitude) {
        // The clock moves first, so each fix carries an elapsed-realtime value one second after
        // the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        System.out.println(String.format("device  :  GPS fix %.3f, %.3f", latitude, longitude));
        // simulateLocation hands the fix to the listeners registered with the GPS provider, and
        // the idle that follows lets their posted work run.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static CharSequence text(MapActivity map, int id) {
        return ((TextView) map.findViewById(id)).getText();
    }
}
