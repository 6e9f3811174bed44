/*
 * Renders a laid-out View into a Bitmap and sends it to WeChat or QQ through ShareAction, and can
 * also save a bitmap to the photo album or to a cache file. The two *Action entry points launch a
 * coroutine that shows the loading dialog, renders the View through generateShareBitmap, and then
 * calls shareToWechat or shareToQQ. isGeneratingBitmap and shareBitmap are the state these calls
 * share with onDestroy. Every share reports to the single CustomShareListener created in initView,
 * so initView must run before any share call. onActivityResult forwards results to UMShareAPI, and
 * onDestroy recycles the last rendered bitmap and releases UMShareAPI.
 */
package com.pelletra.baselib.activity

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.common.utils.ToastUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMMin
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 分享基类 - 提供微信和QQ分享功能
 * 使用友盟(UMeng) SDK实现
 */
abstract class BaseShareActivity : SplashBaseActivity() {

    /**
     * Assigned in initView and passed as the callback of every ShareAction here. Because it is
     * lateinit, reading it before initView throws UninitializedPropertyAccessException.
     */
    private lateinit var mShareListener: UMShareListener

    /**
     * 分享生成加载
     */
    private val loading by lazy {
        // Built on first use by a share action, so activities that never share never create the
        // dialog.
        LoadView.init(this).setMessage("正在生成图片，请稍候...")
    }

    /**
     * 缓存的分享图片Bitmap
     */
    private var shareBitmap: Bitmap? = null

    /**
     * 生成分享图片的状态标记
     * 防止用户重复点击
     */
    private var isGeneratingBitmap = false

    /**
     * Subclasses that override initView must keep this assignment, or every share method fails on
     * the lateinit listener.
     */
    override fun initView() {
        mShareListener = CustomShareListener()
    }

    /**
     * 分享到微信
     * @param view 要截图生成的View
     */
    protected fun shareToWechatAction(view: View) {
        // 防止重复点击
        if (isGeneratingBitmap) return

        // lifecycleScope runs on the main dispatcher and is cancelled with the activity. The
        // finally block still clears the flag and hides the dialog, even on cancellation or an
        // exception.
        lifecycleScope.launch {
            loading.startPregress()
            isGeneratingBitmap = true
            try {
                val bitmap = generateShareBitmap(view)
                // A null bitmap means generateShareBitmap has already shown its own toast, so
                // nothing more is done here.
                if (bitmap != null) {
                    shareToWechat(bitmap)
                }
            } finally {
                isGeneratingBitmap = false
                loading.stopPregress()
            }
        }
    }

    /**
     * 分享到QQ
     * @param view 要截图生成的View
     */
    protected fun shareToQQAction(view: View) {
        // 防止重复点击
        if (isGeneratingBitmap) return

        // Same flow as shareToWechatAction; only the final share call differs.
        lifecycleScope.launch {
            loading.startPregress()
            isGeneratingBitmap = true
            try {
                val bitmap = generateShareBitmap(view)
                if (bitmap != null) {
                    shareToQQ(bitmap)
                }
            } finally {
                isGeneratingBitmap = false
                loading.stopPregress()
            }
        }
    }

    /**
     * 在协程中生成分享图片
     * @param view 要截图的View
     * @return 生成的Bitmap
     */
    private suspend fun generateShareBitmap(view: View): Bitmap? {
        // 旧的缓存Bitmap不再复用，每次按当前View重新生成
        shareBitmap?.let { cachedBitmap ->
            if (!cachedBitmap.isRecycled) {
                // The previous bitmap is dropped rather than recycled, since an earlier share may
                // still hold it. The latest one is recycled and cleared in onDestroy.
                shareBitmap = null
            }
        }

        // Allocation and the result run on Default. Measuring, layout and drawing hop back to Main
        // because View methods must run on the UI thread. Any exception becomes a toast and a null
        // result, so callers only need a null check.
        return withContext(Dispatchers.Default) {
            try {
                var viewWidth = 0
                var viewHeight = 0

                // 在主线程测量View
                withContext(Dispatchers.Main) {
                    // 设置布局参数
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The View keeps these MATCH_PARENT by WRAP_CONTENT params after the capture;
                    // they are not restored.
                    view.layoutParams = layoutParams

                    // 获取屏幕宽度作为View的宽度
                    val screenWidth = view.context.resources.displayMetrics.widthPixels

                    // 确保View可见以便测量
                    val originalVisibility = view.visibility
                    view.visibility = View.VISIBLE

                    // 测量View
                    val measureWidth = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY)
                    // Width is pinned to the screen width and height is UNSPECIFIED, so the View
                    // reports its full content height. For example, a 1080 px screen and content
                    // needing 2400 px gives a 1080 by 2400 bitmap, even though that is taller than
                    // the screen.
                    val measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    view.measure(measureWidth, measureHeight)
                    // Laying out at the origin with the measured size places the children, so
                    // draw() below renders them in position.
                    view.layout(0, 0, view.measuredWidth, view.measuredHeight)

                    viewWidth = view.measuredWidth
                    viewHeight = view.measuredHeight

                    // 恢复原始visibility
                    view.visibility = originalVisibility
                }

                // A zero width or height would make createBitmap throw, so that case becomes a
                // toast and null instead. At 4 bytes per ARGB_8888 pixel, a 1080 by 2400 capture
                // takes about 10 MB.
                if (viewWidth > 0 && viewHeight > 0) {
                    // 在后台线程创建Bitmap
                    val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
                    // The canvas writes straight into the new bitmap. Clearing to TRANSPARENT
                    // leaves any area the View does not paint transparent.
                    val canvas = Canvas(bitmap)
                    // 清空画布，确保透明背景
                    canvas.drawColor(Color.TRANSPARENT)

                    // 在主线程绘制View
                    withContext(Dispatchers.Main) {
                        // 确保visibility为VISIBLE
                        val originalVisibility = view.visibility
                        view.visibility = View.VISIBLE
                        // Drawing runs on the UI thread while the Default coroutine waits, and
                        // visibility is restored right after.
                        view.draw(canvas)
                        view.visibility = originalVisibility
                    }

                    // The result is kept here so that onDestroy can recycle it.
                    shareBitmap = bitmap
                    bitmap
                } else {
                    withContext(Dispatchers.Main) {
                        ToastUtil.show("生成图片失败：宽高无效")
                    }
                    null
                }
            } catch (e: Exception) {
                // The exception message goes into the toast, and the caller receives null.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    ToastUtil.show("生成图片失败：${e.message}")
                }
                null
            }
        }
    }

    /**
     * 分享Bitmap到微信好友 (使用友盟SDK)
     *
     * @param bitmap 要分享的Bitmap
     */
    fun shareToWechat(bitmap: Bitmap?) {
        // A null bitmap is ignored without any toast.
        if (bitmap == null) return

        val image = UMImage(this, bitmap)
        // PNG keeps the transparent background from generateShareBitmap; JPEG has no alpha
        // channel.
        image.compressFormat = Bitmap.CompressFormat.PNG

        // The outcome is delivered to mShareListener. Shares that return through an activity
        // result are routed to the SDK by onActivityResult.
        ShareAction(this)
            .setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(image)
            .setCallback(mShareListener)
            .share()
    }

    /**
     * 分享Bitmap到QQ (使用友盟SDK)
     *
     * @param bitmap 要分享的Bitmap
     */
    fun shareToQQ(bitmap: Bitmap?) {
        // Mirrors shareToWechat, with SHARE_MEDIA.QQ as the target.
        if (bitmap == null) return

        val image = UMImage(this, bitmap)
        image.compressFormat = Bitmap.CompressFormat.PNG

        ShareAction(this)
            .setPlatform(SHARE_MEDIA.QQ)
            .withMedia(image)
            .setCallback(mShareListener)
            .share()
    }

    /**
     * 将Bitmap写入文件后分享到微信
     * @param bitmap 截屏得到的Bitmap
     */
    suspend fun shareImageFileToWechat(bitmap: Bitmap?) {
        if (bitmap == null) return
        // Encoding and the file write run on IO. A null file from a failed write ends the call
        // with no share and no toast.
        val imageFile = withContext(Dispatchers.IO) {
            writeBitmapToShareCache(bitmap)
        } ?: return
        // The image is shared as a file, not a bitmap. That file is JPEG, so transparent areas are
        // not kept.
        val image = UMImage(this, imageFile)

        ShareAction(this)
            .setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(image)
            .setCallback(mShareListener)
            .share()
    }

    /**
     * 将Bitmap写入文件后分享到QQ
     * @param bitmap 截屏得到的Bitmap
     */
    suspend fun shareImageFileToQQ(bitmap: Bitmap?) {
        if (bitmap == null) return
        // Same file-based flow as shareImageFileToWechat, sent to QQ.
        val imageFile = withContext(Dispatchers.IO) {
            writeBitmapToShareCache(bitmap)
        } ?: return
        val image = UMImage(this, imageFile)

        ShareAction(this)
            .setPlatform(SHARE_MEDIA.QQ)
            .withMedia(image)
            .setCallback(mShareListener)
            .share()
    }

    /**
     * 将Bitmap写入缓存文件
     */
    private fun writeBitmapToShareCache(bitmap: Bitmap): File? {
        return try {
            // Each call creates a new file in the app's cacheDir, named share_ plus the current
            // time in milliseconds.
            val shareDir = cacheDir
            val tempFile = File(shareDir, "share_${System.currentTimeMillis()}.jpg")
            // use closes the stream even if compress throws. Quality 95 applies because JPEG is
            // lossy.
            FileOutputStream(tempFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            tempFile
        } catch (e: Exception) {
            e.printStackTrace()
            // Any write failure is logged and turned into null, which both file-share callers
            // treat as a signal to stop.
            null
        }
    }

    /**
     * 保存图片到相册
     *
     * Android 10+ 使用 MediaStore 插入，无需 WRITE_EXTERNAL_STORAGE，
     * Android 9 及以下使用传统方式写入并 scanFile 通知相册。
     *
     * @param bitmap 要保存的Bitmap
     */
    fun saveImageToAlbum(bitmap: Bitmap?) {
        if (bitmap == null) return

        // On API 29 and above no runtime permission is requested. Below that, the write waits for
        // PermissionHelper's grant callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            writeBitmapToMediaStore(bitmap)
        } else {
            // On denial only a toast is shown and nothing is written.
            PermissionHelper.requestPermission(
                this,
                1,
                object : PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        // writeBitmapToMediaStore checks the API level again and takes the legacy
                        // file path below API 29.
                        writeBitmapToMediaStore(bitmap)
                    }

                    override fun onDenied() {
                        ToastUtil.show("无相册权限，无法保存")
                    }
                })
        }
    }

    private fun writeBitmapToMediaStore(bitmap: Bitmap) {
        // The background work returns an error string on failure or null on success. That is why
        // null maps to the saved toast below.
        lifecycleScope.launch {
            val message = withContext(Dispatchers.IO) {
                try {
                    // Both save paths use this name: weekly_report_ plus the current milliseconds,
                    // with a .png suffix.
                    val displayName = "weekly_report_${System.currentTimeMillis()}.png"
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveToMediaStoreQ(bitmap, displayName)
                    } else {
                        saveToFileLegacy(bitmap, displayName)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    "保存失败：${e.message}"
                }
            }
            // This runs back on the main thread after the IO block finishes.
            ToastUtil.show(message ?: "已保存到相册")
        }
    }

    /**
     * Android 10+ 通过 MediaStore 插入图片，is_pending 相关逻辑容错处理。
     * @return null 成功，否则返回错误信息。
     */
    private fun saveToMediaStoreQ(bitmap: Bitmap, displayName: String): String? {
        // RELATIVE_PATH places the file under Pictures. IS_PENDING set to 1 hides the entry from
        // other apps until the write finishes.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }
        val resolver = contentResolver
        // insert returns null when the provider refuses the row, and that is reported as a plain
        // failure.
        val insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            ?: return "保存失败"

        // compress returns false on failure. A null stream from openOutputStream also counts as
        // not written.
        val written = try {
            resolver.openOutputStream(insertedUri)?.use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        // Without this delete, the row inserted above would remain as an empty pending entry. Any
        // error while deleting is ignored.
        if (!written) {
            try {
                resolver.delete(insertedUri, null, null)
            } catch (_: Exception) {
            }
            return "保存失败"
        }

        // Clearing IS_PENDING makes the image visible to the gallery. A failure here is only
        // logged, and the method still returns success.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val updateValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_PENDING, 0)
                }
                resolver.update(insertedUri, updateValues, null, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    /**
     * Android 9 及以下传统方式保存到公共相册目录，并通知媒体库刷新。
     * @return null 成功，否则返回错误信息。
     */
    @Suppress("DEPRECATION")
    private fun saveToFileLegacy(bitmap: Bitmap, displayName: String): String? {
        // Writes directly into the shared Pictures directory, which relies on the storage
        // permission requested in saveImageToAlbum.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // mkdirs runs only when the directory is missing. A false result there means the directory
        // could not be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return "无法创建相册目录"
        }
        val imageFile = File(dir, displayName)
        val written = try {
            FileOutputStream(imageFile).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        // A partial file left by a failed compress is removed, so it does not show up in the album
        // as a broken image.
        if (!written) {
            if (imageFile.exists()) {
                try {
                    imageFile.delete()
                } catch (_: Exception) {
                }
            }
            return "保存失败"
        }

        try {
            // Scanning registers the file with the media store so the gallery lists it. The null
            // callback means the scan result is not awaited, and a scan error still returns
            // success.
            MediaScannerConnection.scanFile(
                this,
                arrayOf(imageFile.absolutePath),
                arrayOf("image/png"),
                null
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Values meant for the userName and webPageUrl parameters of shareMiniProgramToWechat.
     */
    companion object {

        /**
         * 小程序原始ID
         */
        const val MINI_PROGRAM_USER_NAME = "gh_xxxxxxxxxxxx"

        /**
         * 小程序分享的兼容网页地址
         */
        const val MINI_PROGRAM_WEB_URL = "https://www.miniapp.example"
    }

    /**
     * 以微信小程序形式分享到微信
     *
     * 用友盟 [UMMin] 包装小程序卡片。
     *
     * @param userName     小程序原始 ID，如 [MINI_PROGRAM_USER_NAME]
     * @param path         小程序页面路径
     * @param title        卡片标题
     * @param description  卡片描述
     * @param thumbResId   缩略图 drawable 资源 id
     * @param webPageUrl   兼容网页地址
     */
    protected fun shareMiniProgramToWechat(
        userName: String,
        path: String,
        title: String,
        description: String,
        thumbResId: Int,
        webPageUrl: String
    ) {
        // UMMin is built from the fallback web page URL. path and userName select the mini program
        // and its page.
        val miniProgram = UMMin(webPageUrl).apply {
            setTitle(title)
            setDescription(description)
            setPath(path)
            setUserName(userName)
        }
        // The thumbnail is loaded from a drawable resource, and SCALE selects the SDK's scaling
        // compression for it.
        val image = UMImage(this@BaseShareActivity, thumbResId).apply {
            compressStyle = UMImage.CompressStyle.SCALE
        }
        miniProgram.setThumb(image)

        // Mini-program cards always go to WEIXIN and use the same listener as image shares.
        ShareAction(this@BaseShareActivity)
            .setPlatform(SHARE_MEDIA.WEIXIN)
            .withMedia(miniProgram)
            .setCallback(mShareListener)
            .share()
    }

    /**
     * 友盟分享回调监听器
     */
    class CustomShareListener : UMShareListener {

        /**
         * 分享开始回调
         */
        override fun onStart(platform: SHARE_MEDIA) {
            // 不显示Toast
        }

        /**
         * 分享结果回调
         */
        override fun onResult(platform: SHARE_MEDIA) {
            // Matches on the enum name. WEIXIN_FAVORITE gets a saved toast; any other platform
            // gets a success toast unless it is in the exclusion list below.
            when (platform.name) {
                "WEIXIN_FAVORITE" -> ToastUtil.show(platform.toString() + " 收藏成功啦")
                else -> {
                    // The eleven platforms listed here get no success toast. WEIXIN and QQ, the
                    // only targets this class uses, are not among them.
                    if (platform != SHARE_MEDIA.MORE &&
                        platform != SHARE_MEDIA.SMS &&
                        platform != SHARE_MEDIA.EMAIL &&
                        platform != SHARE_MEDIA.FLICKR &&
                        platform != SHARE_MEDIA.FOURSQUARE &&
                        platform != SHARE_MEDIA.TUMBLR &&
                        platform != SHARE_MEDIA.POCKET &&
                        platform != SHARE_MEDIA.PINTEREST &&
                        platform != SHARE_MEDIA.INSTAGRAM &&
                        platform != SHARE_MEDIA.YNOTE &&
                        platform != SHARE_MEDIA.EVERNOTE
                    ) {
                        ToastUtil.show(platform.toString() + " 分享成功啦")
                    }
                }
            }
        }

        /**
         * 分享错误回调
         */
        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            // Same eleven-platform exclusion as onResult, while the stack trace is printed for
            // every platform.
            if (platform != SHARE_MEDIA.MORE &&
                platform != SHARE_MEDIA.SMS &&
                platform != SHARE_MEDIA.EMAIL &&
                platform != SHARE_MEDIA.FLICKR &&
                platform != SHARE_MEDIA.FOURSQUARE &&
                platform != SHARE_MEDIA.TUMBLR &&
                platform != SHARE_MEDIA.POCKET &&
                platform != SHARE_MEDIA.PINTEREST &&
                platform != SHARE_MEDIA.INSTAGRAM &&
                platform != SHARE_MEDIA.YNOTE &&
                platform != SHARE_MEDIA.EVERNOTE
            ) {
                ToastUtil.show(platform.toString() + " 分享失败啦: " + t.message)
            }
            t.printStackTrace()
        }

        /**
         * 分享取消回调
         */
        override fun onCancel(platform: SHARE_MEDIA) {
            // 不显示Toast，用户主动取消
        }
    }

    /**
     * 处理Activity结果(分享回调)
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding lets the SDK finish callbacks for shares that come back through an activity
        // result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 销毁时释放资源，防止内存泄漏
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放缓存的Bitmap
        shareBitmap?.recycle()
        // Clearing the field after recycle stops anything from later handing out the recycled
        // bitmap.
        shareBitmap = null
        // 释放UMShareAPI资源
        UMShareAPI.get(this).release()
    }
}
