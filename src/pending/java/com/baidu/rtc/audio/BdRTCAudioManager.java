/*
 * Routes captured and played audio through an optional processing chain on its way to the RTC
 * client. configure reads the enable flags once and builds an ordered list of sinks: a
 * voice-change sink when effects are enabled, an AudioFilter when mixing is enabled, and an
 * AudioFrameRelay whenever either was added. It links each sink's output to the next sink's input
 * and installs record, playback and AEC callbacks on the RtcClient. Captured frames enter the
 * first sink either from recordCallback (recordEnabled false) or from audioChain.onFrame
 * (recordEnabled true). The stopped and stopPublish flags gate those pushes, and release tears the
 * chain down.
 */
package com.baidu.rtc.audio;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import com.baidu.cloud.framework.Sink;
import com.baidu.cloud.framework.frame.AudioFrameBuffer;
import com.baidu.rtc.RTCAudioSamples;
import com.baidu.rtc.audio.mixer.ExternalMixer;
import com.baidu.rtc.processing.audio.filter.AudioFilter;
import com.baidu.rtc.downloader.SoPathResolver;
import com.baidu.rtc.registry.TransportRegistry;
import com.baidu.rtc.model.Constants;
import com.baidu.rtc.model.has.RtcClient;
import com.baidu.rtc.service.data.BRTCVoiceChange;
import com.baidu.rtc.service.voice.IRtcVoiceChange;
import com.quavito.Logging;
import com.quavito.audio.JavaAudioDeviceModule;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BdRTCAudioManager implements IRtcAudioManager {

    private static final String LOG_TAG = "brtc_audio_manager";

    /**
     * A weak reference, so get() can return null once the context is collected; startHeadsetPlugin
     * and configure pass that result on without a check.
     */
    private WeakReference<Context> contextRef = null;
    private RtcClient rtcClient;

    private Constants.IAudioFrameObserve frameObserver = null;
    private boolean audioEffectEnabled = false;
    private boolean audioMixEnabled = false;
    /**
     * -1 means no input sink has been allocated in audioFilter yet for pushed PCM buffers.
     */
    private int externalMixIndex = -1;
    /**
     * Selects the chain's entry point: false means recordCallback feeds sinks, true means
     * audioChain.onFrame does, so each captured frame enters the chain once.
     */
    private boolean recordEnabled = false;
    private boolean endFlag = false;
    /**
     * Playback frames go into audioFilter only while this is at least 0; it starts at -1.
     */
    private int filterIndex = -1;
    /**
     * Set by stopHeadsetPlugin and cleared by configure; while true, both external-mix methods
     * return 0 and neither entry point pushes frames into sinks.
     */
    private boolean stopped = false;
    /**
     * Blocks frame pushes into the chain like stopped, but does not affect the external-mix
     * methods.
     */
    private boolean stopPublish = false;

    HeadsetPlugin headsetPlugin = null;
    private AudioStreamInfo audioStreamInfo;
    private IRtcVoiceChange voiceChange;
    /**
     * Null until the first configure, rebuilt as a new list on every configure and cleared by
     * release; order is voice change, AudioFilter, relay.
     */
    private List<Sink<AudioFrameBuffer>> sinks;
    private AudioFilter audioFilter;

    public BdRTCAudioManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * 音频是否混流
     *
     * @param enable true 开启，false 关闭
     */
    @Override
    public void enableAudioMix(boolean enable) {
        // configure reads this flag only when it runs, but playbackCallback and
        // needsAudioProcessing read it on every call.
        audioMixEnabled = enable;
    }

    /**
     * 暂停混合外部音频
     */
    @Override
    public void pauseExternalMixAudio() {
        // A no-op until the path-based setExternalMixAudio has created the mixer.
        if (externalMixer != null) {
            externalMixer.pause();
        }
    }

    /**
     * 恢复混合外部音频
     */
    @Override
    public void resumeExternalMixAudio() {
        if (externalMixer != null) {
            externalMixer.resume();
        }
    }

    /**
     * 混合外部音频
     */
    @Override
    public int setExternalMixAudio(ByteBuffer data, int samples) {
        // Once stopHeadsetPlugin has set stopped, this returns 0 until configure runs again.
        if (stopped) {
            return 0;
        }

        // The sink index is allocated once, on the first call, and reused afterwards, so repeated
        // pushes share one AudioFilter input. Without an audioFilter, that is before configure
        // ran with audio mix enabled, the call returns 0.
        if (audioFilter == null) {
            return 0;
        }
        if (externalMixIndex <= -1) {
            externalMixIndex = audioFilter.addSink();
        }
        // onConfigure is repeated on every push, not only when the index is first allocated.
        audioFilter.getSink(externalMixIndex).onConfigure(externalMixIndex);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // The samples argument is used directly as the byte size of the frame, read from offset 0.
        info.size = samples;
        info.offset = 0;
        audioFilter.getSink(externalMixIndex).onFrame(new AudioFrameBuffer(data, info));
        // 1 reports that the buffer was handed to the filter input.
        return 1;
    }

    public void startHeadsetPlugin() {
        // Repeat calls do nothing while a plugin exists; configure must have run first, since
        // audioStreamInfo is dereferenced.
        if (headsetPlugin != null) {
            return;
        }
        headsetPlugin = new HeadsetPlugin();
        headsetPlugin.start(contextRef.get(), audioStreamInfo.getMode() == 2,
                audioStreamInfo.getCodecType());
    }

    public Constants.IAudioFrameObserve getFrameObserver() {
        return frameObserver;
    }

    public AudioChain getAudioChain() {
        return audioChain;
    }

    public void stopHeadsetPlugin() {
        // Besides the headset plugin, this halts frame pushes and external mixing until the next
        // configure.
        stopped = true;
        if (headsetPlugin != null) {
            headsetPlugin.stop();
            headsetPlugin = null;
        }
    }

    public HeadsetPlugin getHeadsetPlugin() {
        return headsetPlugin;
    }

    public void setFrameObserver(Constants.IAudioFrameObserve frameObserver) {
        this.frameObserver = frameObserver;
        // Forwarded to an existing relay so the observer can change after configure; which client
        // callbacks get installed still depends on the observer present when configure ran.
        if (audioFrameRelay != null) {
            audioFrameRelay.setFrameObserver(frameObserver);
        }

    }

    public boolean needsAudioProcessing() {
        return audioMixEnabled || (audioEffectEnabled) ? true : false;
    }

    public void setEndFlag(boolean endFlag) {
        this.endFlag = endFlag;
    }

    public void setAudioEffectEnabled(boolean enabled) {
        this.audioEffectEnabled = enabled;
        // Applied at once to an existing voiceChange; one is created only by a configure that runs
        // while effects are enabled.
        if (voiceChange != null) {
            voiceChange.enableAudioEffect(audioEffectEnabled);
        }
    }

    public void setStopPublish(boolean stop) {
        stopPublish = stop;
        Logging.d(LOG_TAG, "setStopPublish:" + stopPublish);

    }

    public void setRecordEnabled(boolean enabled) {
        recordEnabled = enabled;
    }

    public void setVoiceChangeType(BRTCVoiceChange.ChangeType type) {
        // Ignored until configure has created a voiceChange.
        if (voiceChange != null) {
            voiceChange.setAudioEffectType(type);
        }
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private AudioFrameRelay audioFrameRelay;


    public void configure(RtcClient rtcClient,AudioStreamInfo audioStreamInfo) {
        this.audioStreamInfo = audioStreamInfo;
        this.rtcClient = rtcClient;
        // Clearing stopped here lets a configure after stopHeadsetPlugin resume frame flow.
        stopped = false;


        sinks = new ArrayList<>();

        // The relay is appended only if a processing sink was added; with both flags off, sinks
        // stays empty and audioChain sends frames straight to the client.
        boolean needAddNext = false;

        if(audioEffectEnabled) {
            if (voiceChange == null) {
                // create may yield null, in which case the effect stage is skipped and only
                // logged.
                voiceChange = TransportRegistry.create();
            }
            if (voiceChange != null) {
                needAddNext  =  true;
                String soPath = SoPathResolver.resolve(contextRef.get());
                voiceChange.initSo(soPath);
                voiceChange.onCreate(audioStreamInfo.getSampleRate(), audioStreamInfo.getChannelCount(), 960);
                sinks.add(voiceChange.getSink());
                Logging.d(LOG_TAG,"add audioChangeSink");
            }else {
                Logging.d(LOG_TAG,"add audioChangeSink fail");
            }
        }

        if(audioMixEnabled) {
            needAddNext = true;
            // The filter object is reused across configures, but init and the three settings run
            // on every call, with noise suppression, AGC and echo all off.
            if (audioFilter == null) {
                audioFilter = new AudioFilter();
            }

            audioFilter.setNoiseSuppression(false);
            audioFilter.init();
            audioFilter.setAgc(false);
            audioFilter.setEcho(false);


            sinks.add(audioFilter);
            Logging.d(LOG_TAG,"add AudioFilter");
        }


        if(needAddNext){
            // The accessor reads rtcClient.audioSamplesCallback each time it is called, so the
            // relay sees the client's current callback rather than a copy taken here.
            OutAudioSourceToInnerInterface innerImpl = new OutAudioSourceToInnerInterface() {
                @Override
                public JavaAudioDeviceModule.AudioSamplesCallback getInnerSampleSetInterface() {
                    return BdRTCAudioManager.this.rtcClient.audioSamplesCallback;
                }
            };
            audioFrameRelay = new AudioFrameRelay(frameObserver,audioStreamInfo , innerImpl );
            sinks.add(audioFrameRelay);
            Logging.d(LOG_TAG,"add BdRTCAudioEndSink");
        }

        // chain each sink's output into the next sink's input
        for (int i = 0; i < sinks.size(); i++) {
            if (i + 1 < sinks.size()) {
                sinks.get(i).getOutPort().link(sinks.get(i + 1).getInPort());
            }
        }


        JavaAudioDeviceModule.AudioSamplesCallback audioSamplesCallback = recordCallback;
        // The capture callback is needed whenever an observer or any sink exists; playback needs
        // an observer or mixing; the AEC callback is installed only for an observer.
        if (frameObserver != null || sinks.size() > 0) {
            this.rtcClient.localAudioSamplesCallback = audioSamplesCallback;
            Logging.d(LOG_TAG, "add setAudioSamplesReadyCallback");
        }

        JavaAudioDeviceModule.AudioSamplesCallback remoteAudioSamplesCallback = playbackCallback;
        if (frameObserver != null || audioMixEnabled) {
            this.rtcClient.remoteAudioSamplesCallback = remoteAudioSamplesCallback;
            Logging.d(LOG_TAG, "add setRemoteAudioSamplesReadyCallback");
        }

        JavaAudioDeviceModule.AudioSamplesCallback processedRecordCallback = this.processedRecordCallback;
        if (frameObserver != null) {
            this.rtcClient.aecAudioSamplesCallback = processedRecordCallback;
            Logging.d(LOG_TAG, "add setAudioAecSamplesReadyCallback");
        }

    }
    /**
     * 本地音频数据, 合流前采集到的数据
     */
    JavaAudioDeviceModule.AudioSamplesCallback recordCallback = new JavaAudioDeviceModule.AudioSamplesCallback() {

        @Override
        public void onAudioSamples(JavaAudioDeviceModule.AudioSamples audioSample) {
            // A null sample, null data or zero-length data is dropped before both the observer and
            // the chain.
            if (audioSample != null && audioSample.getData() != null && audioSample.getData().length != 0) {
                if (frameObserver != null) {
                    frameObserver.onRecordAudioFrame(new RTCAudioSamples(audioSample.getAudioFormat(),
                            audioSample.getChannelCount(),
                            audioSample.getSampleRate(),
                            audioSample.getData()));
                }

                // When recordEnabled is true, audioChain.onFrame feeds the chain instead, so a
                // frame is not pushed twice.
                if (!recordEnabled) {
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    info.size = audioSample.getData().length;
                    info.offset = 0;
                    ByteBuffer original = ByteBuffer.wrap(audioSample.getData());

                    info.presentationTimeUs = System.nanoTime();
                    // Frames are discarded while stopped or stopPublish is set, or before
                    // configure has built any sink.
                    if (!stopped && !stopPublish && sinks != null && sinks.size() > 0) {
                        sinks.get(0).getInPort().onFrame(new AudioFrameBuffer(original, info));
                    }
                }
            }
        }
    };

    /**
     * AEC处理后的本地音频数据, 合流前采集到的数据
     */
    JavaAudioDeviceModule.AudioSamplesCallback processedRecordCallback = new JavaAudioDeviceModule.AudioSamplesCallback() {

        @Override
        public void onAudioSamples(JavaAudioDeviceModule.AudioSamples audioSample) {
            if (audioSample != null && audioSample.getData() != null && audioSample.getData().length != 0
                    && frameObserver != null) {
                frameObserver.onRecordProcessedAudioFrame(new RTCAudioSamples(audioSample.getAudioFormat(),
                        audioSample.getChannelCount(),
                        audioSample.getSampleRate(),
                        audioSample.getData()));
            }
        }
    };

    /**
     * 远端合流之后的音频数据
     */
    JavaAudioDeviceModule.AudioSamplesCallback playbackCallback = new JavaAudioDeviceModule.AudioSamplesCallback() {

        @Override
        public void onAudioSamples(JavaAudioDeviceModule.AudioSamples audioSample) {

            // Only a null sample is rejected here; the observer may still receive empty data.
            if (audioSample == null) {
                return;
            }

            if (frameObserver != null) {
                frameObserver.onPlaybackAudioFrame(new RTCAudioSamples(audioSample.getAudioFormat(),
                        audioSample.getChannelCount(),
                        audioSample.getSampleRate(),
                        audioSample.getData()));
            }

            // Remote audio is mixed into the filter input at filterIndex, and only while mixing is
            // enabled.
            if (audioMixEnabled && filterIndex >= 0) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.size = audioSample.getData().length;
                info.offset = 0;
                ByteBuffer original = ByteBuffer.wrap(audioSample.getData());
                audioFilter.getSink(filterIndex).onFrame(new AudioFrameBuffer(original, info));
            }
        }
    };


    AudioChain audioChain = new AudioChain() {

        @Override
        public void onFrame(RTCAudioSamples us) {

            // After release sets rtcClient to null, every frame is ignored.
            if (rtcClient == null) {
                return;
            }


            // With no processing sinks, frames bypass the chain and go straight to the client's
            // callback unless stopped or stopPublish is set.
            if (sinks == null || sinks.size() < 1) {
                if (rtcClient.audioSamplesCallback != null & !stopped && !stopPublish) {
                    rtcClient.audioSamplesCallback.onAudioSamples(us);
                }
            }

            // On this path the chain's first sink is fed here, not by recordCallback.
            if (recordEnabled) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.size = us.getData().length;
                info.offset = 0;
                ByteBuffer original = ByteBuffer.wrap(us.getData());

                info.presentationTimeUs = System.nanoTime();
                if (!stopped && !stopPublish && sinks != null && sinks.size() > 0) {
                    sinks.get(0).getInPort().onFrame(new AudioFrameBuffer(original, info));
                }
            }

        }
    };


    private ExternalMixer externalMixer;


    @Override
    public int setExternalMixAudio(String path, boolean isLoopback, int replayTimes, long skipOffset) {
        if (stopped) {
            return 0;
        }
        // A replayTimes of 0 returns 0 before any mixer is created.
        if (replayTimes == 0) {
            return 0;
        }
        if (externalMixer == null) {
            // Created lazily with the audioStreamInfo held at that moment; a later configure does
            // not replace it.
            externalMixer = new ExternalMixer(this.audioStreamInfo);
        }
        if (isLoopback == true) {
            // This sets the flag but adds no filter to the chain until the next configure; the
            // filter handed over is null if no configure has built one yet.
            enableAudioMix(true);
            externalMixer.setAudioFilter(audioFilter);
        }

        return externalMixer.play(path, isLoopback, replayTimes, skipOffset);

    }

    public void release() {

        // Outputs are unlinked before each stage is released, so no released stage is still linked
        // to the next one.
        if (audioFilter != null) {
            audioFilter.getOutPort().unlinkAll();
            audioFilter.release();
        }
        if (externalMixer != null) {
            externalMixer.release();
        }
        if (voiceChange != null) {
            voiceChange.onDestroy();
        }

        if (audioFrameRelay != null) {
            audioFrameRelay.getOutPort().unlinkAll();
            audioFrameRelay.release();
        }

        if (sinks != null) {
            sinks.clear();
        }

        // With rtcClient null, audioChain.onFrame returns at once.
        rtcClient = null;

    }

    /**
     * Lets the relay reach the client's current audioSamplesCallback through the manager instead
     * of holding the client itself.
     */
    public interface OutAudioSourceToInnerInterface {
        JavaAudioDeviceModule.AudioSamplesCallback getInnerSampleSetInterface ();
    }
}
