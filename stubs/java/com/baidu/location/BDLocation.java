/*
 * Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): the place that
 * LocationClient reports.
 */
package com.baidu.location;

public class BDLocation {

    private final String city;
    private final String province;
    private final double latitude;
    private final double longitude;

    public BDLocation(String city, String province, double latitude, double longitude) {
        this.city = city;
        this.province = province;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres; a set place has no error. */
    public float getRadius() {
        return 0f;
    }
}
