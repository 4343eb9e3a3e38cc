/*
 * A read-only order summary filled from JSON, with unknown keys ignored and no constructor or
 * setters beyond the implicit default. Identifiers, dates, times and totalPrice arrive as strings;
 * only userId and status are ints, and payLeaveTime is a long.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A ticket order as listed in the user's orders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderEntity {
    private String orderId;
    private String orderNo;
    private String orderType;
    /**
     * An int, unlike orderId and orderNo, which are strings.
     */
    private int userId;
    private String scheduleCode;
    private String startStationName;
    private String endStationName;
    private String endCityName;
    private String startDate;
    private String startTime;
    /**
     * Price kept as text, so sorting or summing orders needs a parse step first.
     */
    private String totalPrice;
    private String reason;
    private String ticketCode;
    private String barCode;
    /**
     * A primitive, so it stays 0 when the JSON omits it.
     */
    private int status;
    /**
     * Also stays 0 when absent from the JSON, never null.
     */
    private long payLeaveTime;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderType() {
        return orderType;
    }

    public int getUserId() {
        return userId;
    }

    public String getScheduleCode() {
        return scheduleCode;
    }

    public String getStartStationName() {
        return startStationName;
    }

    public String getEndStationName() {
        return endStationName;
    }

    public String getEndCityName() {
        return endCityName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getReason() {
        return reason;
    }

    public String getTicketCode() {
        return ticketCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public int getStatus() {
        return status;
    }

    public long getPayLeaveTime() {
        return payLeaveTime;
    }
}
