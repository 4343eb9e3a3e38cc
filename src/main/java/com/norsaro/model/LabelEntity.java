/*
 * Carries a label with a numeric id and a schedule code, bound from JSON by Jackson with unknown
 * properties ignored, and passed between Android components as a Parcel.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelEntity implements Parcelable {
    private int id;
    private String label;
    private String scheduleCode;

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setScheduleCode(String scheduleCode) {
        this.scheduleCode = scheduleCode;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, label, scheduleCode in that order; the Parcel constructor must read them in
        // the same order, and id, being a primitive int, goes out as 0 when never set.
        dest.writeInt(this.id);
        dest.writeString(this.label);
        dest.writeString(this.scheduleCode);
    }

    public LabelEntity() {
    }

    protected LabelEntity(Parcel in) {
        this.id = in.readInt();
        this.label = in.readString();
        this.scheduleCode = in.readString();
    }

    /**
     * Android finds this field by name when unparcelling; it delegates to the protected Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LabelEntity> CREATOR = new Parcelable.Creator<LabelEntity>() {
        @Override
        public LabelEntity createFromParcel(Parcel source) {
            return new LabelEntity(source);
        }

        @Override
        public LabelEntity[] newArray(int size) {
            return new LabelEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
