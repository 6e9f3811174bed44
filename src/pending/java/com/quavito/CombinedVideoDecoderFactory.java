/*
 * Builds video decoders by combining a software factory, an internal factory and, when constructed
 * with an EGL context, a filtered hardware factory. createDecoder asks the software factory first
 * and uses the hardware factory's decoder only when software has none. It wraps that result
 * together with the internal factory's decoder in a VideoDecoderFallback when both exist.
 * getSupportedCodecs merges every factory's codec list in order without duplicates and can append
 * H264 entries, while setDecoderCallback forwards one callback to the internal and hardware
 * factories.
 */
package com.quavito;

import java.util.Arrays;
import java.util.LinkedHashSet;

public class CombinedVideoDecoderFactory implements VideoDecoderFactory {
    private static final String DECODER_TAG = "DefaultVideoDecoderFactory";

    private final VideoDecoderFactory softwareFactory = new SoftwareDecoderFactory();
    private final VideoDecoderFactory internalFactory;
    private final VideoDecoderFactory hardwareFactory;
    /**
     * Set only by the public constructor, so the package constructor leaves it false and never
     * appends H264 entries.
     */
    private boolean addH264;

    /**
     * Creates the factory; addH264 adds H264 to the supported codecs when none is listed.
     */
    public CombinedVideoDecoderFactory(
            EglBase.Context eglContext, boolean addH264) {
        internalFactory = new InternalVideoDecoderFactory(eglContext);
        hardwareFactory = new FilteredVideoDecoderFactory(eglContext);
        this.addH264 = addH264;
    }

    /**
     * Without an EGL context there is no hardware factory, so createDecoder and getSupportedCodecs
     * rely only on the software and internal factories.
     */
    CombinedVideoDecoderFactory(VideoDecoderFactory internalDecoder) {
        this.internalFactory = internalDecoder;
        this.hardwareFactory = null;
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo codecType) {
        VideoDecoder softwareDecoder = softwareFactory.createDecoder(codecType);
        VideoDecoder internalDecoder = internalFactory.createDecoder(codecType);
        // The hardware decoder fills the software slot, so it is the decoder paired with the
        // internal one in the fallback below.
        if (softwareDecoder == null) {
            VideoDecoder hardwareDecoder = null;
            if (hardwareFactory != null)
                hardwareDecoder = hardwareFactory.createDecoder(codecType);
            softwareDecoder = hardwareDecoder;
        }
        // When only one decoder exists it is returned alone, and when neither exists the result is
        // null.
        if (internalDecoder != null && softwareDecoder != null) {
            return new VideoDecoderFallback(softwareDecoder, internalDecoder);
        }
        return internalDecoder == null ? softwareDecoder : internalDecoder;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        // The set drops entries equal to ones already added and keeps first-seen order: software
        // codecs first, then internal, then hardware.
        LinkedHashSet<VideoCodecInfo> supportedCodecInfos = new LinkedHashSet<VideoCodecInfo>();

        supportedCodecInfos.addAll(Arrays.asList(softwareFactory.getSupportedCodecs()));
        supportedCodecInfos.addAll(Arrays.asList(internalFactory.getSupportedCodecs()));

        if (hardwareFactory != null) {
            supportedCodecInfos.addAll(Arrays.asList(hardwareFactory.getSupportedCodecs()));
        }

        if (addH264) {
            boolean hasH264 = false;
            for (VideoCodecInfo supportedCodecInfo : supportedCodecInfos) {
                // Only the name is compared, so an H264 entry with any properties counts as
                // present.
                if (supportedCodecInfo.getName().equals(VideoCodecMimeType.H264.name())) {
                    hasH264 = true;
                }
            }
            if (!hasH264) {
                Logging.d(DECODER_TAG, "getSupportedCodecs, add H264 codec");
                // Two H264 entries are appended, one built with each value of the
                // getCodecProperties flag.
                supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.H264.name(), CodecUtils.getCodecProperties(VideoCodecMimeType.H264, true)));
                supportedCodecInfos.add(new VideoCodecInfo(VideoCodecMimeType.H264.name(), CodecUtils.getCodecProperties(VideoCodecMimeType.H264, false)));
            }else{
                Logging.d(DECODER_TAG, "getSupportedCodecs, has H264 codec");
            }
        }

        return supportedCodecInfos.toArray(new VideoCodecInfo[supportedCodecInfos.size()]);
    }

    public void setDecoderCallback(VideoDecoder.VideoDecoderCallback callback) {
        if (internalFactory != null) {
            // Only these concrete types receive the callback, so a different internal factory
            // passed to the package constructor, and the software factory, get nothing.
            if(internalFactory instanceof InternalVideoDecoderFactory) {
                ((InternalVideoDecoderFactory)internalFactory).setDecoderCallback(callback);
            }
        }
        if (hardwareFactory != null) {
            if (hardwareFactory instanceof FilteredVideoDecoderFactory) {
                ((FilteredVideoDecoderFactory)hardwareFactory).setDecoderCallback(callback);
            }
        }
    }
}
