/*
 * Coordinates a remotely requested camera screen. An open command launches CameraXActivity in
 * remote mode and answers over BLE with one success or failure reply; camera state commands go out
 * when the screen becomes ready or closes. init registers lifecycle callbacks that track the
 * resumed activity, so the launch can start from it rather than in a new task. An open passes from
 * handleOpenCommand to a main-thread launchRemoteCamera, then to onRemoteCameraReady,
 * onRemoteCameraFinished or a 5-second timeout, each leading into sendOpenReply. remoteOpenPending
 * and openReplySent together allow at most one reply per pending open.
 */
package com.pelletra.baselib.camera

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.content.ContextCompat

import com.pelletra.baselib.activity.CameraXActivity
import com.pelletra.baselib.ble.BLEClientManager
import com.pelletra.baselib.ble.BleCommandCode
import com.pelletra.baselib.ble.BleProtocolHelper

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object RemoteCameraController {
    private const val TAG = "RemoteCameraCtrl"
    /**
     * How long after the launch call a missing onRemoteCameraReady turns into a failure reply.
     */
    private const val OPEN_TIMEOUT_MS = 5_000L

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var lifecycleRegistered = false

    @Volatile
    private var currentActivityRef: WeakReference<Activity>? = null

    @Volatile
    private var remoteCameraVisible = false

    @Volatile
    private var remoteOpenPending = false

    /**
     * sendOpenReply's compareAndSet lets only the first of the ready, finish and timeout paths
     * reply; it is reset when a new open starts or the camera finishes.
     */
    private val openReplySent = AtomicBoolean(false)

    /**
     * The reference is cleared only if it still points to the activity being paused or destroyed,
     * so a late pause of an older activity does not wipe a newer one.
     */
    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            currentActivityRef = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (currentActivityRef?.get() === activity) {
                currentActivityRef = null
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (currentActivityRef?.get() === activity) {
                currentActivityRef = null
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
        override fun onActivityStarted(activity: Activity) = Unit
        override fun onActivityStopped(activity: Activity) = Unit
    }

    private val openTimeoutRunnable = Runnable {
        // The pending check makes a timeout that fires after a reply was already sent do nothing.
        if (!remoteOpenPending) return@Runnable
        Log.w(TAG, "Remote camera open timed out")
        sendOpenReply(false, "timeout")
    }

    fun init(context: Context) {
        // Returns silently when the application context is not an Application; the flag stops
        // repeated init calls from registering the callbacks again.
        val application = context.applicationContext as? Application ?: return
        if (lifecycleRegistered) return
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        lifecycleRegistered = true
    }

    fun handleOpenCommand(context: Context?) {
        val appContext = context?.applicationContext
        // With no open pending, re-arms the reply guard so the early failure replies below, or the
        // already-visible reply, can be sent for this command.
        if (!remoteOpenPending) openReplySent.set(false)
        if (appContext == null) {
            sendOpenReply(false, "context unavailable")
            return
        }

        if (!hasCameraPermission(appContext)) {
            Log.w(TAG, "Remote camera open failed: camera permission missing")
            sendOpenReply(false, "camera permission missing")
            return
        }

        // A camera already showing gets an open state plus a success reply, with no second launch.
        if (remoteCameraVisible) {
            Log.d(TAG, "Remote camera already visible, reply success directly")
            sendCameraState(open = true, reason = "already visible")
            sendOpenReply(true, "already visible")
            return
        }

        // A second open while one is pending gets no reply of its own; the first request's reply
        // is the only one sent.
        if (remoteOpenPending) {
            Log.d(TAG, "Remote camera open already pending")
            return
        }

        remoteOpenPending = true
        openReplySent.set(false)
        // Clears any timeout left from an earlier attempt; the new one is posted only after the
        // launch call succeeds.
        mainHandler.removeCallbacks(openTimeoutRunnable)

        mainHandler.post {
            launchRemoteCamera(appContext)
        }
    }

    fun handleCloseCommand(context: Context?) {
        // Close leaves the pending state and reply guard untouched; it only broadcasts the close
        // action on the main thread, and sends nothing if the context is null.
        mainHandler.post {
            context?.applicationContext?.sendBroadcast(
                Intent("com.pelletra.ble.camera.close")
            )
            Log.d(TAG, "Requested remote camera close")
        }
    }

    /**
     * The success reply goes out only while an open is pending; the open state command is sent on
     * every ready call.
     */
    fun onRemoteCameraReady() {
        remoteCameraVisible = true
        if (remoteOpenPending) {
            sendOpenReply(true, "camera ready")
        }
        sendCameraState(open = true, reason = "camera ready")
    }

    fun onRemoteCameraFinished(openSucceeded: Boolean) {
        remoteCameraVisible = false
        mainHandler.removeCallbacks(openTimeoutRunnable)

        // Returns before openReplySent is reset, but sendOpenReply has already cleared
        // remoteOpenPending, so the next handleOpenCommand re-arms the guard.
        if (remoteOpenPending && !openSucceeded) {
            sendOpenReply(false, "camera closed before ready")
            return
        }

        // A closed state is sent only when the caller reports the open succeeded.
        if (openSucceeded) {
            sendCameraState(open = false, reason = "camera closed")
        }

        remoteOpenPending = false
        openReplySent.set(false)
    }

    private fun sendOpenReply(success: Boolean, reason: String) {
        // The timeout is removed before the guard, so even a duplicate call cancels it.
        mainHandler.removeCallbacks(openTimeoutRunnable)
        if (!openReplySent.compareAndSet(false, true)) return

        // Clearing pending here lets the next open command start a new attempt.
        remoteOpenPending = false
        val reply = if (success) {
            BleCommandCode.XM_OPEN_CAMERA_SUCCESS_REPLY
        } else {
            BleCommandCode.XM_OPEN_CAMERA_FAIL_REPLY
        }
        Log.d(
            TAG,
            "sendOpenReply: success=$success, reason=$reason, hex=${BleProtocolHelper.bytesToHex(reply)}"
        )
        BLEClientManager.getInstance().writeData(reply)
    }

    private fun sendCameraState(open: Boolean, reason: String, delaySeconds: Int = 0) {
        // delaySeconds is 0 for every call in this object.
        val command = BleCommandCode.buildCameraStateCommand(open, delaySeconds)
        Log.d(
            TAG,
            "sendCameraState: open=$open, delaySeconds=$delaySeconds, reason=$reason, hex=${BleProtocolHelper.bytesToHex(command)}"
        )
        BLEClientManager.getInstance().writeData(command)
    }

    private fun launchRemoteCamera(appContext: Context) {
        val intent = CameraXActivity.createIntent(
            appContext,
            true,
            false
        ).apply {
            putExtra("camera_x_remote_mode", true)
            // CLEAR_TOP with SINGLE_TOP reuses an existing camera instance instead of stacking
            // another.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        try {
            val currentActivity = currentActivityRef?.get()
            // Starting from a live resumed activity keeps the camera in the current task;
            // otherwise NEW_TASK is added because startActivity is called on the application
            // context.
            if (currentActivity != null && !currentActivity.isFinishing) {
                currentActivity.startActivity(intent)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                appContext.startActivity(intent)
            }
            // The timeout is armed only after startActivity returns; a throw sends a failure reply
            // instead.
            mainHandler.postDelayed(openTimeoutRunnable, OPEN_TIMEOUT_MS)
            Log.d(TAG, "Requested remote camera launch")
        } catch (throwable: Throwable) {
            Log.e(TAG, "Failed to launch remote camera", throwable)
            sendOpenReply(false, "launch exception")
        }
    }

    private fun hasCameraPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
    }
}
