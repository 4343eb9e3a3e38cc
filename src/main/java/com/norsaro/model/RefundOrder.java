package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The answer of a refund request.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundOrder {
}
