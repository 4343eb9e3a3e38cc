/*
 * A read-only order detail filled from JSON, with unknown keys ignored; it has no setters, so
 * values change only by parsing again. Fare fields mix types: price, shouldPayMoney and totalFee
 * are strings, while halfPrice, userCouponMoney and totalContract are doubles, so any total built
 * from them must parse the strings first. Passenger numbers are split across count, halfCount and
 * childCount, and contractCount is a long.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A ticket order in detail. passengerInfo lists the passengers, one record each, separated
 * by ";".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderInfo {
    private String orderId;
    private String orderNo;
    private String startCityName;
    private String endCityName;
    private String startStationName;
    private String endStationName;
    private String startDate;
    private String startTime;
    private String makeDate;
    private String userName;
    private String mobilePhone;
    private String vehicleTypeName;
    /**
     * Splitting on ";" turns "A;B" into two records, but Java's split on an empty string yields
     * one empty element, not zero.
     */
    private String passengerInfo;
    private String text;
    private String price;
    /**
     * A double, unlike price, so combining the two needs a parse, e.g. Double.parseDouble(price) +
     * halfPrice.
     */
    private double halfPrice;
    private String shouldPayMoney;
    private String totalFee;
    /**
     * Stays 0.0 when the JSON omits it.
     */
    private double userCouponMoney;
    private double totalContract;
    private long contractCount;
    private int count;
    private int halfCount;
    private int childCount;
    private int status;
    /**
     * A primitive long, so a missing key leaves 0 rather than null.
     */
    private long payLeaveTime;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStartCityName() {
        return startCityName;
    }

    public String getEndCityName() {
        return endCityName;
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

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }

    public String getPassengerInfo() {
        return passengerInfo;
    }

    public String getText() {
        return text;
    }

    public String getPrice() {
        return price;
    }

    public double getHalfPrice() {
        return halfPrice;
    }

    public String getShouldPayMoney() {
        return shouldPayMoney;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public double getUserCouponMoney() {
        return userCouponMoney;
    }

    public double getTotalContract() {
        return totalContract;
    }

    public long getContractCount() {
        return contractCount;
    }

    public int getCount() {
        return count;
    }

    public int getHalfCount() {
        return halfCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public int getStatus() {
        return status;
    }

    public long getPayLeaveTime() {
        return payLeaveTime;
    }
}
