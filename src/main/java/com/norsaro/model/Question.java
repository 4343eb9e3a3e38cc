/*
 * Read-only holder for one user question filled from JSON; it offers getters only, and JSON keys
 * it does not declare are skipped when read.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A question the user asked; status 2 means answered.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Question {
    private String question;
    private String description;
    private String answer;
    private String createTime;
    /**
     * Reads as 0 when the JSON has no status key, so a missing status never counts as answered.
     */
    private int status;

    public String getQuestion() {
        return question;
    }

    public String getDescription() {
        return description;
    }

    public String getAnswer() {
        return answer;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getStatus() {
        return status;
    }
}
