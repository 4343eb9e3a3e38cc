package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A payment method the server offers; payKey is AliPay, WXPay, UPPay or QPay. Methods are listed
 * in ascending order of sort.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Payment implements Comparable<Payment> {
    private String payKey;
    private String payName;
    private String payDesc;
    @JsonProperty
    private int sort;

    public String getPayKey() {
        return payKey;
    }

    public String getPayName() {
        return payName;
    }

    public String getPayDesc() {
        return payDesc;
    }

    @Override
    public int compareTo(Payment other) {
        return Integer.compare(sort, other.sort);
    }
}
