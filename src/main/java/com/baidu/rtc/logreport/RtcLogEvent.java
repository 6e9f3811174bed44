/*
 * Names the RTC engine's logging events, each with a string name and an integer flag that is 0 or
 * 1. The constants run roughly by stage: generic levels, API calls, engine callbacks, websocket
 * signaling, publisher and subscriber peer connection setup, camera and audio devices, encoders,
 * decoders, mixing and rendering. Each constant is built by one of two constructors. The
 * one-argument form leaves the flag at its default of 0, and the two-argument form writes the
 * given value. Every constant passes its own identifier as the name, so eventName equals name()
 * here; renaming a constant without its string would make them differ.
 */
package com.baidu.rtc.logreport;

/**
 * Declaration order fixes each constant's ordinal() and the order of values(), so inserting a
 * constant in the middle shifts the ordinal of every constant after it; anything that stores or
 * compares ordinals would then see different numbers.
 */
public enum RtcLogEvent {
    /**
     * The four level-style events use the one-argument constructor, so their flag stays 0.
     */
    INFO_EVENT("INFO_EVENT"),
    DEBUG_EVENT("DEBUG_EVENT"),
    TRACE_EVENT("TRACE_EVENT"),
    ERROR_EVENT("ERROR_EVENT"),

    //初始化rtc engine
    INIT_SDK("INIT_SDK", 1),
    /**
     * SET_CONFIG takes the one-argument constructor and keeps flag 0, while INIT_SDK just above
     * passes 1.
     */
    SET_CONFIG("SET_CONFIG"),

    /**
     * Room login and logout both pass flag 1, as do START_PUBLISH and STOP_PUBLISH below; in this
     * block only DE_INIT_SDK keeps 0.
     */
    LOGIN_RTC_ROOM("LOGIN_RTC_ROOM", 1),
    LOGOUT_RTC_ROOM("LOGOUT_RTC_ROOM", 1),
    DE_INIT_SDK("DE_INIT_SDK"),
    START_PUBLISH("START_PUBLISH", 1),
    STOP_PUBLISH("STOP_PUBLISH", 1),

    /**
     * Starting and stopping a subscription pass 1, while the camera mute, preview and display
     * calls that follow keep 0.
     */
    SUBSCRIBE_STREAM("SUBSCRIBE_STREAM", 1),
    STOP_SUBSCRIBE("STOP_SUBSCRIBE", 1),
    MUTE_CAMERA("MUTE_CAMERA"),
    START_PREVIEW("START_PREVIEW"),
    SET_LOCAL_DISPLAY("SET_LOCAL_DISPLAY"),
    SET_REMOTE_DISPLAY("SET_REMOTE_DISPLAY"),
    STOP_PREVIEW("STOP_PREVIEW"),

    SWITCH_CAMERA("SWITCH_CAMERA"),
    /**
     * Muting the microphone is flagged 1, unlike SWITCH_CAMERA just above it.
     */
    MUTE_MICRO("MUTE_MICRO", 1),

    /**
     * Speaker switching and speaker muting pass 1, while PRESET_LOUD_SPEAKER between them keeps 0.
     */
    SWITCH_LOUND_SPEAKER("SWITCH_LOUND_SPEAKER", 1),
    PRESET_LOUD_SPEAKER("PRESET_LOUD_SPEAKER"),
    MUTE_SPEAKER("MUTE_SPEAKER", 1),

    //------------------transfer-----------------//
    START_ROOM_MEDIA_RELAY("START_ROOM_MEDIA_RELAY"),
    /**
     * All three relay calls and the three external capture and render settings below use the
     * one-argument form, so they carry flag 0.
     */
    STOP_ROOM_MEDIA_RELAY("STOP_ROOM_MEDIA_RELAY"),
    STOP_ROOM_MEDIA_RELAY_ALL("STOP_ROOM_MEDIA_RELAY_ALL"),

    //--------------外部数据输入设置-------------//
    SET_VIDEO_EXTERNAL_CAPTURE("SET_VIDEO_EXTERNAL_CAPTURE"),
    SET_AUDIO_EXTERNAL_CAPTURE("SET_AUDIO_EXTERNAL_CAPTURE"),
    SET_AUDIO_EXTERNAL_RENDER("SET_AUDIO_EXTERNAL_RENDER"),

    /**
     * In the callback group a successful login is 0, while LOGIN_TIMEOUT, LOGIN_ERROR,
     * CONNECTION_LOST, KEEPALIVE_TIMEOUT_ERROR and PEER_CONNECTION_ERROR pass 1.
     */
    RTC_CALLBACK_LOGIN_OK("RTC_CALLBACK_LOGIN_OK"),
    RTC_CALLBACK_LOGIN_TIMEOUT("RTC_CALLBACK_LOGIN_TIMEOUT", 1),
    RTC_CALLBACK_LOGIN_ERROR("RTC_CALLBACK_LOGIN_ERROR", 1),
    RTC_CALLBACK_CONNECTION_LOST("RTC_CALLBACK_CONNECTION_LOST", 1),
    RTC_CALLBACK_USER_JOINED("RTC_CALLBACK_USER_JOINED"),
    RTC_CALLBACK_USER_LEAVING("RTC_CALLBACK_USER_LEAVING"),
    RTC_CALLBACK_USER_STREAM_JOINED("RTC_CALLBACK_USER_STREAM_JOINED"),
    RTC_CALLBACK_USER_VIDEO_ARRIVED("RTC_CALLBACK_USER_VIDEO_ARRIVED"),
    RTC_CALLBACK_USER_VIDEO_REMOVED("RTC_CALLBACK_USER_VIDEO_REMOVED"),
    RTC_CALLBACK_USER_VIDEO_RENDERING("RTC_CALLBACK_USER_VIDEO_RENDERING"),
    /**
     * Audio arrival and removal are flagged 1, whereas the matching video arrival and removal
     * above keep 0.
     */
    RTC_CALLBACK_USER_AUDIO_ARRIVED("RTC_CALLBACK_USER_AUDIO_ARRIVED", 1),
    RTC_CALLBACK_USER_AUDIO_REMOVED("RTC_CALLBACK_USER_AUDIO_REMOVED", 1),
    RTC_CALLBACK_USER_AUDIO_PLAYING("RTC_CALLBACK_USER_AUDIO_PLAYING"),
    RTC_CALLBACK_SO_DOWNLOAD_FAIL("RTC_CALLBACK_SO_DOWNLOAD_FAIL"),
    RTC_CALLBACK_USERD_EXIST_ERROR("RTC_CALLBACK_USERD_EXIST_ERROR"),
    RTC_CALLBACK_KEEPALIVE_TIMEOUT_ERROR("RTC_CALLBACK_KEEPALIVE_TIMEOUT_ERROR", 1),
    /**
     * SIGNAL_ERROR keeps flag 0, although the error callbacks just before and after it pass 1.
     */
    RTC_CALLBACK_SIGNAL_ERROR("RTC_CALLBACK_SIGNAL_ERROR"),
    RTC_CALLBACK_PEER_CONNECTION_ERROR("RTC_CALLBACK_PEER_CONNECTION_ERROR", 1),
    RTC_CALLBACK_STREAM_UP("RTC_CALLBACK_STREAM_UP"),
    RTC_CALLBACK_SENDING_VIDEO_OK("RTC_CALLBACK_SENDING_VIDEO_OK"),
    RTC_CALLBACK_SENDING_AUDIO_OK("RTC_CALLBACK_SENDING_AUDIO_OK"),

    RTC_CALLBACK_SENDING_VIDEO_DOWN("RTC_CALLBACK_SENDING_VIDEO_DOWN"),
    /**
     * Only the audio send-down callback passes 1; the video one on the line above keeps 0.
     */
    RTC_CALLBACK_SENDING_AUDIO_DOWN("RTC_CALLBACK_SENDING_AUDIO_DOWN", 1),
    //------------------transfer stream-----------------//
    /**
     * called when transfer stream success
     */
    RTC_CALLBACK_ROOM_MEDIA_RELAY_SUCCESS("RTC_CALLBACK_ROOM_MEDIA_RELAY_SUCCESS"),
    /**
     * called when transfer stream fail
     */
    RTC_CALLBACK_ROOM_MEDIA_RELAY_ERROR("RTC_CALLBACK_ROOM_MEDIA_RELAY_ERROR"),

    /**
     * 信令注册过程：
     * connect to websocket server
     */
    CONNECT_WS_SERVER("CONNECT_WS_SERVER"),
    /**
     * ws connect to server success
     */
    CONNECT_WS_SERVER_SUCCESS("CONNECT_WS_SERVER_SUCCESS"),
    /**
     * Websocket connect failure and the timeout below pass 1, while the connect attempt and its
     * success above keep 0.
     */
    CONNECT_WS_SERVER_FAIL("CONNECT_WS_SERVER_FAIL", 1),

    CONNECT_WS_SERVER_TIMEOUT("CONNECT_WS_SERVER_TIMEOUT", 1),
    WS_SEND_PUBLISHER_SETUP("WS_SEND_PUBLISHER_SETUP"),
    WS_RECV_PUBLISHER_SETUPED("WS_RECV_PUBLISHER_SETUPED"),
    WS_SEND_PUBLISHER_CONFIGURE("WS_SEND_PUBLISHER_CONFIGURE"),
    WS_RECV_PUBLISHER_ANSWER("WS_RECV_PUBLISHER_ANSWER"),
    /**
     * In the publisher signaling sequence, WEBRTCUP, HANGUP, ERROR_EVENT and HEART_TIMEOUT pass 1.
     * WS_SERVER_TIMEOUT and the send, setup, answer and publisher-event entries keep 0.
     */
    WS_RECV_WEBRTCUP("WS_RECV_WEBRTCUP", 1),

    WS_RECV_SEND_MEDIA_EVENT("WS_RECV_SEND_MEDIA_EVENT"),
    WS_RECV_HANGUP("WS_RECV_HANGUP", 1),
    WS_RECV_DETACHED("WS_RECV_DETACHED"),
    WS_RECV_UBPUBLISHED_SELF("WS_RECV_UBPUBLISHED_SELF"),
    WS_RECV_ERROR_EVENT("WS_RECV_ERROR_EVENT", 1),
    WS_RECV_HEART_TIMEOUT("WS_RECV_HEART_TIMEOUT", 1),
    WS_SERVER_TIMEOUT("WS_SERVER_TIMEOUT"),
    WS_RECV_PUBLISHEREVENT_JOINED("WS_RECV_PUBLISHEREVENT_JOINED"),
    WS_RECV_PUBLISHEREVENT_LEAVING("WS_RECV_PUBLISHEREVENT_LEAVING"),
    WS_RECV_PUBLISHEREVENT_UNPUBLISHED("WS_RECV_PUBLISHEREVENT_UNPUBLISHED"),


    /**
     * The subscriber signaling entries down to WS_RECV_UN_SUBSCRIBE_FAIL all use the one-argument
     * form, so even their fail variants carry flag 0.
     */
    WS_SEND_SUBSCRIBER_SETUP("WS_SEND_SUBSCRIBER_SETUP"),
    WS_RECV_SUBSCRIBER_SETUPED("WS_RECV_SUBSCRIBER_SETUPED"),
    WS_SEND_SUBSCRIBE_USER("WS_SEND_SUBSCRIBE_USER"),
    WS_RECV_SUBSCRIBER_OFFER("WS_RECV_SUBSCRIBER_OFFER"),
    WS_SEND_SUBSCRIBER_ANSWER("WS_SEND_SUBSCRIBER_ANSWER"),
    WS_RECV_SUBSCRIBER_ANSWER_SUCCESS("WS_RECV_SUBSCRIBER_ANSWER_SUCCESS"),
    WS_RECV_SUBSCRIBER_ANSWER_FAIL("WS_RECV_SUBSCRIBER_ANSWER_FAIL"),
    WS_SEND_UN_SUBSCRIBE("WS_SEND_UN_SUBSCRIBE"),
    WS_RECV_UN_SUBSCRIBE_SUCCESS("WS_RECV_UN_SUBSCRIBE_SUCCESS"),
    WS_RECV_UN_SUBSCRIBE_FAIL("WS_RECV_UN_SUBSCRIBE_FAIL"),
    /**
     * Factory start and parameter events keep 0; only CREATE_PEERCONNECTION_FACTORY_FAILED below
     * passes 1.
     */
    CREATE_PEERCONNECTION_FACTORY_START("CREATE_PEERCONNECTION_FACTORY_START"),
    SET_PEERECONNECTION_FACTORY_PARAM("SET_PEERECONNECTION_FACTORY_PARAM"),
    /**
     * create peerconnection factory success
     */
    CREATE_PEERCONNECTION_FACTORY_SUCCESS("CREATE_PEERCONNECTION_FACTORY_SUCCESS"),
    /**
     * create peerconnection factory fail
     */
    CREATE_PEERCONNECTION_FACTORY_FAILED("CREATE_PEERCONNECTION_FACTORY_FAILED", 1),

    /**
     * Publisher peer connection stages form START, SUCCESS, FAILED triples in which only FAILED
     * passes 1. The same pattern repeats for offer creation and for local and remote SDP.
     */
    CREATE_PUBLISHER_PEERCONNECTION_START("CREATE_PUBLISHER_PEERCONNECTION_START"),
    /**
     * create peerconnection success
     */
    CREATE_PUBLISHER_PEERCONNECTION_SUCCESS("CREATE_PUBLISHER_PEERCONNECTION_SUCCESS"),
    /**
     * create peerconnecion fail
     */
    CREATE_PUBLISHER_PEERCONNECTION_FAILED("CREATE_PUBLISHER_PEERCONNECTION_FAILED", 1),

    /**
     * peerconnection create offer sdp String
     */
    PUBLISHER_CREATER_OFFER_START("PUBLISHER_CREATER_OFFER_START"),

    /**
     * peerconnection create offer String success
     */
    PUBLISHER_CREATER_OFFER_SUCCESS("PUBLISHER_CREATER_OFFER_SUCCESS"),
    /**
     * peerconnection create offer String fail
     */
    PUBLISHER_CREATER_OFFER_FAILED("PUBLISHER_CREATER_OFFER_FAILED", 1),

    /**
     * peerconnection set local String
     */
    PUBLISHER_SET_LOCAL_SDP_START("PUBLISHER_SET_LOCAL_SDP_START"),
    /**
     * peerconnection  set  local String success
     */
    PUBLISHER_SET_LOCAL_SDP_SUCCESS("PUBLISHER_SET_LOCAL_SDP_SUCCESS"),
    /**
     * peerconnection set local String fail
     */
    PUBLISHER_SET_LOCAL_SDP_FAILED("PUBLISHER_SET_LOCAL_SDP_FAILED", 1),

    /**
     * Remote SDP creation keeps the triple pattern: START and SUCCESS at 0, FAILED at 1.
     */
    PUBLISHER_CREATE_REMOTE_SDP_START("PUBLISHER_CREATE_REMOTE_SDP_START"),
    /**
     * create remote success
     */
    PUBLISHER_CREATE_REMOTE_SDP_SUCCESS("PUBLISHER_CREATE_REMOTE_SDP_SUCCESS"),
    /**
     * create remote String failed
     */
    PUBLISHER_CREATE_REMOTE_SDP_FAILED("PUBLISHER_CREATE_REMOTE_SDP_FAILED", 1),

    /**
     * set remote String start
     */
    PUBLISHER_SET_REMOTE_SDP_START("PUBLISHER_SET_REMOTE_SDP_START"),
    /**
     * set remote String success
     */
    PUBLISHER_SET_REMOTE_SDP_SUCCESS("PUBLISHER_SET_REMOTE_SDP_SUCCESS"),
    /**
     * set remote String failed
     */
    PUBLISHER_SET_REMOTE_SDP_FAILED("PUBLISHER_SET_REMOTE_SDP_FAILED", 1),

    /**
     * ice connected
     */
    PUBLISHER_ICE_CONNECTED("PUBLISHER_ICE_CONNECTED"),
    /**
     * Publisher ICE disconnected, failed and closed pass 1, while connected above and the selected
     * candidate below keep 0.
     */
    PUBLISHER_ICE_DISCONNECTED("PUBLISHER_ICE_DISCONNECTED", 1),
    PUBLISHER_ICE_FAILED("PUBLISHER_ICE_FAILED", 1),
    /**
     * peerconnection ice closed
     */
    PUBLISHER_ICE_CLOSED("PUBLISHER_ICE_CLOSED", 1),
    PUBLISHER_ICE_SELECTED_CANDIDATE("PUBLISHER_ICE_SELECTED_CANDIDATE"),

    /**
     * peer start send dtls client hello
     */
    PUBLISHER_ICE_DTLS_SEND_CLIENT_HELLO("PUBLISHER_ICE_DTLS_SEND_CLIENT_HELLO"),
    /**
     * The publisher's DTLS handshake steps, first-packet events, missing-packet errors and STUN
     * error all keep flag 0, even though several of them report errors.
     */
    PUBLISHER_ICE_DTLS_RECV_SERVER_HELLO("PUBLISHER_ICE_DTLS_RECV_SERVER_HELLO"),

    PUBLISHER_ICE_DTLS_FINISHED("PUBLISHER_ICE_DTLS_FINISHED"),
    /**
     * peer send first IDR successfully
     */
    PUBLISHER_SEND_FIRST_IDR("PUBLISHER_SEND_FIRST_IDR"),
    /**
     * peer send first video packet successfully
     */
    PUBLISHER_SEND_FIRST_VIDEO_PACKET("PUBLISHER_SEND_FIRST_VIDEO_PACKET"),
    /**
     * peer send first audio packet successfully
     */
    PUBLISHER_SEND_FIRST_AUDIO_PACKET("PUBLISHER_SEND_FIRST_AUDIO_PACKET"),
    /**
     * peer send first video packet failed
     */
    PUBLISHER_NO_VIDEO_PACKET_ERROR("PUBLISHER_NO_VIDEO_PACKET_ERROR"),
    /**
     * peer send first audio packet failed
     */
    PUBLISHER_NO_AUDIO_PACKET_ERROR("PUBLISHER_NO_AUDIO_PACKET_ERROR"),
    /**
     * send stun error
     */
    PUBLISHER_SEND_STUN_ERROR("PUBLISHER_SEND_STUN_ERROR"),

    /**
     * create subscriber PeerConnection start
     */
    CREATE_SUBSCRIBER_PEERCONNECTION_START("CREATE_SUBSCRIBER_PEERCONNECTION_START"),
    /**
     * create subscriber PeerConnection success
     */
    CREATE_SUBSCRIBER_PEERCONNECTION_SUCCESS("CREATE_SUBSCRIBER_PEERCONNECTION_SUCCESS"),
    /**
     * create subscriber PeerConnection failed
     */
    CREATE_SUBSCRIBER_PEERCONNECTION_FAILED("CREATE_SUBSCRIBER_PEERCONNECTION_FAILED", 1),
    /**
     * Subscriber offer and answer creation use the same START, SUCCESS, FAILED triple, with only
     * FAILED passing 1; local and remote SDP setting below follows it too.
     */
    SUBSCRIBER_CREATER_OFFER_START("SUBSCRIBER_CREATER_OFFER_START"),
    /**
     * peerconnection create offer String success
     */
    SUBSCRIBER_CREATER_OFFER_SUCCESS("SUBSCRIBER_CREATER_OFFER_SUCCESS"),
    /**
     * peerconnection create offer String fail
     */
    SUBSCRIBER_CREATER_OFFER_FAILED("SUBSCRIBER_CREATER_OFFER_FAILED", 1),

    SUBSCRIBER_CREATER_ANSWER_START("SUBSCRIBER_CREATER_ANSWER_START"),
    /**
     * create subscriber answer success
     */
    SUBSCRIBER_CREATER_ANSWER_SUCCESS("SUBSCRIBER_CREATER_ANSWER_SUCCESS"),
    /**
     * create subscriber answer failed
     */
    SUBSCRIBER_CREATER_ANSWER_FAILED("SUBSCRIBER_CREATER_ANSWER_FAILED", 1),

    /**
     * start set local answer
     */
    SUBCRIBER_SET_LOCAL_SDP_START("SUBCRIBER_SET_LOCAL_SDP_START"),
    /**
     * set local answer success
     */
    SUBCRIBER_SET_LOCAL_SDP_SUCCESS("SUBCRIBER_SET_LOCAL_SDP_SUCCESS"),
    /**
     * set local answer fail
     */
    SUBCRIBER_SET_LOCAL_SDP_FAILED("SUBCRIBER_SET_LOCAL_SDP_FAILED", 1),

    /**
     * start set remote Offer String
     */
    SUBCRIBER_SET_REMOTE_SDP_START("SUBCRIBER_SET_REMOTE_SDP_START"),
    /**
     * set remote Offer String  success
     */
    SUBCRIBER_SET_REMOTE_SDP_SUCCESS("SUBCRIBER_SET_REMOTE_SDP_SUCCESS"),
    /**
     * set remote Offer String fail
     */
    SUBCRIBER_SET_REMOTE_SDP_FAILED("SUBCRIBER_SET_REMOTE_SDP_FAILED", 1),

    /**
     * ice state connected
     */
    SUBCRIBER_ICE_CONNECTED("SUBCRIBER_ICE_CONNECTED"),
    /**
     * Subscriber ICE disconnected, failed and closed pass 1, mirroring the publisher ICE entries.
     */
    SUBCRIBER_ICE_DISCONNECTED("SUBCRIBER_ICE_DISCONNECTED", 1),

    SUBCRIBER_ICE_FAILED("SUBCRIBER_ICE_FAILED", 1),

    SUBCRIBER_ICE_CLOSED("SUBCRIBER_ICE_CLOSED", 1),
    /**
     * Candidate selection keeps 0, like its publisher counterpart.
     */
    SUBCRIBER_ICE_SELECTED_CANDIDATE("SUBCRIBER_ICE_SELECTED_CANDIDATE"),

    /**
     * dtls start client hello
     */
    SUBCRIBER_ICE_DTLS_SEND_CLIENT_HELLO("SUBCRIBER_ICE_DTLS_SEND_CLIENT_HELLO"),

    SUBCRIBER_ICE_DTLS_RECV_SERVER_HELLO("SUBCRIBER_ICE_DTLS_RECV_SERVER_HELLO"),

    /**
     * dtls client finished
     */
    SUBCRIBER_ICE_DTLS_FINISHED("SUBCRIBER_ICE_DTLS_FINISHED"),

    /**
     * get first IDR frame successfully
     */
    SUBCRIBER_RECV_FIRST_IDR("SUBCRIBER_RECV_FIRST_IDR"),
    /**
     * get first RTP video packet successfully
     */
    SUBCRIBER_RECV_FIRST_VIDEO_PACKET("SUBCRIBER_RECV_FIRST_VIDEO_PACKET"),
    /**
     * get first RTP audio packet successfully
     */
    SUBCRIBER_RECV_FIRST_AUDIO_PACKET("SUBCRIBER_RECV_FIRST_AUDIO_PACKET"),
    /**
     * Subscriber missing-packet errors keep flag 0, matching the publisher's, and so do the DTLS
     * and first-packet events above.
     */
    SUBCRIBER_NO_VIDEO_PACKET_ERROR("SUBCRIBER_NO_VIDEO_PACKET_ERROR"),
    SUBCRIBER_NO_AUDIO_PACKET_ERROR("SUBCRIBER_NO_AUDIO_PACKET_ERROR"),
    /**
     * send stun error
     */
    SUBCRIBER_SEND_STUN_ERROR("SUBCRIBER_SEND_STUN_ERROR"),

    /**
     * 初始化camera device success
     */
    INIT_CAMERA_SUCCESS("INIT_CAMERA_SUCCESS"),
    /**
     * 初始化camera device failed
     */
    INIT_CAMERA_FAILED("INIT_CAMERA_FAILED"),
    /**
     * 即将打开摄像头
     */
    OPEN_CAMERA_START("OPEN_CAMERA_START"),
    /**
     * 开启摄像头成功
     */
    OPEN_CAMERA_SUCCESS("OPEN_CAMERA_SUCCESS"),
    /**
     * 开启摄像头失败
     */
    OPEN_CAMERA_FAILED("OPEN_CAMERA_FAILED"),
    /**
     * 视频采集error
     */
    CAMERA_CAPTURE_ERROR("CAMERA_CAPTURE_ERROR"),
    /**
     * camera capture no data
     */
    CAMERA_CAPTURE_NO_DATA("CAMERA_CAPTURE_NO_DATA"),

    //########### 音频
    INIT_ADM_SUCCESS("INIT_ADM_SUCCESS"),
    /**
     * Audio device manager init failure passes 1. Audio record and track init and open failures,
     * and the runtime record and track errors, also pass 1. Successes and starts keep 0, as do all
     * camera entries above, including camera failures.
     */
    INIT_ADM_FAILED("INIT_ADM_FAILED", 1),

    /**
     * 初始化录音设备成功
     */
    INIT_AUDIO_RECORD_SUCCESS("INIT_AUDIO_RECORD_SUCCESS"),

    /**
     * 初始化录音设备失败
     */
    INIT_AUDIO_RECORD_FAILED("INIT_AUDIO_RECORD_FAILED", 1),

    /**
     * 将要打开录音设备
     */
    OPEN_AUDIO_RECORD_START("OPEN_AUDIO_RECORD_START"),
    /**
     * 开启录音设备成功
     */
    OPEN_AUDIO_RECORD_SUCCESS("OPEN_AUDIO_RECORD_SUCCESS"),

    /**
     * 开启录音设备失败
     */
    OPEN_AUDIO_RECORD_FAILED("OPEN_AUDIO_RECORD_FAILED", 1),
    /**
     * 初始化播音设备成功
     */
    INIT_AUDIO_TRACK_SUCCESS("INIT_AUDIO_TRACK_SUCCESS"),

    /**
     * 初始化播音设备失败
     */
    INIT_AUDIO_TRACK_FAILED("INIT_AUDIO_TRACK_FAILED", 1),

    /**
     * 音频采集过程出错
     */
    AUDIO_RECORD_ERROR("AUDIO_RECORD_ERROR", 1),

    /**
     * 打开播音设备
     */
    OPEN_AUDIO_TRACK_START("OPEN_AUDIO_TRACK_START"),
    /**
     * 打开播音设备成功
     */
    OPEN_AUDIO_TRACK_SUCCESS("OPEN_AUDIO_TRACK_SUCCESS"),
    /**
     * 打开播音设备失败
     */
    OPEN_AUDIO_TRACK_FAILED("OPEN_AUDIO_TRACK_FAILED", 1),
    /**
     * 播放过程出错
     */
    AUDIO_TRACK_ERROR("AUDIO_TRACK_ERROR", 1),
    /**
     * AUDIO_TRACK_NO_DATA keeps 0, although the track errors above pass 1.
     */
    AUDIO_TRACK_NO_DATA("AUDIO_TRACK_NO_DATA"),

    /**
     * The 3A switch and the separate echo, gain and noise switches below all keep flag 0.
     */
    ENABLE_AUDIO_3A("ENABLE_AUDIO_3A"),

    //回声消除
    ENABLE_AUDIO_AEC("ENABLE_AUDIO_AEC"),
    /**
     * 自动增益
     */
    ENABLE_AUDIO_AGC("ENABLE_AUDIO_AGC"),
    /**
     * 噪声抑制
     */
    ENABLE_AUDIO_ANS("ENABLE_AUDIO_ANS"),

    /**
     * 获取编码器支持的视频的格式
     */
    GET_ENCODER_SUPPORT_FORMAT("GET_ENCODER_SUPPORT_FORMAT"),

    /**
     * 初始化编码器start
     */
    INIT_ENCODER_START("INIT_ENCODER_START"),
    /**
     * 初始化编码器success
     */
    INIT_ENCODER_SUCCESS("INIT_ENCODER_SUCCESS"),
    /**
     * 初始化编码器failed
     */
    INIT_ENCODER_FAILED("INIT_ENCODER_FAILED"),

    /**
     * 动态设置码率
     */
    RESET_ENCODER_BITRATE("RESET_ENCODER_BITRATE"),
    /**
     * 动态设置帧率
     */
    RESET_ENCODER_FRAME("RESET_ENCODER_FRAME"),
    /**
     * 动态设置分辨率
     */
    RESET_ENCODER_SOLUTION("RESET_ENCODER_SOLUTION"),

    /**
     * 启动编码器success
     */
    START_ENCODER("START_ENCODER"),
    /**
     * 启动编码器failed
     */
    START_ENCODER_FAILED("START_ENCODER_FAILED"),
    /**
     * 获取第一个关键帧，success
     */
    ENCODER_FIRST_IDR("ENCODER_FIRST_IDR"),
    /**
     * 编码器error
     */
    ENCODER_ERROR("ENCODER_ERROR"),
    /**
     * Video encoder entries, including init and start failures, errors and this time-limit event,
     * all use the one-argument constructor and carry 0.
     */
    ENCODER_TIME_EXCEED_LIMIT("ENCODER_TIME_EXCEED_LIMIT"),
    /**
     * 停止编码器success
     */
    STOP_ENCODER("STOP_ENCODER"),
    /**
     * 停止编码器failed
     */
    STOP_ENCODER_FAILED("STOP_ENCODER_FAILED"),

    /**
     * 获取音频编码器支持的格式
     */
    GET_AUDIO_ENCODER_SUPPORT_FORMAT("GET_AUDIO_ENCODER_SUPPORT_FORMAT"),

    /**
     * The audio encoder block likewise carries 0 throughout, from init through to stop failure.
     */
    INIT_AUDIO_ENCODER_START("INIT_AUDIO_ENCODER_START"),
    INIT_AUDIO_ENCODER_SUCCESS("INIT_AUDIO_ENCODER_SUCCESS"),
    INIT_AUDIO_ENCODER_FAILED("INIT_AUDIO_ENCODER_FAILED"),

    START_AUDIO_ENCODER("START_AUDIO_ENCODER"),
    START_AUDIO_ENCODER_FAILED("START_AUDIO_ENCODER_FAILED"),

    AUDIO_ENCODER_FIRST_PACKET("AUDIO_ENCODER_FIRST_PACKET"),

    AUDIO_ENCODER_ERROR("AUDIO_ENCODER_ERROR"),
    AUDIO_ENCODER_TIME_EXCEED_LIMIT("AUDIO_ENCODER_TIME_EXCEED_LIMIT"),

    STOP_AUDIO_ENCODER("STOP_AUDIO_ENCODER"),
    STOP_AUDIO_ENCODER_FAILED("STOP_AUDIO_ENCODER_FAILED"),

    /**
     * 初始化音频解码器failed
     */
    INIT_AUDIO_DECODER_FAILED("INIT_AUDIO_DECODER_FAILED"),

    /**
     * 获取解码器支持的格式
     */
    GET_DECODER_SUPPORT_FORMAT("GET_DECODER_SUPPORT_FORMAT"),
    /**
     * 初始化解码器start
     */
    INIT_DECODER_START("INIT_DECODER_START"),
    /**
     * 初始化解码器success
     */
    INIT_DECODER_SUCCESS("INIT_DECODER_SUCCESS"),
    /**
     * 初始化解码器failed
     */
    INIT_DECODER_FAILED("INIT_DECODER_FAILED"),
    /**
     * 启动解码器success
     */
    START_DECODER("START_DECODER"),
    /**
     * 启动解码器failed
     */
    START_DECODER_FAILED("START_DECODER_FAILED"),
    /**
     * 获取到第一帧可以解码的数据
     */
    DECODER_FIRST_FRAME("DECODER_FIRST_FRAME"),
    /**
     * 解码过程中遇到错误
     */
    DECODER_ERROR("DECODER_ERROR"),
    /**
     * Decoder entries, video and audio, including failures, errors and time-limit events, all keep
     * flag 0.
     */
    DECODER_TIME_EXCEED_LIMIT("DECODER_TIME_EXCEED_LIMIT"),
    /**
     * 停止解码器success
     */
    STOP_DECODER("STOP_DECODER"),
    /**
     * 停止解码器failed
     */
    STOP_DECODER_FAILED("STOP_DECODER_FAILED"),

    /**
     * 开始音频解码器
     */
    START_AUDIO_DECODER("START_AUDIO_DECODER"),
    /**
     * 音频解码器启动失败
     */
    START_AUDIO_DECODER_FAILED("START_AUDIO_DECODER_FAILED"),
    /**
     * 获得第一帧音频帧,可以进行解码
     */
    AUDIO_DECODER_FIRST_FRAME("AUDIO_DECODER_FIRST_FRAME"),
    /**
     * 音频解码error
     */
    AUDIO_DECODER_ERROR("AUDIO_DECODER_ERROR"),
    /**
     * The audio decoder time-limit event keeps 0, like the video decoder's.
     */
    AUDIO_DECODER_TIME_EXCEED_LIMIT("AUDIO_DECODER_TIME_EXCEED_LIMIT"),
    /**
     * 停止音频解码器
     */
    STOP_AUDIO_DECODER("STOP_AUDIO_DECODER"),
    /**
     * 停止音频解码器失败
     */
    STOP_AUDIO_DECODER_FAILED("STOP_AUDIO_DECODER_FAILED"),

    /**
     * 初始化音频混音
     */
    INIT_AUDIO_MIX("INIT_AUDIO_MIX"),
    /**
     * 开始音频混音
     */
    AUDIO_MIX_START("AUDIO_MIX_START"),
    /**
     * 停止音频混音
     */
    AUDIO_MIX_END("AUDIO_MIX_END"),
    /**
     * 音频混音出错
     */
    AUDIO_MIX_ERROR("AUDIO_MIX_ERROR"),
    /**
     * 音频混音中输出参数设置
     */
    AUDIO_MIX_OUTPUT_PARAM("AUDIO_MIX_OUTPUT_PARAM"),

    /**
     * 首帧渲染
     */
    FIRST_FRAME_RENDER("FIRST_FRAME_RENDER"),
    /**
     * 初始化渲染
     */
    INIT_VIDEO_RENDER("INIT_VIDEO_RENDER"),
    /**
     * 渲染出错
     */
    VIDEO_RENDER_ERROR("VIDEO_RENDER_ERROR"),
    /**
     * The mixing and rendering events, and this first audio track packet event, keep 0. After
     * UN_DEFINED, the two subscribed-user events that end the list pass 1.
     */
    AUDIO_TRACK_FIRST_PACKET("AUDIO_TRACK_FIRST_PACKET"),

    /**
     * 未定义
     */
    UN_DEFINED("UN_DEFINED"),

    /**
     * 订阅用户的流离开
     */
    SUBSCRIBED_USER_STREAM_LEAVE("SUBSCRIBED_USER_STREAM_LEAVE", 1),
    /**
     * 设置客户端的视频位置
     */
    SUBSCRIBED_USER_SET_POSITION("SUBSCRIBED_USER_SET_POSITION", 1),;

    /**
     * Field initializers run before the constructor body, so flag is already 0 here and stays 0;
     * only eventName is written. SET_CONFIG, for example, ends with flag 0.
     */
    RtcLogEvent(String eventName) {
        this.eventName = eventName;
    }

    /**
     * The flag = 0 initializer runs first and this body then overwrites it, so INIT_SDK ends with
     * flag 1. Any other int passed would be stored unchanged, but every constant that uses this
     * form passes 1.
     */
    RtcLogEvent(String eventName, int flag) {
        this.eventName = eventName;
        this.flag = flag;
    }

    RtcLogEvent() {
        this.eventName = "";
        this.flag = 0;
    }

    /**
     * Has no accessor in this enum, so code in the same package reads it directly. Each constant
     * sets it once, in its constructor.
     */
    String eventName ;
    //特殊事件标记为1，其余为0
    int flag = 0;
}
