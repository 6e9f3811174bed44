/* Stand-in for the Baidu RTC SDK's parameter settings (not served here): only the members this app sets. */
package com.baidu.rtc;

/** The media parameters a room logs in with. */
public class RtcParameterSettings {
    public enum RtcSignalChannelMode {
        RTC_SIGNAL_CHANNEL_MODE_QUIC
    }

    public enum RtcParamSettingType {
        RTC_PARAM_SETTINGS_ALL
    }

    public String VideoCodec = "h264";
    public String AudioCodec = "opus";
    public RtcSignalChannelMode signalChannelMode;
    public boolean EnableFixedResolution;
    public boolean forceSoftwareEncoder;
    public boolean forceSoftwareDecoder;
    public int VideoFps = 15;
    public int videoGopSize = 30;
    public int PreviewWidth = 640;
    public int PreviewHeight = 480;
    public int VideoWidth = 640;
    public int VideoHeight = 480;
    public int VideoMinkbps = 300;
    public int VideoMaxkbps = 1000;
    public boolean disableDropFrame;
    public boolean EnableAudioLevel = true;
    public boolean enablePruneSignal = true;
    public int MaxNeteqDelay;

    public static RtcParameterSettings getDefaultSettings() {
        return new RtcParameterSettings();
    }
}
