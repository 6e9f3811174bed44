/*
 * Lets the user pan, zoom and turn a picture inside a fixed uCrop frame shaped like the dial, then
 * turns that frame into a bitmap and returns it as a PNG file path. initView takes the dial state
 * handed over through the companion field, sets up the crop view and starts loading the image. The
 * load listener sets imageReady, and every button action checks it together with cropInProgress.
 * Preview and confirm both use buildPreviewBitmap, which maps the overlay's crop rectangle back to
 * bitmap pixels. Preview shows the masked result in a dialog; confirm writes it to a cache file on
 * the IO dispatcher, masks the corners when needed, checks the size limit and sets the activity
 * result.
 */
package com.pelletra.watch_dial.activity


import com.therouter.router.Route
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.lib.diy_dial.builder.DialEditState
import com.pelletra.lib.diy_dial.builder.DialPreviewView
import com.pelletra.lib.diy_dial.model.Layer
import com.pelletra.lib.diy_dial.model.LayerInnerClass
import com.pelletra.watch_dial.R
import com.pelletra.watch_dial.utils.applyDialCornerMask
import com.pelletra.watch_dial.utils.shouldApplyDialCornerRadius
import com.yalantis.ucrop.view.GestureCropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Registered under this route path; the caller reads the cropped file path from the result Intent
 * under RESULT_KEY_PATH.
 */
@Route(path = "dial/bg/edit")
class BackgroundEditActivity : BaseActivity() {

    /**
     * A caller may set pendingEditState before starting this screen; initView reads it once and
     * clears it, so each value is used by one screen only.
     */
    companion object {
        /**
         * Extra key for the absolute path of the final PNG in the RESULT_OK Intent.
         */
        const val RESULT_KEY_PATH = "croppedPath"

        /**
         * 5 × 1024 × 1024 = 5,242,880 bytes, checked against the final file after any corner mask
         * has been applied.
         */
        private const val MAX_BACKGROUND_SIZE_BYTES = 5L * 1024 * 1024

        // 预览用的 DialEditState 通过静态缓存传递，跨页面生命周期与并发安全由调用方自行保证。
        var pendingEditState: DialEditState? = null
    }

    /**
     * The three crop views are bound in initView before anything else touches them.
     */
    private lateinit var cropView: UCropView
    private lateinit var gestureCropImageView: GestureCropImageView
    private lateinit var overlayView: OverlayView

    /**
     * Assigned in loadImage only after the source URI has parsed; performCrop later writes the
     * result to its path.
     */
    private lateinit var outputUri: Uri
    /**
     * Stays false until uCrop reports onLoadComplete, so rotate, preview and confirm do nothing
     * while the image is loading or after loading failed.
     */
    private var imageReady:              Boolean = false

    @JvmField var                       imageUri: String  = ""
    /**
     * Design size in dial pixels; it sets the crop aspect ratio, the largest result size and the
     * preview dialog's height.
     */
    @JvmField var                    designWidth: Int     = 454
    @JvmField var                   designHeight: Int     = 454
    /**
     * Chooses a circular dimmed overlay and is passed on to the corner mask.
     */
    @JvmField var                         isRound : Boolean    = true
    @JvmField var           cornerRadiusInDesign : Int     = 0
    /**
     * Set while a crop is being built and saved, so repeated taps on confirm, rotate or preview
     * are ignored until it is cleared.
     */
    private var                cropInProgress: Boolean = false
    /**
     * The dial state taken from the companion field; it is null when the caller passed none, and
     * the preview then shows only the bitmap.
     */
    private var previewSourceState: DialEditState? = null

    override fun layoutId(): Int = R.layout.activity_background_edit

    override fun initView() {
        cropView = findViewById(R.id.crop_view)
        gestureCropImageView = cropView.cropImageView
        overlayView = cropView.overlayView
        // The static value is moved into this field and cleared right away, so it is not left in
        // memory or read by a later screen.
        previewSourceState = pendingEditState
        pendingEditState = null
        setupCropUi()
        findViewById<View>(R.id.btn_rotate).setOnClickListenerWithThrottle { rotateImage() }
        findViewById<View>(R.id.btn_preview).setOnClickListenerWithThrottle { previewCrop() }
        findViewById<View>(R.id.btn_confirm).setOnClickListenerWithThrottle { confirmCrop() }
        // Loading runs last because setupCropUi must have installed the listener that receives the
        // load result.
        loadImage()
    }

    // 重载方法
    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("编辑背景")
            .builder()
    }

    override fun initData() {}

    override fun observe() {}

    override fun start() {}

    private fun setupCropUi() {
        // With the default 454 × 454 the ratio is 1.0, a square frame; a 400 × 500 design gives
        // 0.8.
        val aspectRatio = designWidth.toFloat() / designHeight.toFloat()

        gestureCropImageView.setTargetAspectRatio(aspectRatio)
        // The upper bound is kept at 10 pixels or more, so a zero or negative design size still
        // gives a usable limit.
        gestureCropImageView.setMaxResultImageSizeX(designWidth.coerceAtLeast(10))
        gestureCropImageView.setMaxResultImageSizeY(designHeight.coerceAtLeast(10))
        // Two-finger rotation is turned off; turning is only done in 90° steps through the rotate
        // button.
        gestureCropImageView.setRotateEnabled(false)
        gestureCropImageView.setScaleEnabled(true)
        gestureCropImageView.setGestureEnabled(true)

        // No grid or frame lines are drawn; only the dimmed area outside the crop shape marks the
        // frame.
        overlayView.setCircleDimmedLayer(isRound)
        overlayView.setShowCropGrid(false)
        overlayView.setShowCropFrame(false)
        overlayView.setDimmedColor(0x66000000)
        overlayView.setFreestyleCropMode(OverlayView.FREESTYLE_CROP_MODE_DISABLE)

        gestureCropImageView.setTransformImageListener(object : TransformImageView.TransformImageListener {
            // Dismisses the loading indicator shown in loadImage and allows the buttons to act.
            override fun onLoadComplete() {
                imageReady = true
                dismissLoading()
            }

            // Any decoding failure closes the screen without setting a result.
            override fun onLoadFailure(e: Exception) {
                imageReady = false
                dismissLoading()
                toast("图片加载失败，请重新选择")
                finish()
            }

            override fun onRotate(currentAngle: Float) {}

            override fun onScale(currentScale: Float) {}
        })
    }

    /**
     * Checks the input before creating the output file, so an empty or unparseable address ends
     * the screen with a toast and nothing is written.
     */
    private fun loadImage() {
        if (imageUri.isEmpty()) {
            toast("图片地址无效")
            finish()
            return
        }

        val sourceUri = parseInputUri(imageUri)
        if (sourceUri == null) {
            toast("图片地址无效")
            finish()
            return
        }

        // The millisecond timestamp gives each session its own cache file name.
        outputUri = Uri.fromFile(File(cacheDir, "bg_crop_${System.currentTimeMillis()}.png"))
        imageReady = false
        showLoading()

        // setImageUri can throw at once, for example on a bad URI; the same cleanup then runs as
        // in onLoadFailure.
        runCatching {
            gestureCropImageView.setImageUri(sourceUri, outputUri)
        }.onFailure {
            imageReady = false
            dismissLoading()
            toast("图片加载失败，请重新选择")
            finish()
        }
    }

    private fun parseInputUri(raw: String): Uri? {
        return runCatching {
            val parsed = Uri.parse(raw)
            if (parsed.scheme.isNullOrBlank()) Uri.fromFile(File(raw)) else parsed
        }.getOrNull()
    }

    private fun rotateImage() {
        if (!imageReady || cropInProgress) return
        gestureCropImageView.postRotate(90f)
        // After a 90° turn the image may no longer cover the frame; this moves and scales it back
        // at once, without animation.
        gestureCropImageView.setImageToWrapCropBounds(false)
    }

    private fun previewCrop() {
        if (!imageReady || cropInProgress) return
        // The image is snapped to cover the crop frame before reading scale and position, so the
        // bitmap matches what the user sees.
        gestureCropImageView.setImageToWrapCropBounds(false)
        val originBitmap = buildPreviewBitmap()
        if (originBitmap == null) {
            toast("预览失败，请重试")
            return
        }
        // The preview uses the same mask as the saved file, so round or rounded-corner dials look
        // the same in both.
        val maskedBitmap = applyDialCornerMask(
            sourceBitmap = originBitmap,
            isRound = isRound,
            cornerRadiusInDesign = cornerRadiusInDesign,
            designWidth = designWidth
        )
        // Returns null when no dial state was passed or it has no background layer; the dialog
        // then shows only the masked bitmap.
        val previewState = buildDialPreviewState(maskedBitmap)
        showPreviewDialog(maskedBitmap, previewState)
    }

    private fun confirmCrop() {
        if (!imageReady || cropInProgress) return
        performCrop()
    }

    private fun performCrop() {
        // Set before any work starts and cleared on every exit path below, both the early failure
        // and after the coroutine has saved.
        cropInProgress = true
        showLoading()
        gestureCropImageView.setImageToWrapCropBounds(false)

        // 生成结果位图后由协程在 IO 线程落盘。
        val resultBitmap = buildPreviewBitmap()
        // outputUri is always a file URI, so its path is the cache file to write.
        val resultFile = outputUri.path?.let { File(it) }

        if (resultBitmap == null || resultFile == null) {
            cropInProgress = false
            dismissLoading()
            toast("裁剪失败，请重试")
            return
        }

        // Compression runs on the IO dispatcher; the flag, the loading indicator and the result
        // are then handled back on the main thread within the activity's lifecycle.
        lifecycleScope.launch {
            val cropOk = withContext(Dispatchers.IO) {
                runCatching {
                    FileOutputStream(resultFile).use { output ->
                        resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                    }
                    resultFile
                }.onFailure {
                    Log.e("BackgroundEdit", "save cropped bitmap failed", it)
                }.also {
                    if (!resultBitmap.isRecycled) {
                        resultBitmap.recycle()
                    }
                }.getOrNull()
            }
            cropInProgress = false
            dismissLoading()

            if (cropOk == null) {
                toast("裁剪失败，请重试")
                return@launch
            }
            // On null the method has already shown its own toast, so the coroutine ends quietly
            // and the screen stays open.
            val finalResultFile = resolveCroppedResultFile(cropOk.absolutePath) ?: return@launch
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(RESULT_KEY_PATH, finalResultFile.absolutePath)
            )
            finish()
        }
    }

    /**
     * Runs three checks in order (path present, file exists, masking done), then checks the size;
     * each failure shows a toast and returns null.
     */
    private fun resolveCroppedResultFile(path: String?): File? {
        if (path.isNullOrBlank()) {
            toast("保存失败，请重试")
            return null
        }
        val resultFile = File(path)
        if (!resultFile.exists()) {
            toast("保存失败，请重试")
            return null
        }
        // Masking rewrites the PNG, so the size check below measures the file that is actually
        // returned.
        val maskedResultFile = applyCornerMaskToResultFileIfNeeded(resultFile) ?: return null
        if (maskedResultFile.length() > MAX_BACKGROUND_SIZE_BYTES) {
            toast("照片大小超过5MB，请选择其他照片！")
            return null
        }
        return maskedResultFile
    }

    /**
     * Rebuilds the visible crop from uCrop's view bitmap: copy it, scale it down if it is much
     * larger than the design size, apply the current angle, then cut out the crop rectangle in
     * bitmap pixels. Returns null on any bad input or exception, and frees every bitmap it created
     * except the one it returns.
     */
    private fun buildPreviewBitmap(): Bitmap? {
        val baseBitmap = gestureCropImageView.viewBitmap ?: return null
        if (baseBitmap.isRecycled) return null

        val cropRect = overlayView.cropViewRect
        if (cropRect.isEmpty) return null

        // Works on a copy so that recycling never touches the bitmap the crop view is still
        // drawing.
        var workingBitmap = baseBitmap.copy(baseBitmap.config ?: Bitmap.Config.ARGB_8888, false) ?: return null
        var currentScale = gestureCropImageView.currentScale
        val currentAngle = gestureCropImageView.currentAngle

        // Maps the bitmap's bounds through the view's image matrix, giving where the image now
        // sits on screen.
        val imageRect = resolveCurrentImageRect(workingBitmap)
        // A scale of zero, NaN or infinity would make the divisions below useless, so such states
        // give null.
        if (currentScale.isInfinite() || currentScale.isNaN() || currentScale <= 0f || imageRect.isEmpty) {
            workingBitmap.recycle()
            return null
        }

        return runCatching {
            if (designWidth > 0 && designHeight > 0) {
                val requiredCropWidth = cropRect.width() / currentScale
                val requiredCropHeight = cropRect.height() / currentScale
                // Example: a 908 px wide crop at scale 0.5 needs 1816 source pixels, more than
                // 454, so downScale = 454 / 1816 = 0.25 and a 2000 × 2000 bitmap becomes 500 ×
                // 500.
                if (requiredCropWidth > designWidth || requiredCropHeight > designHeight) {
                    val scaleX = designWidth / requiredCropWidth
                    val scaleY = designHeight / requiredCropHeight
                    val downScale = min(scaleX, scaleY)
                    if (!downScale.isInfinite() && !downScale.isNaN() && downScale > 0f && downScale < 1f) {
                        val scaledWidth = (workingBitmap.width * downScale).roundToInt().coerceAtLeast(1)
                        val scaledHeight = (workingBitmap.height * downScale).roundToInt().coerceAtLeast(1)
                        val scaledBitmap = Bitmap.createScaledBitmap(workingBitmap, scaledWidth, scaledHeight, false)
                        if (scaledBitmap !== workingBitmap) {
                            workingBitmap.recycle()
                            workingBitmap = scaledBitmap
                        }
                        // Keeps view pixels per bitmap pixel correct for the smaller bitmap: 0.5 /
                        // 0.25 = 2, so the 908 px crop now spans 454 source pixels.
                        currentScale /= downScale
                    }
                }
            }

            // Turns the bitmap about its centre by the view's current angle; createBitmap grows
            // the canvas to fit the turned image.
            if (currentAngle != 0f) {
                val matrix = Matrix().apply {
                    setRotate(
                        currentAngle,
                        workingBitmap.width / 2f,
                        workingBitmap.height / 2f
                    )
                }
                val rotatedBitmap = Bitmap.createBitmap(
                    workingBitmap,
                    0,
                    0,
                    workingBitmap.width,
                    workingBitmap.height,
                    matrix,
                    true
                )
                if (rotatedBitmap !== workingBitmap) {
                    workingBitmap.recycle()
                    workingBitmap = rotatedBitmap
                }
            }

            // Offsets in view pixels are divided by the scale: crop left 100, image left 40 and
            // scale 2 give source left 30.
            val sourceLeft = ((cropRect.left - imageRect.left) / currentScale)
                .roundToInt()
            val sourceTop = ((cropRect.top - imageRect.top) / currentScale)
                .roundToInt()
            val sourceWidth = (cropRect.width() / currentScale)
                .roundToInt()
            val sourceHeight = (cropRect.height() / currentScale)
                .roundToInt()

            // Clamping keeps the cut-out rectangle inside the bitmap: a left of -3 becomes 0, and
            // the width is cut to what remains right of safeLeft, with at least 1 pixel.
            val safeLeft = sourceLeft.coerceIn(0, (workingBitmap.width - 1).coerceAtLeast(0))
            val safeTop = sourceTop.coerceIn(0, (workingBitmap.height - 1).coerceAtLeast(0))
            val safeWidth = sourceWidth.coerceIn(1, workingBitmap.width - safeLeft)
            val safeHeight = sourceHeight.coerceIn(1, workingBitmap.height - safeTop)
            val croppedBitmap = Bitmap.createBitmap(
                workingBitmap,
                safeLeft,
                safeTop,
                safeWidth,
                safeHeight
            )
            // createBitmap may hand back the same object when the rectangle is the whole bitmap,
            // and that one must not be recycled.
            if (croppedBitmap !== workingBitmap) {
                workingBitmap.recycle()
            }
            croppedBitmap
        }.getOrElse {
            if (!workingBitmap.isRecycled) {
                workingBitmap.recycle()
            }
            null
        }
    }

    private fun resolveCurrentImageRect(bitmap: Bitmap): RectF {
        val sourceRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val transformedRect = RectF()
        gestureCropImageView.imageMatrix.mapRect(transformedRect, sourceRect)
        return transformedRect
    }

    /**
     * Builds a separate state for the preview by copying each layer and the two maps, then puts
     * the new bitmap in as the background layer's preview.
     */
    private fun buildDialPreviewState(backgroundBitmap: Bitmap): DialEditState? {
        val sourceState = previewSourceState ?: return null
        val copiedState = sourceState.copy(
            layers = sourceState.layers.map { it.copy() }.toMutableList()
        )
        // The maps are filled after copy(), so the preview's changes go into the copy's maps and
        // not into the source state.
        copiedState.layerPreviews.putAll(sourceState.layerPreviews)
        copiedState.layerResourceFiles.putAll(sourceState.layerResourceFiles)

        val backgroundLayer = copiedState.layers.firstOrNull {
            it.layerInnerClass == LayerInnerClass.BACKGROUND.value
        } ?: return null
        copiedState.layerPreviews[backgroundLayer.layerId] = backgroundBitmap
        return copiedState
    }

    private fun showPreviewDialog(bitmap: Bitmap, previewState: DialEditState?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)

        val screenWidth = resources.displayMetrics.widthPixels
        val dialogWidth = (screenWidth * 0.8f).toInt()
        // Example: on a 1080 px wide screen the dialog is 864 px wide; a 454 × 454 design keeps it
        // 864 px high, and 400 × 500 gives 1080.
        val dialogHeight = if (designWidth > 0 && designHeight > 0) {
            (dialogWidth.toFloat() * designHeight / designWidth).toInt()
        } else {
            dialogWidth
        }

        val content = FrameLayout(this).apply {
            setBackgroundColor(Color.TRANSPARENT)
            setPadding(0, 0, 0, 0)
        }

        // With a dial state the preview draws every layer through DialPreviewView, with editing
        // and rotation turned off.
        if (previewState != null) {
            val previewView = DialPreviewView(context = content.context).apply {
                isEditMode = false
                isRotateEnabled = false
                setEditState(previewState)
            }
            content.addView(
                previewView,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        } else {
            val previewImage = ImageView(this).apply {
                setImageBitmap(bitmap)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(Color.TRANSPARENT)
            }
            content.addView(
                previewImage,
                FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            )
        }

        dialog.setContentView(content)
        // The window size is set after setContentView, and a transparent background lets the round
        // or rounded mask show through.
        dialog.window?.apply {
            setLayout(dialogWidth, dialogHeight)
            setGravity(android.view.Gravity.CENTER)
            setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.show()
    }

    /**
     * 需要圆角时解码结果文件，应用圆角遮罩后以 PNG 覆盖写回原文件。
     */
    private fun applyCornerMaskToResultFileIfNeeded(resultFile: File): File? {
        // Returns the file unchanged when no corner treatment is needed, which skips decoding it
        // and writing it again.
        if (!shouldApplyDialCornerRadius(isRound, cornerRadiusInDesign)) {
            return resultFile
        }

        // A file that cannot be decoded fails the save with a toast.
        val sourceBitmap = BitmapFactory.decodeFile(resultFile.absolutePath) ?: run {
            toast("保存失败，请重试")
            return null
        }
        val maskedBitmap = applyDialCornerMask(
            sourceBitmap = sourceBitmap,
            isRound = isRound,
            cornerRadiusInDesign = cornerRadiusInDesign,
            designWidth = designWidth
        )

        // Writes over the same file, so the caller gets back the same File object, now holding the
        // masked image.
        return try {
            FileOutputStream(resultFile).use { output ->
                maskedBitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            }
            resultFile
        } catch (e: Exception) {
            toast("保存失败，请重试")
            null
        }
    }
}
