/*
 * A place result fixed by the constructor except for city, which setCity can overwrite later; the
 * name, address and LatLng position never change.
 */
package com.norsaro.model;

import com.baidu.mapapi.model.LatLng;

/**
 * A place found by the map search: its name (key), address, city and position.
 */
public class POIEntity {
    private String key;
    private String address;
    private String city;
    private LatLng location;

    public POIEntity(String key, String address, String city, LatLng location) {
        this.key = key;
        this.address = address;
        this.city = city;
        this.location = location;
    }

    public String getKey() {
        return key;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public LatLng getLocation() {
        return location;
    }

    /**
     * The only setter, so a caller can fill or correct the city after the result is built.
     */
    public void setCity(String city) {
        this.city = city;
    }
}
