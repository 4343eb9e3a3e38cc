/*
 * A mutable holder for a location fix: setters fill city, province and coordinates, and Jackson
 * parsing ignores unknown keys.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The last location reported by the location client, cached under "LOCATIONINFO".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocalInfo {
    private String city;
    private String province;
    /**
     * Both coordinates stay 0.0 until set, so an unfilled fix reads as position 0,0.
     */
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
