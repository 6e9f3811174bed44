/* Stand-in for the JRTC SDK's camera description (not served here): one of the device's cameras. */
package com.zenrimex.cloud.jrtc;

public class JRTCMediaDeviceCamera {
    public String cameraId;
    /** JRTCEngine.CAMERA_FRONT or CAMERA_BACK. */
    public int cameraType;
}
