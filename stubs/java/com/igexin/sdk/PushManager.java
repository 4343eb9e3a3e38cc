/*
 * Stand-in for the Getui push SDK (com.igexin.sdk.PushManager). The push service cannot be had
 * here: initialize gives this install a client id and turns push on; the app's receivers get
 * messages only as the broadcast intents the service would send (extras "action" 10001 with
 * "payload", "taskid", "messageid"; 10002 for the client id), sent by whoever runs the app.
 */
package com.igexin.sdk;

import android.content.Context;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private String clientId;
    private boolean pushOn;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
        }
        pushOn = true;
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /** The receipt for a delivered message; it needs the message's task and message ids. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return clientId != null && taskId != null && messageId != null;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }
}
