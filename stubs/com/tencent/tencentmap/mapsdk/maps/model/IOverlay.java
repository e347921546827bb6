/** Stand-in for Tencent map's IOverlay: something drawn on a map that can be taken off it. */
package com.tencent.tencentmap.mapsdk.maps.model;

public interface IOverlay {
    /** Takes this overlay off its map; later calls do nothing. */
    void remove();
}
