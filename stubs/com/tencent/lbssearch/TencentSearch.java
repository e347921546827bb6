/**
 * Stand-in for Tencent route search's TencentSearch: plans a straight driving route locally
 * (great-circle length, time at a fixed average speed) and answers later on the main thread.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.Arrays;

public class TencentSearch {
    /** Mean Earth radius used for the great-circle distance, in metres. */
    public static final double EARTH_RADIUS_M = 6371000;
    /** Average driving speed assumed for the duration, in km/h. */
    public static final double AVERAGE_SPEED_KMH = 30;

    public TencentSearch(Context context) {
    }

    public void getRoutePlan(DrivingParam param, final HttpResponseListener<DrivingResultObject> listener) {
        final LatLng from = param.getFrom();
        final LatLng to = param.getTo();
        Handler main = new Handler(Looper.getMainLooper());
        if (!valid(from) || !valid(to)) {
            final String msg = "coordinate out of range: from=" + from + ", to=" + to;
            main.post(() -> listener.onFailure(400, msg, new IllegalArgumentException(msg)));
            return;
        }
        DrivingResultObject.Route route = new DrivingResultObject.Route();
        route.polyline.addAll(Arrays.asList(from, to));
        route.distance = (float) distance(from, to);
        route.duration = (float) (route.distance / (AVERAGE_SPEED_KMH * 1000 / 60));
        final DrivingResultObject object = new DrivingResultObject();
        object.result.routes.add(route);
        main.post(() -> listener.onSuccess(200, object));
    }

    private static boolean valid(LatLng p) {
        return p != null && Math.abs(p.latitude) <= 90 && Math.abs(p.longitude) <= 180;
    }

    /** Haversine distance in metres. */
    static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
