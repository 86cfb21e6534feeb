// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation, written from the app's use
// in com.app.model.LocationManager.
package com.baidu.location;

/**
 * One location result. Without a fix both coordinates are Double.MIN_VALUE, as the app expects.
 */
public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "BDLocation{latitude=" + latitude + ", longitude=" + longitude + ", city=" + city + "}";
    }
}
