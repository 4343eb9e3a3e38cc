package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer of the vehicle type list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusTypeEntity {
}
