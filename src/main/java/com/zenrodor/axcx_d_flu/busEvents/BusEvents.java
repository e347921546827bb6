/*
 * Marker classes posted on EventBus between the channel plugins, LocationDelegate and the
 * activities. Only PassengerLocation carries data: a Tencent LatLng for the passenger's position.
 */
package com.zenrodor.axcx_d_flu.busEvents;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * EventBus events passed between the channel plugins, LocationDelegate and the activities.
 */
public class BusEvents {

    public static class LightenTheScreen {
    }

    public static class CloseActivity {
    }

    public static class DrawAuxiliaryLine {
    }

    public static class DrawGuildLine {
    }

    /**
     * Holds the position read from the passengerLocation call; ChannelsTest expects a map marker
     * at its latitude.
     */
    public static class PassengerLocation {
        private LatLng location;

        public PassengerLocation(LatLng location) {
            this.location = location;
        }

        public LatLng getLocation() {
            return location;
        }
    }
}
