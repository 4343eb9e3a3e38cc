package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Every server answer: resultCode "0000" on success, otherwise resultMsg says what went wrong.
 * object carries the answer's data, totalCount the size of a paged list, and scheduleStatus the
 * state of a line's schedules (0 normal, 1 suspended, 2 not open).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebResult<T> {
    private String resultCode;
    private String resultMsg;
    private T object;
    private int totalCount;
    private int scheduleStatus;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public T getObject() {
        return object;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getScheduleStatus() {
        return scheduleStatus;
    }
}
