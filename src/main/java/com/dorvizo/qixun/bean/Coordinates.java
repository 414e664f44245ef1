/*
 * Holds a latitude and a longitude, each 0.0 until set, read and written through getters and
 * setters.
 */
package com.dorvizo.qixun.bean;

/*
 * 位置信息实体类.
 * */
public class Coordinates {
    /**
     * 0.0 is also a real coordinate, so an unset value cannot be told apart from a point on the
     * equator or the prime meridian.
     */
    private double latitude = 0.0d;
    private double longitude = 0.0d;
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setProvider(String provider) {
    }

    public void setAltitude(double altitude) {
    }

    public void setSpeed(double speed) {

    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
