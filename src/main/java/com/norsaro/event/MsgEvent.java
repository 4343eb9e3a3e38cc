package com.norsaro.event;

/**
 * The number of unread messages, posted by MsgHelper.getUnRead.
 */
public class MsgEvent {
    private int unread;

    public MsgEvent(int unread) {
        this.unread = unread;
    }

    public int getUnread() {
        return unread;
    }
}
