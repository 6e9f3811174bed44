/*
 * Shows a centered single-choice picker over mData and reports the confirmed string to call.
 * Depending on the title, it presents the items either as a short RecyclerView list or as a
 * non-cyclic WheelView, hiding the other. Both controls write the chosen index into the shared
 * mPosition. initView and initWheelView both seed mPosition from getInitialPosition, so it starts
 * at the index of value, or 0 when value is not in the list. The throttled confirm button reads
 * mPosition once and dismisses.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.R
import com.pelletra.baselib.adapter.BabyAdapter
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.DensityUtils
import com.pelletra.common.utils.Extension
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView

class DialogBaBy(
    val context: Activity,
    private val text: String = "",
    private val mData: List<String>,
    private val value: String,
    private val call: (String) -> Unit
) : Dialog(context, R.style.MyDialogStyle) {

    private val mAdapter by lazy {
        BabyAdapter(mData, R.layout.item_baby)
    }
    /**
     * Selected index into mData. It is -1 only when mData is empty, because getInitialPosition
     * falls back to 0 for a missing value.
     */
    private var mPosition = -1
    private val tvBabyText by lazy { findViewById<TextView>(R.id.tv_baby_text) }
    private val rlBaby by lazy { findViewById<RecyclerView>(R.id.rl_baby) }
    private val wheelview by lazy { findViewById<WheelView>(R.id.wheelview) }
    private val btnBabySure by lazy { findViewById<Button>(R.id.btn_baby_sure) }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_baby)
        setCanceledOnTouchOutside(true)

        // Inside apply, window is the dialog's window, so reassigning attributes pushes the new
        // width and gravity back to it. The width is the device width less
        // DensityUtils.dp2px(context, 52f).
        window!!.attributes.apply {
            width = DensityUtils.deviceWidth(context) - DensityUtils.dp2px(context, 52f)
            gravity = Gravity.CENTER
            window?.attributes = this
        }
        window?.setWindowAnimations(R.style.AnimFade)

        initView()
        initWheelView()
    }

    private fun initView() {
        rlBaby.layoutManager = LinearLayoutManager(context)
        rlBaby.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

        tvBabyText.text = text
        // Only this exact title switches to the list, capped at 80dp tall; every other title shows
        // the wheel instead.
        if (text == "性别") {
            rlBaby.apply {
                val params = layoutParams
                params.height = Extension.dp2px(80f).toInt()
                layoutParams = params
            }
            rlBaby.visibility = View.VISIBLE
            wheelview.visibility = View.GONE
        } else {
            rlBaby.visibility = View.GONE
            wheelview.visibility = View.VISIBLE
        }

        mPosition = getInitialPosition()
        if (mPosition >= 0) {
            mAdapter.setSelectedIndex(mPosition)
            // Scrolls one row above the selection so it is not pinned to the top edge, e.g. index
            // 3 scrolls to 2 and index 0 stays at 0.
            rlBaby.scrollToPosition((mPosition - 1).coerceAtLeast(0))
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedIndex(position)
            mPosition = position
        }

        btnBabySure.setOnClickListenerWithThrottle {
            // Confirming with nothing selected still dismisses, just without calling back.
            if (mPosition != -1) {
                call(mData[mPosition])
            }
            dismiss()
        }
    }

    private fun initWheelView() {
        try {
            with(wheelview) {
                setCyclic(false)

                val positionToUse = getInitialPosition()
                adapter = ArrayWheelAdapter(mData)

                setOnItemSelectedListener { index ->
                    mPosition = index
                }

                if (positionToUse != -1) {
                    mPosition = positionToUse
                    currentItem = positionToUse
                }
            }
        } catch (e: Exception) {
        }
    }

    // Index of the current value, the first item if it is not in the list, -1 for an empty list
    private fun getInitialPosition(): Int {
        if (mData.isEmpty()) return -1
        return mData.indexOf(value).takeIf { it >= 0 } ?: 0
    }
}
