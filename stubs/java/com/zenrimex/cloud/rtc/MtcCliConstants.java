/* Stand-in for the JRTC SDK's native client constants (not served here): the type the SDK's notices implement; the
 * notices name no constant of it. */
package com.zenrimex.cloud.rtc;

public interface MtcCliConstants {
}
