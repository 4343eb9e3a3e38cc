/*
 * Carries one station picture's URL both from JSON, through the public no-argument constructor,
 * and between Android components as a Parcelable. The Parcel constructor reads exactly what
 * writeToParcel writes, in the same order, so a field added to one must be added to the other at
 * the same position.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A picture of a station.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StationImage implements Parcelable {
    private String url;

    public StationImage() {
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected StationImage(Parcel in) {
        url = in.readString();
    }

    public static final Creator<StationImage> CREATOR = new Creator<StationImage>() {
        @Override
        public StationImage createFromParcel(Parcel in) {
            return new StationImage(in);
        }

        @Override
        public StationImage[] newArray(int size) {
            // Only allocates the array; its slots stay null until filled.
            return new StationImage[size];
        }
    };
}
