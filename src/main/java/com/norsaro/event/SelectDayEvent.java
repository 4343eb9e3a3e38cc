package com.norsaro.event;

/**
 * A day picked in SelectDateActivity, as text, for the page whose tag opened it.
 */
public class SelectDayEvent {
    private String year;
    private String month;
    private String day;
    private String tag;

    public SelectDayEvent(String year, String month, String day, String tag) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.tag = tag;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getTag() {
        return tag;
    }
}
