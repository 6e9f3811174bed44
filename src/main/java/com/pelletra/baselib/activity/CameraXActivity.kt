package com.pelletra.baselib.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.pelletra.baselib.R
import com.pelletra.baselib.ble.BleCommandCode
import com.pelletra.baselib.camera.RemoteCameraController
import java.io.File

/**
 * The phone's camera screen, which a watch drives as a remote shutter (extra "camera_x_remote_mode"): its take
 * photo, switch camera, flash and close commands arrive as the broadcasts BLEClientManager sends, and each photo's
 * outcome goes back as "com.pelletra.ble.camera.take_photo_result". The camera is a device that is not here: the
 * preview is a plain view, and a photo is that view's picture, saved as a JPEG among the app's pictures.
 */
class CameraXActivity : AppCompatActivity() {

    private val previewView by lazy { findViewById<View>(R.id.previewView) }
    private val ivFlash by lazy { findViewById<ImageView>(R.id.ivFlash) }
    private val tvHint by lazy { findViewById<TextView>(R.id.tvHint) }
    private var remoteMode = false
    private var frontCamera = false
    private var flashOn = false

    private val commandReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val param = intent?.getByteExtra(BleCommandCode.EXTRA_PARAM, 0) ?: return
            when (intent.action) {
                BleCommandCode.ACTION_CAMERA_TAKE_PHOTO -> takePhoto()
                BleCommandCode.ACTION_CAMERA_SWITCH -> switchCamera(param == BleCommandCode.PARAM_CAMERA_FRONT)
                BleCommandCode.ACTION_CAMERA_FLASH -> setFlash(param == 0x01.toByte())
                BleCommandCode.ACTION_CAMERA_CLOSE -> finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_x)
        remoteMode = intent.getBooleanExtra(EXTRA_REMOTE_MODE, false)
        findViewById<View>(R.id.btnShutter).setOnClickListener { takePhoto() }
        findViewById<View>(R.id.tvSwitch).setOnClickListener { switchCamera(!frontCamera) }
        findViewById<View>(R.id.tvClose).setOnClickListener { finish() }
        ivFlash.setOnClickListener { setFlash(!flashOn) }
        setFlash(false)
        val filter = IntentFilter().apply {
            addAction(BleCommandCode.ACTION_CAMERA_TAKE_PHOTO)
            addAction(BleCommandCode.ACTION_CAMERA_SWITCH)
            addAction(BleCommandCode.ACTION_CAMERA_FLASH)
            addAction(BleCommandCode.ACTION_CAMERA_CLOSE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(commandReceiver, filter)
        }
        if (remoteMode) RemoteCameraController.onRemoteCameraReady()
    }

    private fun switchCamera(front: Boolean) {
        frontCamera = front
        previewView.setBackgroundColor(if (front) 0xFF37474F.toInt() else 0xFF263238.toInt())
    }

    private fun setFlash(on: Boolean) {
        flashOn = on
        ivFlash.setImageResource(if (on) R.drawable.ic_camera_flash_on else R.drawable.ic_camera_flash_off)
        ivFlash.contentDescription = getString(if (on) R.string.camera_x_flash_on else R.string.camera_x_flash_off)
    }

    private fun takePhoto() {
        val saved = runCatching {
            val bitmap = Bitmap.createBitmap(previewView.width.coerceAtLeast(1), previewView.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            previewView.draw(Canvas(bitmap))
            val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
            val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.getOrDefault(false)
        tvHint.setText(if (saved) R.string.camera_x_photo_saved else R.string.camera_x_take_photo_failed)
        Toast.makeText(this, tvHint.text, Toast.LENGTH_SHORT).show()
        if (remoteMode) {
            sendBroadcast(
                Intent(BleCommandCode.ACTION_CAMERA_TAKE_PHOTO_RESULT).setPackage(packageName)
                    .putExtra(BleCommandCode.EXTRA_PHOTO_SUCCESS, saved)
            )
        }
    }

    override fun onDestroy() {
        unregisterReceiver(commandReceiver)
        if (remoteMode) RemoteCameraController.onRemoteCameraFinished(true)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PHOTO = "camera_x_photo"
        const val EXTRA_VIDEO = "camera_x_video"
        const val EXTRA_REMOTE_MODE = "camera_x_remote_mode"

        @JvmStatic
        fun createIntent(context: Context, photo: Boolean, video: Boolean): Intent =
            Intent(context, CameraXActivity::class.java)
                .putExtra(EXTRA_PHOTO, photo)
                .putExtra(EXTRA_VIDEO, video)
    }
}
