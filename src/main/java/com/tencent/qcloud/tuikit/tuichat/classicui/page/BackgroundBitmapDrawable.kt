/*
 * Drawable whose base bitmap goes to BitmapDrawable but whose drawing paints srcBitmap instead.
 */
package com.tencent.qcloud.tuikit.tuichat.classicui.page

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable

class BackgroundBitmapDrawable(
    bitmap: Bitmap,
    private val srcBitmap: Bitmap,
    resources: Resources,
) : BitmapDrawable(resources, bitmap) {
    /**
     * Using the clip rect as both source and destination draws only the clipped part, unscaled.
     */
    override fun draw(canvas: Canvas) {
        // 将源Bitmap绘制到当前裁剪区域
        canvas.drawBitmap(srcBitmap, canvas.clipBounds, canvas.clipBounds, null)
    }
}
