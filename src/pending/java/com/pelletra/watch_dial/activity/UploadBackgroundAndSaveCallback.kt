package com.pelletra.watch_dial.activity

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelletra.common.utils.Constants
import java.io.File

/** 背景上传完成回调：拼 OSS URL → 切主线程 → 启动封面上传 */
private class UploadBackgroundAndSaveCallback(
    private val objectKey: String,
    private val activity: DialMakeActivity,
    private val resourcePackUrl: String,
    private val coverFile: File,
) : (PutObjectResult) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") s: PutObjectResult) {
        // The public URL is Constants.OSS plus the object key; the upload result is ignored.
        val backgroundUrl = Constants.OSS + objectKey
        // The callback may run off the main thread, so cover upload is posted to the UI thread.
        activity.runOnUiThread { activity.uploadCoverAndSave(resourcePackUrl, listOf(backgroundUrl), coverFile) }
    }
}
