/*
 * A read-only comment record filled from JSON, with unknown keys ignored and values exposed only
 * through getters.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user's comment on a station, rated in stars.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    private String userId;
    private String content;
    private String regDate;
    /**
     * A float, so fractional ratings such as 3.5 stars are kept.
     */
    private float starNum;

    public String getUserId() {
        return userId;
    }

    public String getContent() {
        return content;
    }

    public String getRegDate() {
        return regDate;
    }

    public float getStarNum() {
        return starNum;
    }
}
