/*
 * Base class for audio sinks whose input port hands every incoming frame straight to the abstract
 * onAudioFrame. Subclasses only supply the frame handling. Each instance creates its own ports
 * when its fields are initialized, and configuration messages are ignored.
 */
package com.baidu.rtc.audio;

import com.baidu.cloud.framework.InPort;
import com.baidu.cloud.framework.OutPort;
import com.baidu.cloud.framework.OutPortFactory;
import com.baidu.cloud.framework.Sink;
import com.baidu.cloud.framework.frame.AudioFrameBuffer;

public abstract class BaseAudioFrameSink implements Sink<AudioFrameBuffer> {

    protected InPort<AudioFrameBuffer> mMainInPort = new InPortFactory().createInPort();
    protected OutPort<AudioFrameBuffer> mOutPort = new OutPortFactory<AudioFrameBuffer>()
            .createOutPort();

    @Override
    public InPort<AudioFrameBuffer> getInPort() {
        return mMainInPort;
    }

    @Override
    public OutPort<AudioFrameBuffer> getOutPort() {
        return mOutPort;
    }

    public void release() {
        // Goes through getOutPort() rather than the field, so an overriding subclass has its own
        // port unlinked; the input port is left untouched.
        getOutPort().unlinkAll();
    }

    private class InPortFactory implements InPort.Factory<AudioFrameBuffer> {
        @Override
        public InPort<AudioFrameBuffer> createInPort() {
            return new InPort<AudioFrameBuffer>() {
                @Override
                public void onFrame(AudioFrameBuffer buffer) {
                    onAudioFrame(buffer);
                }

                @Override
                public void onConfigure(Object con) {
                }
            };
        }
    }

    /**
     * Called for each frame on the main input port with no release check, so release alone does
     * not stop these calls.
     */
    public abstract void onAudioFrame(AudioFrameBuffer frame);
}
