package com.norsaro.event;

import com.norsaro.model.POIEntity;

/**
 * A place picked in POIActivity for the edit field whose id is editId.
 */
public class GetPOIEvent {
    private int editId;
    private POIEntity poi;

    public GetPOIEvent(int editId, POIEntity poi) {
        this.editId = editId;
        this.poi = poi;
    }

    public int getEditId() {
        return editId;
    }

    public POIEntity getPoi() {
        return poi;
    }
}
