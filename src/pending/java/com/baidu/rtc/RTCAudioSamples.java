/*
 * Extends JavaAudioDeviceModule.me with a capture timestamp, passing format, channel count, sample
 * rate and data to the superclass constructor unchanged. The four-argument constructor leaves the
 * timestamp at 0.
 */
package com.baidu.rtc;

import com.quavito.audio.JavaAudioDeviceModule;

public class RTCAudioSamples extends JavaAudioDeviceModule.me {

    private long captureTime;


    public RTCAudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data, long captureTime) {
        super(audioFormat,channelCount,sampleRate,data);
        this.captureTime = captureTime;
    }

    public long getCaptureTime() {
        return captureTime;
    }

    public RTCAudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
        super(audioFormat,channelCount,sampleRate,data);
        this.captureTime = 0L;
    }
}
