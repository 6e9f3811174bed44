/*
 * Command name strings for chat messaging, each equal to its own constant name. Extending the
 * library's base command constants lets callers reach both sets through one interface. There are
 * send and receive commands for one-to-one and group chat, each for text and audio, plus separate
 * UPDATA_ audio-send commands.
 */
package com.pelletra.common;

import com.pelletra.lib.nettyclient.constant.CmdConstant;

/**
 * 业务层的命令常量
 */
public interface XmxxCmdConstant extends CmdConstant {

    String IM_PUSH      = "IM_PUSH";        // 收到 端上发消息操作后 云端 向端上发送的消息推送
    String IM_CALL_RESULT      = "IM_CALL_RESULT";


    String CHAT_TEXT_SEND    = "CHAT_TEXT_SEND";        // 发送文字消息
    String CHAT_TEXT_RECEIVE    = "CHAT_TEXT_RECEIVE"; // 接收文字消息
    String CHAT_AUDIO_SEND    = "CHAT_AUDIO_SEND"; // 发送语音消息
    String UPDATA_CHAT_AUDIO_SEND    = "UPDATA_CHAT_AUDIO_SEND"; // 发送语音消息
    String CHAT_AUDIO_RECEIVE  = "CHAT_AUDIO_RECEIVE"; // 接收语音消息

    String CHAT_GROUP_TEXT_SEND = "CHAT_GROUP_TEXT_SEND";//发送群文字
    String CHAT_GROUP_TEXT_RECEIVE = "CHAT_GROUP_TEXT_RECEIVE";//接收群消息
    String CHAT_GROUP_AUDIO_SEND = "CHAT_GROUP_AUDIO_SEND";//发送群语音
    String UPDATA_CHAT_GROUP_AUDIO_SEND = "UPDATA_CHAT_GROUP_AUDIO_SEND";//发送群语音
    String CHAT_GROUP_AUDIO_RECEIVE  = "CHAT_GROUP_AUDIO_RECEIVE";//接收群语音
}
