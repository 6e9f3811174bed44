/*
 * Displays a fixed line chart built once at construction: ten hard-coded points at x 0–9 with date
 * labels, a filled area, solid circles and the value printed above each point. No method takes new
 * data, so the values and labels only change by editing initData. Grid lines, the left axis, touch
 * and the legend are all turned off.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.pelletra.baselib.R
import com.pelletra.baselib.formatter.MotionFormatter
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

class MotionChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LineChart(context, attrs, defStyle) {

    init {
        initData()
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
        xAxis.textSize = 11f
        xAxis.textColor = Color.parseColor("#999999")

        // Ten labels for the ten points below; index i in this list lines up with the point at x =
        // i.
        val xAxisString = arrayListOf<String>("10/01", "10/02", "10/03", "10/04", "10/05", "10/06", "10/07", "10/08", "10/09", "10/10")

        //Y轴
        val axisLeft = this.axisLeft
        axisLeft.setDrawGridLines(false)//去除横向线条
        axisLeft.isEnabled=false
        axisRight.isEnabled = false


        setDoubleTapToZoomEnabled(false)
        setTouchEnabled(false)


        //通过坐标点Entry，将坐标点生成折线
        val yValues1 = ArrayList<Entry>()
        yValues1.add(Entry(0f, 59f))
        yValues1.add(Entry(1f, 77f))
        yValues1.add(Entry(2f, 98f))
        yValues1.add(Entry(3f, 78f))
        yValues1.add(Entry(4f, 67f))
        yValues1.add(Entry(5f, 86f))
        yValues1.add(Entry(6f, 69f))
        yValues1.add(Entry(7f, 85f))
        yValues1.add(Entry(8f, 66f))
        yValues1.add(Entry(9f, 77f))

        val set = LineDataSet(yValues1, "")
        //填充线上的颜色
        set.setDrawFilled(true)
        set.setDrawCircles(true)
        set.setDrawCircleHole(false)
        set.setCircleColor(Color.parseColor("#FF8332"))
        set.lineWidth = 1.5f
        set.circleRadius = 4f
        set.color = Color.parseColor("#ff9624")
        // The drawable fills the area under the line in place of a flat color.
        set.fillDrawable = context.getDrawable(R.drawable.ic_motion)
        set.setDrawHorizontalHighlightIndicator(false)


        xAxis.valueFormatter = MotionFormatter(xAxisString)


        //Lindeset--> LineData
        val data = LineData(set)
        // Unlike the other charts here, point values are drawn, as light gray text at size 11.
        data.setDrawValues(true)//将各个点的值写在图上
        data.setValueTextColor(Color.parseColor("#cccccc"))
        data.setValueTextSize(11f)
        // This resolves to LineChart's setData(LineData) overload.
        setData(data)

        legend.isEnabled = false
        invalidate()
    }
}
