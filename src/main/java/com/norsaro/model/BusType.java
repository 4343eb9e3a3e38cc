/*
 * Describes one charter vehicle type as parsed from JSON, with unknown keys ignored. id through
 * price are read-only, and carCount alone has a setter, so it is the one value changed after
 * parsing. Serializable lets the object travel in a Bundle.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A vehicle type offered for charter, with the number of cars the user picked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusType implements Serializable {
    private long id;
    private String name;
    private String image;
    private String remark;
    private int seat;
    private double price;
    /**
     * Stays 0 until setCarCount is called or the JSON carries this key.
     */
    private int carCount;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getRemark() {
        return remark;
    }

    public int getSeat() {
        return seat;
    }

    public double getPrice() {
        return price;
    }

    public int getCarCount() {
        return carCount;
    }

    public void setCarCount(int carCount) {
        this.carCount = carCount;
    }
}
