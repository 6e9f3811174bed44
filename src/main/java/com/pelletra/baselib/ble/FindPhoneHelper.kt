/*
 * Makes the phone easy to find by waking the screen, looping a default sound at full alarm volume
 * and vibrating in a repeating pattern, then undoing all three. startFind switches everything on
 * and schedules stopFind on a main-thread handler. stopFind can be reached through that timeout,
 * through release or by a direct call. It cancels pending callbacks and frees the player, vibrator
 * and wake lock. The isRinging flag guards both entry points, so a repeated start or stop does
 * nothing.
 */
package com.pelletra.baselib.ble

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log

/**
 * 查找手机辅助类
 *
 * 功能：
 * 1. 亮屏 - 使用 WakeLock 点亮屏幕
 * 2. 播放铃声 - 使用 MediaPlayer 循环播放默认铃声
 * 3. 最大音量 - 将铃声音量设置为最大
 * 4. 震动
 *
 * @param context 应用上下文
 */
class FindPhoneHelper(private val context: Context) {

    companion object {
        private const val TAG = "FindPhoneHelper"
        // 默认超时时间（毫秒）- 30秒
        private const val DEFAULT_TIMEOUT =30 * 1000L
    }

    private var mediaPlayer: MediaPlayer? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var vibrator: Vibrator? = null
    /**
     * Bound to the main looper, so the timed stopFind runs on the main thread whichever thread
     * called startFind.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set before any resource is acquired and cleared before any is freed, so a second startFind
     * while active returns without creating a second player or wake lock.
     */
    private var isRinging = false

    /**
     * 开始查找手机（亮屏 + 响铃）
     *
     * @param timeoutSeconds 单位：s 超时时间（秒），0 或负数时使用默认超时
     */
    fun startFind(timeoutSeconds: Int) {
        if (isRinging) {
            return
        }
        isRinging = true
        Log.d(TAG, "开始查找手机, 超时=" + timeoutSeconds + "秒")

        // Seconds become Long milliseconds, e.g. 45 gives 45000, while 0 or -5 fall back to
        // DEFAULT_TIMEOUT.
        val actualTimeout = if (timeoutSeconds > 0) {
            timeoutSeconds * 1000L
        } else {
            DEFAULT_TIMEOUT
        }

        // 1. 点亮屏幕
        wakeScreen()

        // 2. 播放铃声
        startRingtone()

        //3.开启震动
        startVibration()

        // 4. 设置超时，自动停止
        handler.postDelayed({ stopFind() }, actualTimeout)
    }

    /**
     * 停止查找手机
     */
    fun stopFind() {
        if (!isRinging) {
            return
        }
        isRinging = false
        Log.d(TAG, "停止查找手机")
        // A null token removes every pending callback on this handler, including the scheduled
        // timeout, so a manual stop leaves no delayed stopFind behind.
        handler.removeCallbacksAndMessages(null)

        stopRingtone()
        stopVibration()
        releaseWakeLock()
    }

    /**
     * 亮屏
     * 使用 ACQUIRE_CAUSES_WAKEUP 点亮屏幕
     */
    private fun wakeScreen() {
        try {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // FULL_WAKE_LOCK 会点亮屏幕
            // ACQUIRE_CAUSES_WAKEUP 会唤醒设备
            wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK or
                        PowerManager.ACQUIRE_CAUSES_WAKEUP or
                        PowerManager.ON_AFTER_RELEASE,
                "pelletra:find_phone"
            )
            // The lock expires by itself after 60 seconds even if stopFind has not run yet; an
            // exception in this block is only logged, and sound and vibration still start.
            wakeLock?.acquire(60 * 1000L) // 最多持有60秒
        } catch (e: Exception) {
            Log.e(TAG, "亮屏失败", e)
        }
    }

    /**
     * 释放 WakeLock
     */
    private fun releaseWakeLock() {
        try {
            if (wakeLock?.isHeld == true) {
                wakeLock?.release()
            }
        } catch (e: Exception) {
            // ignored
        }
        // Nulled even if release threw, so the next startFind builds a fresh lock.
        wakeLock = null
    }

    /**
     * 播放默认铃声
     */
    private fun startRingtone() {
        try {
            // 获取默认铃声 URI：优先铃声，其次通知音效，最后闹钟音效
            var defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            if (defaultUri == null) {
                defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }
            if (defaultUri == null) {
                defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            }
            // If none of the three defaults exists, returns without a player, while the screen
            // wake and vibration still happen.
            val ringtoneUri = defaultUri ?: return

            mediaPlayer = MediaPlayer().apply {
                // 设置音频属性（闹钟用途）
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                setDataSource(context, ringtoneUri)
                isLooping = true // 循环播放

                // 使用闹钟播放流，确保音量可控
                val audioManager =
                    context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                // Raises the alarm stream to its maximum before playback, and stopRingtone does
                // not change it back.
                audioManager?.let {
                    it.setStreamVolume(
                        AudioManager.STREAM_ALARM,
                        it.getStreamMaxVolume(AudioManager.STREAM_ALARM),
                        0 // 不显示 UI
                    )
                }

                // prepare is synchronous and must follow setDataSource; if any call in this block
                // throws, the assignment to mediaPlayer never happens.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Log.e(TAG, "播放铃声失败", e)
        }
    }

    /**
     * 停止铃声
     */
    private fun stopRingtone() {
        try {
            mediaPlayer?.stop()
            mediaPlayer?.release()
        } catch (e: Exception) {
            // ignored
        }
        // Nulled after stop and release so a later stopRingtone finds nothing to act on.
        mediaPlayer = null
    }

    private fun startVibration() {
        try {
            vibrator =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val vm =
                        context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
                    vm?.defaultVibrator
                } else {
                    @Suppress("DEPRECATION")
                    context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                }
            // 连续快速震动
            val pattern = longArrayOf(0, 500, 500, 500) // 响一声,停一声
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(
                    VibrationEffect.createWaveform(
                        pattern,
                        0
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(pattern, 0)
            }
        } catch (e: Exception) {
            Log.e(TAG, "启动振动失败", e)
        }
    }

    private fun stopVibration() {
        // Skipped when the service lookup returned null or startVibration threw before assigning.
        vibrator?.cancel()
        vibrator = null
    }

    /**
     * 释放资源
     */
    fun release() {
        // Same as stopFind, so it does nothing when no find is active.
        stopFind()
    }
}
