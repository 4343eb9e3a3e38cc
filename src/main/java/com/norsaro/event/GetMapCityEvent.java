package com.norsaro.event;

/**
 * A city picked on the map city list.
 */
public class GetMapCityEvent {
    private String cityName;

    public GetMapCityEvent(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
