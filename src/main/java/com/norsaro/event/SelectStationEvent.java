package com.norsaro.event;

/**
 * The position of the start station picked in the station filter.
 */
public class SelectStationEvent {
    private int position;

    public SelectStationEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
