/*
 * Builds Janus-style JSON requests tagged with this transaction's id, and carries the Message and
 * callbacks tied to that request. The id is fixed at construction and reused by both builders, so
 * every request built from one instance carries the same transaction value.
 */
package com.baidu.rtc;

import android.os.Message;

import com.baidu.rtc.base.util.UrlEncoder;
import com.quavito.Logging;

import java.math.BigInteger;

import org.json.JSONObject;

public class JanusTransaction {
    public static final int transactionLimit = 100;
    /**
     * Same string as CommonDefine.PEER_CONNECTION, written out literally.
     */
    private static final String peerConnectionTag = "brtc_peerConnection";

    public String transactionId;
    public JSONObject payload;
    public Message message;
    public SuccessCallback successCallback;
    public ErrorCallback errorCallback;
    public EventCallback eventCallback;

    public interface SuccessCallback {
        void success(JSONObject info);
    }

    public interface ErrorCallback {
        void error(JSONObject info);
    }

    public interface EventCallback {
        void event(JSONObject info);
    }

    public static SuccessCallback defaultSuccessCallback = new SuccessCallback() {
        @Override
        public void success(JSONObject info) {
        }
    };
    /**
     * The default success callback ignores replies; the default error and event callbacks log the
     * whole JSON as a warning.
     */
    public static ErrorCallback defaultErrorCallback = new ErrorCallback() {
        @Override
        public void error(JSONObject info) {
            Logging.w(peerConnectionTag, "defaultError, info:" + info.toString());
        }
    };
    public static EventCallback defaultEventCallback = new EventCallback() {
        @Override
        public void event(JSONObject info) {
            Logging.w(peerConnectionTag, "defaultEvent, info:" + info.toString());
        }
    };

    public JanusTransaction() {
        transactionId = UrlEncoder.randomString(12);
    }

    /**
     * putOpt skips null values, so a null sessionId leaves out session_id, and a null or empty
     * body leaves out body entirely. Any exception is printed, and the caller then gets null
     * instead of a partial object.
     */
    public JSONObject buildRequest(String janus, BigInteger sessionId, JSONObject body) {
        try {
            JSONObject requestJSON = new JSONObject();
            requestJSON.putOpt("janus", janus);
            if (body != null && body.length() > 0) {
                requestJSON.putOpt("body", body);
            }
            requestJSON.putOpt("transaction", transactionId);
            requestJSON.putOpt("session_id", sessionId);
            return requestJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same layout as buildRequest with handle_id added: janus, optional body, transaction,
     * session_id, handle_id.
     */
    public JSONObject buildHandleRequest(String janus, BigInteger sessionId, BigInteger handleId, JSONObject body) {
        try {
            JSONObject requestJSON = new JSONObject();
            requestJSON.putOpt("janus", janus);
            if (body != null && body.length() > 0) {
                requestJSON.putOpt("body", body);
            }
            requestJSON.putOpt("transaction", transactionId);
            requestJSON.putOpt("session_id", sessionId);
            requestJSON.putOpt("handle_id", handleId);
            return requestJSON;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
