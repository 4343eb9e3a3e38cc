package com.norsaro.event;

import com.norsaro.model.StationEntity;

/**
 * A via station picked in the special offer list.
 */
public class SelectViaEvent {
    private StationEntity stationEntity;

    public SelectViaEvent(StationEntity stationEntity) {
        this.stationEntity = stationEntity;
    }

    public StationEntity getStationEntity() {
        return stationEntity;
    }
}
