package com.pelletra.watch_dial.activity

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.lib.diy_dial.builder.DialEditorHelper
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.builder.TimeStyle
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.adapter.ElementAdapter
import com.pelletra.watch_dial.adapter.ElementType
import com.pelletra.watch_dial.adapter.TimeFormatAdapter
import com.pelletra.watch_dial.utils.applyDialPreviewOutline
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DialMakeActivity : BaseActivity() {

    private var designWidth: Int = 454
    private var designHeight: Int = 454
    private var isRound: Boolean = true
    private var cornerRadiusInDesign: Int = 0
    private lateinit var previewView: DialPreviewView
    private lateinit var timeFormatAdapter: TimeFormatAdapter
    private lateinit var elementAdapter: ElementAdapter
    private lateinit var editorHelper: DialEditorHelper
    private lateinit var btnSaveApply: TextView

    /**
     * OSS 目录
     */
    private var ossFolder: String? = null

    private var currentBackgroundResId: Int = 0
    private var currentBackgroundLocalPath: String? = null
    private var currentPointerColor: String? = null
    private var currentDigitalColor: String? = null
    @JvmField
    var funcId: Int = 0
    @JvmField
    var waAcctId: String = ""

    private val selectedElementResIds: MutableMap<ElementType, Int> = mutableMapOf()

    private fun uploadCoverAndSave(
        resourcePackUrl: String,
        backgroundUrl: List<String>,
        coverFile: File
    ) {
        val extension = coverFile.extension.ifBlank { "png" }
        // The cover key sits under ossFolder; a null folder would appear literally as "null" in
        // the key.
        val coverObjectKey = "$ossFolder/cover_${System.currentTimeMillis()}.$extension"
        getAliyunUtils().upload(
            coverFile.absolutePath,
            coverObjectKey,
            {
                runOnUiThread {
                    callSaveDiyDial(resourcePackUrl, backgroundUrl, coverObjectKey)
                }
            },
            {
                runOnUiThread {
                    // On upload failure the loading state is cleared and the save button
                    // re-enabled so the user can retry.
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
        val buildResult = editorHelper.getEditState().toDialBuildResult()
        val previewPath = buildResult.config.previewPath ?: return null
        // Only a Bitmap stored under previewPath is used; any other resource type, or a missing
        // path, yields null and no cover file.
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
        // A local background file is used only if it still exists on disk; otherwise the resource
        // id is tried.
        currentBackgroundLocalPath?.let { localPath ->
            val file = File(localPath)
            if (file.exists()) return file
        }

        if (currentBackgroundResId == 0) return null
        // Bitmaps decoded here are not recycled after being saved.
        val bitmap = BitmapFactory.decodeResource(resources, currentBackgroundResId) ?: return null
        return saveBackgroundBitmapToCache(bitmap)
    }

    /**
     * 保存背景位图为临时文件
     */
    private fun saveBackgroundBitmapToCache(bitmap: Bitmap): File? {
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
        // Millisecond timestamps keep cache names distinct between saves, but two calls in the
        // same millisecond with the same prefix overwrite each other.
        val cacheFile = File(cacheDir, "${namePrefix}_${System.currentTimeMillis()}.$extension")
        return try {
            FileOutputStream(cacheFile).use { output ->
                bitmap.compress(format, 100, output)
            }
            cacheFile
        } catch (exception: Exception) {
            // Any write or compression error gives null instead of a partly written file
            // reference.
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
        val selectedStyle = timeFormatAdapter.getSelectedStyle()
        // The numeric style codes 1–4 are what saveDiyDial receives; changing them changes what is
        // sent.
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
        // One location entry per selected element; a missing layer gives an empty colour and
        // position 0,0.
        val elementLocations = elementAdapter.getSelectedElements().map { type ->
            val apiValue = mapElementTypeToApiValue(type)
            val layer = findLayer(type.layerInnerClass)
            mapOf(
                "elementType" to apiValue,
                "color" to (layerTintColor(layer) ?: ""),
                "x" to (layer?.layerLeftX ?: 0),
                "y" to (layer?.layerTopY ?: 0)
            )
        }

        getViewModel().saveDiyDial(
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

    private fun findTimeLayer(style: TimeStyle): Layer? {
        val target = when (style) {
            TimeStyle.POINTER_HMS, TimeStyle.POINTER_HM -> LayerInnerClass.TIME_POINTER
            TimeStyle.DIGITAL_HM, TimeStyle.DIGITAL_HMS -> LayerInnerClass.TIME_DIGITAL
        }
        return findLayer(target)
    }

    private fun findLayer(innerClass: LayerInnerClass): Layer? {
        return editorHelper.getEditState().layers.firstOrNull {
            it.layerInnerClass == innerClass.value
        }
    }

    private fun layerTintColor(layer: Layer?): String? {
        // Blank tint colours are treated as no colour.
        return layer?.layerInnerExtra?.tintColor?.takeIf { it.isNotBlank() }
    }

    /**
     * 解析元素预览图资源：优先使用适配器按当前时间样式给出的资源，
     * 否则回退到已记录的资源，都没有时返回 0。
     */
    private fun resolveElementPreviewResId(elementType: ElementType, style: TimeStyle): Int {
        // An adapter result of 0 is treated as "none", so the recorded id from an earlier style
        // can still be used.
        val fromAdapter = elementAdapter.getElementPreviewResId(this, elementType, style).takeIf { it != 0 }
        if (fromAdapter != null) {
            return fromAdapter
        }
        return selectedElementResIds[elementType] ?: 0
    }

    private fun syncSelectedElementResources(style: TimeStyle) {
        elementAdapter.setPreviewTimeStyle(style)
        lifecycleScope.launch {
            val state = editorHelper.getEditState()
            elementAdapter.getSelectedElements().forEach { elementType ->
                val layer = state.layers.firstOrNull {
                    it.layerInnerClass == elementType.layerInnerClass.value
                } ?: return@forEach

                val previewResId = resolveElementPreviewResId(elementType, style)

                // A zero id means neither the adapter nor the recorded map has a resource; no
                // preview is decoded, but the layer is still bound with 0.
                if (previewResId != 0) {
                    selectedElementResIds[elementType] = previewResId
                    // 在后台线程解码预览图
                    val previewBitmap = withContext(Dispatchers.Default) {
                        // Decoding runs off the main thread; the layer preview is set and bound
                        // back on the lifecycle scope's context.
                        BitmapFactory.decodeResource(resources, previewResId)
                    }
                    previewBitmap?.let {
                        editorHelper.setLayerPreview(layer.layerId, it)
                    }
                }

                bindOriginalElementResource(layer, elementType, previewResId, style)
            }
            // Refresh runs once after every selected element has been handled, not per element.
            previewView.refresh()
        }
    }

    private var fullscreenPreviewDialog: Dialog? = null

    /** 全屏预览：状态栏与导航栏为白色 */
    private fun showFullscreenPreview() {
        // Only one fullscreen preview is shown at a time; a repeated tap while it is open does
        // nothing.
        if (fullscreenPreviewDialog?.isShowing == true) return
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        fullscreenPreviewDialog = dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val contentView = layoutInflater.inflate(R.layout.dialog_fullscreen_preview, null)
        val previewFull = contentView.findViewById<DialPreviewView>(R.id.preview_fullscreen)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        val hPaddingPx = (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26f, resources.displayMetrics)).toInt()
        val windowWidthPx = resources.displayMetrics.widthPixels
        // Clamped at zero so a padding wider than the screen cannot give a negative height.
        var containerWidthPx = (windowWidthPx - hPaddingPx * 2).coerceAtLeast(0)
        if (designWidth > 0 && designHeight > 0 && containerWidthPx > 0) {
            // The preview height is scaled by the design aspect ratio; e.g. a 1080px screen minus
            // 2×26dp of padding is the container width, and a 454×454 design keeps the height
            // equal to it.
            containerWidthPx = (containerWidthPx.toFloat() * designHeight / designWidth).toInt()
        }
        val lp = previewFull.layoutParams as FrameLayout.LayoutParams
        lp.width = FrameLayout.LayoutParams.MATCH_PARENT
        lp.height = containerWidthPx
        previewFull.layoutParams = lp
        previewFull.setEditMode(false)
        previewFull.setEditState(editorHelper.getEditState())
        applyDialPreviewOutline(previewFull, isRound, cornerRadiusInDesign, designWidth)
        ivClose.setOnClickListenerWithThrottle { dialog.dismiss() }
        // The field is cleared only if it still points at this dialog, so a newer dialog is not
        // forgotten by an older one's dismissal.
        dialog.setOnDismissListener { if (fullscreenPreviewDialog === dialog) fullscreenPreviewDialog = null }
        dialog.setContentView(contentView)
        dialog.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            statusBarColor = Color.parseColor("#ffffff")
            navigationBarColor = Color.parseColor("#ffffff")
            // The light status bar flag makes status bar icons dark so they stay visible on the
            // white bar.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        dialog.show()
    }
}
