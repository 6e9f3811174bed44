package com.android.brtc.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.android.brtc.JuRtcRoomController
import com.android.brtc.R
import com.android.brtc.data.RtcClientData
import com.android.brtc.model.BrtcModel
import com.android.brtc.splitscreen.JuDefaultFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.RtcCall
import com.pelletra.baselib.entity.RtcCallHandle
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ToastUtil
import com.zenrimex.cloud.jrtc.ChannelInfo
import com.zenrimex.cloud.jrtc.JRTCEngine
import com.zenrimex.cloud.jrtc.JRTCEventHandler
import com.zenrimex.cloud.jrtc.JRTCVideoCanvas
import com.zenrimex.cloud.jrtc.UserInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The call screen of a watch on the JRTC platform (platformType 3): the call, ring, answer or decline, heartbeat and
 * end go through BrtcModel as on RoomActivity; the media through JuRtcRoomController's engine, shown by JuDefaultFragment.
 */
class JuRoomActivity : FragmentActivity() {

    private val options = RequestOptions().fallback(com.pelletra.baselib.R.drawable.avatar).error(com.pelletra.baselib.R.drawable.avatar)

    val viewModel: BrtcModel by viewModel()

    lateinit var mRtcController: JuRtcRoomController
    private var mEngine: JRTCEngine? = null
    lateinit var mClientData: RtcClientData
    var pCall = false
    private val mDefaultFragment = JuDefaultFragment()
    private val handler = Handler(Looper.getMainLooper())

    /** The watch left the channel and did not come back: the call ends. */
    private val leftForGood = Runnable {
        if (pCall) {
            viewModel.startCallEnd(mClientData.imId, 1)
        }
        mRtcController.finishActivity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_videoroom)
        EventBus.getDefault().register(this)
        mRtcController = JuRtcRoomController()
        mRtcController.onCreate(this, intent, mRoomCallback)
        mRtcController.initBdRtcRoomJu()
        mClientData = mRtcController.clientData
        mDefaultFragment.setClientData(mClientData)
        supportFragmentManager.beginTransaction().replace(R.id.right_layout, mDefaultFragment).commitAllowingStateLoss()
        initView()
        observe()
        pCall = intent.getBooleanExtra("pCall", false)
        if (pCall) {
            viewModel.startCall(2, mClientData.calledUserId, mClientData.callType)
            showWait(false)
        } else {
            viewModel.receiveConnectedCall(mClientData.imId, 2)
            showWait(true)
        }
    }

    private fun initView() {
        for (id in intArrayOf(R.id.img_hangup, R.id.call_imageview)) {
            findViewById<View>(id).setOnClickListenerWithThrottle { onEndCallClicked() }
        }
        for (id in intArrayOf(R.id.img_mute, R.id.iv_menu_mute)) {
            findViewById<View>(id).setOnClickListenerWithThrottle {
                mEngine?.muteLocalAudioStream(mClientData.mRoomName, it.toggle(R.drawable.btn_mute, R.drawable.btn_mute_selected))
            }
        }
        for (id in intArrayOf(R.id.img_handsfree, R.id.iv_menu_speaker)) {
            findViewById<View>(id).setOnClickListenerWithThrottle {
                mEngine?.enableSpeaker(it.toggle(R.drawable.btn_speaker, R.drawable.btn_speaker_selected))
            }
        }
        findViewById<View>(R.id.iv_menu_video).setOnClickListenerWithThrottle {
            val off = it.toggle(R.drawable.btn_voice, R.drawable.btn_voice_selected)
            mEngine?.muteLocalVideoStream(mClientData.mRoomName, off)
            mDefaultFragment.localView?.visibility = if (off) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.iv_menu_camera).setOnClickListenerWithThrottle {
            it.toggle(R.drawable.btn_switch_camera, R.drawable.btn_switch_camera_selected)
            mEngine?.let { engine -> engine.allCameras.firstOrNull { it.cameraType != engine.camera?.cameraType }?.let(engine::switchCamera) }
        }
        findViewById<View>(R.id.ll_answer).setOnClickListenerWithThrottle {
            viewModel.startCallHandle(mClientData.imId, "1", PLATFORM)
        }
        findViewById<View>(R.id.ll_decline).setOnClickListenerWithThrottle {
            viewModel.startCallHandle(mClientData.imId, "2", PLATFORM)
            finish()
        }
    }

    /** Turns the button on or off, with its image; true when it is now on. */
    private fun View.toggle(offImage: Int, onImage: Int): Boolean {
        isSelected = !isSelected
        (this as ImageView).setImageResource(if (isSelected) onImage else offImage)
        return isSelected
    }

    private fun observe() {
        viewModel.ring.observe(this, Observer {
            val callingBellFeature = mRtcController.callingBellFeature
            when {
                it.ring && it.ringType == "dialing" -> callingBellFeature.startDialingMusic()
                it.ring -> callingBellFeature.startRing()
                !it.ring && it.isOver -> finish()
                else -> callingBellFeature.stopMusic()
            }
        })

        viewModel.call.observe(this, object : BaseStateObserver<RtcCall>() {
            override fun getRespSuccess(it: RtcCall) {
                mClientData.imId = it.imId
                when (it.calledStatus) {
                    "0" -> viewModel.startCallConnectedTime(mClientData.imId, 3)
                    "4" -> closeWith("对方忙线")
                    "5" -> closeWith("对方离线")
                    "7" -> closeWith("视频通话被禁用")
                    "8" -> closeWith("上课被禁用")
                    else -> closeWith("未知错误")
                }
                viewModel.startHeartbeat(mClientData.imId)
            }

            override fun getRespError() = closeWith("网络错误")

            override fun getRespFailed(msg: String) = closeWith("网络错误")
        })

        viewModel.callHandle.observe(this, object : BaseStateObserver<RtcCallHandle>() {
            override fun getRespSuccess(it: RtcCallHandle) {
                mClientData.apply {
                    mAppId = it.appId
                    mTokenStr = it.token
                    mRoomName = it.roomId
                }
                if (!it.token.isNullOrEmpty()) {
                    joinRoom()
                }
            }

            override fun getRespError() = closeWith("网络错误")

            override fun getRespFailed(msg: String) = closeWith("网络错误")
        })

        viewModel.callDuration.observe(this) {
            val userTime = String.format("%02d:%02d", (it / 1000).toInt() / 60, (it / 1000).toInt() % 60)
            findViewById<TextView>(R.id.time_count_down).text = userTime
            findViewById<TextView>(R.id.time_count_down_auido).text = userTime
        }
    }

    private fun closeWith(message: String) {
        ToastUtil.show(message)
        finish()
    }

    /** The room the server named is known: the engine signs in and joins its channel. */
    private fun joinRoom() {
        showWait(false)
        (findViewById<View>(R.id.tv_room_name) as TextView).text = String.format("房间名：%s", mClientData.mRoomName)
        if (mClientData.callType == "2") {
            findViewById<View>(R.id.cl_user).visibility = View.GONE
        }
        mEngine = mRtcController.loginBdRtcRoom()
        mDefaultFragment.setVideoRoom(mEngine)
    }

    private val mRoomCallback = object : JRTCEventHandler {
        override fun onSelfJoined(channelName: String, success: Boolean, state: Int, user: UserInfo?) {
            if (success) {
                viewModel.stopMusic(false)
                viewModel.startCallOnMainThread()
            }
        }

        override fun onOtherJoined(channelName: String, user: UserInfo) {
            handler.removeCallbacks(leftForGood)
            mDefaultFragment.onRemoteUserJoin(user.userId, channelName)
        }

        override fun onOtherLeft(channelName: String, user: UserInfo) {
            handler.removeCallbacks(leftForGood)
            handler.postDelayed(leftForGood, 10 * 1000)
            mDefaultFragment.onRemoteUserLeave(user.userId, channelName)
        }

        override fun onError(errCode: Int) {}
        override fun onSelfJoinStateChange(channelName: String, oldState: Int, state: Int) {}
        override fun onSelfLeft(channelName: String, reason: Int) {}
        override fun onRenderStart(videoSource: JRTCVideoCanvas) {}
        override fun onRenderReceived(videoSource: JRTCVideoCanvas) {}
        override fun onVolumeChange(channelName: String, userId: String, volumeStatus: Int) {}
        override fun onAudioOutputTypeChange(outputType: Int) {}
        override fun onMessageReceived(channelName: String, userId: String, context: String) {}
        override fun onClientInitResult(success: Boolean) {}
        override fun onNeedKeyFrame() {}
        override fun onVideoError(videoSource: JRTCVideoCanvas) {}
        override fun onCameraUpdate() {}
        override fun onChannelUpdate(channelId: String, channelInfo: ChannelInfo) {}
        override fun onUserUpdate(userId: String, userInfo: UserInfo) {}
    }

    override fun onDestroy() {
        handler.removeCallbacks(leftForGood)
        if (mClientData.callType != null && viewModel.callOverType != null) {
            MessageHandle.sendCallMessage(
                if (mClientData.callType == "1") 1 else 2,
                viewModel.callDuration.value?.toInt(),
                viewModel.callOverType,
                mClientData.calledUserId,
                pCall
            )
        }
        mRtcController.callingBellFeature.stopMusic()
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBus.getDefault().unregister(this)
        mRtcController.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mRtcController.onResume()
    }

    private fun showWait(show: Boolean) {
        findViewById<View>(R.id.ll_root_wait).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_bottom).visibility = if (!show && mClientData.callType == "2") View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_call_audio).visibility = if (!show && mClientData.callType == "1") View.VISIBLE else View.GONE
        findViewById<View>(R.id.cl_user).visibility = View.VISIBLE
        Glide.with(this).load(Constants.OSS + (mClientData.mRtmpUrl ?: "")).apply(options)
            .into(findViewById<View>(R.id.img_avatar) as RoundedImageView)
        (findViewById<View>(R.id.tv_name) as TextView).text = mClientData.mUserName ?: ""
    }

    private fun onEndCallClicked() {
        if (!pCall) {
            viewModel.callOverType = 4
        }
        if (mRtcController.isLoginSuccess) {
            viewModel.startCallEnd(mClientData.imId, 1)
            mRtcController.finishActivity()
        } else {
            viewModel.startCallEnd(mClientData.imId, 6)
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        when (msg) {
            is RtcClientData -> {
                mClientData.apply {
                    mAppId = msg.mAppId
                    mTokenStr = msg.mTokenStr
                    mRoomName = msg.mRoomName
                }
                joinRoom()
                viewModel.startAnswer(mClientData.mRoomName)
            }
            is CallPush -> {
                if (viewModel.endsCall(msg, mClientData.imId)) {
                    finish()
                }
            }
            "pCall" -> {
                ToastUtil.show("对方拒绝")
                viewModel.callOverType = if (pCall) 4 else 2
                finish()
            }
        }
    }

    private companion object {
        /** The platform a JRTC watch's call push names (the main shell's platformType 3). */
        const val PLATFORM = 2
    }
}
