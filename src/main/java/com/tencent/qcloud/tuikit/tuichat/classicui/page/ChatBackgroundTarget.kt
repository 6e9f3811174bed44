/*
 * Loads a chat background bitmap through Glide at a fixed width and the height held in a shared
 * IntRef, scales it with the fragment's zoomImg and sets it as the message list's background. The
 * IntRef is read once for the target size when the target is built and again when the resource
 * arrives, so a height written into it in between changes only the scaling.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.message.MessageRecyclerView
import kotlin.jvm.internal.Ref

// 自定义 Glide Target 用于处理图像资源准备就绪的事件
class ChatBackgroundTarget(
    private val imageWidth: Int,
    private val messageViewBackgroundHeight: Ref.IntRef,
    private val fragment: AndroidC2CChatGroupFragment,
    private val messageRecyclerView: MessageRecyclerView
) : CustomTarget<Bitmap>(
    imageWidth,
    messageViewBackgroundHeight.element,
) {

    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        // A result that arrives after the fragment has left its host is dropped without touching
        // the list.
        if (!fragment.isAdded) {
            return
        }

        // 将原始图像进行缩放处理
        val scaledBitmap = fragment.zoomImg(
            bm = resource,
            newWidth = imageWidth,
            newHeight = messageViewBackgroundHeight.element
        )

        // The drawable receives both the original and the scaled bitmap; how each is drawn is
        // decided inside BackgroundBitmapDrawable.
        val drawable = BackgroundBitmapDrawable(
            bitmap = resource,
            srcBitmap = scaledBitmap,
            resources = messageRecyclerView.context.resources
        )
        // 将处理后的 Drawable 设置为消息列表背景
        messageRecyclerView.background = drawable
    }

    /**
     * Nothing is cleared here, so the background set in onResourceReady stays on the list after
     * Glide clears the request.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        // 处理资源清理的回调
    }
}
