/** Stand-in for Tencent location's TencentLocationRequest: how often and how fixes are wanted. */
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private long interval = 10000;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Milliseconds between fixes. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** Accepted and ignored: fixes always come from GPS, with the bearing as direction. */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    /** Accepted and ignored. */
    public TencentLocationRequest setAllowCache(boolean allowCache) {
        return this;
    }

    /** Accepted and ignored. */
    public TencentLocationRequest setAllowDirection(boolean allowDirection) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
