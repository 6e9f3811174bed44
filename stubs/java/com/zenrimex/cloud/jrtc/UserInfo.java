/* Stand-in for the JRTC SDK's user description (not served here): who a channel event is about. */
package com.zenrimex.cloud.jrtc;

public class UserInfo {
    public String userId;
}
