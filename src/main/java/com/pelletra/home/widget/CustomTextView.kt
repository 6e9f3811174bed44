/*
 * A ConstraintLayout that inflates a panel with three value rows (least, average, max), each with
 * a label and a unit, plus a caption. All ten strings are read from XML attributes once at
 * construction. Afterwards callers can change only the three values, through setLeast, setAverage
 * and setMax. The one- and two-argument constructors chain to the three-argument one, which runs
 * findView; the lateinit fields exist only after that.
 */
package com.pelletra.home.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelletra.home.R

class CustomTextView : ConstraintLayout {
    private lateinit var tvLeast: TextView
    private lateinit var tvAverage: TextView
    private lateinit var tvMax: TextView
    private lateinit var tvLeastUnit: TextView
    private lateinit var tvAverageUnit: TextView
    private lateinit var tvMaxUnit: TextView
    /**
     * These strings hold attribute values only while findView runs.
     */
    private var leastText = ""
    private var averageText = ""
    private var maxText = ""
    private var leastUnitText = ""
    private var averageUnitText = ""
    private var maxUnitText = ""
    private var least = ""
    private var average = ""
    private var max = ""
    private var text = ""

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // findView must finish before any setter is called, because it is the only place the
        // lateinit fields are assigned.
        findView(context, attrs, defStyleAttr)
    }

    private fun findView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflating with this as the root attaches the layout to this view, so the lookups below
        // search this view's own children.
        val view = LayoutInflater.from(context).inflate(R.layout.item_home_text, this)
        tvLeast = view.findViewById(R.id.tv_least)
        tvAverage = view.findViewById(R.id.tv_average)
        tvMax = view.findViewById(R.id.tv_max)
        tvLeastUnit = view.findViewById(R.id.tv_least_unit)
        tvAverageUnit = view.findViewById(R.id.tv_average_unit)
        tvMaxUnit = view.findViewById(R.id.tv_max_unit)
        // These four are local, so their labels cannot be changed after construction.
        val tv1: TextView = view.findViewById(R.id.tv1)
        val tv2: TextView = view.findViewById(R.id.tv2)
        val tv3: TextView = view.findViewById(R.id.tv3)
        val tvText: TextView = view.findViewById(R.id.tv_text)
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, 0)
        // Every attribute must be given in XML: a missing one makes getString return null, and the
        // !! throws, so the view fails to inflate.
        leastText = typedArray.getString(R.styleable.CustomTextView_leastText)!!
        averageText = typedArray.getString(R.styleable.CustomTextView_averageText)!!
        maxText = typedArray.getString(R.styleable.CustomTextView_maxText)!!
        least = typedArray.getString(R.styleable.CustomTextView_least)!!
        average = typedArray.getString(R.styleable.CustomTextView_average)!!
        max = typedArray.getString(R.styleable.CustomTextView_max)!!
        leastUnitText = typedArray.getString(R.styleable.CustomTextView_leastUnitText)!!
        averageUnitText = typedArray.getString(R.styleable.CustomTextView_averageUnitText)!!
        maxUnitText = typedArray.getString(R.styleable.CustomTextView_maxUnitText)!!
        text = typedArray.getString(R.styleable.CustomTextView_text)!!
        // recycle must come after the last getString, since the array may not be read after it is
        // recycled.
        typedArray.recycle()
        // The mapping is by position, not by name: tv1 shows the max label, tv2 the least label
        // and tv3 the average label.
        tv1.text = maxText
        tv2.text = leastText
        tv3.text = averageText
        tvLeast.text = least
        tvAverage.text = average
        tvMax.text = max
        tvLeastUnit.text = leastUnitText
        tvAverageUnit.text = averageUnitText
        tvMaxUnit.text = maxUnitText
        tvText.text = text
    }

    /**
     * Only the number changes; its label and unit stay as set from XML.
     */
    fun setLeast(text: String) {
        tvLeast.text = text
    }

    fun setAverage(text: String) {
        tvAverage.text = text
    }

    fun setMax(text: String) {
        tvMax.text = text
    }
}
