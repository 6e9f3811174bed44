/*
 * Shows one bar per sample on a touch-free bar chart. Every index gets a pale background bar at
 * constant height, with a bar on top of it whose height is that sample's sao2 value. The vertical
 * range is pinned to 70–100, the axes, legend and description are hidden, and drawing goes through
 * RoundBarChartRenderer. Each setData call rebuilds both data sets from scratch and animates them
 * in.
 */
package com.pelletra.baselib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.pelletra.baselib.entity.Sao
import com.pelletra.baselib.uitls.RoundBarChartRenderer
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry

class BarChatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : BarChart(context, attrs, defStyle) {
    private val list = ArrayList<BarEntry>()
    private val barDataSet = BarDataSet(list, "")
    private val barDataSet2 = BarDataSet(ArrayList<BarEntry>(), "")

    init {
        initView()
    }


    private fun initView() {
        // Values under 70 sit below the visible range, including the 0 that stands in for a
        // missing sao2.
        axisLeft.axisMaximum = 100f
        axisLeft.axisMinimum = 70f
        xAxis.setLabelCount(11, false)
        description.isEnabled = false
        legend.isEnabled = false
        //X轴设置显示位置在底部
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        axisRight.isEnabled = false
        xAxis.isEnabled = false

        //不显示Y轴
        val leftAxis = axisLeft
        leftAxis.setDrawGridLines(false);
        leftAxis.isEnabled = false

        setDoubleTapToZoomEnabled(false)
        setTouchEnabled(false)
        renderer = RoundBarChartRenderer(this, animator, viewPortHandler)
        this.invalidate()
    }

    fun setData(mData: List<Sao>) {
        barDataSet.clear()
        barDataSet2.clear()
        for (i in mData.indices) {
            // Height 150 is above the axis maximum of 100, so each background bar spans the whole
            // visible height.
            barDataSet.addEntry(BarEntry(i.toFloat(), 150f))
            val sao2 = mData[i].sao2
            barDataSet2.addEntry(BarEntry(i.toFloat(), sao2?.toFloat() ?: 0f))
        }
        // Both sets use the same x positions, so their bars overlap. The background set comes
        // first in the list, so it is drawn beneath the value bars.
        val data = BarData(barDataSet, barDataSet2)
        barDataSet.setGradientColor(Color.parseColor("#ffecd7"), Color.parseColor("#ffecd7"))
        barDataSet2.setGradientColor(Color.parseColor("#00fcfbfa"), Color.parseColor("#feb15e"))
        // This resolves to BarChart's setData(BarData) overload, not a recursive call to this
        // method.
        setData(data)
        data.barWidth = 0.3f
        this.data.setDrawValues(false)
        animateXY(500, 500)
        notifyDataSetChanged()
        invalidate()
    }
}
