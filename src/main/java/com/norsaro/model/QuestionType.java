/*
 * Read-only holder for a help topic or common question, filled from JSON, with getters only; JSON
 * keys it does not declare are skipped.
 */
package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A help topic, or one of its common questions with its answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuestionType {
    private long id;
    private String name;
    /**
     * Kept as a number rather than a flag, and reads as 0 when the key is absent.
     */
    private long isSpecial;
    private String question;
    private String answer;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getIsSpecial() {
        return isSpecial;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
