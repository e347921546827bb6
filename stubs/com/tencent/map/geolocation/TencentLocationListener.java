/** Stand-in for Tencent location's TencentLocationListener: receives fixes and status changes. */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    /** error is 0 for a good fix. */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
