/** Stand-in for Tencent route search's DrivingResultObject: the routes found for a request. */
package com.tencent.lbssearch.object.result;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrivingResultObject {
    public DrivingResult result = new DrivingResult();

    public static class DrivingResult {
        public List<Route> routes = new ArrayList<>();
    }

    public static class Route {
        /** Points along the route. */
        public List<LatLng> polyline = new ArrayList<>();
        /** Length in metres. */
        public float distance;
        /** Expected time in minutes. */
        public float duration;

        @Override
        public String toString() {
            return "Route{distance=" + distance + ", duration=" + duration
                    + ", polyline=" + polyline + "}";
        }
    }
}
