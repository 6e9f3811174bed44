/*
 * Runs the screen where a user builds a custom watch face from a background image, a time style,
 * optional elements and colours, then saves it and installs it on the watch. Page data is
 * requested first; when the watch's base info arrives it sets the design size, the shape and the
 * corner radius, and creates the editor through `DialEditorHelper`. Every choice edits the shared
 * `editorHelper.editState` and redraws `previewView`. Saving goes through a chain of steps: a
 * disable check, a fee check, a zip export, three OSS uploads and the save API. After that it
 * either shows a purchase dialog or polls the watch every three seconds until sync ends. Changing
 * anything clears `lastDialId`, so the next save exports again instead of reinstalling the last
 * saved dial.
 */
package com.pelletra.watch_dial.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.dorvedor.h5.codec.ImageLubanTranscoder
import com.dorvedor.h5.codec.VideoLitrTranscoder
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.Live800Lib1
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.builder.DialShape
import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.lib.diy_dial.model.BatteryExtra
import com.pelletra.lib.diy_dial.model.DateExtra
import com.pelletra.lib.diy_dial.model.DigitExtra
import com.pelletra.lib.diy_dial.model.ImageMediaInfo
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerExtra
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.lib.diy_dial.model.PointerExtra
import com.pelletra.lib.diy_dial.model.WeatherExtra
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.BackgroundAdapter
import com.pelletra.watch_dial.adapter.ElementAdapter
import com.pelletra.watch_dial.adapter.ElementColorAdapter
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.pelletra.watch_dial.entity.AssetSequenceSpec
import com.pelletra.watch_dial.entity.DateElementConfig
import com.pelletra.watch_dial.entity.DialBaseInfo
import com.pelletra.watch_dial.entity.DialCurrentResp
import com.pelletra.watch_dial.entity.DigitalTimeExport
import com.pelletra.watch_dial.entity.FuncOperationConfig
import com.pelletra.watch_dial.entity.LayerResourceBinding
import com.pelletra.watch_dial.entity.PermanentUnlockResult
import com.pelletra.watch_dial.entity.RawImagePayload
import com.pelletra.watch_dial.utils.GridSpacingItemDecoration
import com.pelletra.watch_dial.utils.SyncLoadingDialog
import com.pelletra.watch_dial.utils.applyDialCornerMask
import com.pelletra.watch_dial.utils.applyDialPreviewOutline
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.therouter.TheRouter
import com.therouter.router.Route
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Any user change to the face calls `markDialModified`. Code that runs after `initEditor` may
 * assume `editorHelper` has been initialised with the watch's real size and shape.
 */
@Route(path = "dial/make")
class DialMakeActivity : BaseActivity() {

    /**
     * Diamond-cost badge next to the save button; `updateBottomButtons` shows it only for
     * free-count or per-use fee configurations.
     */
    private lateinit var badgeDiamond: LinearLayout
    internal lateinit var previewView: DialPreviewView
    /**
     * Makes sure the syncing toast is shown at most once per polling session; `startPolling`
     * resets it.
     */
    private var transferringToasted = false
    internal lateinit var timeFormatAdapter: TimeFormatAdapter
    internal lateinit var bgAdapter: BackgroundAdapter
    /**
     * Function id sent to the operation-config, save and unlock calls. The value 0 means none:
     * config requests are skipped and the save call sends null.
     */
    @JvmField var funcId: Int = 0
    private lateinit var btnPermanentUnlock: TextView
    internal lateinit var btnSaveApply: TextView
    private lateinit var containerSaveApply: FrameLayout
    private lateinit var tvDiamondCost: TextView
    private lateinit var previewContainer: FrameLayout
    /**
     * Holds the open fullscreen dialog so that a second tap cannot open another one; its dismiss
     * listener clears it.
     */
    private var fullscreenPreviewDialog: Dialog? = null
    /**
     * Design canvas size in pixels. It stays 454 until `applyDialBaseInfo` parses the screen
     * resolution, and it drives preview scaling, pointer geometry and background masking.
     */
    var designWidth: Int = 454
    var designHeight: Int = 454
    /**
     * Drawable safe area handed to the editor. It defaults to the screen resolution and is
     * replaced by the image resolution when the watch reports one.
     */
    private var safeContentWidth: Int = 454
    private var safeContentHeight: Int = 454
    /**
     * Corner radius in design pixels. `initEditor` computes it and it is always 0 for round
     * watches; background masking, preview outlines and the background editor use it.
     */
    internal var cornerRadiusInDesign: Int = 0
    /**
     * Physical corner radius from the watch info. Negative or missing values are clamped to 0.
     */
    private var watchRadian: Int = 0
    /**
     * True when the watch reports shape 2. Adapters read it in the setup methods, before the real
     * value arrives, and again in `initEditor`.
     */
    var isRound: Boolean = true
    /**
     * When not empty, `initEditor` decodes this file as the starting background instead of the
     * selected preset.
     */
    @JvmField var backgroundPath: String = ""
    /**
     * Watch account id. If it is empty, `initData` shows a toast and finishes before any data is
     * requested.
     */
    @JvmField var waAcctId: String = ""
    /**
     * Lets load-failure handlers tell a first load, which shows an error or no-network page, apart
     * from later failures, which only show a toast.
     */
    private var isInitialPageLoaded = false
    /**
     * Id of the dial saved by the last successful save. While it is set and the face is unchanged,
     * a save tap reinstalls this dial instead of exporting it again.
     */
    private var lastDialId: String? = null
    /**
     * True between `startPolling` and `stopPolling`. The poll runnable and `scheduleNextPoll`
     * check it, so a pending post does nothing once polling has stopped.
     */
    private var polling = false

    /**
     * Created lazily, so the dialog is built only when a save result first starts loading.
     */
    private val loading by lazy {
        LoadView.init(this).setMessage("同步中...")
    }

    /**
     * Resource id of the chosen time-format preview. The value 0 makes `applyTimeStyleCoroutine`
     * ask the adapter for its current selection.
     */
    internal var selectedTimeFormatResId: Int = 0

    // 当前手表的操作系统
    private var currentWatchOs: String = ""

    /**
     * Koin-provided view model. Each request method here has a matching LiveData handled in
     * `observe`.
     */
    private val viewModel: DialViewModel by viewModel()
    /**
     * Set when a save is waiting for a fresh operation config. The config observer clears it and
     * continues the save on success, or only clears it on failure.
     */
    private var pendingSaveAfterConfigRefresh: Boolean = false
    /**
     * Set by a save tap while the disable check runs; it also stops repeated taps from sending
     * more checks. Every outcome of the check clears it.
     */
    private var pendingSaveAfterDisableCheck: Boolean = false
    /**
     * Last fetched fee configuration. The bottom buttons, the save flow and permanent unlock all
     * read it; it is null until the first config response.
     */
    private var operationConfig: FuncOperationConfig? = null

    /**
     * Lazy, so no upload client exists until the OSS config arrives and `config` is called on it.
     */
    private val aliyunUtils: AliyunUtils by lazy {
        AliyunUtils()
    }

    // 云端 OSS 子文件夹
    private var ossFolder: String = ""

    // 颜色选择器目标：1=时间指针颜色，2=数字颜色，其他=通用 elementColor
    private var colorPickerTarget: Int = 0

    // ============ 各类型独立颜色状态 ============

    // DialEditorHelper 封装，统一管理状态与图层
    internal lateinit var editorHelper: DialEditorHelper

    // 数字时间指针颜色
    internal var currentPointerColor: String? = DEFAULT_COLOR_HEX

    // 数字时间数字颜色
    internal var currentDigitalColor: String? = DEFAULT_COLOR_HEX

    // 通用元素（周/日期/天气/电量/自定义）颜色——仅用于颜色选择器回传值缓存
    private var currentElementColor: String? = DEFAULT_COLOR_HEX

    // ============ 各类型独立选中资源状态 ============

    // 当前已选中的资源 ID（每种类型独立记录，null 表示未选）
    private val selectedElementResIds = mutableMapOf<ElementType, Int>()


    // 各 section 根 View
    private lateinit var sectionPointerColor: View
    /**
     * Section shown for digital styles; `updatePointerColorVisibility` shows exactly one of this
     * and the pointer section.
     */
    private lateinit var sectionDigitalColor: View

    /**
     * Preset background drawable id, or 0 when the background came from a file.
     * `prepareBackgroundUploadFile` decodes it when no local file exists.
     */
    internal var currentBackgroundResId: Int = 0

    // 当前选中的本地背景路径
    internal var currentBackgroundLocalPath: String? = null

    /**
     * Dialog shown while polling for sync. It is dismissed on a final poll status and in
     * `onDestroy`.
     */
    private val syncDialog by lazy {
        SyncLoadingDialog(this)
    }

    /**
     * Bound to the main looper, so poll queries and the observer callbacks that reschedule them
     * stay on the UI thread.
     */
    private val pollHandler = Handler(Looper.getMainLooper())

    // 查询手表当前表盘
    private val pollRunnable = Runnable {
        // Guards against a runnable that was already posted and runs after polling stopped.
        if (!polling) return@Runnable
        viewModel.getDialCurrent(waAcctId)
    }

    /**
     * Must be registered while the activity is being constructed, as the Activity Result API
     * requires. A colour comes back in the `pickedColorHex` extra. Targets 1 and 2 both update the
     * one shared time colour, and the time layer is rebuilt with it.
     */
    private val colorPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A successful result without the extra is ignored, which leaves colours and the
            // modified flag unchanged.
            result.data?.getStringExtra("pickedColorHex")?.let { selectedColor ->
                // 用户通过颜色选择器操作了颜色，标记为已修改
                markDialModified()
                when (colorPickerTarget) {
                    2 -> {
                        // 数字颜色
                        syncTimeColorState(selectedColor)
                        // `applyTimeStyle` works in a coroutine, so the `refresh` below may draw
                        // the old time layer first; the coroutine refreshes again when it
                        // finishes.
                        applyTimeStyle(timeFormatAdapter.selectedStyle)
                    }

                    1 -> {
                        // 时间指针颜色
                        syncTimeColorState(selectedColor)
                        applyTimeStyle(timeFormatAdapter.selectedStyle)
                    }

                    else -> {
                        // 通用元素颜色（周/日期/天气/电量/自定义）
                        currentElementColor = selectedColor
                        // The picked colour is usually not a preset, so this normally clears the
                        // element swatch highlight.
                        syncColorAdapterSelection(colorPickerTarget)
                        applyElementTintToSelectedLayers(selectedColor)
                        refreshSelectedElementPreviews()
                    }
                }
                previewView.refresh()
            }
        } else {
            // 用户取消了颜色选择器，恢复颜色选中状态
            syncColorAdapterSelection(colorPickerTarget)
            previewView.refresh()
        }
    }

    /**
     * The result carries no data. On OK the face is marked modified, so the next save exports
     * again, and the preview is redrawn.
     */
    private val positionEditLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            markDialModified()
            previewView.refresh()
        }
    }

    /**
     * The cropped image path comes back in the `croppedPath` extra; without it nothing changes. It
     * is decoded off the main thread in `applyBackgroundFromPath`.
     */
    private val bgEditLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val croppedPath = result.data?.getStringExtra("croppedPath") ?: return@registerForActivityResult
            lifecycleScope.launch { applyBackgroundFromPath(croppedPath) }
        }
    }

    /**
     * Hands the edit state over through a static field, then sends the design size, shape and
     * corner radius with the image URI. The background editor gets the same geometry as the
     * preview.
     */
    internal fun launchBgEdit(imagePath: String) {
        val sourceUri = Uri.fromFile(File(imagePath))
        BackgroundEditActivity.pendingEditState = editorHelper.editState
        val intent = TheRouter.build("dial/bg/edit")
            .withString("imageUri", sourceUri.toString())
            .withInt("designWidth", designWidth)
            .withInt("designHeight", designHeight)
            .withBoolean("isRound", isRound)
            .withInt("cornerRadiusInDesign", cornerRadiusInDesign)
            .createIntent(this)
        // `createIntent` can return null, for example for an unknown route; then nothing is
        // launched.
        intent?.let { bgEditLauncher.launch(it) }
    }

    override fun layoutId() = R.layout.activity_dial_make

    override fun initTitle() {
        // Adds a 24dp tips icon to the right side of the default navigation bar and makes it open
        // the dial history route for this account.
        DefaultNavigationBar.Builder(this)
            .setTitle("相册表盘")
            .builder()
            .getId<ImageView>(com.pelletra.baselib.R.id.iv_def_nav_right_text)
            .apply {
                visibility = View.VISIBLE
                setImageDrawable(ContextCompat.getDrawable(this@DialMakeActivity, R.drawable.icon_dial_tips))
                scaleType = ImageView.ScaleType.FIT_XY
                val size = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    resources.displayMetrics
                ).toInt()
                // The existing layout params are changed in place and assigned again, so the new
                // size takes effect.
                layoutParams = layoutParams.apply {
                    width = size
                    height = size
                }
                setOnClickListenerWithThrottle {
                    TheRouter.build("dial/history")
                        .withString("waAcctId", waAcctId)
                        .navigation()
                }
            }
    }

    private lateinit var elementAdapter: ElementAdapter

    override fun initView() {
        // The views must be found before the setup calls below, because those calls and their
        // click handlers use these fields.
        mLayoutStatusView = findViewById(R.id.msv_dial_make)
        previewView = findViewById(R.id.preview_view)
        previewContainer = findViewById(R.id.preview_container)
        btnSaveApply = findViewById(R.id.btn_save_apply)
        containerSaveApply = findViewById(R.id.container_save_apply)
        btnPermanentUnlock = findViewById(R.id.btn_permanent_unlock)
        badgeDiamond = findViewById(R.id.badge_diamond)
        tvDiamondCost = findViewById(R.id.tv_diamond_cost)
        sectionPointerColor = findViewById(R.id.section_pointer_color)
        sectionDigitalColor = findViewById(R.id.section_digital_color)

        // The main preview is view-only; positions are edited in the separate position-edit
        // screen.
        previewView.isEditMode = false
        setupBackgroundList()
        setupTimeFormatList()
        setupElementList()
        setupPointerColorList()
        setupDigitalColorList()
        setupElementColorList()

        findViewById<View>(R.id.iv_fullscreen).setOnClickListenerWithThrottle(300L) {
            if (fullscreenPreviewDialog?.isShowing == true) return@setOnClickListenerWithThrottle
            showFullscreenPreview()
        }

        // Shares the live edit state through a static field; the result is handled by
        // `positionEditLauncher`.
        findViewById<View>(R.id.btn_adjust_position).setOnClickListenerWithThrottle {
            DialPositionEditActivity.pendingEditState = editorHelper.editState
            val intent = TheRouter.build("dial/position/edit")
                .createIntent(this) ?: return@setOnClickListenerWithThrottle
            positionEditLauncher.launch(intent)
        }

        btnSaveApply.setOnClickListenerWithThrottle {
            handleSaveClick()
        }

        btnPermanentUnlock.setOnClickListenerWithThrottle {
            handlePermanentUnlockClick()
        }

        // Builds the guide page URL from the stored token and account id, with empty strings when
        // they are missing, and opens it in `WebActivity`.
        findViewById<TextView>(R.id.tv_dial_history_entry).setOnClickListenerWithThrottle {
            val token = KVUtil.getString("token") ?: ""
            val acctId = KVUtil.getString("waAcctId") ?: ""
            val url = ServiceUrlBuilder.buildCommon(token, acctId, "watchDialGuide.html")
            val args = Bundle()
            args.putString("name", "操作指南")
            args.putString("url", url)
            startActivity(WebActivity::class.java, args)
        }
    }

    private fun setupBackgroundList() {
        // The adapter takes the current `isRound`, which is still the default here; `initEditor`
        // sets the real shape and notifies the adapter.
        bgAdapter = BackgroundAdapter().apply {
            this.isRound = this@DialMakeActivity.isRound
            presetCount = 4
        }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_backgrounds).apply {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@DialMakeActivity, 5)
            edgeEffectFactory = NoEdgeEffectFactory()
            adapter = bgAdapter
        }

        // 点击预置底图：在协程中处理所选位置
        bgAdapter.onItemClick = { _, resId ->
            lifecycleScope.launch {
                applyPresetBackground(resId)
            }
        }
        // Both chooser callbacks send the picked path to `launchBgEdit`; the pair variant ignores
        // its second string.
        bgAdapter.onAddClick = {
            openPictureChooseAlert(
                LaunchBgEditPairListener(this),
                LaunchBgEditListener(this),
                NoOpCallback,
            )
        }
    }

    private fun setupTimeFormatList() {
        // Six-column grid of time formats. The selection callback drives time-layer rebuilding.
        timeFormatAdapter = TimeFormatAdapter().apply {
            this.isRound = this@DialMakeActivity.isRound
        }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_time_formats).run {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            adapter = timeFormatAdapter
        }

        // Order matters: the element adapter must get the new style before
        // `syncSelectedElementResources` resolves element previews for it. The colour is re-synced
        // first, so the rebuilt time layer uses the shared time colour.
        timeFormatAdapter.onItemSelected = { style, resId ->
            markDialModified()
            selectedTimeFormatResId = resId
            syncTimeColorState(resolveCurrentTimeColor())
            elementAdapter.previewTimeStyle = style
            applyTimeStyle(style)
            syncSelectedElementResources(style)
            updatePointerColorVisibility(style)
            previewView.refresh()
        }
    }

    private fun setupElementList() {
        // Each toggle adds or removes the layer for that element type; only one layer per type is
        // looked up afterwards.
        elementAdapter = ElementAdapter().apply { this.isRound = this@DialMakeActivity.isRound }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_elements).run {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            adapter = elementAdapter
        }

        // 点击元素卡片：切换图层，复用当前选中时间样式的预览资源
        elementAdapter.onElementToggled = { elementType, _, selected ->
            markDialModified()
            val style = timeFormatAdapter.selectedStyle
            val resId = resolveElementPreviewResId(elementType, style)
            if (selected) {
                // Remembered so that `resolveElementPreviewResId` can fall back to it when the
                // adapter has no preview for a later style.
                selectedElementResIds[elementType] = resId
                val preparedBitmap = buildElementPreview(resId, currentElementColor)
                // The new layer is tinted with the last general element colour, so new elements
                // match the ones already tinted.
                editorHelper.addLayer(
                    innerClass = elementType.layerInnerClass,
                    tintColor = currentElementColor,
                    previewBitmap = preparedBitmap,
                )
                // 图层先以预览图显示，再绑定原始元素资源
                findLayer(elementType.layerInnerClass)?.let { layer ->
                    bindOriginalElementResource(layer, elementType, resId, style)
                }
            } else {
                selectedElementResIds.remove(elementType)
                editorHelper.removeLayer(elementType.layerInnerClass)
            }
            previewView.refresh()
        }
    }

    private lateinit var pointerColorAdapter: ElementColorAdapter

    private lateinit var digitalColorAdapter: ElementColorAdapter

    private lateinit var elementColorAdapter: ElementColorAdapter

    /**
     * Without an account id, no request is sent and the screen closes.
     */
    override fun initData() {
        if (waAcctId.isEmpty()) {
            toast("\u7f3a\u5c11\u624b\u8868\u8d26\u53f7")
            finish()
            return
        }
        requestPageData()
    }

    /**
     * The null-`colorHex` entry is the custom-colour swatch and opens the picker with target 1.
     * Preset swatches set the shared time colour directly.
     */
    private fun setupPointerColorList() {
        pointerColorAdapter = ElementColorAdapter()
        findViewById<RecyclerView>(R.id.rv_pointer_colors).apply {
            layoutManager = GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            // 10dp gap converted to pixels; at density 3 that is 30px between cells of the
            // six-column grid.
            val spacingPx = (10 * resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(6, spacingPx))
            adapter = pointerColorAdapter
        }
        pointerColorAdapter.onColorSelected = { item ->
            if (item.colorHex == null) {
                launchColorPicker(1)
            } else {
                markDialModified()
                syncTimeColorState(item.colorHex)
                applyTimeStyle(timeFormatAdapter.selectedStyle)
                previewView.refresh()
            }
        }
        // Highlights black at start, matching `DEFAULT_COLOR_HEX`, the starting time colour.
        pointerColorAdapter.setSelected("#000000")
    }

    /**
     * Same as the pointer list, with picker target 2. Picks from either list update the same
     * shared time colour.
     */
    private fun setupDigitalColorList() {
        digitalColorAdapter = ElementColorAdapter()
        findViewById<RecyclerView>(R.id.rv_digital_colors).apply {
            layoutManager = GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            val spacingPx = (10 * resources.displayMetrics.density).toInt()
            addItemDecoration(GridSpacingItemDecoration(6, spacingPx))
            adapter = digitalColorAdapter
        }
        digitalColorAdapter.onColorSelected = { item ->
            if (item.colorHex == null) {
                launchColorPicker(2)
            } else {
                markDialModified()
                syncTimeColorState(item.colorHex)
                applyTimeStyle(timeFormatAdapter.selectedStyle)
                previewView.refresh()
            }
        }
        digitalColorAdapter.setSelected("#000000")
    }

    /**
     * General element colours. A pick tints every selected element layer and rebuilds their tinted
     * previews.
     */
    private fun setupElementColorList() {
        elementColorAdapter = ElementColorAdapter()
        findViewById<RecyclerView>(R.id.rv_element_colors).apply {
            layoutManager = GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            addItemDecoration(GridSpacingItemDecoration(6, (10 * resources.displayMetrics.density).toInt()))
            adapter = elementColorAdapter
        }
        elementColorAdapter.onColorSelected = { item ->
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

    /**
     * The static pending fields must be set before launch, since the picker reads its edit state,
     * its target and its starting colour from them. Targets 1 and 2 both start from the shared
     * time colour.
     */
    private fun launchColorPicker(target: Int) {
        colorPickerTarget = target
        ColorPickerActivity.pendingEditState = editorHelper.editState
        ColorPickerActivity.pendingColorTarget = target
        ColorPickerActivity.pendingInitColor = when (target) {
            1 -> resolveCurrentTimeColor()
            2 -> resolveCurrentTimeColor()
            else -> currentElementColor
        }
        val intent = TheRouter.build("dial/color/picker")
            .createIntent(this) ?: return
        colorPickerLauncher.launch(intent)
    }

    /**
     * Targets 1 and 2 re-sync both time colour adapters; any other target re-syncs only the
     * element colour adapter.
     */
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
        // `syncTimeColorState` always writes both fields together, so they are normally equal; the
        // pointer colour wins if they ever differ.
        return currentPointerColor ?: currentDigitalColor
    }

    /** 数字与指针共用一套时间颜色，统一同步两边选中态。 */
    private fun syncTimeColorState(colorHex: String?) {
        // The pointer and digital colours are always stored together, so switching between pointer
        // and digital styles keeps the colour.
        currentPointerColor = colorHex
        currentDigitalColor = colorHex
        // The `isInitialized` checks make this callable before the colour lists are set up.
        if (::pointerColorAdapter.isInitialized) syncColorAdapterSelection(pointerColorAdapter, currentPointerColor)
        if (::digitalColorAdapter.isInitialized) syncColorAdapterSelection(digitalColorAdapter, currentDigitalColor)
    }

    private fun syncColorAdapterSelection(
        adapter: ElementColorAdapter,
        colorHex: String?,
    ) {
        // Highlights a swatch only when the colour is one of the adapter's presets. A custom
        // colour such as "#123456" clears the highlight, and so does a null or blank colour.
        if (colorHex.isNullOrBlank()) {
            adapter.clearSelection()
            return
        }
        if (adapter.hasPresetColor(colorHex)) {
            adapter.setSelected(colorHex)
        } else {
            adapter.clearSelection()
        }
    }

    /**
     * Observers registered here drive both the page load and the multi-step save flow; each one
     * resets the pending flags it owns.
     */
    override fun observe() {
        // 禁用状态拉取（保存流程前置）。
        viewModel.nowTimeDisabledData.observe(this, object : BaseStateObserver<DisableBean>() {
            // Status 2 stops the save and shows the disabled alert. Otherwise the save continues
            // only if a tap is waiting for this response.
            override fun getRespSuccess(t: DisableBean) {
                if (t.disableStatus == 2) {
                    // 课程禁用：弹 dialog
                    pendingSaveAfterDisableCheck = false
                    showCourseDisabledAlert()
                    return
                }
                if (pendingSaveAfterDisableCheck) {
                    pendingSaveAfterDisableCheck = false
                    handleSaveAfterDisableCheck()
                }
            }

            override fun getRespFailed(msg: String) {
                pendingSaveAfterDisableCheck = false
            }

            override fun getRespError() {
                pendingSaveAfterDisableCheck = false
            }
        })

        // 手表在线状态。status=2 离线 → 手表下线弹窗。
        viewModel.status.observe(this, object : BaseStateObserver<OnlineStatus>() {
            // Only status 2 shows the offline dialog. The empty start and end overrides replace
            // the base observer's default handlers with no-ops.
            override fun getRespSuccess(t: OnlineStatus) {
                if (t.status == 2) openOfflineAlert()
            }

            override fun getRespDataEnd() {}
            override fun getRespDataStart() {}
        })

        // 手表基础信息：分辨率 + 形状 + 弧度 + OS。
        viewModel.dialBaseInfo.observe(this, object : BaseStateObserver<DialBaseInfo>() {
            // Order matters: the dimensions and shape must be applied before `initEditor` creates
            // the canvas, and content is shown only after the editor is ready.
            override fun getRespSuccess(t: DialBaseInfo) {
                applyDialBaseInfo(t)
                initEditor()
                showInitialContent()
            }

            override fun getRespFailed(msg: String) {
                showInitialError(msg)
            }

            override fun getRespError() {
                showInitialNoNetwork("网络异常，请重试")
            }
        })

        // OSS 配置。
        viewModel.ossData.observe(this, object : BaseStateObserver<Oss>() {
            // The folder and credentials are needed before `uploadZipAndSave` runs; an empty
            // folder makes the upload fetch them again and abort.
            override fun getRespSuccess(t: Oss) {
                ossFolder = t.folder
                aliyunUtils.config(this@DialMakeActivity, t.accessKeyId, t.accessKeySecret, t.securityToken, t.endpoint, t.bucket)
            }
        })

        // 保存表盘结果：成功后刷新操作配置，按支付方式弹购买成功或开始轮询；余额不足弹提示。
        viewModel.saveDiyDialResult.observe(this, object : BaseStateObserver<PermanentUnlockResult>() {
            // The button stays disabled after a successful status 1 response; it is re-enabled
            // only when polling reaches status 3 or 4, or on failure.
            override fun getRespDataStart() {
                btnSaveApply.isEnabled = false
                loading.startPregress()
            }

            override fun getRespDataEnd() {
                loading.stopPregress()
            }

            // Status 1 saves the dial id so that an unchanged face can be reinstalled, and
            // refreshes the fee config. Payment type 1 shows the remaining diamonds, returns OK
            // and closes; other types start polling the watch.
            override fun getRespSuccess(t: PermanentUnlockResult) {
                if (t.status == 1) {
                    val id = t.dialId
                    if (!id.isNullOrBlank()) lastDialId = id
                    viewModel.getFuncOperationConfig(funcId.toString(), waAcctId)
                    if (t.paymentType == 1) {
                        KVUtil.put("diamondNum", t.accountsDiamondNum)
                        setResult(Activity.RESULT_OK)
                        showPurchaseSuccessDialog(t.accountsDiamondNum) { finish() }
                        return
                    }
                    startPolling()
                } else if (t.status == 2) {
                    showInsufficientBalanceAlert()
                }
            }

            override fun getRespFailed(msg: String) {
                btnSaveApply.isEnabled = true
                toast(msg)
            }

            override fun getRespError() {
                btnSaveApply.isEnabled = true
                toast("网络异常，请重试")
            }
        })

        // 表盘安装到手表：成功后开始轮询同步结果。
        viewModel.dialHistoryInstall.observe(this, object : BaseStateObserver<Any>() {
            // Reinstalling a saved dial leads into the same polling as a fresh save.
            override fun getRespSuccess(t: Any) {
                dismissLoading()
                startPolling()
            }

            override fun getRespFailed(msg: String) {
                dismissLoading()
                btnSaveApply.isEnabled = true
                if (msg.isNotEmpty()) toast(msg)
            }

            override fun getRespError() {
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("网络异常，请重试")
            }
        })

        // 轮询表盘同步结果。
        viewModel.dialCurrent.observe(this, object : BaseStateObserver<DialCurrentResp>() {
            // Status 1 means still transferring and shows the syncing toast once. Status 3 is
            // success and 4 is timeout, and both end polling. Every other status, and every
            // failure, schedules the next query in three seconds.
            override fun getRespSuccess(t: DialCurrentResp) {
                when (t.status) {
                    1 -> {
                        if (!transferringToasted) {
                            transferringToasted = true
                            toast(getString(R.string.dial_history_syncing))
                        }
                        scheduleNextPoll()
                    }

                    3 -> {
                        stopPolling()
                        syncDialog.dismiss()
                        btnSaveApply.isEnabled = true
                        toast(getString(R.string.dial_history_sync_success))
                    }

                    4 -> {
                        stopPolling()
                        syncDialog.dismiss()
                        btnSaveApply.isEnabled = true
                        toast(getString(R.string.dial_history_sync_timeout))
                    }

                    else -> {
                        // 其他状态：继续轮询
                        scheduleNextPoll()
                    }
                }
            }

            override fun getRespFailed(msg: String) {
                if (msg.isNotEmpty()) toast(msg)
                scheduleNextPoll()
            }

            override fun getRespError() {
                scheduleNextPoll()
            }
        })

        // 操作配置：更新底部按钮，并继续等待中的保存。
        viewModel.funcOperationConfig.observe(this, object : BaseStateObserver<FuncOperationConfig>() {
            // The loading dialog is shown only when a save is waiting on this config; plain
            // refreshes load quietly.
            override fun getRespDataStart() {
                if (pendingSaveAfterConfigRefresh) showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            // Always updates the buttons. When a save is waiting, the flag is cleared before
            // `continueSaveWithConfig`, so a refresh started by that call can set it again.
            override fun getRespSuccess(t: FuncOperationConfig) {
                operationConfig = t
                updateBottomButtons(t)
                if (pendingSaveAfterConfigRefresh) {
                    pendingSaveAfterConfigRefresh = false
                    continueSaveWithConfig(t)
                }
            }

            override fun getRespFailed(msg: String) {
                pendingSaveAfterConfigRefresh = false
            }

            override fun getRespError() {
                pendingSaveAfterConfigRefresh = false
            }
        })

        // Status 1 stores the new diamond balance and refreshes the config, which then updates the
        // buttons; any other status shows the recharge prompt.
        viewModel.permanentUnlockResult.observe(this, object : BaseStateObserver<PermanentUnlockResult>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(t: PermanentUnlockResult) {
                dismissLoading()
                if (t.status == 1) {
                    KVUtil.put("diamondNum", t.accountsDiamondNum)
                    viewModel.getFuncOperationConfig(funcId.toString(), waAcctId)
                } else {
                    showInsufficientBalanceAlert()
                }
            }

            override fun getRespFailed(msg: String) {
                dismissLoading()
                if (msg.isNotEmpty()) ToastUtil.show(msg)
            }

            override fun getRespError() {
                toast("网络异常，请重试")
                dismissLoading()
            }
        })
    }

    /**
     * 页面进入时拉取页面数据。
     */
    override fun start() {
        // Requests page data each time the base class calls `start`.
        requestPageData()
    }

    /**
     * Makes a new editor helper before any response arrives, so `editorHelper` is set before
     * observers use it. The base info request leads to `initEditor`.
     */
    private fun requestPageData() {
        isInitialPageLoaded = false
        mLayoutStatusView?.showLoading()
        editorHelper = DialEditorHelper(this)
        viewModel.homeState(waAcctId)
        viewModel.getOss()
        viewModel.getDialBaseInfo(waAcctId)
        if (funcId != 0) {
            requestOperationConfig()
        }
    }

    /**
     * Marks the first load as done, so later failures only show a toast and keep the content.
     */
    private fun showInitialContent() {
        isInitialPageLoaded = true
        mLayoutStatusView?.showContent()
    }

    /**
     * Before the first successful load, the status view switches to the error page; after it, the
     * toast alone reports the failure.
     */
    private fun showInitialError(msg: String) {
        if (isInitialPageLoaded) {
            if (msg.isNotEmpty()) toast(msg)
            return
        }
        if (msg.isNotEmpty()) toast(msg)
        mLayoutStatusView?.showError()
    }

    /**
     * Same split as `showInitialError`, but always toasts and shows the no-network page.
     */
    private fun showInitialNoNetwork(msg: String) {
        if (isInitialPageLoaded) {
            toast(msg)
            return
        }
        toast(msg)
        mLayoutStatusView?.showNoNetwork()
    }

    /**
     * Example: screen "454x454" and image "416x416" give a 454x454 design with a 416x416 safe
     * area. Without an image resolution, the safe area equals the screen.
     */
    private fun applyDialBaseInfo(t: DialBaseInfo) {
        parseResolution(t.watchScreenResolution)?.let { (w, h) ->
            designWidth = w
            designHeight = h
            safeContentWidth = w
            safeContentHeight = h
        }
        parseResolution(t.watchImageResolution)?.let { (w, h) ->
            safeContentWidth = w
            safeContentHeight = h
        }
        currentWatchOs = t.watchOs.orEmpty()
        isRound = t.watchShape == 2
        watchRadian = (t.watchRadian ?: 0).coerceAtLeast(0)
    }

    /**
     * Runs once per base info response. It uses the parsed size and shape, and must run before any
     * layer or background edit.
     */
    private fun initEditor() {
        bgAdapter.isRound = isRound
        timeFormatAdapter.isRound = isRound
        elementAdapter.isRound = isRound
        bgAdapter.notifyDataSetChanged()
        timeFormatAdapter.notifyDataSetChanged()
        elementAdapter.notifyDataSetChanged()// 所有适配器都要切换
        // A round watch keeps a 0 corner radius; a square watch without a radian also gets 0.
        val shape = if (isRound) DialShape.ROUND else DialShape.SQUARE// 形状

        // 计算圆角半径（设计坐标系），矩形按手表实物圆角配置；圆形固定 0
        cornerRadiusInDesign = if (!isRound && watchRadian > 0) {
            // Converts the radian from dp-like units using the editor's design DPI. For example,
            // radian 40 at design DPI 320 gives 40 × 2 = 80 design pixels.
            val state = editorHelper.editState
            (watchRadian * (state.designDpi / 160f)).roundToInt()
        } else {
            0
        }

        // Sizes the preview container before the editor is given the design dimensions.
        updatePreviewSize()   // 容器大小
        editorHelper.init(
            width = designWidth,
            height = designHeight,
            shape = shape,
            sourceWatchType = currentWatchOs,
            safeContentWidth = safeContentWidth,      // 安全区宽
            safeContentHeight = safeContentHeight,    // 安全区高
            cornerRadiusInDesign = cornerRadiusInDesign      // 安全区圆角
        )
        //默认背景图
        if (backgroundPath.isNotEmpty()){//编辑
            // In edit mode a file that cannot be decoded is skipped, which leaves no background.
            val originalBitmap = BitmapFactory.decodeFile(backgroundPath)
            if (originalBitmap != null) {
                currentBackgroundLocalPath = backgroundPath
                currentBackgroundResId = 0
                applyBackgroundFromFile(originalBitmap, backgroundPath)
            }
        }else{
            // The preset is masked to the dial's shape and saved to cache, so both the preview and
            // the uploaded background match what the device shows.
            val selectedBgResId = bgAdapter.getSelectedResId(this)
            val bgBitmap = BitmapFactory.decodeResource(resources, selectedBgResId)
            if (bgBitmap != null) {
                // 截取圆角（设备端效果）再显示/保存
                val cropped = applyDialCornerMask(bgBitmap, isRound, cornerRadiusInDesign, designWidth)
                val cacheFile = saveBackgroundBitmapToCache(cropped)
                installPresetBackground(selectedBgResId, cropped, cacheFile)
                // 新建流程以索引 0 为选中态
                bgAdapter.setSelected(0)
            }
        }
        //默认时间选择样式
        selectedTimeFormatResId = timeFormatAdapter.getSelectedResId(this)
        // The first time layer is always built with `POINTER_HMS`, and the pointer colour section
        // is shown to match.
        val firstStyle =  TimeStyle.POINTER_HMS
        applyTimeStyle(firstStyle)
        updatePointerColorVisibility(firstStyle)
        previewView.setEditState(editorHelper.editState)
    }

    // 预览容器
    private fun updatePreviewSize() {
        // Returns early on a zero or negative size, which avoids dividing by zero.
        if (designWidth <= 0 || designHeight <= 0) return

        // Leaves 160dp of horizontal margin. Example: a 1080px screen at density 3 has 600px free,
        // so scale = 600/454 ≈ 1.32 and a 454x454 design shows at 600x600; 390x450 shows at
        // 600x692.
        val paddingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, resources.displayMetrics).toInt()
        val screenWidth = resources.displayMetrics.widthPixels
        val availableWidth = (screenWidth - paddingPx).toFloat()

        // 计算缩放比例
        val scale = availableWidth / designWidth

        // 应用缩放
        val scaledWidth = (designWidth * scale).toInt()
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
        // Accepts "x", "X" or "×" with optional spaces, so " 390 × 450 " gives (390, 450).
        // "454*454", blanks, null and numbers that overflow Int give null.
        val value = resolution?.trim().orEmpty()
        val regex = Regex("""^(\d+)\s*[xX×]\s*(\d+)$""")
        val match = regex.matchEntire(value) ?: return null
        val width = match.groupValues[1].toIntOrNull() ?: return null
        val height = match.groupValues[2].toIntOrNull() ?: return null
        return width to height
    }

    /**
     * 时间样式
     */
    // 时间选择器
    private fun applyTimeStyle(style: TimeStyle) {
        // Runs as a fire-and-forget coroutine; callers cannot await it and must not expect the
        // layer to be rebuilt when it returns.
        lifecycleScope.launch {
            applyTimeStyleCoroutine(style)
        }
    }

    // 修改颜色显示
    private fun updatePointerColorVisibility(style: TimeStyle) {
        // Pointer styles show only the pointer colour list and digital styles show only the
        // digital list; the `when` covers all four styles.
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
        // Rebuilds the tinted preview of each selected element for the current style, decoding on
        // the Default dispatcher. Elements without a layer or preview resource are skipped.
        val selectedStyle = timeFormatAdapter.selectedStyle
        lifecycleScope.launch {
            val editState = editorHelper.editState
            val selectedElements = elementAdapter.selectedElements
            selectedElements.forEach { elementType ->
                val layer = editState.layers.find { it.layerInnerClass == elementType.layerInnerClass.value } ?: return@forEach
                val resId = resolveElementPreviewResId(elementType, selectedStyle)
                if (resId == 0) return@forEach
                selectedElementResIds[elementType] = resId
                val bitmap = withContext(Dispatchers.Default) {
                    elementPreview(resId, layer)
                }
                if (bitmap != null) editorHelper.setLayerPreview(layer.layerId, bitmap)
            }
            previewView.refresh()
        }
    }

    // 根据颜色选择更新选中元素图层颜色
    private fun applyElementTintToSelectedLayers(tintColor: String) {
        // Changes only the tint stored on the layers; `refreshSelectedElementPreviews` must follow
        // to redraw their bitmaps.
        val editState = editorHelper.editState
        val selectedElements = elementAdapter.selectedElements
        selectedElements.forEach { elementType ->
            val layer = editState.layers.find { it.layerInnerClass == elementType.layerInnerClass.value } ?: return@forEach
            editorHelper.setLayerTintColor(layer.layerId, tintColor)
        }
    }

    /**
     * 预览view
     */
    internal fun buildElementPreview(resId: Int, colorHex: String?): Bitmap? {
        // Preview bitmaps are tinted with the given colour; a null or blank colour returns the
        // decoded resource unchanged.
        return buildPreview(resId, colorHex)
    }

    internal fun buildTimePreview(resId: Int, colorHex: String?): Bitmap? {
        return buildPreview(resId, colorHex, needTint = true)
    }

    /**
     * Resource 0, or a resource that cannot be decoded, gives null, so callers may add a layer
     * without a preview bitmap.
     */
    private fun buildPreview(resId: Int, colorHex: String?, needTint: Boolean = true): Bitmap? {
        if (resId == 0) return null
        val source = BitmapFactory.decodeResource(resources, resId) ?: return null
        return if (needTint) tintBitmap(source, colorHex) else source
    }

    /**
     * 时间图片
     */
    internal fun buildDigitalTimeExport(
        style: TimeStyle,
        tintColor: String?
    ): DigitalTimeExport {
        // The separator is exported as "time_sep.png" only if that asset, or its `_hm` variant for
        // `DIGITAL_HM`, exists. `DigitExtra` and the extra files then both refer to it.
        val localAssetExportTag = "time_sep.png".takeIf { assetExists(resolveDigitalTimeAssetSourceName(it, style)) }
        val localAssetFileNames = listOfNotNull(localAssetExportTag)
        val assetSpec = AssetSequenceSpec(
            prefix = "time_",
            count = 10,
            type = "png",
            extraFiles = localAssetFileNames
        )
        // Only `DIGITAL_HMS` shows seconds; `DIGITAL_HM` uses "HH:mm".
        val format = if (style == TimeStyle.DIGITAL_HMS) "HH:mm:ss" else "HH:mm"
        val mediaInfo = assetSpec.toMediaInfo()
        val digitExtra = DigitExtra(
            dataSource = "time",
            dataFormat = format,
            separatorSrc = localAssetExportTag,
            tintColor = tintColor
        )
        val binding = buildDigitalTimeBinding(assetSpec, style)
        return DigitalTimeExport(mediaInfo, digitExtra, binding)
    }

    /**
     * Returns null when the hour, minute or (for `POINTER_HMS`) second asset is missing; the dot
     * is optional. Example for 454x454: hands of 113/158/181 px long and 8/5/1 px wide, pivot at
     * 90% of the hand's length, centred at (227, 227).
     */
    private fun buildPointerTimeExport(
        style: TimeStyle,
        tintColor: String?
    ): Pair<PointerExtra, Map<String, Any>>? {
        val includeSeconds = style == TimeStyle.POINTER_HMS
        val resourceFiles = linkedMapOf<String, Any>()
        addPointerAsset(resourceFiles, "time_hour.png", style) ?: return null
        addPointerAsset(resourceFiles, "time_minute.png", style) ?: return null
        if (includeSeconds) {
            addPointerAsset(resourceFiles, "time_second.png", style) ?: return null
        }
        val dotExportSrc = addPointerAsset(resourceFiles, "time_dot.png", style)?.let { "time_dot.png" }

        // Lengths are fractions of the design height, truncated: 454 × 0.25 = 113.5 gives 113.
        val hourInnerRadius = (designHeight * 0.25).toInt()
        val minuteInnerRadius = (designHeight * 0.35).toInt()
        val secondInnerRadius = (designHeight * 0.40).toInt()
        // Widths have minimums of 2, 2 and 1 px, so small screens still draw visible hands; 454 ×
        // 0.004 = 1.8 truncates to 1.
        val hourStrokeWidth = (designWidth * 0.018).toInt().coerceAtLeast(2)
        val minuteStrokeWidth = (designWidth * 0.013).toInt().coerceAtLeast(2)
        val secondStrokeWidth = (designWidth * 0.004).toInt().coerceAtLeast(1)

        return PointerExtra(
            hourPointerSrc = "time_hour.png",
            hourPointerWidth = hourStrokeWidth,
            hourPointerHeight = hourInnerRadius,
            minutePointerSrc = "time_minute.png",
            minutePointerWidth = minuteStrokeWidth,
            minutePointerHeight = minuteInnerRadius,
            secondPointerSrc = if (includeSeconds) "time_second.png" else null,
            secondPointerWidth = if (includeSeconds) secondStrokeWidth else null,
            secondPointerHeight = if (includeSeconds) secondInnerRadius else null,
            dotSrc = dotExportSrc,
            centerX = designWidth / 2,
            centerY = designHeight / 2,
            pointerColor = tintColor,
            tintColor = tintColor,
            hourPivotX = 0.5f,
            hourPivotY = 0.9f,
            minutePivotX = 0.5f,
            minutePivotY = 0.9f,
            secondPivotX = if (includeSeconds) 0.5f else null,
            secondPivotY = if (includeSeconds) 0.9f else null,
            showSecond = includeSeconds
        ) to resourceFiles
    }

    /**
     * Reads the asset for the style, stores it under the export name and returns the bytes; null
     * means missing, and the caller stops on it.
     */
    private fun addPointerAsset(
        files: MutableMap<String, Any>,
        exportName: String,
        style: TimeStyle
    ): ByteArray? {
        val data = readAssetBytes(resolvePointerAssetSourceName(exportName, style)) ?: return null
        files[exportName] = data
        return data
    }

    // For the hour/minute style, prefers an "_hm" variant of the asset when one exists.
    private fun resolvePointerAssetSourceName(exportName: String, style: TimeStyle): String {
        // Only `POINTER_HM` looks for variants, and the second hand never does. For example,
        // "time_hour.png" becomes "time_hour_hm.png" if that asset exists.
        if (style != TimeStyle.POINTER_HM) {
            return exportName
        }
        if (exportName == "time_second.png") {
            return exportName
        }
        val dot = exportName.lastIndexOf('.')
        // A name with no dot, or whose only dot is at index 0, is used as it is.
        if (dot <= 0) {
            return exportName
        }
        val base = exportName.substring(0, dot)
        val suffix = exportName.substring(dot)
        val hmName = "${base}_hm$suffix"
        return if (assetExists(hmName)) hmName else exportName
    }

    private fun resolveDigitalTimeAssetSourceName(exportName: String, style: TimeStyle): String {
        // Only `DIGITAL_HM` looks for `_hm` digit assets; `DIGITAL_HMS` uses the plain names.
        if (style != TimeStyle.DIGITAL_HM) {
            return exportName
        }
        val dot = exportName.lastIndexOf('.')
        if (dot <= 0) {
            return exportName
        }
        val base = exportName.substring(0, dot)
        val suffix = exportName.substring(dot)
        val hmName = "${base}_hm$suffix"
        return if (assetExists(hmName)) hmName else exportName
    }

    /**
     * `DIGITAL_HMS` uses the plain element assets; every other style prefers `_hm` variants when
     * they exist.
     */
    private fun useDefaultElementAssets(style: TimeStyle): Boolean {
        return style == TimeStyle.DIGITAL_HMS
    }

    /**
     * Same `_hm` suffix rule as the time assets, applied to element assets.
     */
    private fun resolveElementAssetSourceName(exportName: String, style: TimeStyle): String {
        if (useDefaultElementAssets(style)) {
            return exportName
        }
        val dot = exportName.lastIndexOf('.')
        if (dot <= 0) {
            return exportName
        }
        val base = exportName.substring(0, dot)
        val suffix = exportName.substring(dot)
        val hmName = "${base}_hm$suffix"
        return if (assetExists(hmName)) hmName else exportName
    }

    private fun elementAssetExists(exportName: String, style: TimeStyle): Boolean {
        return assetExists(resolveElementAssetSourceName(exportName, style))
    }

    /**
     * Opening and closing the stream is the existence test; any error, including a missing file,
     * counts as absent.
     */
    private fun assetExists(fileName: String): Boolean {
        return try {
            assets.open(fileName).use { }
            true
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Reads the whole asset into memory; any error gives null.
     */
    private fun readAssetBytes(fileName: String): ByteArray? {
        return try {
            assets.open(fileName).use { it.readBytes() }
        } catch (e: Throwable) {
            null
        }
    }

    private fun readElementAssetBytes(exportName: String, style: TimeStyle): ByteArray? {
        return readAssetBytes(resolveElementAssetSourceName(exportName, style))
    }

    /**
     * Every frame of the digit sequence must exist or the whole binding is null; missing extra
     * files are skipped. The non-local `return null` inside `forEach` returns from this function.
     */
    private fun buildDigitalTimeBinding(
        spec: AssetSequenceSpec,
        style: TimeStyle
    ): LayerResourceBinding? {
        val resourceFiles = linkedMapOf<String, Any>()
        val mediaInfo = spec.toMediaInfo()
        (0 until mediaInfo.picNum).forEach { index ->
            val fileName = mediaInfo.getImagePath("", index)
            val data = readAssetBytes(resolveDigitalTimeAssetSourceName(fileName, style)) ?: return null
            resourceFiles[fileName] = data
        }
        spec.extraFiles.forEach { fileName ->
            val data = readAssetBytes(resolveDigitalTimeAssetSourceName(fileName, style)) ?: return@forEach
            resourceFiles[fileName] = data
        }
        return LayerResourceBinding(mediaInfo = mediaInfo, resourceFiles = resourceFiles)
    }

    /**
     * Same all-or-nothing rule as the digit binding, using element asset names: one missing frame
     * voids the set, while extras are optional.
     */
    private fun buildElementAssetSequenceResourceFiles(
        spec: AssetSequenceSpec,
        style: TimeStyle
    ): Map<String, Any>? {
        val resourceFiles = linkedMapOf<String, Any>()
        val mediaInfo = spec.toMediaInfo()
        (0 until mediaInfo.picNum).forEach { index ->
            val fileName = mediaInfo.getImagePath("", index)
            val data = readElementAssetBytes(fileName, style) ?: return null
            resourceFiles[fileName] = data
        }
        spec.extraFiles.forEach { fileName ->
            val data = readElementAssetBytes(fileName, style) ?: return@forEach
            resourceFiles[fileName] = data
        }
        return resourceFiles
    }

    /**
     * SRC_IN keeps the source alpha and replaces every colour with the tint, so shapes stay and
     * colours go flat. `Color.parseColor` throws on an invalid colour string.
     */
    private fun tintBitmap(source: Bitmap, colorHex: String?): Bitmap {
        if (colorHex.isNullOrBlank()) {
            return source
        }
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = PorterDuffColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_IN)
        }
        canvas.drawBitmap(source, 0f, 0f, paint)
        return result
    }

    /**
     * With an export source, the editor is told to export those bytes or that file with the given
     * extension. Otherwise it has only the bitmap.
     */
    private fun applyBackground(bitmap: Bitmap, exportSource: Any? = null, exportExtension: String? = null) {
        if (exportSource != null) {
            editorHelper.setBackground(
                bitmap = bitmap,
                exportSource = exportSource,
                exportFileExtension = exportExtension
            )
        } else {
            editorHelper.setBackground(bitmap)
        }
    }

    /**
     * If the file has gone, only the bitmap is used and nothing is exported from the file.
     */
    private fun applyBackgroundFromFile(bitmap: Bitmap, path: String) {
        val file = File(path)
        if (file.exists()) {
            applyBackground(bitmap, exportSource = file, exportExtension = file.extension)
        } else {
            applyBackground(bitmap)
        }
    }

    /**
     * Uses the raw resource bytes when they are in a supported image format; otherwise only the
     * decoded bitmap is applied.
     */
    private fun applyBackgroundFromResource(bitmap: Bitmap, resId: Int) {
        val payload = buildRawImagePayload(resId)
        if (payload != null) {
            applyBackground(
                bitmap = bitmap,
                exportSource = payload.source,
                exportExtension = payload.extension
            )
        } else {
            applyBackground(bitmap)
        }
    }

    /**
     * Prefers the masked cache file, so that file is what gets exported and uploaded. Without it,
     * the unmasked raw resource is used and the local path is cleared.
     */
    private fun installPresetBackground(resId: Int, bitmap: Bitmap, cacheFile: File?) {
        currentBackgroundResId = resId
        if (cacheFile != null) {
            currentBackgroundLocalPath = cacheFile.absolutePath
            applyBackgroundFromFile(bitmap, cacheFile.absolutePath)
        } else {
            currentBackgroundLocalPath = null
            applyBackgroundFromResource(bitmap, resId)
        }
    }

    /**
     * Chooses the binding by element type. DATE, WEEK, BATTERY and WEATHER fall back to a
     * single-image binding when their asset set is incomplete; DAY and MONTH have no fallback, so
     * they are left unbound.
     */
    private fun bindOriginalElementResource(layer: Layer, elementType: ElementType, resId: Int, style: TimeStyle = timeFormatAdapter.selectedStyle) {
        val binding = when (elementType) {
            ElementType.DATE -> buildDateBinding(layer, elementType, style) ?: buildSingleImageBinding(layer, resId)
            ElementType.DAY,
            ElementType.MONTH,
            -> buildDateBinding(layer, elementType, style)
            ElementType.WEEK -> buildElementSequenceBinding(AssetSequenceSpec("week_", 7, "png"), style) ?: buildSingleImageBinding(layer, resId)
            ElementType.BATTERY -> buildBatteryBinding(layer, style) ?: buildSingleImageBinding(layer, resId)
            ElementType.WEATHER -> buildWeatherBinding(layer, style) ?: buildSingleImageBinding(layer, resId)
            else -> buildSingleImageBinding(layer, resId)
        } ?: return

        applyLayerResourceBinding(layer, binding)
    }

    /**
     * Needs a `BatteryExtra` and at least one `battery_N.png`. Example: battery_0–9 and charge_0–4
     * give a 10-frame sequence with levelCount 5; with no charging assets the existing levelCount
     * is kept.
     */
    private fun buildBatteryBinding(layer: Layer, style: TimeStyle): LayerResourceBinding? {
        val batteryExtra = layer.layerInnerExtra as? BatteryExtra ?: return null
        val fileNames = buildIndexedAssetFileNamesByPrefix("battery_", "png")
        if (fileNames.isEmpty()) {
            return null
        }
        // A blank or null charging prefix falls back to "charge_".
        val chargingPrefix = batteryExtra.chargingPrefix?.takeIf { it.isNotBlank() } ?: "charge_"
        val chargingFileNames = buildIndexedAssetFileNamesByPrefix(chargingPrefix, "png")
        val extraFiles = buildList {
            addAll(chargingFileNames)
            if (elementAssetExists("batteryPercentSrc.png", style)) {
                add("batteryPercentSrc.png")
            }
        }
        val binding = buildElementSequenceBinding(
            durationSpec = AssetSequenceSpec(
                prefix = "battery_",
                count = fileNames.size,
                type = "png",
                extraFiles = extraFiles
            ),
            style = style
        ) ?: return null
        return binding.copy(
            layerInnerExtra = batteryExtra.copy(
                levelCount = chargingFileNames.size.takeIf { it > 0 } ?: batteryExtra.levelCount,
                showCharging = batteryExtra.showCharging,
                chargingPrefix = chargingPrefix,
                percentSrc = "batteryPercentSrc.png".takeIf { elementAssetExists(it, style) } ?: batteryExtra.percentSrc
            )
        )
    }

    /**
     * Zero-padded names from 00 to count-1. With count 10 and only weather_00–weather_03 present,
     * four names come back; gaps are skipped, not filled.
     */
    private fun buildIndexedAssetFileNames(prefix: String, count: Int, extension: String): List<String> {
        return (0 until count).mapNotNull { index ->
            val fileName = "$prefix${"%02d".format(Locale.US, index)}.$extension"
            if (assetExists(fileName)) fileName else null
        }
    }

    /**
     * Lists the root asset folder and keeps names of exactly the form prefix + digits + extension,
     * ignoring case. Sorting is numeric, so 0, 2, 10 come out in that order and not as 0, 10, 2.
     * An `_hm` name never matches.
     */
    private fun buildIndexedAssetFileNamesByPrefix(prefix: String, extension: String): List<String> {
        val regex = Regex(
            pattern = "^${Regex.escape(prefix)}(\\d+)\\.${Regex.escape(extension)}$",
            option = RegexOption.IGNORE_CASE
        )
        return assets.list("")
            ?.mapNotNull { fileName ->
                val index = regex.matchEntire(fileName)?.groupValues?.get(1)?.toIntOrNull()
                    ?: return@mapNotNull null
                index to fileName
            }
            ?.sortedBy { it.first }
            ?.map { it.second }
            .orEmpty()
    }

    /**
     * Unlike the indexed listing, this sorts as text and drops any name ending in `_hm` before the
     * extension.
     */
    private fun buildAssetFileNamesByPrefix(prefix: String, extension: String): List<String> {
        return assets.list("")
            ?.filter { fileName ->
                fileName.startsWith(prefix) && fileName.endsWith(".$extension", ignoreCase = true)
                    && !fileName.substringBeforeLast('.').endsWith("_hm", ignoreCase = true)
            }
            ?.sorted()
            .orEmpty()
    }

    /**
     * DATE, MONTH and DAY share the 10-digit "date_" sequence and differ only in their config.
     * Separator sources point at the separator assets that exist and otherwise keep the extra's
     * old values.
     */
    private fun buildDateBinding(
        layer: Layer,
        elementType: ElementType,
        style: TimeStyle
    ): LayerResourceBinding? {
        val config = resolveDateElementConfig(elementType) ?: return null
        val extra = buildDateExtra(layer, config)
        val durationSpec = AssetSequenceSpec(
            prefix = "date_",
            count = 10,
            type = "png",
            extraFiles = listOf("date_year.png", "date_month.png", "date_day.png")
                .filter { elementAssetExists(it, style) }
        )

        return buildElementSequenceBinding(durationSpec, style)
            ?.copy(
                layerInnerExtra = extra.copy(
                    yearSeparatorSrc = if (elementAssetExists("date_year.png", style)) {
                        "date_year.png"
                    } else {
                        extra.yearSeparatorSrc
                    },
                    monthSeparatorSrc = if (elementAssetExists("date_month.png", style)) {
                        "date_month.png"
                    } else {
                        extra.monthSeparatorSrc
                    },
                    daySeparatorSrc = if (elementAssetExists("date_day.png", style)) {
                        "date_day.png"
                    } else {
                        extra.daySeparatorSrc
                    }
                )
            )
    }

    /**
     * Each type shows exactly one part: DATE shows the year ("yyyy"), MONTH the month ("MM") and
     * DAY the day ("dd"). Other types get null, which leaves them without a date binding.
     */
    private fun resolveDateElementConfig(elementType: ElementType): DateElementConfig? =
        when (elementType) {
            ElementType.DATE -> DateElementConfig(
                showYear = true,
                showMonth = false,
                showDay = false,
                dateFormat = "yyyy"
            )

            ElementType.MONTH -> DateElementConfig(
                showYear = false,
                showMonth = true,
                showDay = false,
                dateFormat = "MM"
            )

            ElementType.DAY -> DateElementConfig(
                showYear = false,
                showMonth = false,
                showDay = true,
                dateFormat = "dd"
            )

            else -> null
        }

    /**
     * Keeps an existing `DateExtra` and overwrites only the format and visibility flags. The tint
     * is read from whatever extra the layer has, so a tint set before the binding survives.
     */
    private fun buildDateExtra(layer: Layer, config: DateElementConfig): DateExtra {
        val existing = layer.layerInnerExtra as? DateExtra
        val tintColor = layer.layerInnerExtra?.tintColor
        return (existing ?: DateExtra(tintColor = tintColor)).copy(
            dateFormat = config.dateFormat,
            showYear = config.showYear,
            showMonth = config.showMonth,
            showDay = config.showDay,
            tintColor = tintColor ?: existing?.tintColor
        )
    }

    /**
     * The 36 icons named "weather_icon_" plus a number must all exist or the binding is null.
     * Two-digit named icons are dropped from the extra list, since they are expected to belong to
     * the main sequence.
     */
    private fun buildWeatherBinding(layer: Layer, style: TimeStyle): LayerResourceBinding? {
        val extra = layer.layerInnerExtra as? WeatherExtra ?: return null
        val weatherIcons = buildIndexedAssetFileNames(
            prefix = "weather_",
            count = 10,
            extension = "png"
        )
        val weatherIconAssets = buildAssetFileNamesByPrefix(
            prefix = "weather_icon_",
            extension = "png"
        )
            .filterNot { Regex("""\d{2}""").matches(it.removePrefix("weather_icon_").removeSuffix(".png")) }

        // The `weather_NN` temperature digits, the named icons and the existing sign, unit and
        // unknown-icon assets travel as extra files; `distinct` removes repeated names.
        val durationSpec = AssetSequenceSpec(
            prefix = "weather_icon_",
            count = 36,
            type = "png",
            extraFiles = (
                weatherIcons +
                    weatherIconAssets +
                    listOf("tempDigitSrc.png", "tempUnitSrc.png", "minusSignSrc.png", "weather_icon_unknown.png")
                        .filter { elementAssetExists(it, style) }
                ).distinct()
        )

        // The temperature digit prefix and count come from the `weather_NN` assets when any exist;
        // each special source is set only if its asset exists.
        return buildElementSequenceBinding(durationSpec, style)?.copy(
            layerInnerExtra = extra.copy(
                tempDigitPrefix = "weather_".takeIf { weatherIcons.isNotEmpty() }
                    ?: extra.tempDigitPrefix,
                tempDigitCount = weatherIcons.size.takeIf { it > 0 } ?: extra.tempDigitCount,
                tempDigitSrc = if (elementAssetExists("tempDigitSrc.png", style)) {
                    "tempDigitSrc.png"
                } else {
                    extra.tempDigitSrc
                },
                tempUnitSrc = if (elementAssetExists("tempUnitSrc.png", style)) {
                    "tempUnitSrc.png"
                } else {
                    extra.tempUnitSrc
                },
                minusSignSrc = if (elementAssetExists("minusSignSrc.png", style)) {
                    "minusSignSrc.png"
                } else {
                    extra.minusSignSrc
                },
                unknownIconSrc = if (elementAssetExists("weather_icon_unknown.png", style)) {
                    "weather_icon_unknown.png"
                } else {
                    extra.unknownIconSrc
                }
            )
        )
    }

    /**
     * Returns null when any frame of the sequence is missing; the layer extra is left null for
     * callers to fill with `copy`.
     */
    private fun buildElementSequenceBinding(
        durationSpec: AssetSequenceSpec,
        style: TimeStyle
    ): LayerResourceBinding? {
        val resourceFiles = buildElementAssetSequenceResourceFiles(durationSpec, style)
            ?: return null
        val mediaInfo = durationSpec.toMediaInfo()
        return LayerResourceBinding(
            mediaInfo = mediaInfo,
            resourceFiles = resourceFiles
        )
    }

    /**
     * Needs an `ImageMediaInfo` layer. Raw resource bytes and their extension are preferred;
     * otherwise the decoded Bitmap becomes the resource and the layer keeps its own picture type.
     */
    private fun buildSingleImageBinding(layer: Layer, resId: Int): LayerResourceBinding? {
        val typedImageMediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return null
        val rawPayload = buildRawImagePayload(resId)
        val extension = rawPayload?.extension ?: typedImageMediaInfo.picType
        val mediaInfo = typedImageMediaInfo.copy(picType = extension)
        val source = rawPayload?.source
            ?: BitmapFactory.decodeResource(resources, resId)
            ?: return null
        return LayerResourceBinding(
            mediaInfo = mediaInfo,
            resourceFiles = mapOf(mediaInfo.getImagePath("", 0) to source)
        )
    }

    /**
     * `replaceLayerBinding` keeps the layer id, so the resource files attach to the same layer.
     */
    private fun applyLayerResourceBinding(layer: Layer, binding: LayerResourceBinding) {
        val updatedLayer = replaceLayerBinding(
            layer = layer,
            mediaInfo = binding.mediaInfo,
            layerInnerExtra = binding.layerInnerExtra
        )
        editorHelper.setLayerResourceFiles(updatedLayer.layerId, binding.resourceFiles)
    }

    /**
     * 用新的媒体信息与扩展数据替换图层；内容无变化时直接返回原图层。
     */
    private fun replaceLayerBinding(
        layer: Layer,
        mediaInfo: ImageMediaInfo,
        layerInnerExtra: LayerExtra?
    ): Layer {
        // A layer whose media is not an `ImageMediaInfo` is returned untouched. A null new extra
        // keeps the old one, and an unchanged layer causes no editor update.
        val typedImageMediaInfo = layer.mediaInfo as? ImageMediaInfo ?: return layer
        val resolvedExtra = layerInnerExtra ?: layer.layerInnerExtra
        if (typedImageMediaInfo == mediaInfo && layer.layerInnerExtra == resolvedExtra) return layer

        val updatedLayer = layer.copy(
            layerInnerExtra = resolvedExtra,
            mediaInfo = mediaInfo
        )
        editorHelper.updateLayer(updatedLayer)
        return updatedLayer
    }

    /**
     * Resolving the resource value gives its packaged file path, for example a path ending in
     * ".png". The extension is taken from it. Vector XML and other unsupported types give null,
     * and so does any exception, such as a missing resource.
     */
    private fun buildRawImagePayload(resId: Int): RawImagePayload? {
        val typedValue = TypedValue()
        return try {
            resources.getValue(resId, typedValue, true)
            val sourcePath = typedValue.string?.toString() ?: return null
            val extension = sourcePath.substringAfterLast('.', "")
                .lowercase(Locale.ROOT)
            if (extension !in SUPPORTED_IMAGE_EXTENSIONS) {
                return null
            }
            resources.openRawResource(resId).use { input ->
                RawImagePayload(
                    source = input.readBytes(),
                    extension = extension
                )
            }
        } catch (e: Exception) {
            null
        }
    }

    /** 将元素类型映射为接口使用的数值。 */
    private fun mapElementTypeToApiValue(elementType: ElementType): Int =
        when (elementType) {
            // Element type codes sent to the save API. The `when` has no `else`, so adding an
            // `ElementType` breaks the build until it gets a code here.
            ElementType.BATTERY -> 1
            ElementType.DATE -> 4
            ElementType.MONTH -> 5
            ElementType.DAY -> 6
            ElementType.WEATHER -> 2
            ElementType.WEEK -> 3
        }

    /**
     * Attaches AM and PM images to the background layer's resource files before export; a missing
     * asset or background layer is skipped.
     */
    private fun attachCommonAssets() {
        val backgroundLayer = editorHelper.editState.getBackgroundLayer() ?: return
        COMMON_ASSETS.forEach { assetName ->
            val bytes = readAssetBytes(assetName) ?: return@forEach
            editorHelper.addLayerResourceFile(backgroundLayer.layerId, assetName, bytes)
        }
    }

    // 保存表盘：先导出为 zip，成功后在协程中继续后续流程。
    private fun saveAndApply() {
        // Disables the button and shows loading first; every failure branch below and in the
        // upload chain re-enables the button and hides loading.
        btnSaveApply.isEnabled = false
        showLoading()
        attachCommonAssets()

        // Each export uses a timestamped zip name in the cache, so earlier exports are never
        // overwritten.
        val outputDir = File(cacheDir, "dial_output").also { if (!it.exists()) it.mkdirs() }
        val zipPath = File(outputDir, "dial_${System.currentTimeMillis()}.zip").absolutePath
        editorHelper.exportToZip(zipPath) { result ->
            result.onSuccess { zipFile ->
                lifecycleScope.launch {
                    finishSaveAndApply(zipFile)
                }
            }
            result.onFailure { e ->
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("导出失败: ${e.message}")
            }
        }
    }

    /**
     * Upload step one. An empty OSS folder means the config has not arrived, so it is requested
     * again and this save is aborted; the user has to tap again.
     */
    private fun uploadZipAndSave(zipFile: File, coverFile: File) {
        if (ossFolder.isEmpty()){
            viewModel.getOss()
            dismissLoading()
            btnSaveApply.isEnabled = true
            toast("OSS配置获取中，请稍后重试")
            return
        }
        val objectKey = "$ossFolder/${zipFile.name}"
        aliyunUtils.upload(
            filePath = zipFile.absolutePath,
            objectKey = objectKey,
            success = UploadZipAndSaveCallback(objectKey, this, coverFile)
        ) {
            // The failure handler wraps its UI work in `runOnUiThread`, so it is correct whatever
            // thread the upload reports on.
            runOnUiThread {
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("上传失败，请重试")
            }
        }
    }

    /**
     * 将背景图上传到 OSS；处理或上传失败时恢复按钮并提示。
     */
    private fun uploadBackgroundAndSave(resourcePackUrl: String, coverFile: File) {
        // Upload step two, reached from the zip callback. The object key uses the file's
        // extension, or "png" when it is blank.
        val uploadFile = prepareBackgroundUploadFile()
        if (uploadFile == null) {
            dismissLoading()
            btnSaveApply.isEnabled = true
            toast("背景图片处理失败")
            return
        }

        val ext = uploadFile.extension.ifBlank { "png" }
        val objectKey = "$ossFolder/bg_${System.currentTimeMillis()}.$ext"
        aliyunUtils.upload(
            filePath = uploadFile.absolutePath,
            objectKey = objectKey,
            success = UploadBackgroundAndSaveCallback(objectKey, this, resourcePackUrl, coverFile)
        ) {
            runOnUiThread {
                dismissLoading()
                btnSaveApply.isEnabled = true
                toast("背景上传失败，请重试")
            }
        }
    }

    /**
     * Last upload step; on success `UploadCoverAndSaveCallback` calls the save API with all three
     * URLs.
     */
    private fun uploadCoverAndSave(
        resourcePackUrl: String,
        backgroundUrl: List<String>,
        coverFile: File
    ) {
        val extension = coverFile.extension.ifBlank { "png" }
        val coverObjectKey = "$ossFolder/cover_${System.currentTimeMillis()}.$extension"
        aliyunUtils.upload(
            coverFile.absolutePath,
            coverObjectKey,
            UploadCoverAndSaveCallback(coverObjectKey, this, resourcePackUrl, backgroundUrl),
            {
                runOnUiThread {
                    dismissLoading()
                    btnSaveApply.isEnabled = true
                    toast("预览图上传失败，请重试")
                }
            }
        )
    }

    /**
     * 取构建结果中 previewPath 对应的位图，保存为封面上传文件，随后回收该位图。
     */
    private fun prepareCoverUploadFile(): File? {
        // The preview bitmap is recycled in `finally`, whether saving works or not, so it must not
        // be used after this call.
        val buildResult = editorHelper.editState.toDialBuildResult()
        val previewPath = buildResult.dialConfig.previewPath ?: return null
        val previewBitmap = buildResult.resources[previewPath] as? Bitmap ?: return null
        return try {
            saveBitmapToCache(previewBitmap, "dial_cover", Bitmap.CompressFormat.PNG, "png")
        } finally {
            if (!previewBitmap.isRecycled) {
                previewBitmap.recycle()
            }
        }
    }

    /**
     * 获取用于上传的背景文件：优先使用本地路径，否则由背景资源解码后保存到缓存
     */
    private fun prepareBackgroundUploadFile(): File? {
        // Uses the masked or edited local file when it still exists. Otherwise it decodes the
        // preset resource without a corner mask; with neither source it returns null and the save
        // stops.
        currentBackgroundLocalPath?.let { localPath ->
            val file = File(localPath)
            if (file.exists()) return file
        }

        if (currentBackgroundResId == 0) return null
        val bitmap = BitmapFactory.decodeResource(resources, currentBackgroundResId) ?: return null
        return saveBackgroundBitmapToCache(bitmap)
    }

    /**
     * 保存背景位图为临时文件
     */
    private fun saveBackgroundBitmapToCache(bitmap: Bitmap): File? {
        // Backgrounds are always saved as PNG under a timestamped "dial_bg" name.
        return saveBitmapToCache(bitmap, "dial_bg", Bitmap.CompressFormat.PNG, "png")
    }

    /**
     * 保存位图到缓存目录（通用方法）
     */
    private fun saveBitmapToCache(
        bitmap: Bitmap,
        namePrefix: String,
        format: Bitmap.CompressFormat,
        extension: String
    ): File? {
        // Quality 100 is passed, which PNG ignores because it is lossless. Any IO error returns
        // null and leaves whatever the stream wrote.
        val cacheFile = File(cacheDir, "${namePrefix}_${System.currentTimeMillis()}.$extension")
        return try {
            FileOutputStream(cacheFile).use { output ->
                bitmap.compress(format, 100, output)
            }
            cacheFile
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * 调用保存接口
     */
    private fun callSaveDiyDial(
        resourcePackUrl: String,
        backgroundUrl: List<String>,
        coverImageUrl: String
    ) {
        // Style codes: `POINTER_HMS` is 1, `POINTER_HM` 2, `DIGITAL_HM` 3 and `DIGITAL_HMS` 4. The
        // time colour and position come from the current style's layer, and a missing layer sends
        // 0,0 and an empty colour.
        val selectedStyle = timeFormatAdapter.selectedStyle
        val styleType = when (selectedStyle) {
            TimeStyle.POINTER_HMS -> 1
            TimeStyle.POINTER_HM -> 2
            TimeStyle.DIGITAL_HM -> 3
            TimeStyle.DIGITAL_HMS -> 4
        }
        val timeLayer = findTimeLayer(selectedStyle)
        val timeLocation: Map<String, Any> = mapOf(
            "color" to (when (selectedStyle) {
                TimeStyle.POINTER_HMS, TimeStyle.POINTER_HM -> currentPointerColor
                TimeStyle.DIGITAL_HM, TimeStyle.DIGITAL_HMS -> currentDigitalColor
            } ?: ""),
            "x" to (timeLayer?.layerLeftX ?: 0),
            "y" to (timeLayer?.layerTopY ?: 0)
        )
        // One map per selected element, with its API code, tint and top-left position; an element
        // whose layer cannot be found sends 0,0 and "".
        val elementLocations = elementAdapter.selectedElements.map { type ->
            val apiValue = mapElementTypeToApiValue(type)
            val layer = findLayer(type.layerInnerClass)
            mapOf(
                "elementType" to apiValue,
                "color" to (layerTintColor(layer) ?: ""),
                "x" to (layer?.layerLeftX ?: 0),
                "y" to (layer?.layerTopY ?: 0)
            )
        }

        viewModel.saveDiyDial(
            if (funcId != 0) funcId else null,
            if (waAcctId.isEmpty()) null else waAcctId,
            coverImageUrl,
            backgroundUrl,
            styleType,
            timeLocation,
            elementLocations,
            resourcePackUrl
        )
    }

    /**
     * Both pointer styles share the `TIME_POINTER` layer class and both digital styles share
     * `TIME_DIGITAL`.
     */
    private fun findTimeLayer(style: TimeStyle): Layer? {
        val target = when (style) {
            TimeStyle.POINTER_HMS, TimeStyle.POINTER_HM -> LayerInnerClass.TIME_POINTER
            TimeStyle.DIGITAL_HM, TimeStyle.DIGITAL_HMS -> LayerInnerClass.TIME_DIGITAL
        }
        return findLayer(target)
    }

    /**
     * Returns the first match, so each inner class is treated as having at most one layer.
     */
    private fun findLayer(innerClass: LayerInnerClass): Layer? {
        return editorHelper.editState.layers.firstOrNull {
            it.layerInnerClass == innerClass.value
        }
    }

    /**
     * A blank tint counts as none.
     */
    private fun layerTintColor(layer: Layer?): String? {
        return layer?.layerInnerExtra?.tintColor?.takeIf { it.isNotBlank() }
    }

    /**
     * 解析元素预览图资源：优先使用适配器按当前时间样式给出的资源，
     * 否则回退到已记录的资源，都没有时返回 0。
     */
    private fun resolveElementPreviewResId(elementType: ElementType, style: TimeStyle): Int {
        // The adapter's answer for the style wins, and 0 counts as none. The last remembered id
        // comes next, then 0.
        val fromAdapter = elementAdapter.getElementPreviewResId(this, elementType, style).takeIf { it != 0 }
        if (fromAdapter != null) {
            return fromAdapter
        }
        return selectedElementResIds[elementType] ?: 0
    }

    /**
     * Runs after a time style change: for each selected element it swaps in the untinted preview
     * for the new style, then rebinds the asset set, since the `_hm` variants depend on the style.
     */
    private fun syncSelectedElementResources(style: TimeStyle) {
        elementAdapter.previewTimeStyle = style
        lifecycleScope.launch {
            val state = editorHelper.editState
            elementAdapter.selectedElements.forEach { elementType ->
                val layer = state.layers.firstOrNull {
                    it.layerInnerClass == elementType.layerInnerClass.value
                } ?: return@forEach

                val previewResId = resolveElementPreviewResId(elementType, style)

                // With no preview id the preview is kept, but the binding is still attempted.
                if (previewResId != 0) {
                    selectedElementResIds[elementType] = previewResId
                    // 在后台线程解码预览图
                    val previewBitmap = withContext(Dispatchers.Default) {
                        BitmapFactory.decodeResource(resources, previewResId)
                    }
                    previewBitmap?.let {
                        editorHelper.setLayerPreview(layer.layerId, it)
                    }
                }

                bindOriginalElementResource(layer, elementType, previewResId, style)
            }
            previewView.refresh()
        }
    }

    /** 全屏预览：状态栏与导航栏为白色 */
    private fun showFullscreenPreview() {
        // Sets the preview height from the aspect ratio. Example: a 1080px screen at density 3
        // loses 2 × 78px, leaving 924, so a 454x454 face is 924px tall and a 390x450 face is 924 ×
        // 450/390 = 1066px.
        if (fullscreenPreviewDialog?.isShowing == true) return
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        fullscreenPreviewDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = layoutInflater.inflate(R.layout.dialog_fullscreen_preview, null)
        val previewFull = contentView.findViewById<DialPreviewView>(R.id.preview_fullscreen)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        val hPaddingPx = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, resources.displayMetrics)).toInt()
        val windowWidthPx = resources.displayMetrics.widthPixels
        var containerWidthPx = (windowWidthPx - hPaddingPx * 2).coerceAtLeast(0)
        if (designWidth > 0 && designHeight > 0 && containerWidthPx > 0) {
            containerWidthPx = (containerWidthPx.toFloat() * designHeight / designWidth).toInt()
        }
        val lp = previewFull.layoutParams as FrameLayout.LayoutParams
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
        lp.height = containerWidthPx
        previewFull.layoutParams = lp
        previewFull.isEditMode = false
        // Shows the same edit state as the main preview, so it matches the current face.
        previewFull.setEditState(editorHelper.editState)
        applyDialPreviewOutline(previewFull, isRound, cornerRadiusInDesign, designWidth)
        ivClose.setOnClickListenerWithThrottle { dialog.dismiss() }
        // Clears the field only if it still holds this dialog, so a newer dialog's reference is
        // never dropped.
        dialog.setOnDismissListener { if (fullscreenPreviewDialog === dialog) fullscreenPreviewDialog = null }
        dialog.setContentView(contentView)
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            statusBarColor = Color.parseColor("#ffffff")
            navigationBarColor = Color.parseColor("#ffffff")
            // The light status bar flag gives dark status bar icons on the white bar.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        dialog.show()
    }

    // ── UI helpers ──
    private fun updateBottomButtons(data: FuncOperationConfig) {
        // Resets to "save only", then adds elements: a free count shows "N次" and no unlock; fee
        // type 1 or 3 shows the per-use diamond cost. Type 2 or 3 shows permanent unlock, and type
        // 2 also hides save and drops the gap.
        badgeDiamond.visibility = View.GONE
        btnPermanentUnlock.visibility = View.GONE
        containerSaveApply.visibility = View.VISIBLE
        setPermanentUnlockMarginStart(true)

        when {
            // Paid or permanently unlocked configurations keep the plain save button.
            data.feeStatus == 2 || data.permanentStatus == 1 -> Unit
            (data.freeCount ?: 0) > 0 -> {
                badgeDiamond.visibility = View.VISIBLE
                tvDiamondCost.text = "${data.freeCount}次"
                btnPermanentUnlock.visibility = View.GONE
                return
            }
            data.feeType == 1 || data.feeType == 3 -> {
                badgeDiamond.visibility = View.VISIBLE
                tvDiamondCost.text = "${data.singleDiamond ?: 0}萌钻"
            }
            else -> Unit
        }

        if (data.feeStatus == 2 || data.permanentStatus == 1) {
            return
        }

        when (data.feeType) {
            2, 3 -> btnPermanentUnlock.visibility = View.VISIBLE
        }
        if (data.feeType == 2) {
            containerSaveApply.visibility = View.GONE
            setPermanentUnlockMarginStart(false)
        }
    }

    /**
     * Only reassigns layout params when the margin actually changes, so no layout pass is
     * requested otherwise.
     */
    private fun setPermanentUnlockMarginStart(withGap: Boolean) {
        val layoutParams = btnPermanentUnlock.layoutParams as? LinearLayout.LayoutParams ?: return
        val marginStart = if (withGap) {
            resources.getDimensionPixelSize(com.pelletra.baselib.R.dimen._20dp)
        } else {
            0
        }
        if (layoutParams.marginStart != marginStart) {
            layoutParams.marginStart = marginStart
            btnPermanentUnlock.layoutParams = layoutParams
        }
    }

    /**
     * A second tap while the disable check is pending is ignored; the observer goes on through
     * `handleSaveAfterDisableCheck`.
     */
    private fun handleSaveClick() {
        if (pendingSaveAfterDisableCheck) return
        pendingSaveAfterDisableCheck = true
        viewModel.nowTimeDisabled(waAcctId)
    }

    /**
     * An unchanged, already saved dial is reinstalled. Otherwise the fee config is fetched again
     * unless it already shows paid or permanently unlocked, in which case the export starts at
     * once.
     */
    private fun handleSaveAfterDisableCheck() {
        if (!lastDialId.isNullOrBlank()) {
            installLastDial()
            return
        }
        val config = operationConfig
        if (config == null) {
            requestOperationConfig(continueSaveAfterRefresh = true)
            return
        }
        if (config.feeStatus != 2 && config.permanentStatus != 1) {
            requestOperationConfig(continueSaveAfterRefresh = true)
            return
        }
        saveAndApply()
    }

    /**
     * Reinstalls by id without exporting again; `dialHistoryInstall` then starts polling.
     */
    private fun installLastDial() {
        val dialId = lastDialId ?: return
        if (dialId.isBlank()) return
        btnSaveApply.isEnabled = false
        showLoading()
        viewModel.installDialHistory(dialId, waAcctId)
    }

    /**
     * Called by every editing action, so the next save exports a new package instead of
     * reinstalling.
     */
    private fun markDialModified() {
        lastDialId = null
    }

    /**
     * Without a function id or account, no config request can be made; a waiting save goes on with
     * the cached config, which may be null.
     */
    private fun requestOperationConfig(continueSaveAfterRefresh: Boolean = false) {
        if (funcId == 0 || waAcctId.isBlank()) {
            if (continueSaveAfterRefresh) continueSaveWithConfig(operationConfig)
            return
        }
        if (continueSaveAfterRefresh) {
            pendingSaveAfterConfigRefresh = true
        }
        viewModel.getFuncOperationConfig(funcId.toString(), waAcctId)
    }

    /**
     * A null config or a paid status saves directly, and so does any free count. Fee type 1 or 3
     * with a cost asks for confirmation and checks the balance. Type 2 goes through permanent
     * unlock. Example: cost 30 and balance 20 show the recharge prompt after confirming.
     */
    private fun continueSaveWithConfig(config: FuncOperationConfig?) {
        if (config == null) {
            saveAndApply()
            return
        }
        if (config.feeStatus == 2 || config.permanentStatus == 1) {
            saveAndApply()
            return
        }
        when {
            (config.freeCount ?: 0) > 0 -> saveAndApply()
            config.feeType == 1 || config.feeType == 3 -> {
                val cost = config.singleDiamond ?: 0
                if (cost <= 0) {
                    saveAndApply()
                    return
                }
                // The balance is read from the config as it was when the dialog opened; the
                // confirm action uses that snapshot.
                val balance = config.userDiamond ?: 0L
                val hasEnough = balance >= cost
                openCommonNewAlert(
                    "立即支付",
                    getDiamondSpanString("确认花费 $cost 使用此服务？"),
                    "确认",
                    0
                ) {
                    if (hasEnough) saveAndApply() else showInsufficientBalanceAlert()
                }
            }
            config.feeType == 2 -> handlePermanentUnlockClick()
            else -> saveAndApply()
        }
    }

    /**
     * Confirming opens the diamond top-up route and closes this screen, so unsaved edits are lost.
     */
    private fun showInsufficientBalanceAlert() {
        openCommonNewAlert(
            "余额不足",
            SpannableString("您的账户余额不足，请充值后购买"),
            "充值",
            0
        ) {
            TheRouter.build("me/diamond").navigation()
            finish()
        }
    }
    /**
     * Does nothing until a config has loaded; a missing permanent price shows as 0.
     */
    private fun handlePermanentUnlockClick() {
        val config = operationConfig ?: return
        val cost = config.permanentDiamond ?: 0
        openCommonNewAlert(
            "永久解锁",
            getDiamondSpanString("确认花费 $cost 永久解锁此服务？"),
            "确认",
            0
        ) {
            viewModel.permanentUnlockDial(funcId, waAcctId)
        }
    }

    /**
     * Puts an icon in front of the first number. For "cost 15 now", a space is inserted before
     * "15" and the icon span covers only that space. Text without digits comes back without an
     * icon.
     */
    private fun getDiamondSpanString(content: CharSequence): SpannableString {
        val drawable = ContextCompat.getDrawable(this,  com.pelletra.baselib.R.drawable.ic_diamond_small)!!
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        val imageSpan = CenterImageSpan(drawable)
        val match = Regex("\\d+").find(content)
        if (match != null) {
            // Insert a placeholder space before the number; the diamond icon replaces it.
            val numberStart = match.range.first
            val text: CharSequence = content.subSequence(0, numberStart).toString() + " " + content.subSequence(numberStart, content.length).toString()
            val simulator = SpannableString(text)
            simulator.setSpan(imageSpan, numberStart, numberStart +  1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            return simulator
        }
        return SpannableString(content)
    }

    /**
     * Centres the drawable on the text's vertical middle instead of the baseline. Example:
     * baseline 100, ascent -40, descent 10 give centre (200 - 30) / 2 = 85; a 30px-high drawable
     * is drawn from y = 70.
     */
    inner class CenterImageSpan(drawable: Drawable) : ImageSpan(drawable, ALIGN_BASELINE) {
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val drawable = drawable
            val fm = paint.fontMetricsInt
            val containerCenterY = (y + y + fm.descent + fm.ascent) / 2
            val drawableY = containerCenterY - drawable.bounds.bottom / 2
            val saveCount = canvas.save()
            canvas.translate(x, drawableY.toFloat())
            try {
                drawable.draw(canvas)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    /**
     * The dialog cannot be closed by touching outside it. The customer-service link opens the
     * support chat with the stored token and account.
     */
    private fun openOfflineAlert() {
        val offlineAlert = AlertDialog.Builder(this)
            .setContentView(com.pelletra.baselib.R.layout.dialog_offline_disable).show()
        val knowText: Button? = offlineAlert.getView(com.pelletra.baselib.R.id.btn_know)
        val callServerText: TextView? = offlineAlert.getView(com.pelletra.baselib.R.id.call_server)
        offlineAlert.setCanceledOnTouchOutside(false)
        knowText?.setOnClickListenerWithThrottle {
            offlineAlert.dismiss()
        }
        callServerText?.setOnClickListenerWithThrottle {
            Live800Lib1.url(ServiceUrlBuilder.build(KVUtil.getString("token") ?: "", KVUtil.getString("waAcctId").toString()))
                .statusBarColor("#F7F7F7")
                .statusBarTitleColor("#000000")
                .screenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED).imageTranscoder(ImageLubanTranscoder())
                .videoTranscoder(VideoLitrTranscoder())
                .executorService(Executors.newSingleThreadExecutor())
                .ready().startService(this)
        }
    }

    /**
     * The callback ignores the dialog's result, so this dialog only informs the user.
     */
    private fun showCourseDisabledAlert()  {
        val ok = getString(com.pelletra.baselib.R.string.disable)
        val nok = getString(com.pelletra.baselib.R.string.unlock_good)
        openDialogAlert1(ok, null, nok, false, CourseDisabledAlertCallback)
    }

    /**
     * The first status query runs after a three-second delay, not at once. The sync dialog stays
     * up until a final status arrives.
     */
    private fun startPolling() {
        polling = true
        transferringToasted = false
        syncDialog.show()
        scheduleNextPoll()
    }

    /**
     * The "OK" button and the three-second auto-close both go through `closeOnce`, so `onClosed`
     * runs only once. The auto-close is skipped when the activity is finishing or destroyed.
     */
    private fun showPurchaseSuccessDialog(diamondNum: Int?, onClosed: () -> Unit) {
        val closedOnce = AtomicBoolean(false)
        val closeOnce: () -> Unit = {
            if (closedOnce.compareAndSet(false, true)) {
                onClosed()
            }
        }
        val dialog = openCommonNewAlert("购买成功", getDiamondSpanString("您账户余额还剩 ${diamondNum ?: 0}"), "好的") {
            closeOnce()
        }
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFinishing && !isDestroyed) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                closeOnce()
            }
        }, 3000L)
    }

    /**
     * Each poll is a single delayed post; the observer posts the next one only after a response,
     * so only one query is in flight at a time.
     */
    private fun scheduleNextPoll() {
        if (!polling) return
        pollHandler.postDelayed(pollRunnable, 3000L)
    }

    /**
     * Removing the callbacks drops a poll that is queued but has not run.
     */
    private fun stopPolling() {
        polling = false
        pollHandler.removeCallbacks(pollRunnable)
    }

    /**
     * Back is blocked while polling, so the sync result is not lost mid-transfer.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (polling) {
            toast(getString(R.string.dial_history_syncing))
            return
        }
        super.onBackPressed()
    }

    /**
     * Polling stops first, so no queued query runs during teardown; the editor is released after
     * the base class has been destroyed.
     */
    override fun onDestroy() {
        stopPolling()
        syncDialog.dismiss()
        fullscreenPreviewDialog?.dismiss()
        fullscreenPreviewDialog = null
        super.onDestroy()
        editorHelper.release()
    }

    // ─── 加载编辑后的底图 ────────────────────────────────────────────────────

    internal suspend fun applyBackgroundFromPath(path: String) {
        // 在 IO 线程解析位图，避免阻塞主线程
        val bitmap = withContext(Dispatchers.IO) {
            // A file that cannot be decoded ends the call without marking anything modified. On
            // success the preset highlight is cleared, because the background is now a file.
            BitmapFactory.decodeFile(path)
        } ?: return
        markDialModified()
        currentBackgroundLocalPath = path
        currentBackgroundResId = 0
        bgAdapter.clearSelection()
        applyBackgroundFromFile(bitmap, path)
        previewView.refresh()
    }

    /**
     * 将预置背景图安装为背景层。
     */
    internal suspend fun applyPresetBackground(resId: Int) {
        // Decoding, masking and caching all run on IO; a preset that cannot be decoded leaves the
        // current background.
        val installed = withContext(Dispatchers.IO) {
            val bitmap = BitmapFactory.decodeResource(resources, resId) ?: return@withContext null
            val shaped = bitmap.applyDialCornerMask(isRound, cornerRadiusInDesign, designWidth)
            shaped to saveBackgroundBitmapToCache(shaped)
        } ?: return
        val (shapedBitmap, filePath) = installed
        markDialModified()
        installPresetBackground(resId, shapedBitmap, filePath)
        previewView.refresh()
    }

    // ─── 时间样式应用 ────────────────────────────────────────────────────────

    private suspend fun applyTimeStyleCoroutine(style: TimeStyle) {
        // Builds the preview and the export data on the Default dispatcher, then replaces the time
        // layer on the caller's dispatcher. Position, size, rotation, scale and alpha carry over
        // only from a layer of the same class, pointer or digital, that existed before this call.
        val isPointer = style == TimeStyle.POINTER_HMS || style == TimeStyle.POINTER_HM
        val isDigital = style == TimeStyle.DIGITAL_HM || style == TimeStyle.DIGITAL_HMS
        val colorName = when {
            isPointer -> currentPointerColor
            isDigital -> currentDigitalColor
            else -> null
        }
        // A stored id of 0 means no format was picked yet, so the adapter's current selection is
        // used.
        val effectiveFormatResId = if (selectedTimeFormatResId != 0) selectedTimeFormatResId
            else timeFormatAdapter.getSelectedResId(this@DialMakeActivity)
        // 在后台线程构建 bitmap 和 extra
        val (previewBitmap, libExtra) = withContext(Dispatchers.Default) {
            buildTimePreview(effectiveFormatResId, colorName) to
                if (isDigital) buildDigitalTimeExport(style, colorName)
                else buildPointerTimeExport(style, colorName)
        }

        // 找到编辑器中已有的时间图层，记录其位置信息
        val targetClass = if (isDigital) LayerInnerClass.TIME_DIGITAL.value else LayerInnerClass.TIME_POINTER.value
        val oldLayer = editorHelper.editState.layers.find { it.layerInnerClass == targetClass }

        if (isDigital) {
            val digital = libExtra as DigitalTimeExport
            editorHelper.setTimeStyle(style, colorName, mediaInfo = digital.mediaInfo, layerInnerExtra = digital.layerInnerExtra, previewBitmap = previewBitmap, resourceFiles = digital.binding?.resourceFiles)
        } else {
            // A failed pointer export, when a hand asset is missing, sets the style without an
            // extra or resource files.
            val (pointerExtra, resourceFiles) = libExtra as? Pair<PointerExtra, Map<String, String>>
                ?: (null to null)
            editorHelper.setTimeStyle(style, colorName, layerInnerExtra = pointerExtra, previewBitmap = previewBitmap, resourceFiles = resourceFiles)
        }

        // 切换样式后恢复之前的图层位置参数（x/y/宽高/旋转/透明度等）
        if (oldLayer != null) {
            val newLayer = editorHelper.editState.layers.find { it.layerInnerClass == targetClass }
            if (newLayer != null) {
                editorHelper.updateLayer(
                    newLayer.copy(
                        layerLeftX    = oldLayer.layerLeftX,
                        layerTopY     = oldLayer.layerTopY,
                        layerWidth    = oldLayer.layerWidth,
                        layerHeight   = oldLayer.layerHeight,
                        layerZRotate  = oldLayer.layerZRotate,
                        layerScale    = oldLayer.layerScale,
                        layerAlpha    = oldLayer.layerAlpha,
                        pivotX        = oldLayer.pivotX,
                        pivotY        = oldLayer.pivotY,
                        layerVisible  = oldLayer.layerVisible,
                        mediaAlign    = oldLayer.mediaAlign
                    )
                )
            }
        }

        previewView.refresh()
    }

    /**
     * Both helpers tint with the layer's own colour, so a rebuilt preview keeps that layer's
     * colour.
     */
    internal suspend fun buildElementPreviewSuspend(previewResId: Int, layer: Layer): Bitmap? =
        buildElementPreview(previewResId, layerTintColor(layer))

    internal fun elementPreview(
        resId: Int,
        layer: Layer
    ): Bitmap? = buildElementPreview(resId, layerTintColor(layer))

    /**
     * 完成保存并应用。
     */
    internal suspend fun finishSaveAndApply(zipFile: File) {
        // The cover is built on IO; without one the save stops and the button comes back.
        val coverFile = withContext(Dispatchers.IO) { prepareCoverUploadFile() }
        if (coverFile == null) {
            dismissLoading()
            btnSaveApply.isEnabled = true
            toast("预览图处理失败")
            return
        }
        uploadZipAndSave(zipFile, coverFile)
    }

    // ─── 余额不足提示弹窗 ────────────────────────────────────────────────────

    private class ContinueSaveWithConfigAction(
        private val canSave: Boolean,
        private val context: DialMakeActivity
    ) : () -> Unit {
        /**
         * With enough balance it saves; otherwise the recharge prompt is posted to the button's
         * message queue and shown after the current callback.
         */
        override fun invoke() {
            if (canSave)
                context.saveAndApply()
            else                // canSave == false（余额不足）
                context.btnSaveApply.post {
                    context.showInsufficientBalanceAlert()
                }
        }
    }

    private class DialViewModelFactoryProvider(
        private val owner: ViewModelStoreOwner,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?,
        private val activity: ComponentActivity,
    ) : () -> ViewModelProvider.Factory {
        /**
         * Builds the Koin factory for `DialViewModel` from the given owner, qualifier and
         * parameters, within the activity's Koin scope.
         */
        override fun invoke(): ViewModelProvider.Factory = getViewModelFactory(
            owner,
            DialViewModel::class,
            qualifier,
            parameters,
            null,
            activity.getKoinScope()
        )
    }

    private class LaunchBgEditListener(private val activity: DialMakeActivity) : (String) -> Unit {
        override fun invoke(picPath: String) {
            // Opens the background editor for a picked image path.
            activity.launchBgEdit(picPath)
        }
    }

    private class LaunchBgEditPairListener(private val activity: DialMakeActivity) : (String, String) -> Unit {
        /**
         * The second string is ignored; only the picture path is sent to the editor.
         */
        override fun invoke(picPath: String, @Suppress("UNUSED_PARAMETER") ps: String) {
            activity.launchBgEdit(picPath)
        }
    }

    private class StartPollingAction(private val context: DialMakeActivity) : ()->Unit{
        override fun invoke() {
            // Starts sync polling on the activity when invoked.
            context.startPolling()
        }
    }

    /** 背景上传完成回调：拼 OSS URL → 切主线程 → 启动封面上传 */
    private class UploadBackgroundAndSaveCallback(
        private val objectKey: String,
        private val activity: DialMakeActivity,
        private val resourcePackUrl: String,
        private val coverFile: File,
    ) : (PutObjectResult) -> Unit {
        /**
         * The public URL is the OSS base plus the object key; the cover upload starts on the UI
         * thread with the background URL in a one-item list.
         */
        override fun invoke(@Suppress("UNUSED_PARAMETER") s: PutObjectResult) {
            val backgroundUrl = Constants.OSS + objectKey
            activity.runOnUiThread { activity.uploadCoverAndSave(resourcePackUrl, listOf(backgroundUrl), coverFile) }
        }
    }

    /**
     * 封面上传成功后在主线程关闭加载框并调用 [DialMakeActivity.callSaveDiyDial]。
     */
    internal class UploadCoverAndSaveCallback(
        private val objectKey: String,
        private val activity: DialMakeActivity,
        private val resourcePackUrl: String,
        private val backgroundUrl: List<String>,
    ) : (PutObjectResult) -> Unit {
        /**
         * Hides loading before the save call; the save observer then shows its own loading while
         * the request runs.
         */
        override fun invoke(result: PutObjectResult) {
            val coverUrl = Constants.OSS + objectKey
            activity.runOnUiThread {
                activity.dismissLoading()
                activity.callSaveDiyDial(resourcePackUrl, backgroundUrl, coverUrl)
            }
        }
    }

    /**
     * ZIP 上传成功后在主线程调用 [DialMakeActivity.uploadBackgroundAndSave]。
     */
    internal class UploadZipAndSaveCallback(
        private val objectKey: String,
        private val activity: DialMakeActivity,
        private val coverFile: File,
    ) : (PutObjectResult) -> Unit {
        /**
         * The zip's URL becomes the resource pack URL sent with the save; the background upload
         * runs next on the UI thread.
         */
        override fun invoke(result: PutObjectResult) {
            val resourcePackUrl = Constants.OSS + objectKey
            activity.runOnUiThread {
                activity.uploadBackgroundAndSave(resourcePackUrl, coverFile)
            }
        }
    }

    private class ActivityViewModelStoreProvider(
        private val activity: ComponentActivity,
    ) : () -> ViewModelStore {
        /**
         * Returns the activity's own `ViewModelStore`, so view models live as long as the
         * activity's store.
         */
        override fun invoke(): ViewModelStore = activity.viewModelStore
    }

    private object AliyunUtilsInitializer : () -> AliyunUtils {
        /**
         * Returns the instance produced by `AliyunUtils.init()`.
         */
        override fun invoke(): AliyunUtils = AliyunUtils.init()

    }

    /**
     * Ignores the dialog result, whichever button was chosen.
     */
    private val CourseDisabledAlertCallback: (Boolean) -> Unit = {}

    /** 对话框关闭时调用 invokeOnce。 */
    private class DialogDismissAction(private val invokeOnce: () -> Unit) : () -> Unit {
        /**
         * Only passes on to `invokeOnce`; any once-only guard is up to the supplied lambda.
         */
        override fun invoke() = invokeOnce()
    }

    /** 点击时关闭对话框。 */
    private class DismissDialogOnClick(private val dialog: Dialog) : (View) -> Unit {
        /**
         * Dismisses the dialog, whichever view was clicked.
         */
        override fun invoke(it: View) {
            dialog.dismiss()
        }
    }

    /** 按数字序号（Pair.first）升序排序 */
    private class IndexedAssetFileNameComparator<T> : Comparator<Pair<Int, T>> {
        /**
         * Compares only the integer index; equal indices compare as equal whatever their values.
         */
        override fun compare(a: Pair<Int, T>, b: Pair<Int, T>): Int = a.first.compareTo(b.first)
    }

    /**
     * 用 AtomicBoolean 确保 onClosed 只触发一次。
     */
    private class InvokeOnceAction(
        private val fired: AtomicBoolean,
        private val onClosed: () -> Unit,
    ) : () -> Unit {
        /**
         * `compareAndSet` lets only the first caller, on any thread, run `onClosed`.
         */
        override fun invoke() {
            if (fired.compareAndSet(false, true)) onClosed()
        }
    }

    /** 空回调 */
    private val NoOpCallback: () -> Unit = {}

    private class OfflineAlertDismissAction(private val alertView:AlertDialog):(View)->Unit{
        /**
         * Dismisses the offline dialog; the clicked view is not used.
         */
        override fun invoke(v: View) {
            alertView.dismiss()
        }

    }

    companion object {
        private const val AM_ASSET = "AM.png"
        private const val BATTERY_ASSET_PREFIX = "battery_"
        private const val BATTERY_ASSET_TYPE = "png"
        private const val BATTERY_PERCENT_ASSET = "batteryPercentSrc.png"
        private const val DATE_ASSET_COUNT = 10
        private const val DATE_ASSET_PREFIX = "date_"
        private const val DATE_ASSET_TYPE = "png"
        private const val DATE_DAY_SEPARATOR_ASSET = "date_day.png"
        private const val DATE_MONTH_SEPARATOR_ASSET = "date_month.png"
        private const val DATE_YEAR_SEPARATOR_ASSET = "date_year.png"
        /**
         * Starting colour for the pointer, digital and element colour fields; the colour lists
         * also highlight black at start.
         */
        private const val DEFAULT_COLOR_HEX = "#000000"
        private const val DIGITAL_TIME_ASSET_COUNT = 10
        private const val DIGITAL_TIME_ASSET_PREFIX = "time_"
        private const val DIGITAL_TIME_ASSET_TYPE = "png"
        private const val DIGITAL_TIME_SEPARATOR_ASSET = "time_sep.png"
        private const val PM_ASSET = "PM.png"
        private const val POINTER_DOT_ASSET = "time_dot.png"
        private const val POINTER_HOUR_ASSET = "time_hour.png"
        private const val POINTER_MINUTE_ASSET = "time_minute.png"
        private const val POINTER_SECOND_ASSET = "time_second.png"
        /**
         * Same value as the preset count given to the background adapter in `setupBackgroundList`.
         */
        private const val PRESET_BG_COUNT = 4
        private const val WEATHER_ASSET_TYPE = "png"
        private const val WEATHER_DIGIT_ASSET_COUNT = 10
        private const val WEATHER_DIGIT_ASSET_PREFIX = "weather_"
        private const val WEATHER_ICON_ASSET_COUNT = 36
        private const val WEATHER_ICON_ASSET_PREFIX = "weather_icon_"
        private const val WEATHER_MINUS_SIGN_ASSET = "minusSignSrc.png"
        private const val WEATHER_TEMP_DIGIT_ASSET = "tempDigitSrc.png"
        private const val WEATHER_TEMP_UNIT_ASSET = "tempUnitSrc.png"
        private const val WEATHER_UNKNOWN_ICON_ASSET = "weather_icon_unknown.png"
        private const val WEEK_ASSET_COUNT = 7
        private const val WEEK_ASSET_PREFIX = "week_"
        private const val WEEK_ASSET_TYPE = "png"

        /**
         * Lower-case extensions accepted by `buildRawImagePayload`; any other type falls back to
         * decoded bitmaps.
         */
        private val SUPPORTED_IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "bmp")
        /**
         * Read from the asset folder and attached to the background layer on every save by
         * `attachCommonAssets`.
         */
        private val COMMON_ASSETS = listOf("AM.png", "PM.png")
    }

}
