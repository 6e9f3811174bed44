/* Stand-in for the JRTC SDK's media transport settings (not served here): the app sets the defaults; no media is sent
 * here, so it holds no setting. */
package com.zenrimex.cloud.jrtc;

public class JRTCMediaConfig {
}
