/* Stand-in for the JRTC SDK's media device implementation (not served here): the device the engine makes; see
 * JRTCMediaDevice. */
package com.zenrimex.cloud.jrtc;

import android.content.Context;

class JRTCMediaDeviceImpl extends JRTCMediaDevice {
    JRTCMediaDeviceImpl(Context context, JRTCEngineImpl engine) {
        super(context, engine);
    }
}
