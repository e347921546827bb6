/** Stand-in for Tencent map's Marker: a point with an icon, kept in its map's marker list. */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.Collection;

public final class Marker implements IOverlay {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Collection<Marker> owner;

    /** Made by the map; owner is the map's marker collection, which remove() leaves. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    @Override
    public void remove() {
        if (owner != null) {
            owner.remove(this);
            owner = null;
        }
    }
}
