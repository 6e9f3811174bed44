package com.pelletra.watch_dial.activity

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelletra.common.utils.Constants
import java.io.File

/**
 * ZIP 上传成功后在主线程调用 [DialMakeActivity.uploadBackgroundAndSave]。
 */
internal class UploadZipAndSaveCallback(
    private val objectKey: String,
    private val activity: DialMakeActivity,
    private val coverFile: File,
) : (PutObjectResult) -> Unit {
    /**
     * Runs on the upload thread; the background upload and save are started on the UI thread.
     */
    override fun invoke(result: PutObjectResult) {
        // The pack URL is built from the OSS base plus the object key used for the ZIP upload.
        val resourcePackUrl = Constants.OSS + objectKey
        activity.runOnUiThread {
            activity.uploadBackgroundAndSave(resourcePackUrl, coverFile)
        }
    }
}
