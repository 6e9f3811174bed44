/*
 * Upload-completion callback for a file. It reads the local file's size and name, then on the UI
 * thread sends a type 8 group message carrying the object key and calls the fragment's loading
 * stopPregress.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.uitls.ImageInfoUtils
import com.pelletra.common.entity.LastObjectBean
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil

internal class UploadFileCallback(
    private val localPath: String, // 文件的本地路径
    private val fragment: AndroidC2CChatGroupFragment, // 使用 Fragment 的上下文
    private val objectKey:String // 需要上传的 objectKey
) : (PutObjectResult) -> Unit {
    override fun invoke(result: PutObjectResult) {
        val imageInfo = ImageInfoUtils.getImageInfo(localPath)
        var size=0L
        var name=""

        // Without image info, size stays 0 and name stays empty, but the message still goes out.
        if (imageInfo != null) {
             size = imageInfo.sizeBytes
            name=imageInfo.name ?: ""
        }
        // Nothing is sent if the fragment has no activity.
        fragment.activity?.runOnUiThread {
            MessageHandle.sendTextFileGroupMessage(objectKey, fragment.chatInfo!!.groupId ?: "",8, LastObjectBean(
               null, null, localPath,
               name, FileUtil.formatFileSize(size), "", ""
            ))
            fragment.loading?.stopPregress()
        }
    }
}
