package com.norsaro.event;

import com.norsaro.model.CityInfo;

/**
 * A city picked in a city list; titleId is the string id of the list's title (start or arrive
 * city) and schedule_type the schedule type the list was opened for.
 */
public class GetCityInfoEvent {
    private CityInfo cityInfo;
    private int titleId;
    private int schedule_type;

    public GetCityInfoEvent(CityInfo cityInfo, int titleId, int schedule_type) {
        this.cityInfo = cityInfo;
        this.titleId = titleId;
        this.schedule_type = schedule_type;
    }

    public CityInfo getCityInfo() {
        return cityInfo;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getSchedule_type() {
        return schedule_type;
    }
}
