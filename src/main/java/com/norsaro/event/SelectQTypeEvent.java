/*
 * Carries one QuestionType to subscribers; the constructor fixes it, and getModel returns it
 * without copying or changing it.
 */
package com.norsaro.event;

import com.norsaro.model.QuestionType;

/**
 * A question type picked in QuestionTypeActivity.
 */
public class SelectQTypeEvent {
    private QuestionType model;

    public SelectQTypeEvent(QuestionType model) {
        this.model = model;
    }

    public QuestionType getModel() {
        return model;
    }
}
