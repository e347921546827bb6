/*
 * Wraps Tencent location updates in a lazily created singleton. init builds it once with a request
 * for updates every 1000 ms; start registers the listener and reports 0 or -1 to Dart; stop
 * removes the listener. Each successful fix is stored as the current location and posts two
 * EventBus redraw events. It is also converted to an android.location.Location for an optional map
 * LocationSource callback. Every third successful fix is sent to Dart through EventChannelPlugin
 * as a driverLocation event. getInstance returns null until init has run.
 */
package com.zenrodor.axcx_d_flu.mapPlugin;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.zenrodor.axcx_d_flu.busEvents.BusEvents;
import com.zenrodor.axcx_d_flu.channelPlugin.EventChannelPlugin;
import com.zenrodor.axcx_d_flu.channelPlugin.EventObj;
import com.zenrodor.axcx_d_flu.channelPlugin.EventTypes;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;

import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;

public class LocationDelegate {

    private static String TAG = "LocationDelegate";
    private static LocationDelegate delegate;
    private TencentLocationManager locationManager;
    private TencentLocationListener listener;
    private TencentLocationRequest request;
    private LocationSource.OnLocationChangedListener callBack;

    /**
     * Static last successful fix; null before the first fix, read through getLocation.
     */
    private static TencentLocation currentLocation;//当前定位的经纬度

    private LocationDelegate(Context context) {
        request = TencentLocationRequest.create();
        request.setInterval(1000);
        request.setRequestLevel(3);
        request.setAllowCache(true);
        request.setAllowDirection(true);
        listener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                // Failed fixes only log, so they neither update currentLocation nor advance count.
                if (error == 0) {
                    count++;
                    currentLocation = location;
                    Log.e(TAG, "onLocationChanged: 定位成功  " + location.getExtra().getDouble("direction"));
                    // With a 1000 ms interval and a threshold of 3, count runs 1, 2, 3, then sends
                    // and resets. Dart therefore gets about one location every three seconds,
                    // while the map callback below receives every fix.
                    if (count >= UPDATE_TO_DART_INTERVAL) {
                        EventChannelPlugin.sendEventToDart(new EventObj<>(EventTypes.DRIVER_LOCATION, location));
                        count = 0;
                    }
                    EventBus.getDefault().post(new BusEvents.DrawAuxiliaryLine());
                    EventBus.getDefault().post(new BusEvents.DrawGuildLine());
                    // Only the latest callback set through setOnLocationChangeCallBack is
                    // notified; while none is set, fixes still reach Dart and EventBus.
                    if (callBack != null) {
                        // Copies latitude, longitude, accuracy and direction (as a float bearing)
                        // into a platform Location keeping the Tencent provider name.
                        Location mSystemLocation = new Location(location.getProvider());
                        mSystemLocation.setLatitude(location.getLatitude());
                        mSystemLocation.setLongitude(location.getLongitude());
                        mSystemLocation.setAccuracy(location.getAccuracy());
                        mSystemLocation.setBearing((float) location.getDirection());
                        callBack.onLocationChanged(mSystemLocation);
                    }
                } else {
                    Log.e(TAG, "===onLocationChanged=== 定位失败 code:" + error + "   reason:" + reason);
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                Log.e(TAG, "===onStatusUpdate=== status:" + status + " desc" + desc);
            }
        };
        locationManager = TencentLocationManager.getInstance(context);
    }

    /**
     * Logs and returns null when init has not run yet.
     */
    public static LocationDelegate getInstance() {
        if (delegate == null) {
            Log.e(TAG, "LocationDelegate is null , init first!!!!!!!!");
        }
        return delegate;
    }

    /**
     * 在onCreate()初始化
     *
     * @param context
     */
    public static void init(Context context) {
        // Later init calls keep the existing instance, so the context from the first call is the
        // one the manager uses.
        if (delegate == null) {
            delegate = new LocationDelegate(context);
        }
        Log.e(TAG, "=== init ===");
    }

    /**
     * Number of successful fixes between sends to Dart; with the 1000 ms request interval it works
     * out to seconds.
     */
    private static int UPDATE_TO_DART_INTERVAL = 3;//(秒/interval)
    private int count = 0;

    public void start(MethodChannel.Result callback) {

        if (delegate == null) {
            Log.e(TAG, "LocationDelegate is null , init first!!!!!!!!");
            return;
        }
        // 0 means the listener was registered; any other code counts as a failure.
        int error = locationManager.requestLocationUpdates(request, listener);

        if (error != 0) {
            if (callback != null) {
                // Dart sees only -1 for any nonzero code; the actual code is written to the log.
                callback.success(-1);
            }
            Log.e(TAG, "===startGetLocation=== 监听器注册失败  code:" + error);
        } else {
            if (callback != null) {
                callback.success(0);
            }
            Log.e(TAG, "=== start positioning===");
        }

    }


    /**
     * Holds one callback at a time; a new call replaces the previous one.
     */
    public void setOnLocationChangeCallBack(LocationSource.OnLocationChangedListener callBack) {
        this.callBack = callBack;
    }

    public void removeOnLocationChangeCallBack() {
        this.callBack = null;
    }


    public TencentLocation getLocation() {
        return currentLocation;
    }

    public void stop() {
        if (locationManager == null) {
            Log.e(TAG, "LocationDelegate is null , init first!!!!!!!!");
            return;
        }
        // currentLocation and count are left as they are, so getLocation still returns the last
        // fix and counting resumes on the next start.
        locationManager.removeUpdates(listener);
        Log.e(TAG, "=== stop positioning===");
    }


}
