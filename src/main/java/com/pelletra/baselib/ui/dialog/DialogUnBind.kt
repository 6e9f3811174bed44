/*
 * Lists guardians in a RecyclerView inside a centered dialog, lets the user pick one, and passes
 * that guardian's appUserId to the call lambda on confirm. Each item click updates both the
 * adapter's selected index and mPosition, and the confirm button reads mPosition. Tapping outside
 * cannot close the dialog, and cancel dismisses it without calling back.
 */
package com.pelletra.baselib.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.R
import com.pelletra.baselib.adapter.GuardianAdapter
import com.pelletra.baselib.entity.Guardian
import com.pelletra.common.utils.DensityUtils

class DialogUnBind (
    @get:JvmName("getContext_2") val activityContext: Activity,
    private val mData: ArrayList<Guardian>,
    private val call: (content: String) -> Unit): Dialog(activityContext,R.style.MyDialogStyle) {

    /**
     * This is the index into mData of the chosen guardian, and it starts at 0, so confirming
     * without tapping a row reports the first guardian.
     */
    private var mPosition = 0

    private val mAdapter by lazy {
        GuardianAdapter(activityContext,mData,R.layout.item_guardian ,true)
    }

    private val rlGuardian: RecyclerView by lazy{
        findViewById(R.id.rl_guardian)
    }
    private val btnGuardianCancel: Button by lazy{
        findViewById(R.id.btn_guardian_cancel)
    }
    private val btnGuardianSure: Button by lazy{
        findViewById(R.id.btn_guardian_sure)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.dialog_guardian)
        setCanceledOnTouchOutside(false)

        val param = window!!.attributes
        val  deviceWidth = DensityUtils.deviceWidth(activityContext)
        param.apply {
            // The sizing matches DialogRelation: the device width less dp2px(52f), centered.
            width = deviceWidth - DensityUtils.dp2px(activityContext,52f)
            gravity = Gravity.CENTER
        }

        window?.attributes = param
        window?.setWindowAnimations(R.style.AnimFade)

        initView()
    }

    private fun initView(){
        rlGuardian.layoutManager = LinearLayoutManager(activityContext)
        rlGuardian.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

        //remember the selected guardian
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
            mPosition = position
        }
        btnGuardianCancel.setOnClickListener {
            dismiss()
        }
        btnGuardianSure.setOnClickListener {
            // mPosition is set only by list clicks, so it indexes the same mData the adapter was
            // built from.
            call(mData[mPosition].appUserId)
            dismiss()
        }
    }

}
