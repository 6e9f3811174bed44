/*
 * Collects the media, codec and audio-device options for one peer connection and turns them into
 * the three forms the native layer consumes. The constructor fixes most values, reading a few
 * straight from the room object, and applySettings then overwrites the mutable per-session fields
 * from an RtcParameterSettings. buildFeatureString serialises the options into a chain of
 * "Name/Value/" entries, applyAudioPolicies pushes the OpenSL ES and built-in AEC/AGC/NS choices
 * into static WebRTC audio switches, and buildMediaConstraints returns audio-processing
 * constraints. buildFeatureString reads fields that only applySettings sets (forced codecs, frame
 * dropper, NetEQ delay, GOP size, degradation preference), so its output depends on whether
 * applySettings ran first.
 */
package com.baidu.rtc.model.has;

import com.baidu.rtc.RtcParameterSettings;
import com.baidu.rtc.base.util.UrlEncoder;
import com.baidu.rtc.config.BRTCScreenShareParams;
import com.quavito.Logging;
import com.quavito.MediaConstraints;
import com.quavito.voiceengine.WebRtcAudioManager;
import com.quavito.voiceengine.WebRtcAudioUtils;

/*
 * @Description: webRtc c++ peerConnection param
 */
public class PeerConnectionParams {
    private static final String PC_LOG_TAG = "brtc_brtc_peerConnection";
    public static final int FLAG_32 = 32;
    public static final int FLAG_16 = 16;
    public static final int FLAG_8 = 8;
    public static final int FLAG_4 = 4;
    public static final int FLAG_2 = 2;
    public static final boolean ENABLED_DEFAULT = true;
    /**
     * Constraint names in WebRTC's goog-prefixed audio form; buildMediaConstraints writes each of
     * these with the value "false".
     */
    private static final String ECHO_CANCELLATION_KEY = "googEchoCancellation";
    private static final String AUTO_GAIN_CONTROL_KEY = "googAutoGainControl";
    private static final String HIGHPASS_FILTER_KEY = "googHighpassFilter";
    private static final String NOISE_SUPPRESSION_KEY = "googNoiseSuppression";
    private static final String DTLS_SRTP_KEY_AGREEMENT = "DtlsSrtpKeyAgreement";
    /**
     * Alignment in pixels sent through the feature string; a value of 0 or less sends nothing
     * unless the device requires 16-pixel alignment, which replaces it.
     */
    public final int requiredAlignment;
    public final boolean h264HighProfile;
    /**
     * Only 0, 1 and 2 are forwarded as BRTC-Encoder-BitrateMode; any other value leaves the entry
     * out.
     */
    public final int bitrateMode;
    public final boolean hisiH264Hw;
    public final int audioPtime;
    public final int audioJitterMs;
    /**
     * A negative value leaves its feature entry out, while zero is still written; opusComplexity
     * and networkDetectionMode follow the same rule.
     */
    public final int playoutDelayAudioOnly;
    public final boolean aacCodec;
    public final int detectionFlag;
    public final int networkDetectionMode;
    public final boolean primaryExtraEnabled;
    public final boolean secondaryExtraEnabled;
    public final boolean enableFec;
    public final boolean flexFecEnabled;
    public final boolean fixedResolution;
    public final boolean jitterRetransmission;
    public final int audioMode;
    public final int opusComplexity;
    public RtcReporter peerEndpoint;
    public RtcParameterSettings.RtcVideoDegradationPreference degradationPreference;
    public BRTCScreenShareParams screenShareParams;
    /**
     * Set only by applySettings, marking that the mutable fields below were replaced from an
     * RtcParameterSettings.
     */
    public boolean settingsApplied;
    // extra params need pass through create peerConnection c++ process
    public boolean forceSoftwareEncoder = false;
    public boolean forceSoftwareDecoder = false;
    public boolean disableFrameDropper = false;
    /**
     * Copied from room flags in the constructor and read by applyAudioPolicies; each true value
     * selects WebRTC's own processing in place of the device's built-in effect.
     */
    public final boolean disableBuiltInAec;
    public final boolean disableBuiltInAgc;
    public final boolean disableBuiltInNs;
    /**
     * Assigned from enableAudioRecord in the constructor, so the two always hold the same value.
     */
    public final boolean audioRecordEnabled;
    /**
     * Assigned from useHardwareEncoder in the constructor, so it always equals that field.
     */
    public final boolean micEnabled;
    public boolean autoPublish = false;
    public boolean aecRecordData = false;
    public boolean reportAudioLevel = true;
    public boolean enablePruneSignal = true;
    public boolean fastStartEnabled = false;
    /**
     * Starts equal to fastStartEnabled; unlike the final fields it can be changed after
     * construction.
     */
    public boolean fastStartActive = false;
    // 忽略未知SEI
    public boolean ignoreUnknownSei = false;
    /**
     * The default of 0 is always replaced by the constructor argument.
     */
    public int extraMode = 0;
    public boolean receiverRttEnabled = true;
    public int keyAgreementProto = 0;   //dtls key agreement proto
    /**
     * Only values above zero reach the feature string; applySettings replaces it from the settings
     * object.
     */
    public int maxNeteqDelay = 0;
    /**
     * Defaults to 30 until applySettings replaces it; it is sent only together with forced
     * software encoding.
     */
    public int videoGopSize = 30;
    public final int audioBitrate;
    public RtcParameterSettings.RtcAudioBitrateMode audioBitrateMode;
    public RtcParameterSettings.RtcAudioChannel audioChannel;
    public final boolean audioOnlyFlag;
    public final int captureWidthParam;
    public final int captureHeightParam;
    public final int videoWidthParam;
    public final int videoHeightParam;
    public final int videoFpsParam;
    public final String endpoint;
    public final boolean enableSum;
    public final String audioCodecName;
    public final boolean disableAudioProcessing;
    public final boolean allowOpenSlEs;
    public final boolean enableAudioRecord;
    public final boolean enableVideoRecord;
    public final boolean useHardwareEncoder;
    public final int videoMaxBitrate;
    public final int videoMinBitrate;
    public final boolean videoCodecFlag;
    public final boolean mtkH264Decode;

    /*
     * @mine_brief: creator
     */
    public PeerConnectionParams(boolean audioOnlyFlag,
                                int captureWidthParam,
                                int captureHeightParam,
                                int videoWidthParam,
                                int videoHeightParam,
                                int videoFpsParam,
                                String endpoint,
                                boolean enableSum,
                                int audioMode,
                                String audioCodecName,
                                boolean disableAudioProcessing,
                                boolean allowOpenSlEs,
                                RtcRoomImp params,
                                int videoMaxBitrate,
                                int videoMinBitrate,
                                boolean videoCodecFlag,
                                boolean enableFec,
                                boolean flexFecEnabled,
                                boolean fixedResolution,
                                boolean jitterRetransmission,
                                int requiredAlignment,
                                boolean h264HighProfile,
                                int audioBitrate,
                                RtcParameterSettings.RtcAudioBitrateMode audioBitrateMode,
                                RtcParameterSettings.RtcAudioChannel audioChannel,
                                int bitrateMode,
                                boolean hisiH264Hw,
                                boolean mtkH264Decode,
                                int audioPtime,
                                int audioJitterMs,
                                int playoutDelayAudioOnly,
                                int opusComplexity,
                                boolean aacCodec,
                                int detectionFlag,
                                int networkDetectionMode,
                                boolean primaryExtraEnabled,
                                boolean secondaryExtraEnabled,
                                int extraMode) {
        this.audioOnlyFlag = audioOnlyFlag;
        this.captureWidthParam = captureWidthParam;
        this.captureHeightParam = captureHeightParam;
        this.videoWidthParam = videoWidthParam;
        this.videoHeightParam = videoHeightParam;
        this.videoFpsParam = videoFpsParam;
        this.endpoint = endpoint;
        this.enableSum = enableSum;
        this.audioMode = audioMode;
        this.audioCodecName = audioCodecName;
        this.disableAudioProcessing = disableAudioProcessing;
        this.allowOpenSlEs = allowOpenSlEs;
        // The three built-in audio-effect switches are taken from the room's useSoftwareEncoder,
        // hwCodecBlacklisted and forceSoftwareCodec flags in that order, so changing those flags
        // changes what applyAudioPolicies does.
        this.disableBuiltInAec = params.useSoftwareEncoder;
        this.disableBuiltInAgc = params.hwCodecBlacklisted;
        this.disableBuiltInNs = params.forceSoftwareCodec;
        this.enableAudioRecord = params.enableAudioRecord;
        // Both mirrored fields read the value assigned on the line above, so the assignments must
        // stay in this order or the mirror would read false.
        this.audioRecordEnabled = this.enableAudioRecord;
        this.enableVideoRecord = params.enableVideoRecord;
        this.useHardwareEncoder = params.useHardwareEncoder;
        this.micEnabled = this.useHardwareEncoder;
        this.videoMaxBitrate = videoMaxBitrate;
        this.videoMinBitrate = videoMinBitrate;
        this.videoCodecFlag = videoCodecFlag;
        this.enableFec = enableFec;
        this.flexFecEnabled = flexFecEnabled;
        this.fixedResolution = fixedResolution;
        this.jitterRetransmission = jitterRetransmission;
        this.requiredAlignment = requiredAlignment;
        this.h264HighProfile = h264HighProfile;
        this.audioBitrate = audioBitrate;
        this.audioBitrateMode = audioBitrateMode;
        this.audioChannel = audioChannel;
        this.bitrateMode = bitrateMode;
        this.hisiH264Hw = hisiH264Hw;
        this.mtkH264Decode = mtkH264Decode;
        this.audioPtime = audioPtime;
        this.audioJitterMs = audioJitterMs;
        this.playoutDelayAudioOnly = playoutDelayAudioOnly;
        this.opusComplexity = opusComplexity;
        this.aacCodec = aacCodec;
        this.detectionFlag = detectionFlag;
        this.networkDetectionMode = networkDetectionMode;
        this.primaryExtraEnabled = primaryExtraEnabled;
        this.secondaryExtraEnabled = secondaryExtraEnabled;
        this.extraMode = extraMode;
        this.fastStartEnabled = params.enableFastStart;
        // Reads fastStartEnabled after it is assigned, so both start from params.enableFastStart.
        this.fastStartActive = this.fastStartEnabled;
    }

    /*
     * @mine_brief: builds parameters in string
     */
    public String buildFeatureString() {
        // Entries are appended in a fixed order as Name/Value/ pairs; even with every option off
        // the result still holds the unconditional BRTC.VideoFps entry, so it is never empty.
        String returnStr = "";

        // The advertised and the enabled FlexFEC trials are switched on together as one pair.
        if (flexFecEnabled) {
            returnStr += "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
        }
        // enable audio receiver rtt
        if (receiverRttEnabled) {
            returnStr += "WebRTC-Audio-ReceiverRTT/Enabled/";
        }
        // enable fixed resolution feature
        if (fixedResolution) {
            returnStr += "BRTC.Fixed.Resolution/Enabled/";
            // Example: 640x360 at 15 fps appends
            // BRTC.ForceVideoWidth/640/BRTC.ForceVideoHeight/360/BRTC.ForceFps/15/ after the
            // enable flag.
            returnStr += "BRTC.ForceVideoWidth/" + videoWidthParam + "/";
            returnStr += "BRTC.ForceVideoHeight/" + videoHeightParam + "/";
            returnStr += "BRTC.ForceFps/" + videoFpsParam + "/";
        }
        // neteq最大延时
        if (maxNeteqDelay > 0) {
            returnStr += "BRTC.NeteqMaxDelay/" + maxNeteqDelay + "/";
        }
        // amr-wb
        if (audioCodecName.equals("amr-wb")) {
            returnStr += "BRTC.NeteqMaxDelayBucket/10/";
        }
        // Example: bitrateMode 1 yields BRTC-Encoder-BitrateMode/1/, while 3 or -1 adds nothing.
        if (bitrateMode == 0 || bitrateMode == 1 || bitrateMode == 2) {
            returnStr += "BRTC-Encoder-BitrateMode/" + bitrateMode + "/";
        }
        if (jitterRetransmission) {
            returnStr += "BRTC.Jitter.Retransmission/Enabled/";
        }
        // h264 high profile
        if (h264HighProfile) {
            // High profile also turns on the MediaTek H264 trial, so the two cannot be enabled
            // separately through this flag.
            returnStr += "WebRTC-H264HighProfile/Enabled/";
            returnStr += "WebRTC-MediaTekH264/Enabled/";
        }
        // hisi h264 硬解
        if (hisiH264Hw) {
            returnStr += "BRTC.HisiH264HW/Enabled/";
        }
        if (mtkH264Decode) {
            returnStr += "BRTC.MTK.H264.Decode/Enabled/";
        }
        // audio record data
        if (aecRecordData) {
            returnStr += "BRTC.AECRecordData/Enabled/";
        }
        // Uses the raw constructor value, so an fps of 0 is sent as 0; the fallback to 30 in
        // RtcClient.applyCaptureParams does not apply here.
        returnStr += "BRTC.VideoFps/" + videoFpsParam + "/";
        // frame dropper
        if (disableFrameDropper) {
            returnStr += "WebRTC-FrameDropper/Disabled/";
        }
        if (mtkH264Decode){
            returnStr += "BRTC.MTK.H264.Decode/Enabled/";
        }
        // Example: -1 omits the entry, while 0 writes BRTC.Playout.Delay.AudioOnly/0/.
        if (playoutDelayAudioOnly >= 0) {
            returnStr += "BRTC.Playout.Delay.AudioOnly/" + playoutDelayAudioOnly + "/";
        }
        if (opusComplexity >= 0) {
            returnStr += "BRTC.Opus.Complexity/" + opusComplexity + "/";
        }
        // 音频AAC解码格式
        if (aacCodec) {
            returnStr += "BRTC.Aac.Codec/Enabled/";
        }
        // 强制软解
        if (forceSoftwareDecoder) {
            returnStr += "BRTC.ForceSoftwareDecoder/Enabled/";
        }
        // 强制软编
        if (forceSoftwareEncoder) {
            // The bitrate limits and GOP size ride along only with forced software encoding; with
            // hardware encoding none of the three is sent.
            returnStr += "BRTC.ForceSoftwareEncoder/Enabled/";
            returnStr += "BRTC.VideoMaxBitRate/" + videoMaxBitrate + "/";
            returnStr += "BRTC.VideoMinBitRate/" + videoMinBitrate + "/";
            returnStr += "BRTC.VideoGopSize/" + videoGopSize + "/";
        }
        // 网络探测开关透传c++
        if (networkDetectionMode >= 0) {
            returnStr += "BRTC.Network.Detection.Mode/" + networkDetectionMode + "/";
        }
        // 视频优化偏好
        if (degradationPreference != null) {
            returnStr += "BRTC-Video-Degradation-Preference/" + degradationPreference.getValue() + "/";
        }
        // 分辨率对齐
        boolean enforce16VideoSizeAlignment = UrlEncoder.requiresSixteenAlignment();
        int alignment = requiredAlignment;
        if (enforce16VideoSizeAlignment) {
            alignment = 16;
        }
        if (alignment > 0) {
            returnStr += "BRTC.Required.Resolustion.Alignment/" + alignment + "/";
        }

        return returnStr;
    }

    /*
     * @mine_brief: applies audio device policies
     */
    public void applyAudioPolicies() {
        // The setters are static on WebRTC's audio classes, so these choices apply process-wide
        // and the last call wins for every connection.
        if (!allowOpenSlEs) {
            Logging.d(PC_LOG_TAG, "Disable OpenSL ES audio even if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);
        } else {
            Logging.d(PC_LOG_TAG, "Allow OpenSL ES audio if device supports it");
            WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);
        }

        // A true flag passes true to the WebRTC-based setter, which the log text describes as
        // disabling the built-in effect; the AGC and NS blocks below follow the same mapping.
        if (disableBuiltInAec) {
            Logging.d(PC_LOG_TAG, "Disable built-in AEC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        } else {
            Logging.d(PC_LOG_TAG, "Enable built-in AEC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }

        if (disableBuiltInAgc) {
            Logging.d(PC_LOG_TAG, "Disable built-in AGC even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        } else {
            Logging.d(PC_LOG_TAG, "Enable built-in AGC if device supports it");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }

        if (disableBuiltInNs) {
            Logging.d(PC_LOG_TAG, "Disable built-in NS even if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        } else {
            Logging.d(PC_LOG_TAG, "Enable built-in NS if device supports it");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }
    }

    /*
     * @mine_brief: applies the setting instance
     */
    public void applySettings(RtcParameterSettings setting) {
        // Overwrites the mutable fields wholesale from setting; a null setting throws
        // NullPointerException before settingsApplied is set.
        forceSoftwareEncoder = setting.forceSoftwareEncoder;
        forceSoftwareDecoder = setting.forceSoftwareDecoder;
        settingsApplied = true;
        disableFrameDropper = setting.disableDropFrame;
        reportAudioLevel = setting.enableReportAudioLevel;
        keyAgreementProto = setting.keyAgreementProto;
        autoPublish = setting.AutoPublish;
        enablePruneSignal = setting.enablePruneSignal;
        degradationPreference = setting.degradationPreference;
        maxNeteqDelay = setting.MaxNeteqDelay;
        videoGopSize = setting.videoGopSize;
        ignoreUnknownSei = setting.ignoreUnknownSEI;
    }

    /*
     * @mine_brief: builds a media constraint instance
     */
    public MediaConstraints buildMediaConstraints() {
        // Returns an empty constraint set when audio processing is allowed; otherwise it adds four
        // pairs, each set to "false", turning off echo cancellation, gain control, the high-pass
        // filter and noise suppression.
        MediaConstraints constraints = new MediaConstraints();
        if (disableAudioProcessing) {
            Logging.d(PC_LOG_TAG, "Disabling audio processing");
            constraints.wa.add(
                    new MediaConstraints.KeyValuePair(ECHO_CANCELLATION_KEY, "false"));
            constraints.wa.add(
                    new MediaConstraints.KeyValuePair(AUTO_GAIN_CONTROL_KEY, "false"));
            constraints.wa.add(
                    new MediaConstraints.KeyValuePair(HIGHPASS_FILTER_KEY, "false"));
            constraints.wa.add(
                    new MediaConstraints.KeyValuePair(NOISE_SUPPRESSION_KEY, "false"));
        }
        return constraints;
    }
}
