/*
 * Base class for room event callbacks. Every method has an empty body and none is abstract, so a
 * subclass overrides only the events it needs and any other event is dropped. An override need not
 * call super, since each default does nothing. The class has no fields, so a handler instance
 * carries no state of its own between callbacks.
 */
package com.baidu.rtc;

import android.os.Bundle;

import com.baidu.rtc.logreport.HUDStatistics;
import com.baidu.rtc.model.Constants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class IRtcEventHandler {

    // 产生错误信息回调
    public void onError(int errorCode, String msg, Bundle value) {
    }

    // 产生告警信息回调
    public void onWarning(int warningCode, String msg, Bundle value) {
    }

    public void onAudioVolumeIndication(Constants.RtcRoomAudioLevel[] users){
    }

    /**
     * 加入房间成功回调
     *
     * @param roomID  房间名
     * @param uid     用户id
     * @param elapsed 加入房间总耗时
     */
    public void onLoginSuccess(long roomID, long uid, int elapsed) {

    }

    // 网络质量回调
    public void onNetworkQuality(long uid, int downLinkQuality, int upLinkQuality) {

    }

    // 首次视频帧解码成功回调
    public void onFirstVideoFrame(long uid, int width, int height) {

    }


    // 视频分辨率或旋转角变化回调
    public void onVideoSizeChanged(long uid, int width, int height) {

    }

    // 有用户加入回调
    public void onRemoteUserJoinRoom(long userId, String userName) {
    }

    // 有用户离开回调
    public void onRemoteUserLeaveRoom(long userId, String userName) {
    }

    // 某个用户暂停/恢复发送音频流回调
    public void onRemoteUserAudioAvailable(long userId, String userName, boolean available) {
    }

    // 某个用户暂停/恢复发送视频流回调
    public void onRemoteUserVideoAvailable(long userId, String userName, boolean available) {
    }

    // 服务器和 SDK 断开/再度连接回调
    public void onConnectionStateChanged(int state, int reason) {
    }

    //rtc server通知开启relay到往直播服务器回调
    public void onStartMediaRelayState(int state) {
    }

    //rtc server通知relay到往直播服务器结束回调
    public void onStopMediaRelayState(int state) {
    }

    public void onMediaStateChanged(boolean isSend, int state) {
    }

    public void onSendMediaState(int type, int state) {
    }

    // 本地网络状态改变
    public void onNetworkChanged(boolean isOnline) {
    }

    // 用户被踢
    public void onUserKickOff(long uid) {
    }

    // 用户被禁言
    public void onUserShutUp(long uid) {
    }

    // 用户被取消禁言
    public void onUserDisShutUp(long uid) {
    }

    //房间被终止
    public void onRoomDisbanded() {
    }

    /**
     * Reports the outcome of a role switch as a code and a message only; unlike onError it carries
     * no Bundle.
     */
    public void onSwitchRole(int errorCode, String msg) {
    }

    // PK推拉流PK切断通知
    public void onPullDemoteState(long curUid, int code, int streamType) {
    }

    //Live推拉流状态回调
    public void onLivePublishState(Constants.RtcLiveTransferMode liveTransferMode, String liveTranscodingUrl, int state) {
    }

    // 视频上下行速率参数统计
    public void onEngineStatisticsInfo(boolean isSend, List<HUDStatistics> streamInfos) {
    }

    public void onMediaQuality(boolean isVideo, int quality) {
    }

    public void onPhoneState(int state) {
    }

    /**
     * SEI 通知
     *
     * @param uid 对应的远端用户 ID
     * @param seiUnitList 收到的数据
     */
    public void onRecvSEI(long uid, byte[] seiUnitList) {

    }

    /**
     * The default ignores the buffer. An override that reads with relative get calls moves its
     * position, so read through duplicate() if the same buffer must be read again.
     */
    public void onRoomDataMessage(ByteBuffer bytebufferData) {

    }

    public void onUserMessage(long uid, String attribute) {

    }

    public void onSendBitrateEstimation(int targetBitrateBps, String rid) {
    }

    public void onStreamChangedState(long remoteId, String rid, int state, ArrayList<Constants.RtcStream> baseVideoInfos) {

    }

    public void onUserAttribute(long remoteId, String attribute) {
    }

    /**
     * 通知 superResolution 生效回调
     *
     * @param useSuperResolution superResolution 是否生效
     */
    public void onUserSuperResolutionEnabled(long uid, boolean useSuperResolution,int superResolutionLevel){

    }
    /**
     * 通知屏幕录制回调
     * @param state  屏幕录制状态
     * @param resolutionSetLessthan1080P  是否因分辩率太大被降到1080p
     */
    public void onScreenCaptureStateChanged(int state,int resolutionSetLessthan1080P) {
    }
}
