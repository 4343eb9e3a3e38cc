package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Refund rules: the fee, in percent of the fare, for refunds more than beforeStart hours
 * before departure, between afterStart and beforeStart hours, and after departure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RefundAbout {
    private int beforeStart;
    private int afterStart;
    private int firstLevel;
    private int secondLevel;
    private int thirdLevel;

    public int getBeforeStart() {
        return beforeStart;
    }

    public int getAfterStart() {
        return afterStart;
    }

    public int getFirstLevel() {
        return firstLevel;
    }

    public int getSecondLevel() {
        return secondLevel;
    }

    public int getThirdLevel() {
        return thirdLevel;
    }
}
