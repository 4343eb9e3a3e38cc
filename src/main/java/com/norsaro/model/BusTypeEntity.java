package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/**
 * The answer of the vehicle type list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusTypeEntity {
    private ArrayList<BusType> busTypeList;

    public ArrayList<BusType> getBusTypeList() {
        return busTypeList;
    }
}
