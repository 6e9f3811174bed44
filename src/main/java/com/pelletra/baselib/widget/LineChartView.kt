/*
 * Draws a smooth filled line of bpm values by index, with all axes, the legend, the description
 * and touch turned off. Each setData call empties the single reused data set and refills it,
 * showing a missing bpm as 0. It then restyles the set, re-adds it to the chart data and animates
 * it.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.pelletra.baselib.entity.Bpm
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class LineChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LineChart(context, attrs, defStyle) {
    private val values: ArrayList<Entry>
    private val set1: LineDataSet
    private val lineData: LineData

    init {
        initData()
        values = ArrayList<Entry>()
        set1 = LineDataSet(values, "")
        lineData = LineData(set1)
    }

    private fun initData() {
        description.isEnabled = false
        setTouchEnabled(false)
        setPinchZoom(false)
        setDrawGridBackground(false)

        //X轴
        xAxis.isEnabled=false

        //Y轴
        val axisLeft = this.axisLeft
        axisLeft.setDrawGridLines(false)
        axisLeft.isEnabled=false
        axisRight.isEnabled = false
        setDoubleTapToZoomEnabled(false)
        setTouchEnabled(false)

        legend.isEnabled = false
    }

    fun setData(data: List<Bpm>) {
        set1.clear()//首先要清除原有的数据
        // This also removes set1 from lineData, which is why it is added back below.
        lineData.clearValues()
        for (i in data.indices) {
            val bpm = data[i].bpm
            // x is the list index, so points are evenly spaced regardless of when each reading was
            // taken.
            set1.addEntry(Entry(i.toFloat(), bpm?.toFloat() ?: 0f))//将数据添加到折线1中
        }
        set1.mode = LineDataSet.Mode.CUBIC_BEZIER
        set1.cubicIntensity = 0.2f
        set1.setDrawFilled(true)
        set1.setDrawCircles(false)
        set1.lineWidth = 1.5f
        set1.circleRadius = 4f
        set1.color = Color.parseColor("#ff9624")
        set1.fillColor = Color.parseColor("#ffecd6")
        set1.fillAlpha = 255
        set1.setDrawHorizontalHighlightIndicator(false)
        // The filled area reaches down to the left axis minimum rather than to y = 0.
        set1.setFillFormatter { dataSet, dataProvider -> axisLeft.axisMinimum }

        // 添加折线1到折线数据集
        lineData.addDataSet(set1)

        lineData.setDrawValues(false)
        // This calls LineChart's setData(LineData) overload, not this method.
        setData(lineData)
        animateXY(500,500);
        notifyDataSetChanged()
        invalidate()
    }
}
