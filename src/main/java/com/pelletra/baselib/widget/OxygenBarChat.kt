/*
 * Shows sao2 readings as one bar per record on a 70–100 scale, with month/day labels along the
 * bottom x axis and a visible left axis, drawn through RoundBarChartRenderer. One data set and one
 * BarData last for the whole life of the view. Each setData call empties both and refills the set
 * in index order, so label i matches the bar at x = i, then reattaches them.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.pelletra.baselib.entity.Oxygen
import com.pelletra.baselib.formatter.MotionFormatter
import com.pelletra.baselib.uitls.RoundBarChartRenderer
import com.pelletra.common.utils.CommonUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class OxygenBarChat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    BarChart(context, attrs, defStyle) {
    private val list = ArrayList<BarEntry>()
    private val barDataSet = BarDataSet(list, "")
    private var xAxisName = ArrayList<String>()
    private val barData = BarData(barDataSet)

    init {
        initView()
    }

    private fun initView() {
        // Readings below 70 fall outside this fixed range and are not shown in full.
        axisLeft.axisMaximum = 100f
        axisLeft.axisMinimum = 70f
        description.isEnabled = false
        legend.isEnabled = false
        //X轴设置显示位置在底部
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        axisRight.isEnabled = false

        val xAxis = this.xAxis
        xAxis.isEnabled = true

        xAxis.setDrawGridLines(false)
        xAxis.textSize = 11f
        xAxis.textColor = Color.parseColor("#666666")

        //Y轴
        val leftAxis = axisLeft
        leftAxis.setDrawGridLines(false);
        leftAxis.isEnabled = true
        leftAxis.textSize = 12f
        leftAxis.textColor = Color.parseColor("#666666")

        setDoubleTapToZoomEnabled(false)
        setTouchEnabled(false)
        renderer = RoundBarChartRenderer(this, animator, viewPortHandler)
        this.invalidate()
    }

    fun setData(mData: List<Oxygen>) {
        xAxisName.clear()
        barDataSet.clear()
        // This also detaches barDataSet, which is why it is added back after the loop.
        barData.clearValues()
        for (i in mData.indices) {
            xAxisName.add(CommonUtils.transToString(mData[i].time, "MM/dd"))
            barDataSet.addEntry(BarEntry(i.toFloat(), mData[i].sao2.toFloat()))
        }
        barData.addDataSet(barDataSet)

        barDataSet.color = Color.parseColor("#fdc489")
        xAxis.valueFormatter = MotionFormatter(xAxisName)

        // Assigning the property calls BarChart's setData(BarData). barWidth is set on the same
        // object afterwards, so it still takes effect.
        data=barData
        data.setDrawValues(false)
        barData.barWidth = 0.3f
        notifyDataSetChanged()
        invalidate()
    }

}
