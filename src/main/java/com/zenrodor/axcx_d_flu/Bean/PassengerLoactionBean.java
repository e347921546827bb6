package com.zenrodor.axcx_d_flu.Bean;

/**
 * The passenger's position from the Dart side: {"latitude":..,"longitude":..}.
 */
public class PassengerLoactionBean {
    public double latitude;
    public double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
