/*
 * A read-only position and city. The constructor sets all three fields and getters return them. No
 * setters exist, so a new Location is needed for every change.
 */
package com.app.model.protocol.bean;

/**
 * A located position (bd09ll coordinates) and its city.
 */
public class Location {
    private double longitude;
    private double latitude;
    private String city;

    public Location(double longitude, double latitude, String city) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }
}
