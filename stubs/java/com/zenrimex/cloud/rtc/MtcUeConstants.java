/* Stand-in for the JRTC SDK's native user constants (not served here): the type the SDK's notices implement; the
 * notices name no constant of it. */
package com.zenrimex.cloud.rtc;

public interface MtcUeConstants {
}
