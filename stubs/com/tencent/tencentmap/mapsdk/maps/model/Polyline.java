/** Stand-in for Tencent map's Polyline: a line through points, kept in its map's line list. */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Polyline implements IOverlay {
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean arrow;
    private Collection<Polyline> owner;

    /** Made by the map; owner is the map's polyline collection, which remove() leaves. */
    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.color = options.getColor();
        this.width = options.getWidth();
        this.arrow = options.isArrow();
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isArrow() {
        return arrow;
    }

    @Override
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }
}
