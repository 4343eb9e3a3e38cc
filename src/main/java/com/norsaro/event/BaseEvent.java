package com.norsaro.event;

/**
 * A bare notification; the flag tells subscribers what happened (8 order paid or changed,
 * 10 logged in, 15 order placed, and so on).
 */
public class BaseEvent {
    private int flag;

    public BaseEvent(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
