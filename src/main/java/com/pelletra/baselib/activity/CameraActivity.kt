/*
 * Asks for camera permission and then starts the system image-capture activity. The outcome goes
 * to a single static CameraCallBack set beforehand through setCameraCall. The callback lives in
 * the companion, so it survives a rotation. cameraLaunched is saved in the instance state, so a
 * recreated activity waits for the pending result instead of asking again. Each exit path reports
 * success or failure, clears the callback and finishes.
 */
package com.pelletra.baselib.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.pelletra.baselib.callback.CameraCallBack
import com.pelletra.baselib.widget.PermissionDialog
import com.permissionx.guolindev.PermissionX

class CameraActivity : AppCompatActivity() {

    companion object {
        private const val STATE_CAMERA_LAUNCHED = "state_camera_launched"

        /**
         * Only one callback is kept; a later setCameraCall replaces any earlier one.
         */
        private var mCameraCall: CameraCallBack? = null

        @JvmStatic
        fun setCameraCall(mCameraCall: CameraCallBack) {
            this.mCameraCall = mCameraCall
        }
    }

    /**
     * 系统相机是否已启动（旋转后为 true，跳过重复权限与拉起）。
     */
    private var cameraLaunched = false

    /**
     * 是否已向 [mCameraCall] 回调过结果（成功或失败），用于 [onDestroy] 判断是否清空监听。
     */
    private var hasResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored flag of true means the camera is already up, so the permission request is
        // skipped.
        cameraLaunched = savedInstanceState?.getBoolean(STATE_CAMERA_LAUNCHED) == true
        if (!cameraLaunched) {
            permission()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_CAMERA_LAUNCHED, cameraLaunched)
    }

    /**
     * 非重建销毁且未产生结果时清空监听，避免持有外部回调导致内存泄漏。
     * 结果已回调过或即将屏幕旋转重建时不清空，以免丢回调或重建后无法恢复。
     */
    override fun onDestroy() {
        // isFinishing is false during a configuration change, so the callback is kept for the
        // recreated instance.
        if (isFinishing && !hasResult) {
            mCameraCall = null
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        hasResult = true
        // Only request code 10_000 with RESULT_OK counts as success; a cancel or any other code
        // reports failure.
        if (10_000 == requestCode && Activity.RESULT_OK == resultCode) {
            // 成功回调
            mCameraCall?.success(data)
        } else {
            // 失败回调
            mCameraCall?.failure()
        }
        mCameraCall = null
        finish()
    }

    /**
     *   相机权限
     */
    private fun permission() {
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList, beforeRequest ->
                scope.showRequestReasonDialog(
                    PermissionDialog(
                        this,
                        "需要您的同意才能使用相机，相机权限将用于视频通话、扫码、拍照上传图片等",
                        deniedList
                    )
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    PermissionDialog(
                        this,
                        "权限被拒绝，需要您去设置中手动开启相机权限",
                        deniedList
                    )
                )
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    launchSystemCamera()
                } else {
                    // A denied camera permission ends the activity with a failure report.
                    finishWithFailure()
                }
            }
    }

    /**
     * 调用系统相机
     */
    private fun launchSystemCamera() {
        val mIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        mIntent.addCategory(Intent.CATEGORY_DEFAULT)
        // The capture target is the data URI of the Intent that started this activity.
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, intent.data)
        try {
            startActivityForResult(mIntent, 10_000)
            // Set only after the launch call returns, so a launch that throws never counts as
            // launched.
            cameraLaunched = true
        } catch (e: Exception) {
            Log.e("CameraActivity", "launchSystemCamera failed", e)
            finishWithFailure()
        }
    }

    private fun finishWithFailure() {
        hasResult = true
        mCameraCall?.failure()
        mCameraCall = null
        finish()
    }
}
