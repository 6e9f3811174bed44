/*
 * Receives audio frames on an input port and passes each one to an inner sample receiver and to an
 * optional frame observer. Before passing a frame on, it wraps the frame as RTCAudioSamples, using
 * the channel count and sample rate from the stream info given at construction. The observer can
 * be replaced at any time through setFrameObserver. After release, every later frame is dropped
 * and the inner receiver is cleared.
 */
package com.baidu.rtc.audio;

import com.baidu.cloud.framework.InPort;
import com.baidu.cloud.framework.OutPort;
import com.baidu.cloud.framework.OutPortFactory;
import com.baidu.cloud.framework.Sink;
import com.baidu.cloud.framework.frame.AudioFrameBuffer;
import com.baidu.rtc.RTCAudioSamples;
import com.baidu.rtc.model.Constants;

public class AudioFrameRelay implements Sink<AudioFrameBuffer> {
    /**
     * Once true it stays true, and onFrame returns at once, so neither receiver gets frames after
     * release.
     */
    private boolean released = false;

    private Constants.IAudioFrameObserve frameObserver = null;

    private BdRTCAudioManager.OutAudioSourceToInnerInterface audioSource = null;

    private AudioStreamInfo sampleSource;

    private OutPort<AudioFrameBuffer> outPort = new OutPortFactory<AudioFrameBuffer>()
            .createOutPort();

    private InPort<AudioFrameBuffer> inPort = new FrameInPortFactory().createInPort();

    public AudioFrameRelay(Constants.IAudioFrameObserve observe, AudioStreamInfo stream,
            BdRTCAudioManager.OutAudioSourceToInnerInterface audioSource) {
        frameObserver = observe;
        this.sampleSource = stream;
        this.audioSource = audioSource;
    }

    @Override
    public InPort<AudioFrameBuffer> getInPort() {
        return inPort;
    }

    @Override
    public OutPort<AudioFrameBuffer> getOutPort() {
        return outPort;
    }

    /**
     * Builds the input port as an anonymous class so it can read the relay's current fields on
     * every frame.
     */
    private class FrameInPortFactory implements InPort.Factory<AudioFrameBuffer> {
        @Override
        public InPort<AudioFrameBuffer> createInPort() {
            return new InPort<AudioFrameBuffer>() {
                @Override
                public void onFrame(AudioFrameBuffer frame) {
                    if (released) {
                        return;
                    }
                    // Each receiver gets its own RTCAudioSamples object, but both wrap the same
                    // ByteBuffer backing array returned by array(), not a copy of the bytes.
                    if (audioSource != null) {
                        audioSource.getInnerSampleSetInterface().onAudioSamples(
                                new RTCAudioSamples(2, sampleSource.getChannelCount(), sampleSource.getSampleRate(),
                                        frame.buffer.array(), frame.ptsUs));
                    }
                    if (frameObserver != null) {
                        frameObserver.onMixedAudioFrame(
                                new RTCAudioSamples(2, sampleSource.getChannelCount(), sampleSource.getSampleRate(),
                                        frame.buffer.array(), frame.ptsUs));
                    }
                }

                @Override
                public void onConfigure(Object con) {
                }
            };
        }
    }

    public void setFrameObserver(Constants.IAudioFrameObserve observe) {
        frameObserver = observe;
    }

    // Stops forwarding frames and detaches the inner sample receiver.
    public void release() {
        released = true;
        this.audioSource = null;
    }
}
