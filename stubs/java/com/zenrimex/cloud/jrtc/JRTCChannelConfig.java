/* Stand-in for the JRTC SDK's channel settings (not served here): the fields the app and the engine use. */
package com.zenrimex.cloud.jrtc;

public class JRTCChannelConfig {
    public boolean publishLocalAudio;
    public boolean publishLocalVideo;
    public int frameRate;
    public int capacity;
    public boolean volumeChangeNotify;
}
