/*
 * Full-screen editor where the layers of a dial can be dragged to new positions, with save and
 * discard actions in the title bar. The caller hands over the shared DialEditState through
 * pendingEditState before starting the activity, and initView takes it and clears the slot. On
 * entry, each layer's left and top are recorded by layer id. Closing with × or system back writes
 * those values back into the same state object. Saving leaves the changed positions in place and
 * returns RESULT_OK. The preview is resized after layout so that its shape matches the device
 * resolution.
 */
package com.pelletra.watch_dial.activity


import com.therouter.router.Route
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.lib.diy_dial.builder.DialEditState
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.builder.DialShape
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.utils.applyDialPreviewOutline

import kotlin.math.roundToInt

/**
 * 位置编辑全屏页：
 * 进入后可拖移/选中图层；点顶部返回撤销未保存修改，点保存保留修改。
 */
@Route(path = "dial/position/edit")
class DialPositionEditActivity : BaseActivity() {

    /**
     * Null only when initView found no pending state; restorePositions then does nothing.
     */
    private var editState: DialEditState? = null
    private lateinit var previewView: DialPreviewView
    /** 进入编辑时各图层位置快照（layerId -> left,top），退出不保存时恢复 */
    private var positionSnapshot: Map<String, Pair<Int, Int>> = emptyMap()

    companion object {
        // One-shot hand-off slot that the caller fills before launch. initView reads it once and
        // resets it, so a later launch cannot reuse a stale state.
        var pendingEditState: DialEditState? = null
    }

    override fun layoutId(): Int = R.layout.activity_dial_position_edit

    override fun initTitle() {
        val titleBar = DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.editor))
            .setLeftOnClickListener { cancelAndFinish() }
            .setRightOnClickListener {
                // Save path: no restore runs, so the moved positions stay in the shared state.
                // RESULT_OK lets the caller tell save apart from cancel, which sets no result.
                previewView.clearSelection()
                setResult(RESULT_OK)
                finish()
            }
            .builder()
        (titleBar.getId(com.pelletra.baselib.R.id.default_nav_column) as RelativeLayout)
            .setBackgroundResource(com.pelletra.baselib.R.drawable.ic_dial_title_bg)
        // 标题栏左侧返回按钮：改为 × 关闭图标，并铺满可用区域
        val backTextView = titleBar.getId(com.pelletra.baselib.R.id.text_def_nav_back) as ImageView
        backTextView.background = null
        backTextView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dial_preview_close))
        backTextView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val backLp = backTextView.layoutParams as RelativeLayout.LayoutParams
        backLp.width = ViewGroup.LayoutParams.MATCH_PARENT
        backLp.height = ViewGroup.LayoutParams.MATCH_PARENT
        backLp.marginStart = 0
        backLp.topMargin = 0
        backTextView.layoutParams = backLp
        // 标题栏右侧保存图标：固定为 20dp
        val rightIconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
        val rightTextView = titleBar.getId(com.pelletra.baselib.R.id.iv_def_nav_right_text) as ImageView
        rightTextView.visibility = View.VISIBLE
        rightTextView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_dial_save))
        rightTextView.scaleType = ImageView.ScaleType.FIT_XY
        val rightLp = rightTextView.layoutParams
        rightLp.width = rightIconSize
        rightLp.height = rightIconSize
        rightTextView.layoutParams = rightLp
    }

    override fun initView() {
        previewView = findViewById(R.id.preview_edit)
        val state = pendingEditState
        editState = state
        // Cleared before the null check, so the static reference is dropped in both outcomes.
        pendingEditState = null
        if (state == null) {
            toast("数据异常")
            finish()
            return
        }
        // 保存进入编辑时的位置快照，退出不保存时恢复
        positionSnapshot = state.layers.associate { it.layerId to (it.layerLeftX to it.layerTopY) }
        // 可拖拽、不旋转
        previewView.isEditMode = true
        previewView.isRotateEnabled = false
        previewView.setEditState(state)
        applyPreviewOutline(state)
    }

    /** 按设备比例计算预览宽高，并应用表盘轮廓 */
    private fun applyPreviewOutline(state: DialEditState) {
        val resolution = state.resolution
        // With a zero or negative resolution, the layout size is kept and no outline is applied.
        if (resolution.width <= 0 || resolution.height <= 0) return
        val isRound = resolution.shape == DialShape.ROUND
        val cornerRadius = resolution.cornerRadiusInDesign
        val deviceWidth = resolution.width
        val deviceHeight = resolution.height
        // Deferred with post so the parent has been measured; before layout its width is 0 and the
        // check below would bail out.
        previewView.post {
            val parent = previewView.parent as? ViewGroup ?: return@post
            val lp = previewView.layoutParams as? ViewGroup.MarginLayoutParams
            val marginH = if (lp != null) lp.marginStart + lp.marginEnd else 0
            val marginV = if (lp != null) lp.topMargin + lp.bottomMargin else 0
            val parentW = parent.width - marginH
            val parentH = parent.height - marginV
            if (parentW <= 0 || parentH <= 0) return@post
            val deviceAspect = deviceWidth.toFloat() / deviceHeight.toFloat()
            val previewAspect = parentW.toFloat() / parentH.toFloat()
            val previewW: Int
            val previewH: Int
            // Fits the device aspect inside the parent. For a 1000x800 parent and a 360x400 device
            // (aspect 0.9), 1.25 >= 0.9, so the preview is height-limited at 720x800. For a
            // 1000x1200 parent and a 466x466 device, 0.833 < 1.0, so it becomes 1000x1000.
            if (previewAspect >= deviceAspect) {
                previewH = parentH
                previewW = (parentH * deviceAspect).roundToInt()
            } else {
                previewW = parentW
                previewH = (parentW / deviceAspect).roundToInt()
            }
            val sizeLp = previewView.layoutParams
            // Layout params are reassigned only when the size differs, which avoids a redundant
            // layout request.
            if (sizeLp.width != previewW || sizeLp.height != previewH) {
                sizeLp.width = previewW
                sizeLp.height = previewH
                previewView.layoutParams = sizeLp
            }
            // The outline is applied whether or not the size changed.
            applyDialPreviewOutline(previewView, isRound, cornerRadius, deviceWidth)
        }
    }

    private fun cancelAndFinish() {
        restorePositions()
        finish()
    }

    /** 用进入编辑时的快照恢复各图层位置 */
    private fun restorePositions() {
        val state = editState ?: return
        state.layers.forEachIndexed { index, layer ->
            val (left, top) = positionSnapshot[layer.layerId] ?: return@forEachIndexed
            if (layer.layerLeftX != left || layer.layerTopY != top) {
                // The changed layer is replaced at the same index with a copy; layers that did not
                // move keep their existing instance.
                state.layers[index] = layer.copy(layerLeftX = left, layerTopY = top)
            }
        }
    }

    /** 系统返回等同于退出不保存：恢复位置 */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // System back follows the same discard path as the × button.
        cancelAndFinish()
    }

    override fun initData() {}

    override fun observe() {}

    override fun start() {}
}
