/*
 * Restricts the MediaCodec decoder factory to codecs for which CodecUtils.isAcceptedCodec returns
 * true, by handing that test to the parent constructor as its filter.
 */
package com.quavito;

import android.media.MediaCodecInfo;

/**
 * Decoder factory limited to the codecs accepted by {@link CodecUtils#isAcceptedCodec}.
 */
public class FilteredVideoDecoderFactory extends MediaCodecDecoderFactory {

  private static final Predicate<MediaCodecInfo> HW_FILTER = new Predicate<MediaCodecInfo>() {
    @Override
    public boolean test(MediaCodecInfo codecInfo) {
      return CodecUtils.isAcceptedCodec(codecInfo);
    }
  };

  public FilteredVideoDecoderFactory(EglBase.Context context) {
    super(context, HW_FILTER);
  }
}
