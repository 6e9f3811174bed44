/*
 * Tracks the client side of one call. Requests go through BrtcRepository and their results land in
 * the RespStateData holders, while the ring LiveData carries whether ringing is in progress.
 * Dialing or receiving sets ring true and starts a 30 s or 35 s wait. If no value with ring false
 * arrives first, for example from stopMusic, that wait reports a timed-out end to the server.
 * startCallHandle starts a 10 s heartbeat, and startCallOnMainThread starts a one-second ticker
 * whose elapsed seconds go with every end report; onCleared stops both.
 */
package com.android.brtc.model

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.CallPush
import com.pelletra.baselib.entity.ConfigInfo
import com.pelletra.baselib.entity.RtcCall
import com.pelletra.baselib.entity.RtcCallHandle
import com.pelletra.baselib.entity.RtcConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class BrtcModel constructor(
    val rep: BrtcRepository
) : BaseViewModel() {
    val data: RespStateData<Any> = RespStateData()
    val call: RespStateData<RtcCall> = RespStateData()
    val callHandle: RespStateData<RtcCallHandle> = RespStateData()

    val ring = MutableLiveData<RtcConnected>()

    /**
     * Non-null from startCall until endCall runs after the first tick; a second startCall while it
     * is set is ignored.
     */
    private var countDownTimer: CountDownTimer? = null
    private var heartbeatJob: Job? = null
    /**
     * Becomes true only on the first tick, so endCall before that tick leaves the timer running.
     */
    private var isRunning: Boolean = false
    private var startTime: Long = 0L

    /**
     * Written by timer ticks and read by end requests in coroutines, hence volatile. It holds
     * whole seconds: 65,400 ms elapsed gives 65.
     */
    @Volatile
    private var healthNumberOfSecondsOfTheCall: Long = 0

    /**
     * 3 after a ring timeout; otherwise the push's value, defaulting to 2.
     */
    var callOverType: Int? = 2

    val config: RespStateData<ConfigInfo> = RespStateData()

    /**
     * Elapsed milliseconds since the ticker started, posted on each tick.
     */
    internal val callDuration = MutableLiveData<Long>(0)

    fun getConfigInfo(waAcctId: String?, callback: (ConfigInfo?) -> Unit) {
        launch {
            // No request is made for a missing id, and the caller receives null.
            if (waAcctId.isNullOrEmpty()) {
                callback(null)
                return@launch
            }

            rep.getConfigInfo(waAcctId, config, callback)
        }
    }


    /**
     * 拨打电话
     */
    fun startCall(userType: Int, calledUserId: String, callType: String) {
        launch {
            // Ring goes true before the request is sent, so the dialing state begins at once.
            ring.value = RtcConnected(true, "dialing")
            rep.startCall(userType, calledUserId, callType, call)
        }
    }

    fun startAnswer(roomId: String) {
        launch {
            rep.startAnswer(roomId, data)
        }
    }

    // The screen finishes as soon as it ends or declines a call: these requests outlive the model's scope.
    fun startCallEnd(imId: String, callEndType: Int) {
        launch {
            withContext(NonCancellable) { rep.startCallEnd(imId, callEndType, healthNumberOfSecondsOfTheCall, data) }
        }
    }

    /**
     * Whether [push] ends the call [imId]: a hang-up names the call it ends, a timeout names none (and is told to the
     * server). Records how the call ended.
     */
    fun endsCall(push: CallPush, imId: String?): Boolean {
        // With push.imId empty and currentHangUpImId "a", the call "a" ends but the call "b" does
        // not, unless the push is a timeout. Any non-empty push.imId always returns false.
        if (!push.imId.isNullOrEmpty() || (push.currentHangUpImId != imId && push.whetherItTimesOut != true)) return false
        callOverType = push.callOverType ?: 2
        if (push.whetherItTimesOut == true) {
            // The end type here is 3, and an unknown call id is sent as an empty string.
            startCallEnd(imId ?: "", 3)
        }
        return true
    }

    fun startCallHandle(imId: String, isAccept: String, platform: Int) {
        launch {
            // The handle request survives the model's scope, and the heartbeat starts only after
            // it returns.
            withContext(NonCancellable) { rep.startCallHandle(imId, isAccept, platform, callHandle) }
            startHeartbeat(imId)
        }
    }

    fun startCallConnectedTime(imId: String, callEndType: Int) {
        launch {
            startCallConnectedTime1(imId, callEndType, data)
        }
    }

    fun receiveConnectedCall(imId: String, callEndType: Int) {
        launch {
            ring.value = RtcConnected(true, "ring")
            receiveConnectedCall1(imId, callEndType, data)
        }
    }

    // Waits up to 30 s for the ring state to end; on timeout ends the call
    private suspend fun startCallConnectedTime1(
        imId: String, callEndType: Int, data: RespStateData<Any>
    ) {
        var isCall = false
        var observer: Observer<RtcConnected>? = null

        try {
            // A value with ring false cancels this scope, which throws a plain
            // CancellationException that the generic catch swallows. Only a real timeout reaches
            // the first catch.
            withTimeout(30 * 1000) {
                observer = Observer<RtcConnected> {
                    if (!it.ring) {
                        isCall = true
                        this@withTimeout.cancel()
                    }
                }.also { ring.observeForever(it) }

                // observeForever delivers the current value at once, so if ring is already false,
                // isCall is set and no wait happens.
                if (!isCall) {
                    awaitCancellation()
                }
            }
        } catch (_: TimeoutCancellationException) {
            if (!isCall) {
                callOverType = 3
                // The end report carries the ticker's seconds so far, which is 0 if the ticker
                // never ticked.
                rep.startCallEnd(imId, callEndType, healthNumberOfSecondsOfTheCall, data)
                ring.value = RtcConnected(false, "dialing")
            }
        } catch (_: Exception) {
        } finally {
            // observeForever is tied to no lifecycle, so the observer is removed here on every
            // path.
            observer?.let {
                ring.removeObserver(it)
            }
        }
    }

    // Waits up to 35 s for the ring state to end; on timeout ends the call
    private suspend fun receiveConnectedCall1(
        imId: String, callEndType: Int, data: RespStateData<Any>
    ) {
        var isCall = false
        var observer: Observer<RtcConnected>? = null

        try {
            // Same flow as the dialing wait, with 35 s and the "ring" state.
            withTimeout(35 * 1000) {
                observer = Observer<RtcConnected> {
                    if (!it.ring) {
                        isCall = true
                        this@withTimeout.cancel()
                    }
                }.also { ring.observeForever(it) }

                if (!isCall) {
                    awaitCancellation()
                }
            }
        } catch (_: TimeoutCancellationException) {
            if (!isCall) {
                callOverType = 3
                rep.startCallEnd(imId, callEndType, healthNumberOfSecondsOfTheCall, data)
                ring.value = RtcConnected(false, "ring")
            }
        } catch (_: Exception) {
        } finally {
            observer?.let {
                ring.removeObserver(it)
            }
        }
    }

    fun stopMusic(isOver: Boolean) {
        launch {
            // Ring false ends any pending connect wait without an end report.
            ring.value = RtcConnected(false, isOver = isOver)
        }
    }

    fun startHeartbeat(imId: String) {
        // Only one heartbeat runs per model, and repeated calls while it is active do nothing.
        if (heartbeatJob != null && heartbeatJob!!.isActive) {
            return
        }

        heartbeatJob = viewModelScope.launch {
            try {
                // The first beat goes out at once, then one every 10 s. A failing beat is
                // swallowed, and the loop stops only when cancellation makes delay throw.
                rep.heart(imId, data)
            } catch (_: Exception) {
            }
            while (true) {
                delay(10 * 1000)
                try {
                    rep.heart(imId, data)
                } catch (_: Exception) {
                }
            }
        }
    }

    private fun cancelHeartbeat() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the ticker and the heartbeat; the heartbeat also lives in viewModelScope.
        endCall()
        cancelHeartbeat()
    }

    private fun endCall() {
        if (isRunning) {
            countDownTimer?.cancel()
            countDownTimer = null
            isRunning = false
        }
    }

    private fun startCall() {
        if (countDownTimer == null) {
            startTime = System.currentTimeMillis()
            // Long.MAX_VALUE keeps the timer from finishing. Elapsed time comes from the wall
            // clock, not millisUntilFinished.
            countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val currentTime = System.currentTimeMillis() - startTime
                    healthNumberOfSecondsOfTheCall = currentTime / 1000
                    callDuration.postValue(currentTime)
                    isRunning = true
                }

                override fun onFinish() {
                    isRunning = false
                }
            }
            countDownTimer!!.start()
        }
    }

    fun startCallOnMainThread() {
        // CountDownTimer delivers ticks through a Handler on the creating thread's looper, so it
        // is created on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            startCall()
        }
    }
}
