/* Stand-in for the JRTC SDK's channel description (not served here): the field the engine sets. */
package com.zenrimex.cloud.jrtc;

public class ChannelInfo {
    /** The user sharing their screen, if any. */
    public String screenUserId;
}
