/*
 * A snapshot of the query form, built by Jackson through the no-argument constructor or in one
 * step by the full constructor, and read back only through getters. It pairs a StartCity object
 * with separate start and end city strings and keeps the end city's id as a long.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The ticket query form as last shown, cached under "QueryCondition" so the form comes back when
 * its view is recreated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryCondition {
    private StartCity mStartCity;
    private String startcity;
    private String endcity;
    /**
     * A primitive long, so a cached copy without this key reads back as 0.
     */
    private long endcityid;
    private String startData;
    private String weekStr;

    public QueryCondition() {
    }

    /**
     * Arguments follow field order; startcity and endcity are both Strings, so swapping them
     * compiles and stores the route reversed.
     */
    public QueryCondition(StartCity mStartCity, String startcity, String endcity, long endcityid,
                          String startData, String weekStr) {
        this.mStartCity = mStartCity;
        this.startcity = startcity;
        this.endcity = endcity;
        this.endcityid = endcityid;
        this.startData = startData;
        this.weekStr = weekStr;
    }

    public StartCity getmStartCity() {
        return mStartCity;
    }

    public String getStartcity() {
        return startcity;
    }

    public String getEndcity() {
        return endcity;
    }

    public long getEndcityid() {
        return endcityid;
    }

    public String getStartData() {
        return startData;
    }

    public String getWeekStr() {
        return weekStr;
    }
}
