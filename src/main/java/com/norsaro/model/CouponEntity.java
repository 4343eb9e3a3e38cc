/*
 * Holds one coupon parsed from JSON and moved between Android components as a Parcelable. Money
 * fields and validity times stay strings, and nothing here compares price with limitUsePrice or
 * checks the dates. writeToParcel writes the six strings and then the two ints, and the protected
 * constructor reads them back in that order.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A coupon worth price, usable on orders of at least limitUsePrice. status 1 is unused;
 * couponType names the line kind it applies to (0 any).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CouponEntity implements Parcelable {
    private String couponCode;
    /**
     * Kept as strings, so a numeric check against limitUsePrice needs parsing first: compared as
     * text, "50" sorts after "100".
     */
    private String price;
    private String limitUsePrice;
    private String useStartTime;
    private String useEndTime;
    private String usePlatform;
    private int couponType;
    private int status;

    /**
     * No-argument constructor that Jackson needs to create the object before filling it.
     */
    public CouponEntity() {
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getPrice() {
        return price;
    }

    public String getLimitUsePrice() {
        return limitUsePrice;
    }

    public String getUseStartTime() {
        return useStartTime;
    }

    public String getUseEndTime() {
        return useEndTime;
    }

    public String getUsePlatform() {
        return usePlatform;
    }

    public int getCouponType() {
        return couponType;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(couponCode);
        dest.writeString(price);
        dest.writeString(limitUsePrice);
        dest.writeString(useStartTime);
        dest.writeString(useEndTime);
        dest.writeString(usePlatform);
        // The ints follow the strings, and the Parcel constructor must read them in the same
        // place; otherwise couponType would be taken from a string slot.
        dest.writeInt(couponType);
        dest.writeInt(status);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CouponEntity(Parcel in) {
        couponCode = in.readString();
        price = in.readString();
        limitUsePrice = in.readString();
        useStartTime = in.readString();
        useEndTime = in.readString();
        usePlatform = in.readString();
        couponType = in.readInt();
        status = in.readInt();
    }

    /**
     * Android looks this field up by name when unparcelling, so renaming it breaks rebuilding
     * coupons.
     */
    public static final Creator<CouponEntity> CREATOR = new Creator<CouponEntity>() {
        @Override
        public CouponEntity createFromParcel(Parcel in) {
            return new CouponEntity(in);
        }

        @Override
        public CouponEntity[] newArray(int size) {
            return new CouponEntity[size];
        }
    };
}
