package com.norsaro.event;

/**
 * Shows the loading dialog with a message resource on the page whose tag matches, or dismisses
 * it everywhere with -1.
 */
public class DialogEvent {
    private int msgRId;
    private String tag;

    public int getMsgRId() {
        return msgRId;
    }

    public String getTag() {
        return tag;
    }
}
