package com.pelletra.watch_dial.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider

/** Only square dials with a corner radius are cut; round dials are clipped by the preview and the watch. */
fun shouldApplyDialCornerRadius(isRound: Boolean, cornerRadiusInDesign: Int): Boolean =
    !isRound && cornerRadiusInDesign > 0

/**
 * Cuts the corners of a square dial's background as the watch shows them: the design radius is
 * scaled from the design width to the bitmap width, and the corners become transparent.
 */
fun applyDialCornerMask(sourceBitmap: Bitmap, isRound: Boolean, cornerRadiusInDesign: Int, designWidth: Int): Bitmap {
    // Returns the same bitmap, not a copy, when there is nothing to cut or the design width is not
    // positive.
    if (!shouldApplyDialCornerRadius(isRound, cornerRadiusInDesign) || designWidth <= 0) return sourceBitmap
    // Scales the radius from design units to bitmap pixels: radius 40 on a 400-wide design gives
    // 20 px on a 200-px bitmap. Float division keeps the fraction.
    val radius = cornerRadiusInDesign * sourceBitmap.width / designWidth.toFloat()
    // Draws into a new ARGB_8888 bitmap so the cut corners can be transparent, and leaves the
    // source untouched.
    val output = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    canvas.drawRoundRect(RectF(0f, 0f, output.width.toFloat(), output.height.toFloat()), radius, radius, paint)
    // SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the shape must be
    // drawn before the bitmap.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(sourceBitmap, 0f, 0f, paint)
    return output
}

/**
 * This needs its own JVM name because the extension has the same JVM signature as the top-level
 * function above.
 */
@JvmName("applyDialCornerMaskTo")
fun Bitmap.applyDialCornerMask(isRound: Boolean, cornerRadiusInDesign: Int, designWidth: Int): Bitmap =
    applyDialCornerMask(this, isRound, cornerRadiusInDesign, designWidth)

/** Clips a preview to the dial's outline: a circle, or a rounded rectangle scaled to the view's width. */
fun applyDialPreviewOutline(view: View, isRound: Boolean, cornerRadiusInDesign: Int, designWidth: Int) {
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            when {
                isRound -> outline.setOval(0, 0, v.width, v.height)
                // False is passed because round dials were taken by the first branch.
                shouldApplyDialCornerRadius(false, cornerRadiusInDesign) && designWidth > 0 ->
                    outline.setRoundRect(0, 0, v.width, v.height, cornerRadiusInDesign * v.width / designWidth.toFloat())
                else -> outline.setRect(0, 0, v.width, v.height)
            }
        }
    }
    // Without clipToOutline the outline would only shape shadows. invalidateOutline makes the new
    // provider apply right away.
    view.clipToOutline = true
    view.invalidateOutline()
}
