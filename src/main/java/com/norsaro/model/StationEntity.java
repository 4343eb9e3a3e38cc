/*
 * Holds one stop as a small mutable bean that Jackson fills through setters and Android passes
 * between components as a Parcelable. writeToParcel writes eight fields in declaration order, and
 * the protected Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so the two must change together. Coordinates are kept as strings, not numbers, and the selection
 * flag is not part of the parcel.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Jackson skips unknown JSON properties here instead of throwing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StationEntity implements Parcelable {
    private String latitude;//纬度
    private String longitude;//经度
    private String name;//名称
    private int startOrderCount;//分钟
    private int startTicketCount;//乘车人数
    private String startTime;//时间
    private String type;
    private String viaType;
    /**
     * An in-memory selection flag; writeToParcel does not write it.
     */
    private boolean isSelect;

    /**
     * By Jackson's bean naming, this getter and setSelect map to a JSON property named select, not
     * isSelect.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartOrderCount(int startOrderCount) {
        this.startOrderCount = startOrderCount;
    }

    public void setStartTicketCount(int startTicketCount) {
        this.startTicketCount = startTicketCount;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setViaType(String viaType) {
        this.viaType = viaType;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public int getStartOrderCount() {
        return startOrderCount;
    }

    public int getStartTicketCount() {
        return startTicketCount;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getType() {
        return type;
    }

    public String getViaType() {
        return viaType;
    }

    /**
     * Nulls in the string fields survive the round trip, since Parcel encodes null strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.name);
        dest.writeInt(this.startOrderCount);
        dest.writeInt(this.startTicketCount);
        dest.writeString(this.startTime);
        dest.writeString(this.type);
        dest.writeString(this.viaType);
    }

    public StationEntity() {
    }

    /**
     * The reads must mirror writeToParcel one for one, because a parcel carries no field names.
     * isSelect is not read, so it always starts as false here.
     */
    protected StationEntity(Parcel in) {
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.name = in.readString();
        this.startOrderCount = in.readInt();
        this.startTicketCount = in.readInt();
        this.startTime = in.readString();
        this.type = in.readString();
        this.viaType = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single objects and arrays, and newArray returns slots that
     * are all null.
     */
    public static final Parcelable.Creator<StationEntity> CREATOR = new Parcelable.Creator<StationEntity>() {
        @Override
        public StationEntity createFromParcel(Parcel source) {
            return new StationEntity(source);
        }

        @Override
        public StationEntity[] newArray(int size) {
            return new StationEntity[size];
        }
    };

    /**
     * Returns 0 because no file descriptor is written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
