/** Stand-in for Tencent location's TencentLocation: one position fix (JSON-friendly bean). */
package com.tencent.map.geolocation;

import android.os.Bundle;

import com.alibaba.fastjson.annotation.JSONField;

public class TencentLocation {
    private final String provider;
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private final double direction;

    public TencentLocation(String provider, double latitude, double longitude, float accuracy,
            double direction) {
        this.provider = provider;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.direction = direction;
    }

    public String getProvider() {
        return provider;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Metres. */
    public float getAccuracy() {
        return accuracy;
    }

    /** Heading in degrees. */
    public double getDirection() {
        return direction;
    }

    /** Extra values; holds the heading as the double "direction". Not serialised to JSON. */
    @JSONField(serialize = false)
    public Bundle getExtra() {
        Bundle extra = new Bundle();
        extra.putDouble("direction", direction);
        return extra;
    }
}
