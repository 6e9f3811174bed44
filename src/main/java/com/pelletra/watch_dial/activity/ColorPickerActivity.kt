/*
 * Lets the user pick a colour for one group of watch-dial layers and shows that colour on the dial
 * preview while they choose. Before launching, the caller fills the companion's pending fields,
 * and initView reads them once. Copies of the target layers' bitmaps are tinted into the shared
 * state's layerPreviews on every hue or saturation/value change. Confirm returns the colour as a
 * hex string in the result Intent. Any other exit puts back the previews saved on entry, because
 * the edit state object is the caller's own instance.
 */
package com.pelletra.watch_dial.activity


import com.therouter.router.Route
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.lib.diy_dial.builder.DialEditState
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.view.HueBarView
import com.pelletra.watch_dial.view.SaturationValueView

@Route(path = "dial/color/picker")
class ColorPickerActivity : BaseActivity() {

    private lateinit var previewView: DialPreviewView
    private lateinit var previewContainer: FrameLayout
    private lateinit var svPicker: SaturationValueView
    private lateinit var hueBar: HueBarView
    private lateinit var tvHexCode: TextView
    private lateinit var colorCirclePreview: View

    /**
     * Stays null until initView takes the pending state, and the later methods return early while
     * it is null.
     */
    private var editState: DialEditState? = null
    /**
     * Chooses both which layers are tinted and which layer's tintColor seeds the initial colour.
     */
    private var colorTarget: Int = TARGET_ELEMENT
    /**
     * Only the confirm button sets this, and finish reads it to decide whether to restore the
     * entry previews.
     */
    private var confirmed = false

    /** 当前 HSV 值 */
    private val hsv = floatArrayOf(0f, 1f, 1f)

    /** 每个图层的原始位图快照（用于实时预览着色） */
    private val originalBitmaps = mutableMapOf<String, Bitmap>()

    /** 进入时的图层预览快照（用于取消时恢复） */
    private val savedLayerPreviews = mutableMapOf<String, Bitmap>()

    override fun layoutId(): Int = R.layout.activity_color_picker

    override fun initTitle() {
        val navBar = DefaultNavigationBar.Builder(this)
            .setTitle("选择颜色")
            .builder()
        val column = navBar.getId(com.pelletra.baselib.R.id.default_nav_column) as RelativeLayout
        column.setBackgroundResource(com.pelletra.baselib.R.drawable.ic_dial_title_bg)
    }

    override fun start() {
    }

    override fun initView() {
        previewView = findViewById(R.id.preview_view)
        previewContainer = findViewById(R.id.preview_container)
        svPicker = findViewById(R.id.sv_picker)
        hueBar = findViewById(R.id.hue_bar)
        tvHexCode = findViewById(R.id.tv_hex_code)
        colorCirclePreview = findViewById(R.id.color_circle_preview)

        // The pending values are read into locals before the companion fields are reset, so a
        // later launch that sets nothing cannot pick up this screen's state or target.
        val state = pendingEditState
        editState = state
        colorTarget = pendingColorTarget
        val pendingInit = pendingInitColor
        pendingEditState = null
        pendingColorTarget = TARGET_ELEMENT
        pendingInitColor = null

        // Finishing here leaves confirmed false, but savedLayerPreviews is still empty, so finish
        // restores nothing.
        if (state == null) {
            toast("数据异常")
            finish()
            return
        }

        previewView.isEditMode = false
        previewView.setEditState(state)

        // Must run after editState is assigned, because updatePreviewSize reads the resolution
        // from it.
        updatePreviewSize()

        // 根据 colorTarget 快照目标图层的初始位图（用于实时着色预览）
        snapshotBitmaps(state)

        // 保存原始位图的深拷贝（用于取消时恢复）
        originalBitmaps.forEach { (id, _) ->
            state.layerPreviews[id]?.let { saved ->
                savedLayerPreviews[id] = saved.copy(saved.config, false)
            }
        }
        // A non-blank pending colour wins over the layer's tintColor, and a missing or unparsable
        // value falls back to red; for example "#00FF00" becomes hsv = (120, 1, 1).
        val initialColorHex = resolveInitialColorHex(state, pendingInit)
        val initialColor = try {
            initialColorHex?.let { Color.parseColor(it) } ?: Color.RED
        } catch (e: Exception) {
            Color.RED
        }
        Color.colorToHSV(initialColor, hsv)

        hueBar.setHue(hsv[0])
        svPicker.setHue(hsv[0])
        svPicker.setSaturationAndValue(hsv[1], hsv[2])
        updateColorDisplay(initialColor)
        applyColorToPreview(initialColor)

        // A hue change keeps the current saturation and value and rebuilds the full colour from
        // the shared hsv array.
        hueBar.setOnHueChanged { hue ->
            hsv[0] = hue
            svPicker.setHue(hue)
            val color = Color.HSVToColor(hsv)
            updateColorDisplay(color)
            applyColorToPreview(color)
        }

        // The saturation/value view reports a whole colour, so all three hsv slots are rewritten
        // from it.
        svPicker.setOnColorChanged { color ->
            Color.colorToHSV(color, hsv)
            updateColorDisplay(color)
            applyColorToPreview(color)
        }

        findViewById<View>(R.id.btn_confirm).setOnClickListenerWithThrottle {
            // Set before finish() so the overridden finish keeps the tinted previews instead of
            // restoring them.
            confirmed = true
            val color = Color.HSVToColor(hsv)
            // Masking drops the alpha byte, so 0xFF00FF00 becomes "#00FF00".
            val hex = String.format("#%06X", 0xFFFFFF and color)

            val data = Intent().apply {
                putExtra(RESULT_KEY_COLOR, hex)
            }
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun observe() {
    }

    override fun initData() {
    }

    /**
     * 根据 colorTarget 快照目标图层的初始位图。
     */
    private fun snapshotBitmaps(state: DialEditState) {
        // Copies are taken so that each tint starts from the untouched pixels and does not stack
        // on an earlier tint. Layers without a preview bitmap are skipped.
        when (colorTarget) {
            TARGET_POINTER -> {
                state.layers.filter {
                    it.layerInnerClass == LayerInnerClass.TIME_POINTER.value
                }.forEach { layer ->
                    state.layerPreviews[layer.layerId]?.let {
                        originalBitmaps[layer.layerId] = it.copy(it.config, false)
                    }
                }
            }
            TARGET_DIGITAL -> {
                state.layers.filter {
                    it.layerInnerClass == LayerInnerClass.TIME_DIGITAL.value
                }.forEach { layer ->
                    state.layerPreviews[layer.layerId]?.let {
                        originalBitmaps[layer.layerId] = it.copy(it.config, false)
                    }
                }
            }
            else -> {
                // The element target means every layer that is neither background, pointer nor
                // digital time.
                val excludedClasses = setOf(
                    LayerInnerClass.BACKGROUND.value,
                    LayerInnerClass.TIME_POINTER.value,
                    LayerInnerClass.TIME_DIGITAL.value
                )
                state.layers.filter { it.layerInnerClass !in excludedClasses }.forEach { layer ->
                    state.layerPreviews[layer.layerId]?.let {
                        originalBitmaps[layer.layerId] = it.copy(it.config, false)
                    }
                }
            }
        }
    }

    /**
     * 预览区域宽度为屏幕宽度减去 160dp，
     * 高度按表盘分辨率比例自适应，保持表盘宽高比正确。
     */
    private fun updatePreviewSize() {
        val state = editState ?: return
        val dialWidth = state.resolution.width
        val dialHeight = state.resolution.height
        // A zero or negative resolution leaves the container at its layout size.
        if (dialWidth <= 0 || dialHeight <= 0) return

        // Worked example: a 1080 px wide screen at density 3 reserves 480 px and leaves 600 px. A
        // 390×450 dial then gets scale ≈1.538 and a 600×692 preview.
        val leftRightPanels = (160 * resources.displayMetrics.density).toInt()
        val availableWidth = resources.displayMetrics.widthPixels - leftRightPanels
        val scale = availableWidth.toFloat() / dialWidth.toFloat()

        val previewWidth = (dialWidth * scale).toInt()
        val previewHeight = (dialHeight * scale).toInt()

        val params = previewContainer.layoutParams
        params.width = previewWidth
        params.height = previewHeight
        previewContainer.layoutParams = params
    }

    private fun updateColorDisplay(color: Int) {
        val hex = String.format("#%06X", 0xFFFFFF and color)
        tvHexCode.text = hex
        // The circle updates only when its background is a GradientDrawable, and otherwise just
        // the hex text changes.
        val drawable = colorCirclePreview.background as? GradientDrawable
        drawable?.setColor(color)
    }

    private fun resolveInitialColorHex(state: DialEditState, fallback: String?): String? {
        // A blank fallback is treated like null, so the colour is read from the layers.
        if (!fallback.isNullOrBlank()) return fallback
        return when (colorTarget) {
            TARGET_POINTER -> {
                state.layers.firstOrNull {
                    it.layerInnerClass == LayerInnerClass.TIME_POINTER.value
                }?.layerInnerExtra?.tintColor
            }
            TARGET_DIGITAL -> {
                state.layers.firstOrNull {
                    it.layerInnerClass == LayerInnerClass.TIME_DIGITAL.value
                }?.layerInnerExtra?.tintColor
            }
            else -> {
                // Unlike the pointer and digital branches, which take the first matching layer
                // even when its tintColor is null, this branch skips layers whose tintColor is
                // blank.
                state.layers.firstOrNull {
                    it.layerInnerClass != LayerInnerClass.BACKGROUND.value &&
                            it.layerInnerClass != LayerInnerClass.TIME_POINTER.value &&
                            it.layerInnerClass != LayerInnerClass.TIME_DIGITAL.value &&
                            !it.layerInnerExtra?.tintColor.isNullOrBlank()
                }?.layerInnerExtra?.tintColor
            }
        }
    }

    /**
     * 实时将颜色应用到预览视图（着色，不改变 tintColor 存储值）
     */
    private fun applyColorToPreview(color: Int) {
        val state = editState ?: return
        // Each change stores a new tinted bitmap for every snapshotted layer, while the originals
        // stay untouched for the next change.
        originalBitmaps.forEach { (id, original) ->
            state.layerPreviews[id] = tintBitmap(original, color)
        }
        // Redraws the preview from the updated layerPreviews map.
        previewView.refresh()
    }

    private fun tintBitmap(source: Bitmap, tintColor: Int): Bitmap {
        // SRC_IN keeps the source's alpha and replaces its colour with the tint, so layer shapes
        // survive. The output is always ARGB_8888 and the same size as the source.
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(source, 0f, 0f, paint)
        return result
    }

    /**
     * 未确认就返回时，恢复进入时的预览效果
     */
    override fun finish() {
        // Restores the deep copies saved on entry into the shared map, so tints from this screen
        // do not stay on the caller's previews after backing out.
        if (!confirmed) {
            editState?.let { state ->
                savedLayerPreviews.forEach { (id, saved) ->
                    state.layerPreviews[id] = saved
                }
            }
        }
        super.finish()
    }

    companion object {
        /**
         * The Intent extra under which the confirmed "#RRGGBB" string is returned.
         */
        const val RESULT_KEY_COLOR = "pickedColorHex"

        /** 颜色目标类型：可着色元素（非背景/指针/数字） */
        const val TARGET_ELEMENT = 0
        /** 颜色目标类型：指针 */
        const val TARGET_POINTER = 1
        /** 颜色目标类型：数字时间 */
        const val TARGET_DIGITAL = 2

        /**
         * The edit state is handed over through this static field rather than the Intent, and it
         * must be set before this activity is started.
         */
        var pendingEditState: DialEditState? = null
        /** 进入时传递的初始颜色值（tintColor 字符串，如 "#RRGGBB"，null 或空白表示从图层读取） */
        var pendingInitColor: String? = null
        /** 进入时传递的颜色目标类型 */
        var pendingColorTarget: Int = TARGET_ELEMENT
    }
}
