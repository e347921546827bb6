/**
 * Stand-in for Tencent map's TencentMap: draws nothing, but keeps what is on the map
 * (markers, polylines, style, own-location dot, camera) so it can be read back.
 */
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.IOverlay;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TencentMap {
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int mapStyle;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private LocationSource locationSource;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 10f);
    private boolean viewReady;
    private OnMapLoadedCallback loadedCallback;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    TencentMap() {
    }

    /** Called by the fragment when its view is created (true) or destroyed (false). */
    void setViewReady(boolean ready) {
        viewReady = ready;
        if (ready && loadedCallback != null) {
            OnMapLoadedCallback callback = loadedCallback;
            loadedCallback = null;
            callback.onMapLoaded();
        }
    }

    /** Answers once the view exists: by a main-thread post if it exists already. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback == null) {
            loadedCallback = null;
        } else if (viewReady) {
            loadedCallback = null;
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        } else {
            loadedCallback = callback;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines);
        polylines.add(line);
        return line;
    }

    public void setMapStyle(int style) {
        mapStyle = style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    /** Activates the source; each fix it reports becomes the own-location dot. */
    public void setLocationSource(LocationSource source) {
        if (locationSource != null) {
            locationSource.deactivate();
        }
        locationSource = source;
        if (source != null) {
            source.activate(location -> myLocation = location);
        }
    }

    /**
     * The camera jumps straight to the new position with no animation, whereas the real map
     * animates the move over time.
     */
    public void animateCamera(CameraUpdate update) {
        LatLng target = update.target != null ? update.target : camera.target;
        float zoom = update.zoom != null ? update.zoom : camera.zoom;
        camera = new CameraPosition(target, zoom);
    }

    /**
     * Centres on the bounds of the overlays (marker positions, polyline points) and points,
     * nulls skipped. Zoom is log2(360 / span in degrees) less one level for the padding,
     * kept within 3..20. With nothing to fit, the current camera is returned.
     */
    public CameraPosition calculateZoomToSpanLevel(List<IOverlay> overlays, List<LatLng> points,
            int left, int right, int top, int bottom) {
        // The four padding arguments are ignored here, whereas the real map keeps that many pixels
        // clear at each edge of the view.
        List<LatLng> all = new ArrayList<>();
        if (overlays != null) {
            for (IOverlay overlay : overlays) {
                if (overlay instanceof Marker) {
                    all.add(((Marker) overlay).getPosition());
                } else if (overlay instanceof Polyline) {
                    all.addAll(((Polyline) overlay).getPoints());
                }
            }
        }
        if (points != null) {
            all.addAll(points);
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        boolean any = false;
        for (LatLng p : all) {
            if (p == null) {
                continue;
            }
            any = true;
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        if (!any) {
            return camera;
        }
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        double zoom = span <= 0 ? 20 : Math.log(360.0 / span) / Math.log(2) - 1;
        zoom = Math.max(3, Math.min(20, zoom));
        return new CameraPosition(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2),
                (float) zoom);
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    public int getMapStyle() {
        return mapStyle;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
