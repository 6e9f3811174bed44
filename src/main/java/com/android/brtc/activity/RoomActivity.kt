/*
 * Runs one side of a one-to-one Baidu RTC call, either as the caller or as the receiver, and shows
 * its ringing, waiting, connected and ended states. `init` builds an `RtcRoomController` together
 * with `mRoomCallback`, takes the room and the client data from it, and attaches a
 * `DefaultFragment` that receives remote join and leave events. View-model LiveData then drives
 * the ringtone, the call status and the answer result, and an answer result that carries a token
 * logs into the room. EventBus messages deliver room credentials, push notices and refusals, and
 * the remote-leave callback ends the call if the same user does not return within ten seconds.
 * `init` must run before `observe` and before the intent branch, because both read `mClientData`
 * and `mRtcController`.
 */
package com.android.brtc.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.android.brtc.R
import com.android.brtc.RtcRoomController
import com.android.brtc.data.RtcClientData
import com.android.brtc.model.BrtcModel
import com.android.brtc.splitscreen.DefaultFragment
import com.android.brtc.splitscreen.IRemoteVideoListener
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.RtcCall
import com.pelletra.baselib.entity.RtcCallHandle
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ToastUtil
import com.baidu.rtc.BaiduRtcRoom
import com.baidu.rtc.IRtcEventHandler
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.makeramen.roundedimageview.RoundedImageView

import org.koin.androidx.viewmodel.ext.android.viewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import com.quavito.Logging

class RoomActivity : FragmentActivity() {

    val TAG = "RoomActivity"
    /**
     * Glide shows the local avatar drawable both when the URL is null (fallback) and when loading
     * fails (error).
     */
    private val options = RequestOptions().fallback(com.pelletra.baselib.R.drawable.avatar).error(com.pelletra.baselib.R.drawable.avatar)

    private lateinit var time_count_down: TextView
    private lateinit var time_count_down_auido: TextView

    /**
     * Resolved through Koin and created lazily on first access.
     */
    val viewModel: BrtcModel by viewModel()

    lateinit var mRtcController: RtcRoomController
    private var mRtcVideoRoom: BaiduRtcRoom? = null
    lateinit var mClientData: RtcClientData
    /**
     * True on the side that placed the call, read from the "pCall" intent extra; it decides
     * `callOverType` values and whether a remote-leave timeout reports the call end.
     */
    var pCall = false
    private var mDefaultFragment: DefaultFragment? = null
    /**
     * Stays null until `addRemoteVideoListener` first runs, which `init` does with the fragment.
     */
    var mIRemoteVideoListeners: ArrayList<IRemoteVideoListener>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_videoroom)
        time_count_down = findViewById(R.id.time_count_down)
        time_count_down_auido = findViewById(R.id.time_count_down_auido)
        EventBus.getDefault().register(this)
        init()
        initView()
        observe()
        // Without extras neither call request is sent and the wait layout is left as inflated.
        if (intent.extras != null) {
            pCall = intent.getBooleanExtra("pCall", false)
            if (pCall) {
                // The caller asks the server to place the call and goes straight to the in-call
                // layout, while the receiver reports the incoming call and shows the
                // answer/decline panel.
                viewModel.startCall(2, mClientData.calledUserId, mClientData.callType)
                showWait(false)
            } else {
                viewModel.receiveConnectedCall(mClientData.imId, 2)
                showWait(true)
            }
        }
        // For callType "1" the camera is muted from the start, whichever side placed the call.
        if (mClientData.callType == "1") {
            mRtcVideoRoom?.muteCamera(true)
        }
    }

    private fun initView() {
        // Each action below is wired to two views; each handler toggles only the clicked view's
        // selected state, so the twin view can show a different state.
        findViewById<View>(R.id.img_hangup).setOnClickListenerWithThrottle {
            onEndCallClicked(it)
        }

        findViewById<View>(R.id.img_mute).setOnClickListenerWithThrottle {
            onLocalAudioMuteClicked(it)
        }
        findViewById<View>(R.id.img_handsfree).setOnClickListenerWithThrottle {
            onSpeakerClicked(it)
        }

        findViewById<View>(R.id.iv_menu_mute).setOnClickListenerWithThrottle {
            onLocalAudioMuteClicked(it)
        }
        findViewById<View>(R.id.iv_menu_speaker).setOnClickListenerWithThrottle {
            onSpeakerClicked(it)
        }

        findViewById<View>(R.id.call_imageview).setOnClickListenerWithThrottle {
            onEndCallClicked(it)
        }

        findViewById<View>(R.id.iv_menu_video).setOnClickListenerWithThrottle {
            onLocalVideoMuteClicked(it)
        }
        findViewById<View>(R.id.iv_menu_camera).setOnClickListenerWithThrottle {
            onSwitchCameraClicked(it)
        }

    }

    private fun init() {
        // The controller gets `mRoomCallback` here, so room events are routed to the activity's
        // callback from the first login onwards.
        val rtcRoomController = RtcRoomController()
        rtcRoomController.onCreate(this, intent, mRoomCallback)
        mRtcVideoRoom = rtcRoomController.initBdRtcRoom()
        mClientData = rtcRoomController.getClientData()
        // The config arrives through a callback, so the width and height it sets may be applied
        // after the rest of `init` has finished.
        viewModel.getConfigInfo(rtcRoomController.getClientData().calledUserId) {

            if (it != null) {
                val phoneResolutionRadioStr = it.phoneResolutionRadioStr
                if (phoneResolutionRadioStr != null) {
                    // expected format: "width×height"
                    phoneResolutionRadioStr.split("×").run {
                        if (size >= 2 && (!this[0].isNullOrEmpty()) && (!this[1].isNullOrEmpty())) {
                            this
                        } else {
                            null
                        }
                    }?.let {
                        mClientData.videoWidth = it[0].toInt()
                        mClientData.videoHeight = it[1].toInt()

                        LogUtils.e("phoneResolutionRadioStr" + "==========origin========" + mClientData.videoWidth + "===========" + mClientData.videoHeight)

                    }
                }
            }

        }
        mRtcController = rtcRoomController

        // The fragment shares the same room and client-data objects, so later credential updates
        // on `mClientData` are visible to it.
        mDefaultFragment = DefaultFragment()
        mDefaultFragment!!.setVideoRoom(mRtcVideoRoom)
        mDefaultFragment!!.setClientData(mClientData)
        addRemoteVideoListener(mDefaultFragment!!)
        navigateToFragment()
        mClientData.checkData(this)
        initListener();
    }

    private fun initListener() {
        // Answering sends "1" and waits for the `callHandle` result to log in, whereas declining
        // sends "2" and closes at once.
        findViewById<View>(R.id.ll_answer).setOnClickListenerWithThrottle {
            viewModel.startCallHandle(mClientData.imId, "1", 1)
        }

        findViewById<View>(R.id.ll_decline).setOnClickListenerWithThrottle {
            viewModel.startCallHandle(mClientData.imId, "2", 1)
            finish()
        }
    }


    private fun observe() {
        viewModel.ring.observe(this, Observer {
            val callingBellFeature = mRtcController.getCallingBellFeature()
            // The branches are tried in order, so ringing with ringType "dialing" plays the
            // dialing tone and any other ringing plays the ring; when not ringing, the screen
            // finishes if the call is over and otherwise stops the music.
            when {
                it.ring && it.ringType == "dialing" -> {
                    callingBellFeature.startDialingMusic()
                }

                it.ring -> {
                    callingBellFeature.startRing()
                }

                !it.ring && it.isOver -> {
                    finish()
                }

                else -> {
                    callingBellFeature.stopMusic()
                }
            }
        })

        viewModel.call.observe(this, object : BaseStateObserver<RtcCall>() {
            override fun getRespSuccess(it: RtcCall) {
                mClientData.imId = it.imId
                // Only status "0" continues into a connected call; every other status shows a
                // message and finishes.
                when (it.calledStatus) {
                    "0" -> {
                        viewModel.startCallConnectedTime(mClientData.imId, 3)
                    }
                    "4" -> {
                        ToastUtil.show("对方忙线")
                        finish()
                    }
                    "5" -> {
                        ToastUtil.show("对方离线")
                        finish()
                    }
                    "7" -> {
                        ToastUtil.show("视频通话被禁用")
                        finish()
                    }
                    "8" -> {
                        ToastUtil.show("上课被禁用")
                        finish()
                    }

                    else -> {
                        ToastUtil.show("未知错误")
                        finish()
                    }
                }
                // Because `finish()` does not end this method, the heartbeat is started for every
                // status, including the ones that just finished.
                viewModel.startHeartbeat(mClientData.imId)

            }

            override fun getRespError() {
                ToastUtil.show("网络错误")
                finish()
            }

            override fun getRespFailed(msg: String) {
                ToastUtil.show("网络错误")
                finish()
            }
        })

        viewModel.callHandle.observe(this, object : BaseStateObserver<RtcCallHandle>() {
            override fun getRespSuccess(it: RtcCallHandle) {
                mClientData.apply {
                    // Credentials are stored even when the token is empty; only a non-empty token
                    // hides the wait panel and logs in.
                    mAppId = it.appId
                    mTokenStr = it.token
                    mRoomName = it.roomId
                }
                val tokenStr = it.token
                if (!tokenStr.isNullOrEmpty()) {
                    showWait(false)
                    showRoomName()
                    mRtcController.loginBdRtcRoom()
                }
            }

            override fun getRespError() {
                ToastUtil.show("网络错误")
                finish()
            }

            override fun getRespFailed(msg: String) {
                ToastUtil.show("网络错误")
                finish()
            }
        })

        viewModel.callDuration.observe(this) {
            // The value is in milliseconds, e.g. 125000 gives 125 s, so minute 2 and second 5
            // display as "02:05"; both labels are updated because only one panel is visible at a
            // time.
            val minute = (it / 1000).toInt() / 60
            val second = (it / 1000).toInt() % 60
            val userTime = String.format("%02d:%02d", minute, second)
            time_count_down.text = userTime
            time_count_down_auido.text = userTime
        }


    }

    private fun showRoomName() {
        (findViewById<View>(R.id.tv_room_name) as TextView).text = String.format("房间名：%s", mClientData.mRoomName)
        // For callType "2" the user card is hidden once the room name is shown.
        if (mClientData.callType=="2"){
            findViewById<View>(R.id.cl_user).visibility = View.GONE
        }
    }

    private fun showUserInfo(url: String, name: String) {

        // The stored path is appended to `Constants.OSS`, so an empty path loads the bare prefix.
        Glide.with(this)
            .load(Constants.OSS + url).apply(options)
            .into(findViewById<View>(R.id.img_avatar) as RoundedImageView)

        (findViewById<View>(R.id.tv_name) as TextView).text = name
    }

    private val mRoomCallback = object : IRtcEventHandler() {

        // Holds the latest (joined, uid) pair and is compared against when a leave timeout fires.
        var resetJoin: Pair<Boolean, Long>? = null
        private var resetJoinRunnable: Runnable? = null
        // Bound to the main looper, so the leave timeout runs on the UI thread.
        private val handler = Handler(Looper.getMainLooper())

        // The write is synchronized on the callback object itself.
        @Synchronized
        fun updateResetJoin(value: Pair<Boolean, Long>) {
            resetJoin = value
        }

        override fun onLoginSuccess(roomId: Long, uid: Long, elapsed: Int) {
            super.onLoginSuccess(roomId, uid, elapsed)
            // Once this side is in the room, ringing stops and the view model's call-start step
            // runs on the main thread.
            viewModel.stopMusic(false)
            viewModel.startCallOnMainThread()
        }

        override fun onRemoteUserJoinRoom(uid: Long, name: String) {
            Logging.d(TAG, "onRemoteUserJoinRoom uid:$uid,name:$name")
            updateResetJoin(Pair(true, uid))
            // A rejoin cancels the pending leave timeout; only the most recent runnable is
            // tracked, but older ones still compare `resetJoin` before acting.
            resetJoinRunnable?.run {
                handler.removeCallbacks(this)
            }
            if (mIRemoteVideoListeners == null) return
            for (i in mIRemoteVideoListeners!!.indices) {
                mIRemoteVideoListeners!![i].onRemoteUserJoin(uid, name)
            }
        }


        override fun onRemoteUserLeaveRoom(uid: Long, name: String) {
            Logging.d(TAG, "onRemoteUserLeaveRoom uid:$uid,name:$name")
            updateResetJoin(Pair(false, uid))
            // end the call if the same remote user has not rejoined within the delay
            resetJoinRunnable = Runnable {
                if (resetJoin?.let { !it.first && it.second == uid } == true) {
                    if (pCall) {
                        viewModel.startCallEnd(mClientData.imId, 1)
                        mRtcController.finishActivity()
                    } else {
                        mRtcController.finishActivity()
                    }


                }
            }
            handler.postDelayed(resetJoinRunnable!!, 10 * 1000)

            // Listeners hear about the leave immediately, independent of the ten-second timeout.
            if (mIRemoteVideoListeners == null) return
            for (i in mIRemoteVideoListeners!!.indices) {
                mIRemoteVideoListeners!![i].onRemoteUserLeave(uid, name)
            }
        }


    }


    override fun onDestroy() {
        // The summary message is sent only when both values are set; callType "1" maps to 1 and
        // anything else to 2, and the duration is passed in milliseconds truncated to Int.
        if (mClientData.callType != null && viewModel.callOverType != null) {
            MessageHandle.sendCallMessage(
                if (mClientData.callType == "1") 1 else 2,
                viewModel.callDuration.value?.toInt(),
                viewModel.callOverType,
                mClientData.calledUserId,
                pCall
            )
        }
        // The ringtone is stopped before `super.onDestroy()`; the controller is released last,
        // after EventBus unregistration.
        mRtcController.getCallingBellFeature().stopMusic()


        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        EventBus.getDefault().unregister(this)
        mRtcController.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mRtcController.onResume()
    }

    /**
     * Adding the same listener twice has no effect.
     */
    private fun addRemoteVideoListener(remoteVideoListener: IRemoteVideoListener) {
        if (mIRemoteVideoListeners == null) {
            mIRemoteVideoListeners = ArrayList()
        }
        if (!mIRemoteVideoListeners!!.contains(remoteVideoListener)) {
            mIRemoteVideoListeners!!.add(remoteVideoListener)
        }
    }

    /**
     * `showWait(true)` shows the wait panel; `showWait(false)` picks the in-call panel by callType
     * and leaves the panels unchanged for any other value; both paths show the user card, passing
     * empty strings for null fields.
     */
    private fun showWait(show: Boolean) {
        if (show) {
            findViewById<View>(R.id.ll_root_wait).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_bottom).visibility = View.GONE
            findViewById<View>(R.id.ll_call_audio).visibility = View.GONE
        } else {
            if (mClientData.callType == "2") {
                findViewById<View>(R.id.ll_root_wait).visibility = View.GONE
                findViewById<View>(R.id.ll_bottom).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_call_audio).visibility = View.GONE//语音

            } else if (mClientData.callType == "1") {
                findViewById<View>(R.id.ll_root_wait).visibility = View.GONE
                findViewById<View>(R.id.ll_bottom).visibility = View.GONE
                findViewById<View>(R.id.ll_call_audio).visibility = View.VISIBLE//语音
            }

        }
        findViewById<View>(R.id.cl_user).visibility = View.VISIBLE
        showUserInfo(mClientData.mRtmpUrl ?: "", mClientData.mUserName ?: "")
    }

    /**
     * A selected state means the camera is muted and the local preview is hidden.
     */
    private fun onLocalVideoMuteClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.setImageResource(R.drawable.btn_voice)
        } else {
            iv.isSelected = true
            iv.setImageResource(R.drawable.btn_voice_selected)
        }


        mRtcVideoRoom?.muteCamera(iv.isSelected)

        localVideoView.visibility = if (iv.isSelected) View.GONE else View.VISIBLE
    }

    /**
     * A selected state means microphone capture is disabled.
     */
    private fun onLocalAudioMuteClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.setImageResource(R.drawable.btn_mute)
            mRtcVideoRoom?.enableMicCapture(true)
        } else {
            iv.isSelected = true
            iv.setImageResource(R.drawable.btn_mute_selected)
            mRtcVideoRoom?.enableMicCapture(false)
        }

    }

    /**
     * The selected state only swaps the icon; every click switches the camera.
     */
    private fun onSwitchCameraClicked(view: View) {
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.setImageResource(R.drawable.btn_switch_camera)
        } else {
            iv.isSelected = true
            iv.setImageResource(R.drawable.btn_switch_camera_selected)
        }
        mRtcVideoRoom?.switchCamera()
    }

    private fun onSpeakerClicked(view: View) {
        // Without a room the click is ignored and the icon is left unchanged.
        mRtcVideoRoom ?: return
        val iv = view as ImageView
        if (iv.isSelected) {
            iv.isSelected = false
            iv.setImageResource(R.drawable.btn_speaker)
            mRtcVideoRoom!!.setEnableSpeakerphone(false)
            Log.i(TAG, "onSpeakerClicked true")
        } else {
            iv.isSelected = true
            iv.setImageResource(R.drawable.btn_speaker_selected)
            mRtcVideoRoom!!.setEnableSpeakerphone(true)
            Log.i(TAG, "onSpeakerClicked false")
        }
    }

    private fun onEndCallClicked(view: View) {
        val rtcClientData = mClientData
        // A hang-up by the receiver marks the call-over type as 4, while a caller's value is left
        // as it was.
        if (!pCall) {
            viewModel.callOverType = 4
        }
        // After a successful login the end is reported with 1 and the controller closes the
        // screen; before login it is reported with 6 and the activity simply finishes.
        if (mRtcController.isLoginSuccess()) {
            viewModel.startCallEnd(rtcClientData.imId, 1)
            mRtcController.finishActivity()
        } else {
            viewModel.startCallEnd(rtcClientData.imId, 6)
            finish()
        }

    }

    /**
     * Valid only after `init` has created the fragment.
     */
    private val localVideoView: View
        get() = mDefaultFragment!!.localView

    private fun navigateToFragment() {
        // The check prevents replacing the fragment twice; `commitAllowingStateLoss` lets the
        // commit go ahead even after the activity state has been saved.
        if (!mDefaultFragment!!.isAdded) {
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            transaction.replace(R.id.right_layout, mDefaultFragment!!)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Events arrive on the main thread; an `RtcClientData` event carries room credentials and
     * triggers login, with success sending an answer for the room and failure reporting end reason
     * 2 before finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        when (msg) {
            is RtcClientData -> {
                mClientData.apply {
                    mAppId = msg.mAppId
                    mTokenStr = msg.mTokenStr
                    mRoomName = msg.mRoomName
                }
                showWait(false)
                showRoomName()
                if (mRtcController.loginBdRtcRoom()) {
                    viewModel.startAnswer(mClientData.mRoomName)
                } else {
                    viewModel.startCallEnd(mClientData.imId, 2)
                    ToastUtil.show("进入房间失败")
                    finish()
                }
            }
            is CallPush -> {
                // The screen closes only when the view model judges that the push ends this call's
                // imId.
                if (viewModel.endsCall(msg, mClientData.imId)) {
                    finish()
                }
            }
            "pCall" -> {
                ToastUtil.show("对方拒绝")
                // A refusal records 4 on the caller's side and 2 on the receiver's side before
                // closing.
                viewModel.callOverType = if (pCall) 4 else 2
                finish()
            }
        }
    }

}
