/*
 * Lets the user pick one image from the system gallery and returns a file path to a static
 * GalleryCallBack set with setGalleryCall. Below Android 10, permission is first requested through
 * PermissionHelper; on Android 10 and above the picker opens directly. Below Android 10, a picked
 * URI is resolved to an existing MediaStore file path when possible. Otherwise its content is
 * streamed into a temp file on a worker thread. The static current reference and the saved
 * pickerLaunched flag let a result arriving after a rotation reach the recreated instance.
 */
package com.pelletra.baselib.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.pelletra.baselib.callback.GalleryCallBack
import com.pelletra.baselib.uitls.PermissionHelper
import java.io.File
import java.io.FileOutputStream

/**
 * 从相册选择图片
 */
class GalleryActivity : AppCompatActivity() {

    companion object {
        private const val STATE_PICKER_LAUNCHED = "state_picker_launched"

        private var mCallBack: GalleryCallBack? = null

        /**
         * 当前存活的实例，旋转重建后后台复制结果交给新实例。
         */
        private var current: GalleryActivity? = null

        fun setGalleryCall(mCallBack: GalleryCallBack) {
            this.mCallBack = mCallBack
        }
    }

    /**
     * 选择器是否已启动（旋转后为 true，跳过重复权限与拉起）。
     */
    private var pickerLaunched = false

    /**
     * 是否已向 [mCallBack] 回调过结果（成功或失败），用于 [onDestroy] 判断是否清空监听。
     */
    private var hasResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        current = this
        pickerLaunched = savedInstanceState?.getBoolean(STATE_PICKER_LAUNCHED) == true
        if (pickerLaunched) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openGallery()
        } else {
            PermissionHelper.requestPermission(this, 1, object : PermissionHelper.PermissionCallback {
                override fun onGranted() {
                    openGallery()
                }

                override fun onDenied() {
                    finishWithFailure()
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PICKER_LAUNCHED, pickerLaunched)
    }

    /**
     * 非重建销毁且未产生结果时清空监听，避免持有外部回调导致内存泄漏。
     * 结果已回调过或即将屏幕旋转重建时不清空，以免丢回调或重建后无法恢复。
     */
    override fun onDestroy() {
        // The identity check keeps an old instance from clearing a reference that already points
        // to a newer one.
        if (current === this) current = null
        if (isFinishing && !hasResult) {
            mCallBack = null
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val mUri = data?.data
        // A cancelled pick, another request code or a result with no data URI all end as failure.
        if (1314 == requestCode && Activity.RESULT_OK == resultCode && mUri != null) {
            handleImage(mUri)
        } else {
            finishWithFailure()
        }
    }

    /**
     * 打开系统相册（Android 10 以下需先申请权限）
     */
    private fun openGallery() {
        val mIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            startActivityForResult(mIntent, 1314)
            pickerLaunched = true
        } catch (e: Exception) {
            finishWithFailure()
        }
    }

    /**
     * 拿到相册图片路径回调给用户，Android 10 以下优先使用原始路径
     */
    private fun handleImage(mUri: Uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Android 10 the DATA column may give a real path, which is returned without
            // copying.
            val imagePath = queryImagePath(mUri)
            if (imagePath != null) {
                finishWithSuccess(imagePath)
                return
            }
        }
        // 无法直接获取路径时：流式复制到缓存，避免全量读入内存
        copyToCache(mUri)
    }

    /**
     * 查询相册图片路径（Android 9 及以下）
     */
    private fun queryImagePath(mUri: Uri): String? {
        return try {
            contentResolver.query(
                mUri,
                arrayOf(MediaStore.Images.Media.DATA),
                null, null, null
            )?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                // A missing DATA column or an empty cursor yields null, which sends handleImage to
                // the copy path.
                if (column < 0 || !cursor.moveToFirst()) return null
                // Blank paths and paths to files that no longer exist are dropped the same way.
                cursor.getString(column)
                    ?.takeIf { it.isNotEmpty() }
                    ?.takeIf { File(it).exists() }
            }
        } catch (e: Exception) {
            // Query errors also return null and fall back to copying.
            null
        }
    }

    /**
     * 流式复制图片到缓存文件，避免全量读入内存
     */
    private fun copyToCache(uri: Uri) {
        Thread {
            var result: String? = null
            try {
                // If the resolver returns no stream, result stays null and failure is reported.
                contentResolver.openInputStream(uri)?.use { inputStream ->
                    val cacheFile = File.createTempFile("img_", ".jpg", externalCacheDir)
                    FileOutputStream(cacheFile).use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                    result = cacheFile.absolutePath
                }
            } catch (e: Exception) {
                result = null
            }
            val finalResult = result
            // The callback and finish are posted so they run on the main thread rather than the
            // worker.
            runOnUiThread {
                // After a rotation the result goes to the recreated instance.
                val target = current ?: this@GalleryActivity
                if (finalResult != null) {
                    target.finishWithSuccess(finalResult)
                } else {
                    target.finishWithFailure()
                }
            }
        }.start()
    }

    private fun finishWithSuccess(path: String) {
        // This guard stops a second outcome, such as a late copy result, from being reported after
        // the first.
        if (hasResult) return
        hasResult = true
        mCallBack?.success(path)
        mCallBack = null
        finish()
    }

    private fun finishWithFailure() {
        if (hasResult) return
        hasResult = true
        mCallBack?.failure()
        mCallBack = null
        finish()
    }
}
