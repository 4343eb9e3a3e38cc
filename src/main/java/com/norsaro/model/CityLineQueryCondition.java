/*
 * Groups a start city, an end city, a start date string, a week string and a Citys record, so they
 * can be built in one constructor call or filled from JSON with unknown keys skipped.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityLineQueryCondition {
    private String startcity;
    private String endcity;
    private String startData;
    private String weekStr;
    private Citys mCitys;

    /**
     * Jackson needs this no-argument constructor, since no other constructor is marked for JSON
     * creation.
     */
    public CityLineQueryCondition() {

    }

    public CityLineQueryCondition(String startcity, String endcity, String startData, String weekStr, Citys mCitys) {
        this.startcity = startcity;
        this.endcity = endcity;
        this.startData = startData;
        this.weekStr = weekStr;
        this.mCitys = mCitys;
    }

    public String getStartcity() {
        return startcity;
    }

    public void setStartcity(String startcity) {
        this.startcity = startcity;
    }

    public String getEndcity() {
        return endcity;
    }

    public void setEndcity(String endcity) {
        this.endcity = endcity;
    }

    public String getStartData() {
        return startData;
    }

    public void setStartData(String startData) {
        this.startData = startData;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public void setWeekStr(String weekStr) {
        this.weekStr = weekStr;
    }

    /**
     * The JSON key citys maps to the mCitys field through this getter and the matching setter.
     */
    @JsonProperty("citys")
    public Citys getCitys() {
        return mCitys;
    }

    @JsonProperty("citys")
    public void setCitys(Citys mCitys) {
        this.mCitys = mCitys;
    }
}
