package com.pelletra.watch_dial.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.builder.DialShape
import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.watch_dial.adapter.BackgroundAdapter
import com.pelletra.watch_dial.adapter.ElementAdapter
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.pelletra.watch_dial.entity.AssetSequenceSpec
import com.pelletra.watch_dial.entity.DigitalTimeExport
import com.pelletra.watch_dial.utils.applyDialCornerMask
import com.pelletra.watch_dial.utils.applyDialPreviewOutline
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DialMakeActivity : BaseActivity() {

    private lateinit var editorHelper: DialEditorHelper
    private lateinit var previewContainer: FrameLayout
    private lateinit var previewView: DialPreviewView
    private lateinit var timeFormatAdapter: TimeFormatAdapter
    private lateinit var bgAdapter: BackgroundAdapter

    private var watchRadian: Int = 0
    private var designWidth: Int = 454
    private var designHeight: Int = 454
    private var safeContentWidth: Int = 454
    private var safeContentHeight: Int = 454

    var selectedTimeFormatResId = 0

    private var isRound: Boolean = true
    var cornerRadiusInDesign: Int = 0
    var backgroundPath: String = ""
    private val selectedElementResIds: MutableMap<ElementType, Int> = mutableMapOf() // 存储选中的元素资源ID，key为ElementType

    private lateinit var elementAdapter: ElementAdapter
    private lateinit var sectionPointerColor: View
    private lateinit var sectionDigitalColor: View
    private lateinit var currentWatchOs: String

    private fun initEditor() {
        bgAdapter.setRound(isRound)
        timeFormatAdapter.setRound(isRound)
        elementAdapter.setRound(isRound)
        bgAdapter.notifyDataSetChanged()
        timeFormatAdapter.notifyDataSetChanged()
        elementAdapter.notifyDataSetChanged()// 所有适配器都要切换
        val shape = if (isRound) DialShape.ROUND else DialShape.SQUARE// 形状

        // 计算圆角半径（设计坐标系），矩形按手表实物圆角配置；圆形固定 0
        cornerRadiusInDesign = if (!isRound && watchRadian > 0) {
            val state = editorHelper.getEditState()
            (watchRadian * (state.designDpi / 160f)).roundToInt()
        } else {
            0
        }

        // This must run after cornerRadiusInDesign is computed, because the preview outline below
        // reads it.
        updatePreviewSize()   // 容器大小
        editorHelper.init(
            width = designWidth,
            height = designHeight,
            shape = shape,
            watchOs = currentWatchOs,
            safeWidth = safeContentWidth,      // 安全区宽
            safeHeight = safeContentHeight,    // 安全区高
            radian = cornerRadiusInDesign      // 安全区圆角
        )
        //默认背景图
        if (backgroundPath.isNotEmpty()){//编辑
            // In the edit flow, a file that fails to decode leaves the background and its recorded
            // path/resId unchanged.
            val originalBitmap = BitmapFactory.decodeFile(backgroundPath)
            if (originalBitmap != null) {
                currentBackgroundLocalPath = backgroundPath
                currentBackgroundResId = 0
                applyBackgroundFromFile(originalBitmap, backgroundPath)
            }
        }else{
            val selectedBgResId = bgAdapter.getSelectedResId(this)
            val bgBitmap = BitmapFactory.decodeResource(resources, selectedBgResId)
            if (bgBitmap != null) {
                // 截取圆角（设备端效果）再显示/保存
                val cropped = applyDialCornerMask(bgBitmap, isRound, cornerRadiusInDesign, designWidth)
                // The corner-masked bitmap is cached and installed, so the preview and the saved
                // result match the device's cropped look.
                val cacheFile = saveBackgroundBitmapToCache(cropped)
                installPresetBackground(selectedBgResId, cropped, cacheFile)
                // 新建流程以索引 0 为选中态
                bgAdapter.setSelected(0)
            }
        }
        //默认时间选择样式
        selectedTimeFormatResId = timeFormatAdapter.getSelectedResId(this)
        // The initial style is always pointer with seconds, whatever the time format adapter has
        // selected.
        val firstStyle =  TimeStyle.POINTER_HMS
        applyTimeStyle(firstStyle)
        updatePointerColorVisibility(firstStyle)
        // applyTimeStyle only launches a coroutine, so its work may still be pending when the edit
        // state is handed to the preview here.
        previewView.setEditState(editorHelper.getEditState())
    }


    // 预览容器
    private fun updatePreviewSize() {
        // Guards the division by designWidth below; a zero or negative design size leaves the
        // container unchanged.
        if (designWidth <= 0 || designHeight <= 0) return

        // The container width is the screen width minus 160dp. For example, a 1080px screen at
        // density 3 loses 480px, leaving 600px. A 454×454 design then scales by 600/454 to a
        // 600×600 container.
        val paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, resources.displayMetrics).toInt()
        val screenWidth = resources.displayMetrics.widthPixels
        val availableWidth = (screenWidth - paddingPx).toFloat()

        // 计算缩放比例
        val scale = availableWidth / designWidth

        // 应用缩放
        val scaledWidth = (designWidth * scale).toInt()
        // Height uses the same scale as width, so the design's aspect ratio is kept.
        val scaledHeight = (designHeight * scale).toInt()

        // 更新容器尺寸
        val params = previewContainer.layoutParams
        params.width = scaledWidth
        params.height = scaledHeight
        previewContainer.layoutParams = params

        applyDialPreviewOutline(previewContainer, isRound, cornerRadiusInDesign, designWidth)
    }

    // 解析 "宽x高" 形式的分辨率
    private fun parseResolution(resolution: String?): Pair<Int, Int>? {
        val value = resolution?.trim().orEmpty()
        // Accepts "454x454", "454 X 454" or "454×454" after trimming. Anything else, including
        // null, returns null.
        val regex = Regex("""^(\d+)\s*[xX×]\s*(\d+)$""")
        val match = regex.matchEntire(value) ?: return null
        // toIntOrNull rejects digit runs too long for Int, so an overflowing resolution returns
        // null instead of throwing.
        val width = match.groupValues[1].toIntOrNull() ?: return null
        val height = match.groupValues[2].toIntOrNull() ?: return null
        return width to height
    }

    /**
     * 时间样式
     */
    // 时间选择器
    private fun applyTimeStyle(style: TimeStyle) {
        lifecycleScope.launch {
            applyTimeStyleCoroutine(style, context = this@DialMakeActivity)
        }
    }

    // 修改颜色显示
    private fun updatePointerColorVisibility(style: TimeStyle) {
        when (style) {
            TimeStyle.POINTER_HMS, TimeStyle.POINTER_HM -> {
                sectionPointerColor.visibility = View.VISIBLE
                sectionDigitalColor.visibility = View.GONE
            }
            TimeStyle.DIGITAL_HM, TimeStyle.DIGITAL_HMS -> {
                sectionPointerColor.visibility = View.GONE
                sectionDigitalColor.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 元素
     */
    // 刷新选中元素图层预览
    private fun refreshSelectedElementPreviews() {
        val selectedStyle = timeFormatAdapter.getSelectedStyle()
        lifecycleScope.launch {
            val editState = editorHelper.getEditState()
            val selectedElements = elementAdapter.getSelectedElements()
            selectedElements.forEach { elementType ->
                val layer = editState.getLayers().find { it.getLayerInnerClass() == elementType.getLayerInnerClass().value } ?: return@forEach
                val resId = resolveElementPreviewResId(elementType, selectedStyle)
                // Skipping here also leaves any earlier resId recorded for this element untouched.
                if (resId == 0) return@forEach
                selectedElementResIds[elementType] = resId
                // Bitmap building runs on Dispatchers.Default. The layer preview is then set back
                // in the lifecycle scope's context.
                val bitmap = withContext(Dispatchers.Default) {
                    buildLayerPreview(this@DialMakeActivity, resId, layer)
                }
                if (bitmap != null) editorHelper.setLayerPreview(layer.getLayerId(), bitmap)
            }
            // One refresh after all layers are updated, rather than one per element.
            previewView.refresh()
        }
    }

    // 根据颜色选择更新选中元素图层颜色
    private fun applyElementTintToSelectedLayers(tintColor: String) {
        val editState = editorHelper.getEditState()
        val selectedElements = elementAdapter.getSelectedElements()
        selectedElements.forEach { elementType ->
            val layer = editState.getLayers().find { it.getLayerInnerClass() == elementType.getLayerInnerClass().value } ?: return@forEach
            // Only layers matching a currently selected element are tinted; the other layers keep
            // their color.
            editorHelper.setLayerTintColor(layer.getLayerId(), tintColor)
        }
    }

    /**
     * 预览view
     */
    internal fun buildElementPreview(resId: Int, colorHex: String): Bitmap? {
        return buildPreview(resId, colorHex)
    }

    internal fun buildTimePreview(resId: Int, colorHex: String): Bitmap? {
        return buildPreview(resId, colorHex, needTint = true)
    }

    /**
     * A resId of 0 or an undecodable resource yields null. needTint defaults to true, so both
     * public builders tint.
     */
    private fun buildPreview(resId: Int, colorHex: String, needTint: Boolean = true): Bitmap? {
        if (resId == 0) return null
        val source = BitmapFactory.decodeResource(resources, resId) ?: return null
        return if (needTint) tintBitmap(source, colorHex) else source
    }

    /**
     * 时间图片
     */
    internal fun buildDigitalTimeExport(
        style: TimeStyle,
        tintColor: String
    ): DigitalTimeExport {
        // The separator file is listed, and used as the separator, only when its asset exists for
        // this style. Otherwise the separator is null and there are no fixed files.
        val localAssetExportTag = "time_sep.png".takeIf { assetExists(resolveDigitalTimeAssetSourceName(it, style)) }
        val localAssetFileNames = listOfNotNull(localAssetExportTag)
        // There are ten sequenced digit images under the prefix "time_", plus the optional
        // separator.
        val assetSpec = AssetSequenceSpec(
            prefix = "time_",
            size = 10,
            extension = "png",
            fixedFileNames = localAssetFileNames
        )
        // Only DIGITAL_HMS exports seconds; every other style uses HH:mm.
        val format = if (style == TimeStyle.DIGITAL_HMS) "HH:mm:ss" else "HH:mm"
        val mediaInfo = assetSpec.toMediaInfo()
        val digitExtra = DigitExtra(
            role = "time",
            format = format,
            separator = localAssetExportTag,
            tintColor = tintColor
        )
        val binding = buildDigitalTimeBinding(assetSpec, style)
        return DigitalTimeExport(mediaInfo, digitExtra, binding)
    }

    var currentBackgroundResId: Int = 0
    var currentBackgroundLocalPath: String? = null

}
