package com.pelletra.watch_dial.activity


import com.therouter.router.Route
import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.BackgroundAdapter
import com.pelletra.watch_dial.adapter.ElementAdapter
import com.pelletra.watch_dial.adapter.ElementColorAdapter
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.pelletra.watch_dial.entity.FuncOperationConfig
import com.pelletra.watch_dial.utils.SyncLoadingDialog
import com.pelletra.watch_dial.viewmodel.DialViewModel
import com.therouter.TheRouter
import java.io.File
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "dial/make")
class DialMakeActivity : BaseActivity() {

    private lateinit var badgeDiamond: LinearLayout
    internal lateinit var previewView: DialPreviewView
    private var transferringToasted = false
    internal lateinit var timeFormatAdapter: TimeFormatAdapter
    private var elementColorAdapter: ElementColorAdapter? = null
    private var pointerColorAdapter: ElementColorAdapter? = null
    private var digitalColorAdapter: ElementColorAdapter? = null
    internal lateinit var bgAdapter: BackgroundAdapter
    @JvmField var funcId: Int = 0
    private lateinit var btnPermanentUnlock: TextView
    internal lateinit var btnSaveApply: TextView
    private lateinit var containerSaveApply: FrameLayout
    private lateinit var tvDiamondCost: TextView
    private lateinit var previewContainer: FrameLayout
    private var fullscreenPreviewDialog: Dialog? = null
    /**
     * Design canvas size in pixels; 454 by 454 is used until the real watch size is known.
     */
    var designWidth: Int = 454
    var designHeight: Int = 454
    private var safeContentWidth: Int = 454
    private var safeContentHeight: Int = 454
    internal var cornerRadiusInDesign: Int = 0
    private var watchRadian: Int = 0
    /**
     * Sent with the corner radius to the background editor so the crop matches the watch screen
     * shape.
     */
    var isRound: Boolean = true
    @JvmField var backgroundPath: String = ""
    @JvmField var waAcctId: String = ""
    private var isInitialPageLoaded = false
    private var lastDialId: String? = null
    private var polling = false


    private val loading by lazy {
        // Created on first use, so the loading view is built only when a sync is shown.
        LoadView.init(this).setMessage("同步中...")
    }

    internal var selectedTimeFormatResId: Int = 0

    // 当前手表的操作系统
    private var currentWatchOs: String = ""

    private val viewModel: DialViewModel by viewModel()
    private var pendingSaveAfterConfigRefresh: Boolean = false
    private var pendingSaveAfterDisableCheck: Boolean = false
    private var operationConfig: FuncOperationConfig? = null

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
    internal var currentPointerColor = DEFAULT_COLOR_HEX

    // 数字时间数字颜色
    internal var currentDigitalColor = DEFAULT_COLOR_HEX

    // 通用元素（周/日期/天气/电量/自定义）颜色——仅用于颜色选择器回传值缓存
    private var currentElementColor = DEFAULT_COLOR_HEX

    // ============ 各类型独立选中资源状态 ============

    // 当前已选中的资源 ID（每种类型独立记录，null 表示未选）
    private val selectedElementResIds = mutableMapOf<ElementType, Int?>()

    private var elementAdapter: ElementAdapter? = null

    // 各 section 根 View
    private lateinit var sectionPointerColor: View
    private lateinit var sectionDigitalColor: View

    internal var currentBackgroundResId: Int = 0

    // 当前选中的本地背景路径
    internal var currentBackgroundLocalPath: String? = null

    private val syncDialog by lazy {
        SyncLoadingDialog(this)
    }

    /**
     * Bound to the main looper, so the poll callback runs on the UI thread.
     */
    private val pollHandler = Handler(Looper.getMainLooper())

    // 查询手表当前表盘
    private val pollRunnable = Runnable {
        // Each run issues one query for the watch's current dial using the account id held at that
        // moment.
        viewModel.getDialCurrent(waAcctId)
    }

    private val colorPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A RESULT_OK without "pickedColorHex" changes nothing, not even the modified flag.
            result.data?.getStringExtra("pickedColorHex")?.let { selectedColor ->
                // 用户通过颜色选择器操作了颜色，标记为已修改
                markDialModified()
                // Targets 1 and 2 take the same path: both sync the shared time colour state and
                // re-apply the selected time style, so the pointer and digit colours are not
                // updated separately here.
                when (colorPickerTarget) {
                    2 -> {
                        // 数字颜色
                        syncTimeColorState(selectedColor)
                        applyTimeStyle(timeFormatAdapter.getSelectedStyle())
                    }

                    1 -> {
                        // 时间指针颜色
                        syncTimeColorState(selectedColor)
                        applyTimeStyle(timeFormatAdapter.getSelectedStyle())
                    }

                    else -> {
                        // 通用元素颜色（周/日期/天气/电量/自定义）
                        currentElementColor = selectedColor
                        // Reselecting the adapter entry keeps the general element colour list in
                        // step with the value picked outside it.
                        syncColorAdapterSelection(colorPickerTarget)
                        applyElementTintToSelectedLayers(selectedColor)
                        refreshSelectedElementPreviews()
                    }
                }
                // The preview is refreshed once after any branch so the new colour shows
                // regardless of target.
                previewView.refresh()
            }
        } else {
            // 用户取消了颜色选择器，恢复颜色选中状态
            syncColorAdapterSelection(colorPickerTarget)
            previewView.refresh()
        }
    }

    private val positionEditLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only a confirmed position edit marks the dial modified; a cancelled edit leaves the
            // flag as it was.
            markDialModified()
            previewView.refresh()
        }
    }

    private val bgEditLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A missing "croppedPath" extra ends the callback without touching state; a RESULT_OK
            // with no path is treated like a cancel.
            val croppedPath = result.data?.getStringExtra("croppedPath") ?: return@registerForActivityResult
            // The cropped background is handled in a coroutine tied to the activity lifecycle, so
            // the work is cancelled if the activity is destroyed before it finishes.
            lifecycleScope.launch { handleCroppedBackground(croppedPath) }
        }
    }

    internal fun launchBgEdit(imagePath: String) {
        val sourceUri = Uri.fromFile(File(imagePath))
        // The edit state is handed over through a static setter rather than the intent, so it must
        // be set before the intent is built and launched.
        BackgroundEditActivity.setPendingEditState(editorHelper.editState)
        val intent = TheRouter.build("dial/bg/edit")
            .withString("imageUri", sourceUri.toString())
            .withInt("designWidth", designWidth)
            .withInt("designHeight", designHeight)
            .withBoolean("isRound", isRound)
            .withInt("cornerRadiusInDesign", cornerRadiusInDesign)
            .createIntent(this)
        // createIntent may return null, in which case nothing is launched and no result callback
        // fires.
        intent?.let { bgEditLauncher.launch(it) }
    }

    override fun layoutId() = R.layout.activity_dial_make

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("相册表盘")
            .builder()
            .getId<ImageView>(com.pelletra.baselib.R.id.iv_def_nav_right_text)
            .apply {
                visibility = View.VISIBLE
                setImageDrawable(ContextCompat.getDrawable(this@DialMakeActivity, R.drawable.icon_dial_tips))
                scaleType = ImageView.ScaleType.FIT_XY
                // 24 dp converted to pixels for the right nav icon; at a density of 3.0 this gives
                // 72 px.
                val size = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    24f,
                    resources.displayMetrics
                ).toInt()
                // The existing layout params are changed in place and assigned back so the new
                // width and height take effect.
                layoutParams = layoutParams.apply {
                    width = size
                    height = size
                }
                // Throttled so repeated taps do not open several history pages.
                setOnClickListenerWithThrottle {
                    TheRouter.build("dial/history")
                        .withString("waAcctId", waAcctId)
                        .navigation()
                }
            }
    }

    companion object {
        private const val AM_ASSET = "AM.png"
        private const val BATTERY_ASSET_PREFIX = "battery_"
        private const val BATTERY_ASSET_TYPE = "png"
        private const val BATTERY_PERCENT_ASSET = "batteryPercentSrc.png"
        /**
         * Each count is how many numbered assets share its prefix; for example ten digit images
         * for time, date and weather.
         */
        private const val DATE_ASSET_COUNT = 10
        private const val DATE_ASSET_PREFIX = "date_"
        private const val DATE_ASSET_TYPE = "png"
        private const val DATE_DAY_SEPARATOR_ASSET = "date_day.png"
        private const val DATE_MONTH_SEPARATOR_ASSET = "date_month.png"
        private const val DATE_YEAR_SEPARATOR_ASSET = "date_year.png"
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
         * Matched against file extensions when choosing images; only these five formats are
         * accepted.
         */
        private val SUPPORTED_IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "webp", "bmp")
        private val COMMON_ASSETS = listOf("AM.png", "PM.png")
    }

}
