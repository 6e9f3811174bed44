package com.pelletra.watch_dial.activity

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelletra.common.utils.Constants

/**
 * 封面上传成功后在主线程关闭加载框并调用 [DialMakeActivity.callSaveDiyDial]。
 */
internal class UploadCoverAndSaveCallback(
    private val objectKey: String,
    private val activity: DialMakeActivity,
    private val resourcePackUrl: String,
    private val backgroundUrl: List<String>,
) : (PutObjectResult) -> Unit {
    /**
     * Invoked off the main thread by the upload client, so every view and activity call below is
     * posted to the UI thread.
     */
    override fun invoke(result: PutObjectResult) {
        // The cover URL is the OSS base joined with the object key, so the key must not begin with
        // a duplicate separator.
        val coverUrl = Constants.OSS + objectKey
        activity.runOnUiThread {
            activity.dismissLoading()
            activity.callSaveDiyDial(resourcePackUrl, backgroundUrl, coverUrl)
        }
    }
}
