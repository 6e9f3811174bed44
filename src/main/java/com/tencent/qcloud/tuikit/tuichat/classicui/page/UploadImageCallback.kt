/*
 * Upload-completion callback for an image. It reads the local image's size, dimensions and name,
 * then on the UI thread sends a type 7 group message carrying the object key. The result argument
 * is not read.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.pelletra.baselib.netty.MessageHandle
import com.pelletra.baselib.uitls.ImageInfoUtils
import com.pelletra.common.entity.LastObjectBean
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil

internal class UploadImageCallback(
    private val localPath: String, // 图片的本地路径
    private val fragment: AndroidC2CChatGroupFragment, // 使用 Fragment 的上下文
    private val objectKey:String // 需要上传的 objectKey
    ) : (PutObjectResult) -> Unit {
    override fun invoke(result: PutObjectResult) {
        val imageInfo = ImageInfoUtils.getImageInfo(localPath)
        var size=0L
        var width=""
        var height=""

        var name=""

        // Without image info, width and height stay empty strings and size stays 0.
        if (imageInfo != null) {
            size = imageInfo.sizeBytes
            width = imageInfo.width.toString()
            height = imageInfo.height.toString()
            name=imageInfo.name ?: ""
        }
        fragment.activity?.runOnUiThread {
            // Height is passed before width in the bean's argument order.
            MessageHandle.sendTextFileGroupMessage(objectKey, fragment.chatInfo!!.groupId ?: "",7, LastObjectBean(
                null, null, localPath
                , name, FileUtil.formatFileSize(size), height, width
            ))
        }
    }
}
