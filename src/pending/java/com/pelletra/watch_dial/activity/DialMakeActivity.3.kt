package com.pelletra.watch_dial.activity

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.ElementColorAdapter
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.pelletra.watch_dial.utils.GridSpacingItemDecoration
import com.therouter.TheRouter

class DialMakeActivity : BaseActivity() {

    lateinit var previewView: DialPreviewView
    lateinit var editorHelper: DialEditorHelper

    private var colorPickerTarget: Int = -1

    private val colorPickerLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != RESULT_OK) return@registerForActivityResult
            // Without a hex string the result is ignored and nothing is marked modified.
            val resultColor = result.data?.getStringExtra(ColorPickerActivity.RESULT_COLOR_HEX) ?: return@registerForActivityResult
            val target = result.data?.getIntExtra(ColorPickerActivity.RESULT_COLOR_TARGET, -1) ?: -1
            // A result whose target differs from the one recorded at launch is dropped, so a stale
            // or mismatched picker result cannot recolor the wrong group; a missing target reads
            // as -1 and never matches.
            if (target != colorPickerTarget) return@registerForActivityResult

            markDialModified()
            // ColorPickerActivity 保存了选择结果，这里同步回主页面颜色和预览。
            when (colorPickerTarget) {
                // Targets 1 (pointer) and 2 (digital) both write the shared time color; any other
                // target, including 0, goes to the element color.
                1, 2 -> {
                    // 表盘指针和表盘数字共用同一套时间颜色平台。
                    syncTimeColorState(resultColor)
                    applyTimeStyle(timeFormatAdapter.getSelectedStyle())
                    previewView.refresh()
                }
                else -> {
                    currentElementColor = resultColor
                    applyElementTintToSelectedLayers(resultColor)
                    refreshSelectedElementPreviews()
                    previewView.refresh()
                }
            }
            // Runs after the color is stored so the grid highlight reflects the new value; a
            // custom color with no matching preset clears the selection instead.
            syncColorAdapterSelection(colorPickerTarget)
        }




    lateinit var timeFormatAdapter: TimeFormatAdapter
    private lateinit var pointerColorAdapter: ElementColorAdapter

    private lateinit var digitalColorAdapter: ElementColorAdapter

    private lateinit var elementColorAdapter: ElementColorAdapter

    /** 手表账号，为空时直接关闭页面。 */
    var waAcctId: String = ""

    /** 指针和数字颜色，二者始终同步。 */
    var currentPointerColor: String? = null

    var currentDigitalColor: String? = null

    private var currentElementColor: String? = null


    override fun initData() {
        // An empty account closes the page before any data request is made.
        if (waAcctId.isEmpty()) {
            toast("\u7f3a\u5c11\u624b\u8868\u8d26\u53f7")
            finish()
            return
        }
        requestPageData()
    }


    private fun setupPointerColorList() {
        pointerColorAdapter = ElementColorAdapter()
        findViewById<RecyclerView>(R.id.rv_pointer_colors).apply {
            layoutManager = GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            // 10 dp converted to pixels, e.g. 27 px at density 2.75 after truncation.
            val spacingPx = (10 * resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(6, spacingPx))
            adapter = pointerColorAdapter
        }
        pointerColorAdapter.setOnColorSelected { item ->
            if (item.colorHex == null) {
                launchColorPicker(1)
            } else {
                markDialModified()
                syncTimeColorState(item.colorHex)
                applyTimeStyle(timeFormatAdapter.getSelectedStyle())
                previewView.refresh()
            }
        }
        // Black is highlighted at start; the shared time color itself stays null until a choice is
        // made.
        pointerColorAdapter.setSelected("#000000")
    }

    private fun setupDigitalColorList() {
        digitalColorAdapter = ElementColorAdapter()
        findViewById<RecyclerView>(R.id.rv_digital_colors).apply {
            layoutManager = GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            val spacingPx = (10 * resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(6, spacingPx))
            adapter = digitalColorAdapter
        }
        digitalColorAdapter.setOnColorSelected { item ->
            if (item.colorHex == null) {
                launchColorPicker(2)
            } else {
                markDialModified()
                syncTimeColorState(item.colorHex)
                applyTimeStyle(timeFormatAdapter.getSelectedStyle())
                previewView.refresh()
            }
        }
        digitalColorAdapter.setSelected("#000000")
    }

    private fun setupElementColorList() {
        elementColorAdapter = ElementColorAdapter()
        findViewById<RecyclerView>(R.id.rv_element_colors).apply {
            layoutManager = GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            addItemDecoration(GridSpacingItemDecoration(6, (10 * resources.displayMetrics.density).toInt()))
            adapter = elementColorAdapter
        }
        elementColorAdapter.setOnColorSelected { item ->
            if (item.colorHex == null) {
                launchColorPicker(0)
            } else {
                markDialModified()
                currentElementColor = item.colorHex
                applyElementTintToSelectedLayers(item.colorHex)
                refreshSelectedElementPreviews()
                previewView.refresh()
            }
        }
        elementColorAdapter.setSelected("#000000")
    }

    private fun launchColorPicker(target: Int) {
        colorPickerTarget = target
        // The picker reads these static fields rather than intent extras, so they must be set
        // before the intent is launched.
        ColorPickerActivity.pendingEditState = editorHelper.getEditState()
        ColorPickerActivity.pendingColorTarget = target
        // Targets 1 and 2 both start from the shared time color, pointer color first.
        ColorPickerActivity.pendingInitColor = when (target) {
            1 -> resolveCurrentTimeColor()
            2 -> resolveCurrentTimeColor()
            else -> currentElementColor
        }
        val intent = TheRouter.build("dial/color/picker")
            .createIntent(this) ?: return
        colorPickerLauncher.launch(intent)
    }

    private fun syncColorAdapterSelection(target: Int) {
        when (target) {
            1, 2 -> {
                // 表盘指针和表盘数字共用同一套时间颜色平台。
                val timeColorHex = resolveCurrentTimeColor()
                syncTimeColorState(timeColorHex)
            }
            else -> syncColorAdapterSelection(elementColorAdapter, currentElementColor)
        }
    }

    /**
     * 数字和指针共用一套时间颜色，这里优先使用指针色。
     */
    private fun resolveCurrentTimeColor(): String? {
        // Falls back to the digital color only when the pointer color is null; normally both hold
        // the same value.
        return currentPointerColor ?: currentDigitalColor
    }

    /** 数字与指针共用一套时间颜色，统一同步两边选中态。 */
    private fun syncTimeColorState(colorHex: String?) {
        currentPointerColor = colorHex
        currentDigitalColor = colorHex
        if (::pointerColorAdapter.isInitialized) syncColorAdapterSelection(pointerColorAdapter, currentPointerColor)
        if (::digitalColorAdapter.isInitialized) syncColorAdapterSelection(digitalColorAdapter, currentDigitalColor)
    }

    private fun syncColorAdapterSelection(
        adapter: ElementColorAdapter,
        colorHex: String?,
    ) {
        // Null or blank clears the highlight rather than matching a preset.
        if (colorHex.isNullOrBlank()) {
            adapter.clearSelection()
            return
        }
        // Only preset colors can be shown as selected; a picked custom color leaves no item
        // highlighted.
        if (adapter.hasPresetColor(colorHex)) {
            adapter.setSelected(colorHex)
        } else {
            adapter.clearSelection()
        }
    }





}
