/* Stand-in for the Getui push SDK (not served here): only the members this app calls. */
package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * No push service here. Records the calls made; the client id is null until initialize(), then a generated
 * 32-hex-digit id. Messages reach GTIntentService subclasses only when a test calls their callbacks.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    /** The calls made, in order: "preInit", "initialize", "feedback <taskId> <messageId> <actionId>". */
    public final List<String> calls = new ArrayList<>();
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void preInit(Context context) {
        calls.add("preInit");
    }

    public synchronized void initialize(Context context) {
        calls.add("initialize");
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized String getClientid(Context context) {
        return clientId;
    }

    /** True once initialized. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        calls.add("feedback " + taskId + " " + messageId + " " + actionId);
        return clientId != null;
    }
}
