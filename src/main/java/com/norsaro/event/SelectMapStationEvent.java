package com.norsaro.event;

/**
 * A station picked on the map.
 */
public class SelectMapStationEvent {
    private String stationName;

    public SelectMapStationEvent(String stationName) {
        this.stationName = stationName;
    }

    public String getStationName() {
        return stationName;
    }
}
