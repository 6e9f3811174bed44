package com.quavito;

import android.media.MediaCodecInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class ExternalVideoEncoderFactory implements VideoEncoderFactory {
  private static final String TAG = "ExternalVideoEncoderFactory";

  private static final int bitrateLowKbps = 15000;
  private static final int bitrateMidKbps = 15000;
  private static final int bitrateHighKbps = 20000;

  private static final List<String> UNSUPPORTED_MODELS =
      Arrays.asList("SAMSUNG-SGH-I337" ,"Nexus 7" ,"Nexus 4");


  /**
   * Per-codec value handed to ExternalVideoEncoder. VP8 and VP9 share 100, H264 and H265 share 20,
   * and H263 gets 1. Any other type throws, so createEncoder fails for it.
   */
  private int getMaxBitrateFor(VideoCodecMimeType mimeType) {
    switch (mimeType) {
      case VP8:
      case VP9:
        return 100;
      case H264:
      case H265:
        return 20;
      case H263:
        return 1;
      default:
        throw new IllegalArgumentException("Unsupported VideoCodecMimeType " + mimeType);
    }
  }


  private final boolean enableH264HighProfile;
  private final boolean enableH265;
  private final Predicate<MediaCodecInfo> supportedEncoderFilter;
  private final EglBase14.Context sharedContext; // Shared context used for texture mode.

  private final VideoEncodedCallback callback;

  /**
   * Creates a factory for creating hardware video encoders.
   *
   * @param sharedContext The textures generated will be accessible from this context. May be null,
   *                      this disables texture support.
   */
  public ExternalVideoEncoderFactory(EglBase.Context sharedContext, boolean enableH264HighProfile,
                                          boolean enableH265, VideoEncodedCallback callback) {
    this(sharedContext, enableH264HighProfile, enableH265, /* predicate= */ null, callback);
  }

  /**
   * Creates a factory for creating hardware video encoders with the given encoder filter.
   *
   * @param sharedContext The textures generated will be accessible from this context. May be null,
   *                      this disables texture support.
   */
  public ExternalVideoEncoderFactory(EglBase.Context sharedContext, boolean enableH264HighProfile,
      boolean enableH265, Predicate<MediaCodecInfo> supportedEncoderFilter, VideoEncodedCallback callback) {

    // Texture mode requires EglBase14.
    if (sharedContext instanceof EglBase14.Context) {
      this.sharedContext = (EglBase14.Context) sharedContext;
    } else {
      Logging.w(TAG, "No shared EglBase.Context.  Encoders will not use texture mode.");
      // Null covers both a missing context and one that is not EglBase14.
      this.sharedContext = null;
    }

    this.enableH264HighProfile = enableH264HighProfile;
    this.enableH265 = enableH265;
    this.supportedEncoderFilter = supportedEncoderFilter;
    this.callback = callback;

    Logging.d(TAG, "ExternalVideoEncoderFactory new.");
  }

  /**
   * Creates a factory for creating hardware video encoders.
   *
   * @deprecated Use a constructor taking an EglBase.Context instead (not passing a
   *     shared context disables HW texture encoding).
   */
  @Deprecated
  public ExternalVideoEncoderFactory(boolean enableH264HighProfile, boolean enableH265) {
    // No shared context and no callback, so these encoders never use texture mode.
    this(null, enableH264HighProfile, enableH265, /* callback= */ null);
  }

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    // valueOf throws IllegalArgumentException when info.name matches no constant, and
    // NullPointerException when it is null.
    VideoCodecMimeType type = VideoCodecMimeType.valueOf(info.name);
    Logging.d(TAG,"createEncoder, type:"+type);
    // A new encoder is built on every call and never null, so a combining factory always gets a
    // secondary encoder from here.
    return new ExternalVideoEncoder(type,info.params, 1000, getMaxBitrateFor(type),sharedContext,callback);
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    List<VideoCodecInfo> supportedCodecs =
            new ArrayList<VideoCodecInfo>();


    // The list always has three entries in this order: H264 with getCodecInfo's flag true, H264
    // with it false, then H265. The two H264 entries differ only in params.
    VideoCodecInfo codec_h264_baseline = new VideoCodecInfo(VideoCodecMimeType.H264.name(), CodecSupportUtil.getCodecInfo(VideoCodecMimeType.H264, true));
    supportedCodecs.add(codec_h264_baseline);

    VideoCodecInfo codec_h264_high = new VideoCodecInfo(VideoCodecMimeType.H264.name(), CodecSupportUtil.getCodecInfo(VideoCodecMimeType.H264, false));
    supportedCodecs.add(codec_h264_high);

    VideoCodecInfo codec_h265 = new VideoCodecInfo(VideoCodecMimeType.H265.name(), CodecSupportUtil.getCodecInfo(VideoCodecMimeType.H265, false));
    supportedCodecs.add(codec_h265);

    return supportedCodecs.toArray(new VideoCodecInfo[supportedCodecs.size()]);
  }
}
