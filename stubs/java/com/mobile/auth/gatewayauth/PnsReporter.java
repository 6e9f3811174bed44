/* Stand-in for Aliyun number auth (not served here): the SDK's log switch, which has nothing to log. */
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    public void setLoggerEnable(boolean enable) {
    }
}
