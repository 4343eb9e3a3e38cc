package com.norsaro.event;

/**
 * Login state changed; toWindow is the tab to show afterwards (4: back to the first tab).
 */
public class LoginEvent {
    private int toWindow;

    public LoginEvent(int toWindow) {
        this.toWindow = toWindow;
    }

    public int getToWindow() {
        return toWindow;
    }
}
