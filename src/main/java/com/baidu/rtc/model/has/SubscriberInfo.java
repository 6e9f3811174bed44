/*
 * Describes a failed subscription step, with its room, affected user ids, numeric error code and
 * timestamp.
 */
package com.baidu.rtc.model.has;

import java.util.List;

public class SubscriberInfo {
    public SubscribeError errorType;
    public String roomId;
    public List<Long> userIds;
    public int errorCode;
    public long timestamp;

    public enum SubscribeError {
        ERROR_SUBSCRIBER_JOIN_ROOM,
        ERROR_USER_SUBSCRIBE,
        ERROR_USER_UNSUBSCRIBE,
    }
}
