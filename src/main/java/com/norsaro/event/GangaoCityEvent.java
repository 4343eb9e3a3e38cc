package com.norsaro.event;

/**
 * A Hong Kong or Macau city picked in HKandMcActivity.
 */
public class GangaoCityEvent {
    private String cityName;

    public GangaoCityEvent(String cityName) {
        this.cityName = cityName;
    }

    public String getCityName() {
        return cityName;
    }
}
