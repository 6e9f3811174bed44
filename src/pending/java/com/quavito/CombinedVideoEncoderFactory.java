/*
 * Combines a software encoder factory with one secondary factory, picked at construction as either
 * an external or a hardware factory. createEncoder asks both for the same codec and wraps both in
 * a VideoEncoderFallback when each yields an encoder; otherwise it returns whichever is non-null,
 * or null. getSupportedCodecs reports the union of both factories' codecs, software entries first.
 */
package com.quavito;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class CombinedVideoEncoderFactory implements VideoEncoderFactory {

  private final VideoEncoderFactory softwareFactory;
  private final VideoEncoderFactory secondaryFactory;


  public CombinedVideoEncoderFactory(EglBase.Context sharedContext, boolean enableIntelVp8Encoder,
      boolean enableH264HighProfile,
      boolean isExternalEncoder, VideoEncodedCallback callback) {
    softwareFactory = new SoftwareVideoEncoderFactory();
    if(isExternalEncoder) {
      secondaryFactory = new ExternalVideoEncoderFactory(
              sharedContext, enableIntelVp8Encoder, enableH264HighProfile, callback);
    }else {
      secondaryFactory = new HardwareVideoEncoderFactory(
              sharedContext, enableIntelVp8Encoder, enableH264HighProfile, callback);
    }
  }

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    final VideoEncoder softEncoder = softwareFactory.createEncoder(info);
    final VideoEncoder secondaryEncoder = secondaryFactory.createEncoder(info);

    if (secondaryEncoder == null) {
      return softEncoder;
    }

    if (softEncoder != null) {// Both encoders available, wrap both to support fallback.
      return new VideoEncoderFallback(
          softEncoder, secondaryEncoder);
    } else { // Secondary only
      return secondaryEncoder;
    }
  }

  @Override
  public VideoCodecInfo[] getSupportedCodecs() {
    // LinkedHashSet drops duplicates by equals while keeping insertion order, so a codec offered
    // by both factories appears once, in the software factory's position.
    LinkedHashSet<VideoCodecInfo> supportedCodecInfos = new LinkedHashSet<>();

    supportedCodecInfos.addAll(Arrays.asList(softwareFactory.getSupportedCodecs()));
    supportedCodecInfos.addAll(Arrays.asList(secondaryFactory.getSupportedCodecs()));

    return supportedCodecInfos.toArray(new VideoCodecInfo[supportedCodecInfos.size()]);
  }

  /**
   * Package-private constructor taking a ready-made secondary factory; the software side is still
   * created here.
   */
  CombinedVideoEncoderFactory(VideoEncoderFactory secondaryFactory) {
    this.secondaryFactory = secondaryFactory;
    this.softwareFactory = new SoftwareVideoEncoderFactory();
  }
}
