/*
 * Describes a route destination: an id, start and end city names, the end city's pinyin forms and
 * a schedule type, and is passed between Android components as a Parcel. Unlike the other models
 * here it carries no Jackson annotation. Its string setters trim their input, while the full
 * constructor and the Parcel constructor store values exactly as given.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LineEndCity implements Parcelable {
    private Long id;
    private String startCityName;// 出发城市名称
    private String endCityName;// 到达城市名称
    private String endCityFullPinYin;
    private String Shoupin;
    private String endCitySimplePinYin;
    private Integer scheduleType;

    public LineEndCity() {
    }

    /**
     * Sets only id; every other field stays null.
     */
    public LineEndCity(Long id) {
        this.id = id;
    }

    public LineEndCity(Long id, String startCityName, String endCityName,
                       String endCityFullPinYin, String Shoupin, String endCitySimplePinYin, Integer scheduleType) {
        this.id = id;
        this.startCityName = startCityName;
        this.endCityName = endCityName;
        this.endCityFullPinYin = endCityFullPinYin;
        this.Shoupin = Shoupin;
        this.endCitySimplePinYin = endCitySimplePinYin;
        this.scheduleType = scheduleType;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getStartCityName() {
        return startCityName;
    }

    /**
     * Trims before storing, e.g. " A " becomes "A"; passing null throws NullPointerException, so
     * callers must supply a string. The other string setters below follow the same rule.
     */
    public void setStartCityName(String startCityName) {
        this.startCityName = startCityName.trim();
    }

    public String getEndCityName() {
        return endCityName;
    }

    public void setEndCityName(String endCityName) {
        this.endCityName = endCityName.trim();
    }

    public String getEndCityFullPinYin() {
        return endCityFullPinYin;
    }

    public void setEndCityFullPinYin(String endCityFullPinYin) {
        this.endCityFullPinYin = endCityFullPinYin.trim();
    }

    public String getShoupin() {
        return Shoupin;
    }

    public void setShoupin(String Shoupin) {
        this.Shoupin = Shoupin.trim();
    }

    public String getEndCitySimplePinYin() {
        return endCitySimplePinYin;
    }

    public void setEndCitySimplePinYin(String endCitySimplePinYin) {
        this.endCitySimplePinYin = endCitySimplePinYin.trim();
    }

    public Integer getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(Integer scheduleType) {
        this.scheduleType = scheduleType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id and scheduleType are boxed and go through writeValue so null survives; the five
        // strings follow in declaration order, which the Parcel constructor must mirror exactly.
        dest.writeValue(this.id);
        dest.writeString(this.startCityName);
        dest.writeString(this.endCityName);
        dest.writeString(this.endCityFullPinYin);
        dest.writeString(this.Shoupin);
        dest.writeString(this.endCitySimplePinYin);
        dest.writeValue(this.scheduleType);
    }

    /**
     * Reads straight into the fields rather than through the setters, so values arrive untrimmed,
     * exactly as they were written.
     */
    private LineEndCity(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.startCityName = in.readString();
        this.endCityName = in.readString();
        this.endCityFullPinYin = in.readString();
        this.Shoupin = in.readString();
        this.endCitySimplePinYin = in.readString();
        this.scheduleType = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Android locates this CREATOR by name to rebuild single instances and arrays.
     */
    public static final Creator<LineEndCity> CREATOR = new Creator<LineEndCity>() {
        public LineEndCity createFromParcel(Parcel source) {
            return new LineEndCity(source);
        }

        public LineEndCity[] newArray(int size) {
            return new LineEndCity[size];
        }
    };
}
