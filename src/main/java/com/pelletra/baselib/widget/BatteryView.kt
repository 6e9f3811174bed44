/*
 * Draws a small battery icon in fixed pixel sizes: a rounded outline, a filled cap on the right
 * and an inner bar whose width follows a 0–100 charge level. setPower stores the level and colors,
 * rebuilds the inner rectangle and invalidates. onDraw only paints the prepared rectangles. Until
 * setPower is called both colors are 0, which is fully transparent, so nothing shows.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class BatteryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var mPower = 0f
    private val mBatteryStroke = 3f
    private val mBatteryHeight = 30f
    private val mBatteryWidth = 65f
    private val mCapHeight = 10f
    private val mCapWidth = 8f
    private val mPowerPadding = 3f
    //电量高度
    private val mPowerHeight = mBatteryHeight - mBatteryStroke - mPowerPadding * 2
    /**
     * 65 - 3 - 3 * 3 - 8 / 2 = 49 px, the inner width at a charge of 100.
     */
    private val mPowerWidth = mBatteryWidth - mBatteryStroke - mPowerPadding * 3 - mCapWidth / 2

    private val mPaint = Paint()
    private val mBatteryRect = RectF(0f, 0f, mBatteryWidth - mCapWidth, mBatteryHeight)
    /**
     * Spans x 59–65 and y 10–20, centered vertically with a 2 px gap after the 57 px wide outline.
     */
    private val mCapRect = RectF(
        mBatteryWidth - mCapWidth + 2,
        (mBatteryHeight - mCapHeight) / 2,
        mBatteryWidth, (mBatteryHeight - mCapHeight) / 2 + mCapHeight
    )
    private var mPowerRect = RectF(
        mBatteryStroke / 2 + mPowerPadding,
        mBatteryStroke / 2 + mPowerPadding,
        mPowerWidth * (mPower / 100) + mBatteryStroke / 2 + mPowerPadding,
        mBatteryStroke / 2 + mPowerPadding + mPowerHeight
    )

    private var colorFill = 0
    private var colorFrame = 0

    init {
        mPaint.color = Color.RED
        mPaint.isAntiAlias = true
        mPaint.strokeWidth = 3f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // The 3 px stroke is centered on the outline's edges, so shifting by 3 keeps its outer
        // half inside the view.
        canvas.translate(3f, 3f)
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mBatteryStroke
        mPaint.color = colorFrame

        //绘制电池边框
        canvas.drawRoundRect(mBatteryRect, 8f, 8f, mPaint)

        //绘制电池头
        mPaint.style = Paint.Style.FILL
        canvas.drawRoundRect(mCapRect, 5f, 5f, mPaint)

        //画电量
        mPaint.color = colorFill
        mPaint.strokeWidth = 1f
        canvas.drawRoundRect(mPowerRect, 5f, 5f, mPaint)

        canvas.restore()
    }

    fun setPower(power: Float, colorFill: Int=Color.parseColor("#8025DB6E"),colorFrame: Int=Color.parseColor("#25DB6E")) {
        this.colorFill = colorFill
        this.colorFrame = colorFrame
        mPower = power
        if (mPower> 100){
            mPower=100f
        }
        // The right edge is 4.5 + 49 * power / 100. For a power of 50 it is 29, so the bar ends
        // near the middle of the outline.
        mPowerRect = RectF(
            mBatteryStroke / 2 + mPowerPadding,
            mBatteryStroke / 2 + mPowerPadding,
            mPowerWidth * (mPower / 100) + mBatteryStroke / 2 + mPowerPadding,
            mBatteryStroke / 2 + mPowerPadding + mPowerHeight
        )
        invalidate()
    }
}
