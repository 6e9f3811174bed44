/*
 * Holds one Janus plugin handle as public mutable fields: plugin name, handle id, session id,
 * lifecycle status and per-handle callbacks. The static default callbacks are no-ops that can
 * stand in for null.
 */
package com.baidu.rtc;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;

import org.json.JSONObject;

public class JanusHandle {
    public String pluginName;
    public BigInteger handleId;
    public BigInteger sessionId;

    /**
     * HandleState has source retention only, so status is a plain int at runtime; a new handle
     * starts at INITIAL (0), with ACTIVE 1 and CLOSED 2 as the other named values.
     */
    @HandleState
    public int status = HandleState.INITIAL;

    public RemoteJsepCallback remoteJsepCallback;
    public LeaveCallback leaveCallback;

    interface JoinCallback {
        void onJoined(JanusHandle handle);
    }

    interface RemoteJsepCallback {
        void onRemoteJsep(JanusHandle handle, JSONObject jsepJSON, JSONObject jsepPayload);
    }

    interface LeaveCallback {
        void onLeave(JanusHandle handle);
    }

    public static RemoteJsepCallback defaultRemoteJsepCallback = new RemoteJsepCallback() {
        @Override
        public void onRemoteJsep(JanusHandle handle, JSONObject jsepJSON, JSONObject jsepPayload) {
        }
    };

    public static LeaveCallback defaultLeaveCallback = new LeaveCallback() {
        @Override
        public void onLeave(JanusHandle handle) {
        }
    };

    @Retention(RetentionPolicy.SOURCE)
    public @interface HandleState {
        int INITIAL = 0;
        int ACTIVE = 1;
        int CLOSED = 2;
    }
}
