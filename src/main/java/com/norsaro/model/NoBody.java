package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The object of an answer that carries none.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoBody {
}
