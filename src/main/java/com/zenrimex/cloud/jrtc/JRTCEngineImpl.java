/*
 * Implements the engine facade. The constructor checks its arguments, initializes the network
 * monitor and the Mtc engine, then registers this instance for conference notices, media notices
 * and network changes. Joined channels live in mRtcChannels, keyed by channel id, and most public
 * calls look a channel up there and delegate to it, returning 7 or null when it is absent.
 * onNotify decodes each conference notice, finds the channel by conference id, updates channel and
 * participant fields, and posts handler callbacks through JRTCClientThreadImpl; each posted
 * runnable rechecks the channel state before firing. destroy leaves the channels, tears down the
 * devices, then unregisters and uninitializes each module.
 */
package com.zenrimex.cloud.jrtc;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cloud.rtc.MtcConf;
import com.zenrimex.cloud.rtc.MtcVer;
import com.justalk.cloud.zmf.Zmf;
import com.justalk.cloud.zmf.ZmfAudio;
import com.justalk.cloud.zmf.ZmfVideo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the listener for several sources. Conference notices arrive in onNotify, media
 * notices in onZmfNotify, network changes in onNetChange, and raw frames in onAudioInputFrame,
 * onAudioOutputFrame and the two onFrame hooks. The first three are registered in the constructor.
 * The frame hooks are registered with ZmfAudio and ZmfVideo only while a user frame callback is
 * set.
 */
class JRTCEngineImpl extends JRTCEngine implements ZmfEngine.ZmfNotifyListener, MtcEngine.MtcNotifyListener,
        JRTCNetCallback,
        ZmfAudio.InputCallback, ZmfAudio.OutputCallback,
        ZmfVideo.CaptureCallback, ZmfVideo.RenderCallback {

    /**
     * Joined channels, keyed by channel id, in join order. An entry is added only after the
     * channel's own join call returns 0, so it is present while the join result is still pending.
     * It is removed by a failed join result in notifyJoin's runnable, by notifyLeave and by
     * destroy. Conference notices carry a conference id, not a channel id, so getConfChannel scans
     * these values instead of using a key lookup.
     */
    protected LinkedHashMap<String, JRTCChannelImpl> mRtcChannels = new LinkedHashMap<>();

    /**
     * Handlers that receive every event. Only the constructor adds to this list and destroy clears
     * it. Most notify methods walk it inside a posted runnable, so a runnable that runs after
     * destroy reaches no handler.
     */
    private List<JRTCEventHandler> mCallbacks = new ArrayList<>();

    /**
     * Created in the constructor and set to null by destroy. The render notices and the type-4
     * media notice check for null before using it. The camera, speaker and audio-route
     * pass-throughs below call it directly.
     */
    JRTCMediaDevice mMediaDevice;

    /**
     * Wraps mMediaDevice. getAdvanced hands it out, and returns null once destroy has cleared it.
     */
    JRTCAdvanced mAdvanced;

    /**
     * Canvas from the most recent startCameraVideo. The stop path of startLocalVideoDevice reuses
     * it and does not clear it.
     */
    private JRTCVideoCanvas localCanvas;

    /**
     * Last config given to setMediaConfig; the same object is also set on the media device.
     */
    JRTCMediaConfig mMediaConfig;

    /**
     * Single user audio frame callback. While it is non-null, this engine is registered with
     * ZmfAudio for both input and output frames.
     */
    private JRTCAudioFrameCallback mAudioFrameCallback;
    /**
     * Handle returned by ZmfVideo.renderAddCallback and passed back to renderRemoveCallback. It is
     * 0 until a first non-null video callback is set, and it is not reset after removal.
     */
    private int mRenderHandle;
    /**
     * Handle returned by ZmfVideo.captureAddCallback and passed back to captureRemoveCallback.
     * Like the render handle, it stays 0 until the first registration and keeps its value after
     * removal.
     */
    private int mCaptureHandle;
    /**
     * Single user video frame callback. Both onFrame hooks forward to it while it is non-null.
     */
    private JRTCVideoFrameCallback mVideoFrameCallback;


    /**
     * The argument checks throw RuntimeException before any module is touched: on a null context,
     * a null handler, or a key that is null or empty as TextUtils.isEmpty judges it. Only the
     * application context is kept in mContext, but the passed context itself still goes to the
     * default config and to the media device.
     */
    JRTCEngineImpl(Context context, String key, JRTCEventHandler jrtcEventHandler, JRTCEngineConfig jrtcEngineConfig) {
        if (context == null) {
            throw new RuntimeException("JRTCEngine Context cannot be null!");
        }
        if (jrtcEventHandler == null) {
            throw new RuntimeException("JRTCEngine JRTCEventHandler cannot be null!");
        }
        if (TextUtils.isEmpty(key)) {
            throw new RuntimeException("JRTCEngine app key cannot be empty!");
        }
        mContext = context.getApplicationContext();

        // A null config falls back to a default built from the passed context, so every Init field
        // below comes from a single config object.
        if (jrtcEngineConfig == null) {
            jrtcEngineConfig = new JRTCEngineConfig(context);
        }

        // Init carries the config to the Mtc engine. The log level is mapped by
        // translateToMtcSdkLog, where 0, 1 and 2 pass through and any other value becomes 3.
        JRTCParam.Init init = new JRTCParam.Init();
        init.context = mContext;
        init.needLoadLibrary = jrtcEngineConfig.needLoadLibrary;
        init.sdkInfoDir = jrtcEngineConfig.sdkInfoDir;
        init.sdkLogDir = jrtcEngineConfig.sdkLogDir;
        init.sdkLogLevel = translateToMtcSdkLog(jrtcEngineConfig.sdkLogLevel);
        init.appKey = key;
        init.serverAddress = jrtcEngineConfig.serverAddress;
        init.isEncrypt = jrtcEngineConfig.isEncrypt;


        // The network monitor is initialized before the Mtc engine. A failed Mtc init logs and
        // throws with the engine's strValue in the message. It throws before the handler or any
        // listener is registered, so a failed instance has none.
        JRTCNet.getInstance().initialize(mContext);
        JRTCResult result = MtcEngine.getInstance().initialize(init);
        if (!result.succ) {
            JRTCLog.error(TAG, "SDK initialized failed");
            throw new RuntimeException("JRTCEngine " + result.strValue);
        }
        JRTCLog.info(TAG, "SDK initialized successfully");
        // The handler is stored only once init has succeeded.
        mCallbacks.add(jrtcEventHandler);

        // The media device, advanced controls and listeners are created only after a successful
        // init; destroy clears mMediaDevice, so notices that come after it find none.
        mMediaDevice = new JRTCMediaDeviceImpl(context, this);
        // mAdvanced is built from mMediaDevice, so the device must exist first.
        mAdvanced = new JRTCAdvancedImpl(mMediaDevice);
        // Listeners are registered last, so any notice delivered to this instance finds
        // mCallbacks, mMediaDevice and mAdvanced already set.
        MtcEngine.getInstance().addMtcNotifyListener(this);
        ZmfEngine.getInstance().addZmfNotifyListener(this);
        JRTCNet.getInstance().addCallback(this);
    }

    @Override
    public void destroy() {
        // sJRTCEngine is cleared further down, so a second destroy call finds it null and does
        // nothing.
        if (sJRTCEngine != null) {
            // Each channel still in the map is asked to leave before the handlers are cleared.
            for (JRTCChannelImpl jRtcChannel : mRtcChannels.values()) {
                jRtcChannel.leaveChannel();
            }
            // From here on mCallbacks is empty, so leave runnables or other runnables that the
            // client thread runs later reach no handler. The map is emptied without waiting for
            // any leave result.
            mCallbacks.clear();
            mRtcChannels.clear();

            // The advanced controls are built on the media device, so they are destroyed first.
            // Both fields are then nulled, and a null mMediaDevice is what the media-notice paths
            // test for.
            mAdvanced.destroy();
            mMediaDevice.destroy();
            mAdvanced = null;
            mMediaDevice = null;
            sJRTCEngine = null;

            // Each module's listener is removed before that module is uninitialized, in this
            // order: Mtc, then the network monitor, then Zmf.
            MtcEngine.getInstance().removeMtcNotifyListener(this);
            MtcEngine.getInstance().uninitialize();
            JRTCNet.getInstance().removeCallback(this);
            JRTCNet.getInstance().uninitialize();
            ZmfEngine.getInstance().removeZmfNotifyListener(this);
            ZmfEngine.getInstance().uninitialize();
        }
    }

    /**
     * Exact lookup by channel id. Returns null for an id that was never joined or has already been
     * removed.
     */
    @Override
    JRTCChannel getChannel(String channelId) {
        return mRtcChannels.get(channelId);
    }

    /**
     * 加入meeting
     *
     * @param channelId            meeting id
     * @param uid                  用户编号，该编号会显示在其它会议成员的参会列表中，业务层需要保证该编号的唯一性
     * @param token                token
     * @param jrtcChannelConfig 加入会议的配置参数
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int joinChannel(String channelId, String uid, String token, JRTCChannelConfig jrtcChannelConfig) {
        // Empty ids throw rather than return a code. A channel id already in the map, including
        // one whose join result is still pending, returns 101 without creating anything.
        JRTCLog.info(TAG, "joinChannel");
        if (TextUtils.isEmpty(channelId)) {
            throw new RuntimeException("JRTCEngine channelId cannot be null!");
        }
        if (TextUtils.isEmpty(uid)) {
            throw new RuntimeException("JRTCEngine uid cannot be null!");
        }
        if (mRtcChannels.containsKey(channelId)) {
            JRTCLog.error(TAG, "JRTCEngine channel already join!");
            return 101;
        }
        // The new channel gets the shared media device and the engine held in sJRTCEngine, cast to
        // this class.
        JRTCChannelImpl jRtcChannel = new JRTCChannelImpl(token, uid, channelId, (JRTCEngineImpl) sJRTCEngine, mMediaDevice);
        int result = jRtcChannel.joinChannel(jrtcChannelConfig);
        // The channel enters the map only when its join request returns 0, which lets conference
        // notices find it by conference id while the result is pending. Any other value from the
        // channel is reported as 7, and nothing is stored.
        if (result == 0) {
            mRtcChannels.put(channelId, jRtcChannel);
            result = 0;
        } else {
            result = 7;
        }
        return result;
    }

    /**
     * 离开meeting
     *
     * @param channelId meeting id
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int leaveChannel(String channelId) {
        // An unknown id logs and returns 7. This method does not remove the map entry; notifyLeave
        // removes it.
        JRTCLog.info(TAG, "leaveChannel");
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "leaveChannel channel not find");
            return 7;
        }
        return jRtcChannel.leaveChannel();
    }

    /**
     * 采集并预览本地视频数据 同时设置local rander属性
     *
     * @param camera 摄像头信息，来源于getCamera()接口
     * @param startPreview  采集开始，预览开始
     * @param enable      true 开始预览，false：停止预览
     * @return JRTCVideoCanvas 预览对象
     */
    @Override
    public JRTCVideoCanvas startLocalVideoDevice(JRTCMediaDeviceCamera camera, int startPreview, boolean enable) {
        JRTCLog.info(TAG, "startLocalVideoDevice");
        // When enable is true, the given camera is started through the media device and the
        // returned canvas is kept. The stop path passes the kept canvas to stopVideo and returns
        // that same canvas. If no start has happened yet, both are null. startPreview is passed to
        // the media device unchanged.
        if (enable) {
            localCanvas = mMediaDevice.startCameraVideo(camera, startPreview);
            return localCanvas;
        } else {
            mMediaDevice.stopVideo(localCanvas);
            return localCanvas;
        }
    }

    /**
     * 设置本地音频是否发布（发言）
     *
     * @param channelId 频道id
     * @param enable   {@code true}表示send, 否则mute
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int publishLocalAudioStream(String channelId, boolean enable) {
        JRTCLog.info(TAG, "publishLocalAudioStream");
        // Same shape as the other per-channel calls below: an id not in the map logs and returns
        // 7, otherwise the channel's own result code is returned unchanged.
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "publishLocalAudioStream channel not find");
            return 7;
        }
        return jRtcChannel.publishAudioStream(enable);
    }

    /**
     * 设置本地视频是否发布
     *
     * @param channelId 频道id
     * @param enable   {@code true}表示发布, 否则不发布
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int publishLocalVideoStream(String channelId, boolean enable) {
        JRTCLog.info(TAG, "publishLocalVideoStream");
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "publishLocalVideoStream channel not find");
            return 7;
        }
        return jRtcChannel.publishVideoStream(enable);
    }

    /**
     * 播放/静音远端音频流
     *
     * @param channelId 频道id
     * @param uid      与会者UserId
     * @param play     true 播放，false 停止播放
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int playRemoteAudioStream(String channelId, String uid, boolean play) {
        JRTCLog.info(TAG, "playRemoteAudioStream");
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "playRemoteAudioStream channel not find");
            return 7;
        }
        // play is passed straight to the channel's subscribeParticipantAudio for that uid.
        return jRtcChannel.subscribeParticipantAudio(uid, play);
    }

    /**
     * 播放远端视频流
     *
     * @param channelId 频道id
     * @param uid      与会者UserId
     * @param play     true 播放，false 停止播放
     * @param width    远端视频流宽度
     * @param height   远端视频流高度
     * @return JRTCVideoCanvas
     */
    @Override
    public JRTCVideoCanvas playRemoteVideoStream(String channelId, String uid, boolean play, int width, int height) {
        JRTCLog.info(TAG, "playRemoteVideoStream");
        JRTCChannel jRtcChannel = getChannel(channelId);
        // Unknown ids give null here rather than 7, because this method returns a canvas.
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "playRemoteVideoStream channel not find");
            return null;
        }
        return jRtcChannel.playVideoStream(uid, play, width, height);
    }

    /**
     * 设置静音本地音频
     *
     * @param channelId 频道id
     * @param mute     是否mute麦克风 true不采集麦克风，false采集麦克风,只控制是否采集，不影响发布
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int muteLocalAudioStream(String channelId, boolean mute) {
        JRTCLog.info(TAG, "muteLocalAudioStream");
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "muteLocalAudioStream channel not find");
            return 7;
        }
        return jRtcChannel.muteLocalAudioStream(mute);
    }

    /**
     * 设置静音本地视频, 即停止发布本地视频
     *
     * @param channelId 频道id
     * @param mute     是否mute视频 true不发布视频，false发布视频
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int muteLocalVideoStream(String channelId, boolean mute) {
        JRTCLog.info(TAG, "muteLocalVideoStream");
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "muteLocalVideoStream channel not find");
            return 7;
        }
        // mute is inverted before it reaches publishVideoStream, so muteLocalVideoStream(id, true)
        // does the same as publishLocalVideoStream(id, false).
        return jRtcChannel.publishVideoStream(!mute);
    }

    /**
     * 获取统计数据
     */
    @Override
    public String getStatistics(String channelId) {
        JRTCLog.info(TAG, "getStatistics");
        JRTCChannel jRtcChannel = getChannel(channelId);
        // Returns null for an unknown id; otherwise returns the channel's statistics string as the
        // channel produces it.
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "getStatistics channel not find");
            return null;
        }
        return jRtcChannel.getStatistics();
    }

    /**
     * 发送消息 type消息类型；content消息内容
     */
    @Override
    public int sendMessage(String channelId, String type, String content) {
        JRTCLog.info(TAG, "sendMessage");
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "sendMessage channel not find");
            return 7;
        }
        return jRtcChannel.sendMessage(type, content);
    }

    /**
     * 开启或停止屏幕共享
     * <p>
     * 说明：由本地用户发起，当有本地用户在做屏幕共享时，其他用户请调用requestRemoteControl请求远程控制
     *
     * @param channelId 频道id
     * @param start  true 开启；false 停止
     * @param param  屏幕共享参数
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int enableScreenShare(String channelId, boolean start, ScreenShareParam param) {
        JRTCLog.info(TAG, "enableScreenShare");
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            JRTCLog.error(TAG, "channel not find");
            return 7;
        }
        // start and param go unchanged to the channel's two-argument enableScreenShare.
        return channel.enableScreenShare(start, param);
    }

    /**
     * 开启/停止 屏幕共享数据
     *
     * @param channelId 频道id
     * @param width  屏幕分辩率的宽度
     * @param height 屏幕分辩率的高度
     * @param start     开始共享数据
     * @return JRTCVideoCanvas
     */
    @Override
    public JRTCVideoCanvas startScreenShareVideo(String channelId, int width, int height, boolean start) {
        JRTCLog.info(TAG, "startScreenShareVideo");
        JRTCChannel channel = getChannel(channelId);
        if (channel == null) {
            JRTCLog.error(TAG, "startScreenShareVideo channel not find");
            return null;
        }
        // The stop path always returns null, the same as an unknown id, so callers cannot tell the
        // two apart by the return value. Only the start path yields a canvas.
        if (start) {
            return channel.startScreenShareVideo(width, height);
        } else {
            channel.stopScreenShareVideo();
            return null;
        }
    }

    /**
     * 上传日志到服务器
     * {@link} 外部调用建议放在子线程中调用
     *
     * @param desc 当前查询问题描述
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int uploadLog(String desc) {
        JRTCLog.info(TAG, "uploadLog");
        // The upload runs on the calling thread. The boolean from JRTCLog.uploadLog becomes 0 on
        // success and 7 otherwise.
        if (JRTCLog.uploadLog(desc)) {
            return 0;
        } else {
            return 7;
        }

    }

    /**
     * The three logging overrides forward the tag, message and arguments unchanged to JRTCLog at
     * the matching level.
     */
    @Override
    public void info(String tagFrom, String msg, Object... args) {
        JRTCLog.info(tagFrom, msg, args);
    }

    @Override
    public void error(String tagFrom, String msg, Object... args) {
        JRTCLog.error(tagFrom, msg, args);
    }

    @Override
    public void debug(String tagFrom, String msg, Object... args) {
        JRTCLog.debug(tagFrom, msg, args);
    }

    /**
     * 获取网络的链接类型转
     * <br>{@link} 请参考{@link JRTCNetType}中的值
     *
     * @return int 网络类型
     */
    @Override
    public int getNetType() {
        // Returns JRTCNet's own value untranslated. Only onNetChange maps net types to Mtc values.
        return JRTCNet.getInstance().getNetType();
    }

    /**
     * 是否有网络
     *
     * @return boolean  true 有网络，false 无网络
     */
    @Override
    public boolean hasNet() {
        return JRTCNet.getInstance().hasNet();
    }

    /**
     * 返回高级控制操作的接口对象，具体参见{@link JRTCAdvanced}
     *
     * @return JRTCAdvanced 高级控制操作对象
     */
    @Override
    public JRTCAdvanced getAdvanced() {
        // Null after destroy, because destroy nulls mAdvanced.
        return mAdvanced;
    }


    @Override
    public void setAudioFrameCallback(JRTCAudioFrameCallback audioFrameCallback) {
        // There are three cases. Null clears the field and removes this engine from ZmfAudio input
        // and output. A new callback while one is already set only replaces the field and keeps
        // the Zmf registrations. The first callback registers both directions and then sets the
        // field. Frames that arrive between the registration and the field write see null and are
        // skipped by the hooks.
        if (audioFrameCallback == null) {
            mAudioFrameCallback = null;
            ZmfAudio.inputRemoveCallback(this);
            ZmfAudio.outputRemoveCallback(this);
            JRTCLog.info(TAG, "setAudioFrameCallback null");
        } else if (this.mAudioFrameCallback != null) {
            mAudioFrameCallback = audioFrameCallback;
            JRTCLog.info(TAG, "setAudioFrameCallback, callback exit");
        } else {
            ZmfAudio.inputAddCallback(this);
            ZmfAudio.outputAddCallback(this);
            mAudioFrameCallback = audioFrameCallback;
            JRTCLog.info(TAG, "setAudioFrameCallback");
        }
    }

    @Override
    public void setVideoFrameCallback(JRTCVideoFrameCallback videoFrameCallback) {
        // Same three cases as setAudioFrameCallback, except that ZmfVideo returns handles. The
        // first non-null callback stores the capture and render handles. Null removes the hooks by
        // those handles and logs both removal results. Replacing one callback with another keeps
        // the existing handles.
        if (videoFrameCallback == null) {
            mVideoFrameCallback = null;
            int removeHandle = ZmfVideo.captureRemoveCallback(mCaptureHandle);
            int removeHandle1 = ZmfVideo.renderRemoveCallback(mRenderHandle);
            JRTCLog.info(TAG, String.format(Locale.getDefault(), "setVideoFrameCallback captureRemoveResult:%d renderRemoveResult:%d", removeHandle, removeHandle1));
        } else if (this.mVideoFrameCallback != null) {
            mVideoFrameCallback = videoFrameCallback;
            JRTCLog.info(TAG, "setVideoFrameCallback, callback exit");
        } else {
            mCaptureHandle = ZmfVideo.captureAddCallback(this);
            mRenderHandle = ZmfVideo.renderAddCallback(this);
            mVideoFrameCallback = videoFrameCallback;
            JRTCLog.info(TAG, String.format(Locale.getDefault(), "setVideoFrameCallback captureHandle:%d renderHandle:%d", mCaptureHandle, mRenderHandle));

        }
    }

    /**
     * 获取各模块的SDK版本号
     *
     * @return 返回对应的模块的SDK版本号
     */
    @Override
    public String getVersionInfo() {
        JRTCLog.info(TAG, "getVersionInfo");
        StringBuilder builder = new StringBuilder();
        // Builds one line per module, each ending in a newline. The first line is the SDK version
        // from getSdkVersion followed by a fixed tag in parentheses. The other five lines come
        // straight from the MtcVer, Zmf and MtcConf version calls.
        builder.append("JRTC:").append(getSdkVersion()).append("(202410101)\n")
                .append("Mtc:").append(MtcVer.Mtc_GetVersion()).append("\n")
                .append("Avatar:").append(MtcVer.Mtc_GetAvatarVersion()).append("\n")
                .append("Grape:").append(Zmf.getVersion()).append("\n")
                .append("Jsm:").append(MtcConf.Mtc_GetJsmVersion()).append("\n")
                .append("Lemon:").append(MtcVer.Mtc_GetLemonVersion()).append("\n");
        return builder.toString();
    }

    /**
     * 获取当前使用摄像头
     *
     * @return JRTCMediaDeviceCamera
     */
    @Override
    public JRTCMediaDeviceCamera getCamera() {
        // This and the camera, speaker and audio-route calls below pass straight to mMediaDevice
        // and return its results unchanged. None of them needs a channel.
        return mMediaDevice.getCamera();
    }

    /**
     * 获取可用摄像头列表
     *
     * @return List of JRTCMediaDeviceCamera
     */
    @Override
    public List<JRTCMediaDeviceCamera> getAllCameras() {
        return mMediaDevice.getCameras();
    }


    /**
     * 切换摄像头
     *
     * @param camera 摄像头信息，来源于getCamera()、getCameras()接口
     */
    @Override
    public int switchCamera(JRTCMediaDeviceCamera camera) {
        return mMediaDevice.switchCamera(camera);
    }


    /**
     * 设置与会者 音频的输出与暂停 （主播看到的）
     *
     * @param channelId 频道ID
     * @param enable  true 输出，false 暂停
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int enableAudioOutput(String channelId, boolean enable) {
        // Per-channel, like the stream calls: an unknown id returns 7.
        JRTCChannel jRtcChannel = getChannel(channelId);
        if (jRtcChannel == null) {
            JRTCLog.error(TAG, "channel not find");
            return 7;
        }
        return jRtcChannel.enableAudioOutput(enable);
    }

    /**
     * 开启关闭系统扬声器
     *
     * @param enableSpeakerphone true 开启， false 关闭
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int enableSpeaker(boolean enableSpeakerphone) {
        return mMediaDevice.enableSpeaker(enableSpeakerphone);
    }

    /**
     * 设置摄像头焦点，影响自动对焦
     *
     * @param x 点击焦点的x位置，一般是预览View的x位置
     * @param y 点击焦点的y位置，一般是预览View的y位置
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int setCameraFocus(float x, float y) {
        return mMediaDevice.setCameraFocus(x, y);
    }

    /**
     * 获取当前摄像头支持的最大焦距
     *
     * @return 最大焦距
     */
    @Override
    public int getCameraMaxZoom() {
        return mMediaDevice.getCameraMaxZoom();
    }

    /**
     * 设置摄像头焦距
     *
     * @param zoom 焦距，范围：0 — 最大焦距
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int setCameraZoom(int zoom) {
        return mMediaDevice.setCameraZoom(zoom);
    }

    /**
     * 判断是否支持闪光灯
     *
     * @return true 支持
     */
    @Override
    public boolean isCameraTorchSupported() {
        return mMediaDevice.isCameraTorchSupported();
    }

    /**
     * 开启或关闭闪光灯
     *
     * @param on true 开启，false 关闭
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int setCameraTorchOn(boolean on) {
        return mMediaDevice.setCameraTorchOn(on);
    }

    /**
     * 设置摄像头曝光等级
     *
     * @param level 曝光等级
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int setCameraExposureLevel(int level) {
        return mMediaDevice.setCameraExposureLevel(level);
    }

    /**
     * 获得音频输出类型
     * {@link} 请参考{@link JRTCAudioRouteType}中的值
     *
     * @return 音频输出类型，对应{@link JRTCAudioRouteType}
     */
    @Override
    public int getAudioRoute() {
        return mMediaDevice.getAudioRouteType();
    }

    /**
     * 设置媒体数据传输的配置信息，如果不调用该方法，则以默认配置传输。建议入会前调用，方可生效
     *
     * @param mediaConfig 媒体数据传输的配置信息
     * @return 请参考{@link JRTCChannelState}中的值
     */
    @Override
    public int setMediaConfig(JRTCMediaConfig mediaConfig) {
        // A null config is rejected with 7 and the previous one stays in place. Otherwise the same
        // object is stored here and on the media device, so later changes the caller makes to it
        // are seen by both.
        if (mediaConfig == null) {
            JRTCLog.error(TAG, "setMediaConfig mediaConfig cannot be null");
            return 7;
        }
        mMediaConfig = mediaConfig;
        mMediaDevice.mediaConfig = mediaConfig;
        return 0;
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        // Every notice is logged before it is decoded, with a null info shown as empty.
        JRTCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, (info == null ? "" : info));
        // Conf is an inner class of JRTCChannelNotify, so an outer instance is created only to
        // construct it. conf.type selects one of the branches below. Notices of any other type
        // fall through to the name checks at the end.
        JRTCChannelNotify notify = new JRTCChannelNotify();
        JRTCChannelNotify.Conf conf = notify.new Conf(name, info);
        // Join accepted. The notice's conference id picks the channel. The channel's number,
        // screen sharer, title, session id and quality grade are copied in, and the screen user is
        // mirrored into mChannelInfo for channel-update handlers.
        if (conf.type == 1) {
            JRTCChannelImpl jrtc = getConfChannel(conf.joinOk.confId);
            if (jrtc != null) {
                jrtc.mChannelNumber = conf.joinOk.number;
                jrtc.mScreenUserId = conf.joinOk.screenUserId;
                jrtc.mScreenRenderId = conf.joinOk.screenRenderId;
                jrtc.mTitle = conf.joinOk.title;
                jrtc.mSessionId = conf.joinOk.sessionId;
                jrtc.mMaxResolution = conf.joinOk.qualityGrade;
                jrtc.mChannelInfo.screenUserId = jrtc.mScreenUserId;
                // Each listed participant becomes a JRTCChannelParticipant, except one whose role
                // maps to 3. For that one, only its uri is recorded, as mDeliveryUri.
                for (JRTCChannelNotify.Conf.Partp partp : conf.joinOk.partps) {
                    // translateFromMtcRole tests 0x400, then 0x200, then 0x100. So a role of 0x100
                    // alone maps to 3 and is filtered out, while 0x500 maps to 1 and is kept.
                    if (translateFromMtcRole(partp.role) == 3) {
                        jrtc.mDeliveryUri = partp.uri;
                        JRTCLog.info(TAG, "filter delivery");
                        continue;
                    }
                    // A participant is self when its user id equals the channel's uid. That
                    // participant is also kept as mSelfParticipant.
                    JRTCChannelParticipant participant = new JRTCChannelParticipant(TextUtils.equals(partp.userId, jrtc.mUid), jrtc, mMediaDevice);
                    participant.setUserId(partp.userId);
                    participant.setRenderId(partp.uri);
                    // A state of 12 sets both flags, 8 gives audio only, and 4 gives video only;
                    // see the two bit helpers.
                    participant.setAudio(hasAudioFromMtcRoleState(partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(partp.state));
                    participant.setType(translateFromMtcRole(partp.role));

                    jrtc.mParticipants.add(participant);
                    if (participant.isSelf()) {
                        jrtc.mSelfParticipant = participant;
                    }
                }
                jrtc.mCustomProperty = conf.joinOk.customProperty;
                // notifyJoin is posted first because its runnable moves the channel from state 1
                // to 2, and the channel-update and other-joined runnables deliver only in state 2.
                // If the runnables run in posting order, handlers see the join before the member
                // list. The self participant gets no other-joined event.
                notifyJoin(jrtc, true, 0, false);
                notifyChannelUpdate(jrtc, false);
                for (JRTCChannelParticipant participant : jrtc.mParticipants) {
                    if (participant.isSelf()) {
                        continue;
                    }
                    notifyOtherJoined(jrtc, participant, false);
                }
            } else {
                JRTCLog.info(TAG, "Join meeting id does not match");
            }
        } else if (conf.type == 2) {
            // Join refused. The raw reason is translated before notifyJoin, whose runnable removes
            // the map entry and resets the state.
            JRTCChannelImpl jrtc = getConfChannel(conf.joinFail.confId);
            if (jrtc != null) {
                notifyJoin(jrtc, false, translateFromMtcReason(conf.joinFail.reason), false);
            } else {
                JRTCLog.info(TAG, "Join meeting id does not match");
            }
        } else if (conf.type == 3) {
            // A leave is reported only when the notice's number equals the channel number stored
            // at join. A mismatch or an unknown conference is dropped without a log.
            JRTCChannelImpl jrtc = getConfChannel(conf.leave.confId);
            if (jrtc != null && conf.leave.number == jrtc.mChannelNumber) {
                notifyLeave(jrtc, translateFromMtcReason(conf.leave.reason), false);
            }
        } else if (conf.type == 6) {
            JRTCChannelImpl jrtc = getConfChannel(conf.addParticipant.confId);
            if (jrtc != null) {
                if (conf.addParticipant.number == jrtc.mChannelNumber) {
                    // A joining participant whose role maps to 3 is not listed. Its uri replaces
                    // mDeliveryUri, a channel update is posted, and the return ends onNotify.
                    if (translateFromMtcRole(conf.addParticipant.partp.role) == 3) {
                        {
                            jrtc.mDeliveryUri = conf.addParticipant.partp.uri;
                            JRTCLog.info(TAG, "filter delivery");
                            dealDeliveryJoin(jrtc);

                            return;
                        }
                    }
                    // Added participants are never marked self. Otherwise they are built like
                    // those in the join-ok list and announced with notifyOtherJoined.
                    JRTCChannelParticipant participant = new JRTCChannelParticipant(false, jrtc, mMediaDevice);
                    participant.setUserId(conf.addParticipant.partp.userId);
                    participant.setRenderId(conf.addParticipant.partp.uri);
                    participant.setAudio(hasAudioFromMtcRoleState(conf.addParticipant.partp.state));
                    participant.setVideo(hasVideoFromMtcRoleState(conf.addParticipant.partp.state));
                    participant.setType(translateFromMtcRole(conf.addParticipant.partp.role));
                    jrtc.mParticipants.add(participant);
                    notifyOtherJoined(jrtc, participant, false);
                } else {
                    JRTCLog.error(TAG, "The conference number is wrong.");
                }
            }
        } else if (conf.type == 7) {
            JRTCChannelImpl jrtc = getConfChannel(conf.removeParticipant.confId);
            if (jrtc != null) {
                if (conf.removeParticipant.number == jrtc.mChannelNumber) {
                    // The participant is removed from the list before notifyOtherLeft is posted,
                    // so handlers get info built from an object no longer in the channel. A user
                    // id that is not found is only logged.
                    JRTCChannelParticipant participant = jrtc.getParticipant(conf.removeParticipant.partp.userId);
                    if (participant != null) {
                        jrtc.mParticipants.remove(participant);
                        notifyOtherLeft(jrtc, participant, false);
                    } else {
                        JRTCLog.error(TAG, "No such member");
                    }
                } else {
                    JRTCLog.error(TAG, "The conference number is wrong.");
                }
            }
        } else if (conf.type == 8) {
            JRTCChannelImpl jrtc = getConfChannel(conf.participantChanged.confId);
            if (jrtc != null) {
                if (conf.participantChanged.number == jrtc.mChannelNumber) {
                    JRTCChannelNotify.Conf.ParticipantChanged participantChanged = conf.participantChanged;
                    // Audio, video and role are refreshed in place. notifyUserUpdate's runnable
                    // skips the event if the participant has left the list by the time it runs.
                    JRTCChannelParticipant participant = jrtc.getParticipant(participantChanged.userId);
                    if (participant != null) {
                        participant.setAudio(hasAudioFromMtcRoleState(participantChanged.state));
                        participant.setVideo(hasVideoFromMtcRoleState(participantChanged.state));
                        participant.setType(translateFromMtcRole(participantChanged.role));
                        notifyUserUpdate(jrtc, participant, false);
                    } else {
                        JRTCLog.error(TAG, "No such member");
                    }
                } else {
                    JRTCLog.error(TAG, "The conference number is wrong.");
                }
            }
        } else if (conf.type == 9) {
            JRTCChannelImpl jrtc = getConfChannel(conf.volumeChanged.confId);
            if (jrtc != null) {
                if (conf.volumeChanged.number == jrtc.mChannelNumber) {
                    JRTCChannelNotify.Conf.VolumeChanged volumeChanged = conf.volumeChanged;
                    // mapVolume holds a raw volume per user id. Each value is bucketed by
                    // translateFromMtcVolumeStatus, and an event is raised only when the bucket
                    // changes and the channel config asks for volume notices. For example, raw 45
                    // gives 1, a later 48 stays at 1 and raises nothing, and 72 gives 3 and raises
                    // an event. The stored status is updated even when notices are off.
                    for (String userId : volumeChanged.mapVolume.keySet()) {
                        JRTCChannelParticipant participant = jrtc.getParticipant(userId);
                        if (participant != null) {
                            int status = translateFromMtcVolumeStatus(volumeChanged.mapVolume.get(userId));
                            if (participant.getVolumeStatus() != status) {
                                participant.setVolumeStatus(status);
                                if (jrtc.mChannelConfig.volumeChangeNotify) {
                                    notifyVolumeChange(jrtc, participant, false);
                                }
                            }
                        } else {
                            JRTCLog.error(TAG, "No such member");
                        }
                    }
                } else {
                    JRTCLog.error(TAG, "The conference number is wrong.");
                }
            }
        } else if (conf.type == 10) {
            JRTCChannelImpl jrtc = getConfChannel(conf.errorEvent.confId);
            if (jrtc != null) {
                // On an error event the channel is left while its map entry is still there, and
                // the leave is reported after, which removes the entry.
                leaveChannel(jrtc.mChannelId);
                notifyLeave(jrtc, translateFromMtcReason(conf.errorEvent.reason), false);
            }
        } else if (conf.type == 11) {
            JRTCChannelImpl jrtc = getConfChannel(conf.propChange.confId);
            if (jrtc == null) {
                return;
            }
            // This block runs only when the screen sharer differs from the one stored. Otherwise
            // only the channel-update event below is posted.
            if (!TextUtils.equals(jrtc.mScreenUserId, conf.propChange.screenUserId)) {
                // If this user was the sharer, every channel in the map with a non-empty screen
                // user is counted. This channel still holds its old value here, so it counts
                // itself. Local sharing is stopped only when the count is at most 1. With a second
                // channel still recording a sharer, the share is kept.
                if (TextUtils.equals(jrtc.mUid, jrtc.mScreenUserId)) {
                    //是否还需要停止
                    int count = 0;
                    for (JRTCChannelImpl channel : mRtcChannels.values()) {
                        if (!TextUtils.isEmpty(channel.mScreenUserId)) {
                            count++;
                        }
                    }

                    if (count <= 1) {
                        jrtc.enableScreenShare(false);
                    }
                }
                // The new sharer and render id are stored after the stop decision, because the
                // count above must see the old value.
                jrtc.mScreenRenderId = conf.propChange.screenRenderId;
                jrtc.mScreenUserId = conf.propChange.screenUserId;
                jrtc.mChannelInfo.screenUserId = jrtc.mScreenUserId;
            }

            // Posted for every property-change notice of a known channel, even when the sharer is
            // unchanged.
            notifyChannelUpdate(jrtc, false);
        } else if (conf.type == 12) {
            JRTCChannelImpl jrtc = getConfChannel(conf.messageReceived.confId);
            if (jrtc != null) {
                if (conf.messageReceived.number == jrtc.mChannelNumber) {
                    try {
                        // The message type string is parsed as JSON, and MESSAGE_SENDER is read
                        // with optString, which gives an empty string when the key is absent. A
                        // non-empty fromUserId must equal that sender, or the message is dropped
                        // with a log. When fromUserId is empty, the JSON sender alone is used.
                        // Either way the sender must be a current participant. For example, a type
                        // naming u1 as MESSAGE_SENDER is delivered as u1 when it comes from u1,
                        // and dropped when it comes from u2.
                        JSONObject object = new JSONObject(conf.messageReceived.type);
                        String senderId = object.optString("MESSAGE_SENDER");
                        String fromUserId = conf.messageReceived.fromUserId;
                        if (!TextUtils.isEmpty(fromUserId) && !TextUtils.equals(senderId, fromUserId)) {
                            JRTCLog.error(TAG, "Message sender does not match");
                        } else if (jrtc.getParticipant(senderId) != null) {
                            notifyMessageReceived(jrtc, conf.messageReceived.content, senderId, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If the type is not valid JSON, the notice's fromUserId is used instead,
                        // and only when it is non-empty and belongs to a current participant.
                        if (jrtc.getParticipant(conf.messageReceived.fromUserId) != null && !TextUtils.isEmpty(conf.messageReceived.fromUserId)) {
                            notifyMessageReceived(jrtc, conf.messageReceived.content, conf.messageReceived.fromUserId, false);
                        }
                    }
                } else {
                    JRTCLog.error(TAG, "The conference number is wrong.");
                }
            }
        } else if (conf.type == 17) {
            JRTCChannelImpl jrtc = getConfChannel(conf.netStatus.confId);
            if (jrtc != null) {
                if (conf.netStatus.number == jrtc.mChannelNumber) {
                    // Each listed user found in the channel gets its net status set and a
                    // user-update event. Unknown user ids are skipped without a log.
                    for (JRTCChannelNotify.Conf.PartpNetStatus partpNetStatus : conf.netStatus.partpNetStatusList) {
                        JRTCChannelParticipant participant = jrtc.getParticipant(partpNetStatus.userId);
                        if (participant != null) {
                            participant.setNetStatus(partpNetStatus.status);
                            notifyUserUpdate(jrtc, participant, false);
                        }
                    }
                } else {
                    JRTCLog.error(TAG, "The conference number is wrong.");
                }
            }
        } else if (TextUtils.equals(name, "MtcCliProvisionOkNotification")) {
            notifyClientInitResult(true, false);
        } else if (TextUtils.equals(name, "MtcCliProvisionDidFailNotification")) {
            notifyClientInitResult(false, false);
        }
    }

    /**
     * Linear scan in join order. Returns the first channel whose mConfId matches, or null when
     * none does.
     */
    private JRTCChannelImpl getConfChannel(long confId) {
        for (JRTCChannelImpl jrtc : mRtcChannels.values()) {
            if (jrtc.mConfId == confId) {
                return jrtc;
            }
        }
        return null;
    }

    /**
     * The remote flag is passed to the client thread's post; calls from within this class all pass
     * false. When the runnable runs, a channel not in state 1 is logged and skipped. Success sets
     * state 2. Failure removes the map entry there, on the client thread, and sets state 0. Every
     * handler then gets onSelfJoined with the channel's self user.
     */
    void notifyJoin(JRTCChannelImpl jRtcChannel, boolean result, int reason, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyJoin", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 1) {
                    JRTCLog.error(TAG, "Notification join, the status is abnormal %d", jRtcChannel.mState);
                    return;
                }
                JRTCLog.info(TAG, "Join result: %b reason: %d", result, reason);
                if (result) {
                    jRtcChannel.setState(2, true);
                } else {
                    mRtcChannels.remove(jRtcChannel.mChannelId);
                    jRtcChannel.setState(0, true);
                }
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onSelfJoined(jRtcChannel.mChannelId, result, reason, jRtcChannel.getSelfUser());
                }
            }
        }, remote);
    }

    /**
     * Unlike notifyJoin, this removes the map entry at once on the calling thread, so later
     * notices for this conference find no channel. The runnable skips a channel already in state
     * 0, so two leave reports for the same channel raise only one onSelfLeft.
     */
    void notifyLeave(JRTCChannelImpl jRtcChannel, int reason, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyLeave", remote);
        mRtcChannels.remove(jRtcChannel.mChannelId);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState == 0) {
                    JRTCLog.error(TAG, "notify leave, the status is abnormal %d", jRtcChannel.mState);
                    return;
                }
                JRTCLog.info(TAG, "leave reason:%d", reason);
                jRtcChannel.setState(0, true);
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onSelfLeft(jRtcChannel.mChannelId, reason);
                }
            }
        }, remote);
    }

    /**
     * No state check here: the old and new states are logged and forwarded to every handler as
     * given.
     */
    void notifySelfJoinStateChange(JRTCChannelImpl jRtcChannel, int state, int oldState, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifySelfJoinStateChange", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JRTCLog.info(TAG, "State change %d->%d", oldState, state);
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onSelfJoinStateChange(jRtcChannel.mChannelId, state, oldState);
                }
            }
        }, remote);
    }

    /**
     * Delivered only in state 2. Handlers get mChannelInfo as it stands when the runnable runs,
     * not as it was when the runnable was posted.
     */
    void notifyChannelUpdate(JRTCChannelImpl jRtcChannel, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyChannelUpdate", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 2) {
                    JRTCLog.error(TAG, "Attribute change, conference status is abnormal");
                    return;
                }
                JRTCLog.info(TAG, "Attribute change");
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onChannelUpdate(jRtcChannel.mChannelId, jRtcChannel.mChannelInfo);
                }
            }
        }, remote);
    }

    /**
     * Like the other member events, this is dropped unless the channel is in state 2 when the
     * runnable runs. The info is built by the channel's getUserInfo at that time.
     */
    private void notifyOtherJoined(JRTCChannelImpl jRtcChannel, JRTCChannelParticipant participant, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyOtherJoined", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 2) {
                    JRTCLog.error(TAG, "User joins, the conference status is abnormal.");
                    return;
                }
                JRTCLog.info(TAG, "User joins %s", participant.getUserId());
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onOtherJoined(jRtcChannel.mChannelId, jRtcChannel.getUserInfo(participant));
                }
            }
        }, remote);
    }

    /**
     * Also requires state 2, so a member who leaves while the join result is still pending gets no
     * onOtherLeft event.
     */
    private void notifyOtherLeft(JRTCChannelImpl jRtcChannel, JRTCChannelParticipant participant, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyOtherLeft", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 2) {
                    JRTCLog.error(TAG, "The user leaves, the conference status is abnormal.");
                    return;
                }
                JRTCLog.info(TAG, "User leaves %s", participant.getUserId());
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onOtherLeft(jRtcChannel.mChannelId, jRtcChannel.getUserInfo(participant));
                }
            }
        }, remote);
    }

    /**
     * Besides the state-2 check, the event is dropped if the participant is no longer in the
     * channel's list, for example after a removal notice handled before this runnable ran.
     */
    void notifyUserUpdate(JRTCChannelImpl jRtcChannel, JRTCChannelParticipant participant, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyUserUpdate", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 2) {
                    JRTCLog.error(TAG, "User update, conference status is abnormal");
                    return;
                }
                if (!jRtcChannel.mParticipants.contains(participant)) {
                    return;
                }
                JRTCLog.info(TAG, "User update %s", participant.getUserId());
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onUserUpdate(jRtcChannel.mChannelId, jRtcChannel.getUserInfo(participant));
                }
            }
        }, remote);
    }

    /**
     * Posted only after onNotify has matched the sender to a participant. Delivered in state 2
     * with the content and sender as given.
     */
    private void notifyMessageReceived(JRTCChannelImpl jRtcChannel, String content, String fromUserId, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyMessageReceived", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 2) {
                    JRTCLog.error(TAG, "Received a message, the conference status is abnormal");
                    return;
                }
                JRTCLog.info(TAG, "Received message sent by: %s content: %s", fromUserId, content);
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onMessageReceived(jRtcChannel.mChannelId, fromUserId, content);
                }
            }
        }, remote);
    }

    /**
     * The volume status is read when logging here and read again inside the runnable. If another
     * volume notice changes it in between, handlers get the newer bucket.
     */
    private void notifyVolumeChange(JRTCChannelImpl jRtcChannel, JRTCChannelParticipant participant, boolean remote) {
        JRTCLog.info(TAG, "volume change %s volume:%d", participant.getUserId(), participant.getVolumeStatus());
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (jRtcChannel.mState != 2) {
                    JRTCLog.error(TAG, "volume change, the conference status is abnormal");
                    return;
                }
                JRTCLog.info(TAG, "volume change %s volume:%d", participant.getUserId(), participant.getVolumeStatus());
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onVolumeChange(jRtcChannel.mChannelId, participant.getUserId(), participant.getVolumeStatus());
                }
            }
        }, remote);
    }

    /**
     * A delivery-role join only posts a channel update; no member event is raised for it.
     */
    private void dealDeliveryJoin(JRTCChannelImpl jrtcChannel) {
        notifyChannelUpdate(jrtcChannel, false);
    }

    @Override
    public void onZmfNotify(String name, int cookie, String info) {
        JRTCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, (info == null ? "" : info));
        // Media is an inner class of JRTCNotify, so it is built the same way as Conf in onNotify.
        JRTCNotify notify = new JRTCNotify();
        JRTCNotify.Media media = notify.new Media(name, info);
        // Media types 1 to 3 are reported per render id. Type 4 restarts audio directly on the
        // calling thread without posting, unless the engine has been destroyed.
        if (media.type == 1) {
            notifyRenderReceived(media.renderReceived.renderId, false);
        } else if (media.type == 2) {
            notifyRenderStart(media.renderStart.renderId, false);
        } else if (media.type == 3) {
            notifyVideoError(media.videoError.renderId, false);
        } else if (media.type == 4 && mMediaDevice != null) {
            mMediaDevice.restartAudio();
        }
    }

    /**
     * Unlike the other notify methods, this calls every handler directly on the calling thread,
     * without posting.
     */
    void notifyNeedKeyFrame() {
        JRTCLog.info(TAG, "need key frame");
        for (JRTCEventHandler eventHandler : mCallbacks) {
            eventHandler.onNeedKeyFrame();
        }
    }

    /**
     * On the client thread, each channel whose config publishes local video is asked to bind the
     * camera if needed, before handlers get onCameraUpdate.
     */
    void notifyCameraUpdate(boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyCameraUpdate", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JRTCLog.info(TAG, "Camera change");
                for (JRTCChannelImpl rtc : mRtcChannels.values()) {
                    if (rtc.mChannelConfig.publishLocalVideo) {
                        rtc.bindCameraIfNeed();
                    }
                }
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onCameraUpdate();
                }
            }
        }, remote);
    }

    /**
     * The route type is forwarded unchanged, with no channel or state check.
     */
    void notifyAudioOutputTypeChange(int type, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyAudioOutputTypeChange", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JRTCLog.info(TAG, "audio route change " + type);
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onAudioOutputTypeChange(type);
                }
            }
        }, remote);
    }

    /**
     * The render id is captured now but matched to a canvas only when the runnable runs, reading
     * mMediaDevice at that time.
     */
    private void notifyRenderReceived(final String renderId, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyRenderReceived", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JRTCVideoCanvas canvas = mMediaDevice == null ? null : mMediaDevice.getCanvasByRenderId(renderId);
                // Render events whose id has no canvas in the media device, or that run after
                // destroy, are dropped.
                if (canvas == null) {
                    JRTCLog.error(TAG, "Render object not found");
                    return;
                }
                JRTCLog.info(TAG, "Received rendering data " + renderId);
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onRenderReceived(canvas);
                }
            }
        }, remote);
    }

    /**
     * Same lookup and drop rule as notifyRenderReceived, ending in onRenderStart.
     */
    private void notifyRenderStart(final String renderId, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyRenderStart", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JRTCVideoCanvas canvas = mMediaDevice == null ? null : mMediaDevice.getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JRTCLog.error(TAG, "Render object not found");
                    return;
                }
                JRTCLog.info(TAG, "Start of rendering");
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onRenderStart(canvas);
                }
            }
        }, remote);
    }

    /**
     * Same lookup and drop rule as notifyRenderReceived, ending in onVideoError.
     */
    private void notifyVideoError(final String renderId, boolean remote) {
        JRTCLog.info(TAG, "async:%b notifyVideoError", remote);
        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JRTCVideoCanvas canvas = mMediaDevice == null ? null : mMediaDevice.getCanvasByRenderId(renderId);
                if (canvas == null) {
                    JRTCLog.error(TAG, "Render object not found");
                    return;
                }
                JRTCLog.info(TAG, "video error");
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onVideoError(canvas);
                }
            }
        }, remote);
    }

    /**
     * Not tied to a channel, so there is no state check. The provisioning result goes to every
     * handler.
     */
    private void notifyClientInitResult(final boolean result, boolean remote) {
        JRTCLog.info(TAG, "notifyClientInitResult  result:%b", result);

        JRTCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (JRTCEventHandler eventHandler : mCallbacks) {
                    eventHandler.onClientInitResult(result);
                }
            }
        }, remote);
    }

    @Override
    public void onNetChange(int newType, int oldType) {
        // Both types go through translateToMtcNetType, and net.type is always set to 0 before the
        // Mtc engine is told.
        JRTCLog.info(TAG, "onNetChange");
        JRTCParam.Net net = new JRTCParam.Net();
        net.type = 0;
        net.newNetType = translateToMtcNetType(newType);
        net.oldNetType = translateToMtcNetType(oldType);
        MtcEngine.getInstance().netChange(net);
    }

    /**
     * 音频输入的数据回调
     *
     * @param name         输入的名称
     * @param cookie
     * @param timestamp    时间戳
     * @param data         音频数据既pcm数据，用户可以根据实际需求对数据进行处理
     * @param size         音频数据的字节数
     * @param channelCount 返回声道数
     * @param bitsPerSample 指明每个采样点的样本大小
     */
    @Override
    public void onAudioInputFrame(String name, int cookie, int timestamp, ByteBuffer data, int size, int channelCount, int bitsPerSample) {
        // The field is read once into a local, so a concurrent setAudioFrameCallback(null) between
        // the check and the call cannot cause a NullPointerException. Frames are forwarded with
        // all arguments unchanged.
        JRTCAudioFrameCallback audioFrameCallback = mAudioFrameCallback;
        if (audioFrameCallback != null) {
            audioFrameCallback.onAudioInputFrame(name, cookie, timestamp, data, size, channelCount, bitsPerSample);
        }
    }


    /**
     * 音频输出的数据回调，输出数据为播放前的数据
     *
     * @param name      输出的名称
     * @param cookie
     * @param timestamp 时间戳
     * @param data      音频数据既pcm数据，用户可以根据实际需求对数据进行处理
     */
    @Override
    public void onAudioOutputFrame(String name, int cookie, int timestamp, ByteBuffer data) {
        // Same local copy as the input hook, for frames on the output side.
        JRTCAudioFrameCallback audioFrameCallback = mAudioFrameCallback;
        if (audioFrameCallback != null) {
            audioFrameCallback.onAudioOutputFrame(name, cookie, timestamp, data);
        }
    }

    /**
     * 捕获视频数据回调，可以获取原始的视频数据
     *
     * @param id          capture/render ID。CAPTURE_ID_SCREEN/RENDER_ID_RECV 表示分享数据
     * @param callbackId
     * @param timestamp   时间戳
     * @param fmt         YUV 格式
     * @param size        数据的字节数
     * @param data        视频数据
     */
    @Override
    public boolean onFrame(String id, int callbackId, int timestamp, int fmt, int[] size, ByteBuffer data) {
        // Capture frames go to onVideoCaptureFrame. True is returned whether or not a callback is
        // set.
        JRTCVideoFrameCallback videoFrameCallback = mVideoFrameCallback;
        if (videoFrameCallback != null) {
            videoFrameCallback.onVideoCaptureFrame(id, callbackId, timestamp, fmt, size, data);
        }
        return true;
    }

    /**
     * 渲染视频数据回调，可以获取解码和算法之后的视频数据
     *
     * @param id         capture/render ID。CAPTURE_ID_SCREEN/RENDER_ID_RECV 表示分享数据
     * @param callbackId
     * @param timestamp  时间戳
     * @param fmt        YUV 格式
     * @param width      帧宽度
     * @param height     帧高度
     * @param data       视频数据
     * @param rotation   方向
     */
    @Override
    public boolean onFrame(String id, int callbackId, int timestamp, int fmt, int width, int height, ByteBuffer data, int rotation) {
        // Render frames go to onVideoRenderFrame through the same local copy. True is returned in
        // every case.
        JRTCVideoFrameCallback videoFrameCallback = mVideoFrameCallback;
        if (videoFrameCallback != null) {
            videoFrameCallback.onVideoRenderFrame(id, callbackId, timestamp, fmt, width, height, data, rotation);
        }
        return true;
    }

    /**
     * Audio is the bit with value 8: a state of 12 or 8 gives true, and a state of 4 gives false.
     */
    private boolean hasAudioFromMtcRoleState(int state) {
        return (state & 8) > 0;
    }

    /**
     * Video is the bit with value 4: a state of 12 or 4 gives true, and a state of 8 gives false.
     */
    private boolean hasVideoFromMtcRoleState(int state) {
        return (state & 4) > 0;
    }

    /**
     * Maps Mtc reasons to the codes passed to onSelfJoined and onSelfLeft. Several Mtc values
     * share a result: 0 and 2001 both give 0, 2005 and 2106 both give 104, and 2602 through 2606
     * all give 14. Any unlisted value, for example 9999, becomes 100.
     */
    private int translateFromMtcReason(int reason) {
        switch (reason) {
            case 0:
            case 2001:
                return 0;
            case 2005:
            case 2106:
                return 104;
            case 2103:
                return 102;
            case 2108:
                return 103;
            case 2601:
                return 11;
            case 2602:
            case 2603:
            case 2604:
            case 2605:
            case 2606:
                return 14;
            case 2607:
                return 13;
            case 2608:
                return 15;
            default:
                return 100;
        }
    }

    /**
     * Higher bits win: 0x400 gives 1, else 0x200 gives 2, else 0x100 gives 3, else 0. So 0x300
     * gives 2, 0x700 gives 1, and a role with none of these bits gives 0.
     */
    private int translateFromMtcRole(int role) {
        if ((role & 0x400) > 0) {
            return 1;
        } else if ((role & 0x200) > 0) {
            return 2;
        } else if ((role & 0x100) > 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Buckets a raw volume into 0 to 4: 0 up to 30 gives 0, 30 up to 50 gives 1, 50 up to 70 gives
     * 2, and 70 up to 80 gives 3. Everything else, including 80 and above and any negative value,
     * gives 4; for example, 85 and -1 both give 4.
     */
    private int translateFromMtcVolumeStatus(int volume) {
        if (volume >= 0 && volume < 30) {
            return 0;
        } else if (volume >= 30 && volume < 50) {
            return 1;
        } else if (volume >= 50 && volume < 70) {
            return 2;
        } else if (volume >= 70 && volume < 80) {
            return 3;
        } else {
            return 4;
        }
    }


    /**
     * 获取sdk版本信息
     */
    @Override
    public String getSdkVersion() {
        // Fixed string, which getVersionInfo prints on its first line.
        return "4.0.3";
    }

    /**
     * Maps this SDK's net types to Mtc values: 2 to 0, 1 to 256, 3 to 2304, and any other value to
     * -2.
     */
    private int translateToMtcNetType(int type) {
        if (type == 2) {
            return 0;
        } else if (type == 1) {
            return 256;
        } else if (type == 3) {
            return 2304;
        }
        return -2;
    }

    /**
     * Levels 0, 1 and 2 pass through unchanged. Every other value, including negatives and
     * anything above 2, becomes 3.
     */
    private int translateToMtcSdkLog(int logLevel) {
        if (logLevel == 0) {
            return 0;
        } else if (logLevel == 1) {
            return 1;
        } else if (logLevel == 2) {
            return 2;
        }
        return 3;
    }
}
