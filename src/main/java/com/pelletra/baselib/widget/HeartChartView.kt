/*
 * Plots one sao2 reading per record as a line with a filled area, a circle at each point and dates
 * along the bottom x axis. Touch is disabled and the left axis shows grid lines. setData clears
 * the labels, the single reused data set and the chart data, then refills them in one pass so that
 * label i belongs to the point at x = i. It then re-attaches the set and refreshes the chart.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.pelletra.baselib.R
import com.pelletra.baselib.entity.Oxygen
import com.pelletra.baselib.formatter.MotionFormatter
import com.pelletra.common.utils.CommonUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class HeartChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LineChart(context, attrs, defStyle) {
    private val values:ArrayList<Entry>
    private var xAxisName = ArrayList<String>()
    private val set:LineDataSet
    private val lineData:LineData

    init {
        initData()
        values = ArrayList<Entry>()
        set = LineDataSet(values, "")
        lineData = LineData(set)
    }

    private fun initData() {
        description.isEnabled = false
        setTouchEnabled(false)
        setPinchZoom(false)
        setDrawGridBackground(false)

        //X轴
        val xAxis = this.xAxis
        xAxis.setDrawGridLines(false)
        //设置X值显示的位置
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 12f
        xAxis.textColor = Color.parseColor("#666666")

        //Y轴
        val axisLeft = this.axisLeft
        axisLeft.setDrawGridLines(true)
        axisLeft.isEnabled = true
        axisLeft.textSize = 12f
        axisLeft.xOffset = 8f
        axisLeft.textColor = Color.parseColor("#666666")
        axisRight.isEnabled = false
        setDoubleTapToZoomEnabled(false)
        setTouchEnabled(false)

        data = lineData
        legend.isEnabled = false
        invalidate()
    }

    fun setData(data: List<Oxygen>) {
        xAxisName.clear()
        set.clear()
        // clearValues also detaches set from lineData, so it must be added back below, or the
        // chart would have no data set.
        lineData.clearValues()

        for (i in data.indices) {
            // The date label uses the "MM/dd" pattern, and its position in xAxisName matches the
            // entry's x value.
            xAxisName.add(CommonUtils.transToString(data[i].time, "MM/dd"))
            set.addEntry(Entry(i.toFloat(), data[i].sao2.toFloat()))
        }
        xAxis.valueFormatter = MotionFormatter(xAxisName)
        lineData.addDataSet(set)
        // This resolves to LineChart's setData(LineData) overload, not a recursive call to this
        // method.
        setData(lineData)

        set.setDrawFilled(true)
        set.setDrawCircleHole(false)
        set.circleRadius = 4f
        set.setCircleColor(Color.parseColor("#FF9090"))
        set.lineWidth = 1.5f
        set.color = Color.parseColor("#FF9090")
        // The drawable fills the area under the line in place of a flat fill color.
        set.fillDrawable = context.getDrawable(R.drawable.ic_heart)
        set.setDrawHorizontalHighlightIndicator(false)

        lineData.setDrawValues(false)
        notifyDataSetChanged()
        invalidate()
    }
}
