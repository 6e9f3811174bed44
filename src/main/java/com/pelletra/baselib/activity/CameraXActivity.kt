package com.pelletra.baselib.activity

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * The phone's camera screen that the watch drives as a remote shutter (extra "camera_x_remote_mode"): its
 * entry; the camera itself is a device part.
 */
class CameraXActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PHOTO = "camera_x_photo"
        const val EXTRA_VIDEO = "camera_x_video"

        @JvmStatic
        fun createIntent(context: Context, photo: Boolean, video: Boolean): Intent =
            Intent(context, CameraXActivity::class.java)
                .putExtra(EXTRA_PHOTO, photo)
                .putExtra(EXTRA_VIDEO, video)
    }
}
