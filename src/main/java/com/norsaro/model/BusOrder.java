/*
 * Holds one order as a read-only value: Jackson can fill it through the no-argument constructor,
 * skipping unknown JSON keys, and the Parcelable pair copies it between Android components.
 * writeToParcel and the protected Parcel constructor move the same twenty-three fields, nineteen
 * strings then three ints then one long, so the two lists must change together. There are no
 * setters, so each field is reached only through its getter.
 */
package com.norsaro.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A bus or charter order. status 1 is waiting for payment, payLeaveTime the seconds left to pay;
 * rentBus holds a charter order's details as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BusOrder implements Parcelable {
    private String orderNo;
    private String startCity;
    private String endCity;
    private String startStationName;
    private String endStationName;
    private String startDate;
    private String startTime;
    private String makeDate;
    private String userName;
    private String mobilePhone;
    private String driver;
    private String driverMobilePhone;
    private String plateNumber;
    private String ticketCode;
    private String remark;
    /**
     * Stored and parcelled as an unparsed string; this class never decodes it.
     */
    private String rentBus;
    private String isChecked;
    /**
     * Amounts stay strings as received; the class does no arithmetic or formatting on them.
     */
    private String allmoney;
    private String shouldPayMoney;
    private int count;
    private int status;
    private int backStatus;
    private long payLeaveTime;

    /**
     * Needed by Jackson, which creates the object before filling its fields; the protected Parcel
     * constructor cannot serve that role.
     */
    public BusOrder() {
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStartCity() {
        return startCity;
    }

    public String getEndCity() {
        return endCity;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getMakeDate() {
        return makeDate;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getDriver() {
        return driver;
    }

    public String getDriverMobilePhone() {
        return driverMobilePhone;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getRentBus() {
        return rentBus;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public String getAllmoney() {
        return allmoney;
    }

    public String getShouldPayMoney() {
        return shouldPayMoney;
    }

    public int getCount() {
        return count;
    }

    public int getStatus() {
        return status;
    }

    public int getBackStatus() {
        return backStatus;
    }

    public long getPayLeaveTime() {
        return payLeaveTime;
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data is positional, not keyed, so any added, removed or reordered write needs the
        // matching read. For example, swapping the startCity and endCity writes without the reads
        // would swap the two cities in the rebuilt copy.
        dest.writeString(orderNo);
        dest.writeString(startCity);
        dest.writeString(endCity);
        dest.writeString(startStationName);
        dest.writeString(endStationName);
        dest.writeString(startDate);
        dest.writeString(startTime);
        dest.writeString(makeDate);
        dest.writeString(userName);
        dest.writeString(mobilePhone);
        dest.writeString(driver);
        dest.writeString(driverMobilePhone);
        dest.writeString(plateNumber);
        dest.writeString(ticketCode);
        dest.writeString(remark);
        dest.writeString(rentBus);
        dest.writeString(isChecked);
        dest.writeString(allmoney);
        dest.writeString(shouldPayMoney);
        // The three ints and the long follow the strings; reading an int where a string was
        // written would misread every later field.
        dest.writeInt(count);
        dest.writeInt(status);
        dest.writeInt(backStatus);
        dest.writeLong(payLeaveTime);
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BusOrder(Parcel in) {
        // readString returns null wherever null was written, so any string getter on a rebuilt
        // order can return null.
        orderNo = in.readString();
        startCity = in.readString();
        endCity = in.readString();
        startStationName = in.readString();
        endStationName = in.readString();
        startDate = in.readString();
        startTime = in.readString();
        makeDate = in.readString();
        userName = in.readString();
        mobilePhone = in.readString();
        driver = in.readString();
        driverMobilePhone = in.readString();
        plateNumber = in.readString();
        ticketCode = in.readString();
        remark = in.readString();
        rentBus = in.readString();
        isChecked = in.readString();
        allmoney = in.readString();
        shouldPayMoney = in.readString();
        count = in.readInt();
        status = in.readInt();
        backStatus = in.readInt();
        payLeaveTime = in.readLong();
    }

    /**
     * Android finds this field by its exact name when unparcelling a BusOrder, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<BusOrder> CREATOR = new Creator<BusOrder>() {
        @Override
        public BusOrder createFromParcel(Parcel in) {
            return new BusOrder(in);
        }

        @Override
        public BusOrder[] newArray(int size) {
            // Returns an array of nulls for the framework to fill when it unparcels typed arrays.
            return new BusOrder[size];
        }
    };
}
