/*
 * Holds the order number returned for a placed charter order; any other JSON keys are skipped.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A placed charter order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentBusOrder {
    private String orderNo;

    public String getOrderNo() {
        return orderNo;
    }
}
