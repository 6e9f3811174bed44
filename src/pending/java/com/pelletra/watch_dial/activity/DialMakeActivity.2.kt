package com.pelletra.watch_dial.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.NoEdgeEffectFactory
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.common.utils.KVUtil
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.BackgroundAdapter
import com.pelletra.watch_dial.adapter.ElementAdapter
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.therouter.TheRouter
import kotlinx.coroutines.launch

class DialMakeActivity : BaseActivity() {

    internal lateinit var previewView: DialPreviewView
    private lateinit var previewContainer: FrameLayout
    internal lateinit var timeFormatAdapter: TimeFormatAdapter
    private lateinit var elementAdapter: ElementAdapter
    internal lateinit var btnSaveApply: TextView
    private lateinit var containerSaveApply: FrameLayout
    private lateinit var btnPermanentUnlock: TextView
    private lateinit var badgeDiamond: LinearLayout
    private lateinit var tvDiamondCost: TextView
    private lateinit var sectionPointerColor: View
    private lateinit var sectionDigitalColor: View
    internal lateinit var editorHelper: DialEditorHelper
    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED.
     */
    private val positionEditLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handlePositionEditResult(result)
        }
    private var fullscreenPreviewDialog: Dialog? = null

    /** 表盘是否为圆形 */
    private var isRound: Boolean = true

    /** 当前选中时间样式的资源 id */
    internal var selectedTimeFormatResId = 0

    private var currentElementColor: String? = null

    /** 已选中元素对应的预览资源 id */
    private val selectedElementResIds = mutableMapOf<ElementType, Int>()

    override fun initView() {
        setMLayoutStatusView(findViewById(R.id.msv_dial_make))
        previewView = findViewById(R.id.preview_view)
        previewContainer = findViewById(R.id.preview_container)
        btnSaveApply = findViewById(R.id.btn_save_apply)
        containerSaveApply = findViewById(R.id.container_save_apply)
        btnPermanentUnlock = findViewById(R.id.btn_permanent_unlock)
        badgeDiamond = findViewById(R.id.badge_diamond)
        tvDiamondCost = findViewById(R.id.tv_diamond_cost)
        sectionPointerColor = findViewById(R.id.section_pointer_color)
        sectionDigitalColor = findViewById(R.id.section_digital_color)

        // The preview starts out not editable; position changes are made in
        // DialPositionEditActivity and come back through positionEditLauncher.
        previewView.setEditMode(false)
        setupBackgroundList()
        setupTimeFormatList()
        setupElementList()
        setupPointerColorList()
        setupDigitalColorList()
        setupElementColorList()

        findViewById<View>(R.id.iv_fullscreen).setOnClickListenerWithThrottle(300L) {
            // Guards against stacking a second dialog when a tap gets through the throttle while
            // the preview is already open.
            if (fullscreenPreviewDialog?.isShowing == true) return@setOnClickListenerWithThrottle
            showFullscreenPreview()
        }

        findViewById<View>(R.id.btn_adjust_position).setOnClickListenerWithThrottle {
            // The edit state is handed over statically before launch; if the route yields no
            // intent, nothing is launched and the pending state stays set.
            DialPositionEditActivity.setPendingEditState(editorHelper.getEditState())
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

        findViewById<TextView>(R.id.tv_dial_history_entry).setOnClickListenerWithThrottle {
            // Missing token or account id fall back to empty strings so the guide URL can still be
            // built.
            val token = KVUtil.getString("token") ?: ""
            val acctId = KVUtil.getString("waAcctId") ?: ""
            val url = ServiceUrlBuilder.buildCommon(token, acctId, "watchDialGuide.html")
            val args = Bundle()
            args.putString("name", "操作指南")
            args.putString("url", url)
            startActivity(WebActivity::class.java, args)
        }
    }

    internal lateinit var bgAdapter: BackgroundAdapter
    private fun setupBackgroundList() {
        bgAdapter = BackgroundAdapter().apply {
            // Roundness is pushed into each adapter at setup only; a later change to isRound does
            // not reach adapters that already exist.
            setRound(isRound)
            // The first four entries are treated as preset backgrounds.
            setPresetCount(4)
        }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_backgrounds).apply {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@DialMakeActivity, 5)
            edgeEffectFactory = NoEdgeEffectFactory()
            adapter = bgAdapter
        }

        // 点击预置底图：在协程中处理所选位置
        bgAdapter.setOnItemClick { _, position ->
            lifecycleScope.launch {
                selectBackground(position)
            }
        }
        bgAdapter.setOnAddClick {
            openPictureChooseAlert(
                pictureChosenCallback(this),
                pictureFailedCallback(this),
                pictureCancelledCallback(),
            )
        }
    }

    private fun setupTimeFormatList() {
        timeFormatAdapter = TimeFormatAdapter().apply {
            setRound(isRound)
        }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_time_formats).run {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            adapter = timeFormatAdapter
        }

        timeFormatAdapter.setOnItemSelected { style, resId ->
            markDialModified()
            selectedTimeFormatResId = resId
            syncTimeColorState()
            elementAdapter.setPreviewTimeStyle(style)
            applyTimeStyle(style)
            // Runs after applyTimeStyle so selected element layers follow the newly chosen style.
            syncSelectedElementResources(style)
            updatePointerColorVisibility(style)
            previewView.refresh()
        }
    }

    private fun setupElementList() {
        elementAdapter = ElementAdapter().apply { setRound(isRound) }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_elements).run {
            layoutManager = androidx.recyclerview.widget.GridLayoutManager(this@DialMakeActivity, 6)
            edgeEffectFactory = NoEdgeEffectFactory()
            adapter = elementAdapter
        }

        // 点击元素卡片：切换图层，复用当前选中时间样式的预览资源
        elementAdapter.setOnElementToggled { elementType, _, selected ->
            markDialModified()
            val style = timeFormatAdapter.getSelectedStyle()
            // The preview resource depends on the currently selected time style, so the same
            // element can map to different resources under different styles.
            val resId = resolveElementPreviewResId(elementType, style)
            if (selected) {
                // Recorded per element type so a later time-style change can swap each selected
                // element's resource through syncSelectedElementResources.
                selectedElementResIds[elementType] = resId
                val preparedBitmap = buildElementPreview(resId, currentElementColor)
                editorHelper.addLayer(
                    layerInnerClass = elementType.layerInnerClass,
                    colorHex = currentElementColor,
                    preparedBitmap = preparedBitmap,
                )
                // 图层先以预览图显示，再绑定原始元素资源
                findLayer(elementType.layerInnerClass)?.let { layer ->
                    bindOriginalElementResource(layer, elementType, resId, style)
                }
            } else {
                // Removing the entry keeps later time-style changes from re-syncing an element
                // that is no longer shown.
                selectedElementResIds.remove(elementType)
                editorHelper.removeLayer(elementType.layerInnerClass)
            }
            previewView.refresh()
        }
    }

    companion object
}
