package com.norsaro.model;

/**
 * One row of a city list: a group header (group true, groupName the letter or "常用") or a city
 * with its name, id and presale days.
 */
public class CityInfo {
    private String cityName;
    private Long cityCode;
    private String groupName;
    private boolean group;
    private Integer preDate;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Long getCityCode() {
        return cityCode;
    }

    public void setCityCode(Long cityCode) {
        this.cityCode = cityCode;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setPreDate(Integer preDate) {
        this.preDate = preDate;
    }
}
