/*
 * Base fragment that inflates the layout a subclass names, runs the subclass's initView and
 * observe hooks once the view exists, and calls lazyLoad at most once, when the fragment is
 * visible. isViewPrepare and hasLoadData are shared flags that onViewCreated, onResume and
 * onHiddenChanged read to decide when lazyLoad runs. The other methods are shared helpers: a
 * photo-source dialog that opens CameraActivity or GalleryActivity and passes the result back
 * through callbacks registered on those activities, prompt dialogs that report the tapped button
 * to a callback, and a toast helper that cancels the toast shown before it.
 */
package com.pelletra.baselib

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.activity.CameraActivity
import com.pelletra.baselib.activity.GalleryActivity
import com.pelletra.baselib.callback.CameraCallBack
import com.pelletra.baselib.callback.GalleryCallBack
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.common.utils.CommonUtils

import java.io.File

/**
 * BaseFragment
 * 基础版本的Fragment The basic version of fragment
 */
abstract class BaseFragment : Fragment() {

    /**
     * Keeps the last toast from toast() so the next call and onDestroyView can cancel it.
     */
    private var mToast: Toast? = null
    /**
     * Subclasses set this in initView. onViewCreated attaches the retry listener only after
     * initView returns, so a value set later gets no listener.
     */
    protected var mLayoutStatusView: MultipleStatusView? = null
    /**
     * Set to true in onViewCreated and never reset, so it stays true after the view is destroyed
     * and recreated.
     */
    private var isViewPrepare // 标识fragment视图已经初始化完毕
            = false
    /**
     * Once this is true, lazyLoad never runs again for this instance, even after the view is
     * recreated.
     */
    private var hasLoadData = false// 标识已经触发过懒加载数据

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates the resource that the subclass returns from getLayoutId.
        return inflater.inflate(getLayoutId(), null)
    }


    override fun onResume() {
        super.onResume()
        // Loads data for a fragment that was not yet visible when onViewCreated ran.
        lazyLoadDataIfPrepared()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only showing the fragment can start the load. Hiding it does nothing here.
        if (!hidden) {
            lazyLoadDataIfPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must be set before the lazyLoadDataIfPrepared call below, or its first check would
        // fail.
        isViewPrepare = true
        // Views are set up first and observers registered next, so both exist before lazyLoad asks
        // for data.
        initView()
        observe()
        lazyLoadDataIfPrepared()

        //设置浅色状态栏
        setdecorView()

        // A retry tap calls start() unless a subclass overrides mRetryClickListener.
        mLayoutStatusView?.setOnRetryClickListener(mRetryClickListener)

    }

    /**
     * 加载页面布局文件
     * load fragment layout id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化一些控件操作
     * init view operation
     */
    abstract fun initView()

    /**
     * 触发请求函数
     * start
     */
    abstract fun start()

    /**
     * 懒加载页面
     * lazy load data
     */
    abstract fun lazyLoad()


    /**
     * 注册网络请求观察者
     * observe
     */
    abstract fun observe()


    /**
     * 如果视图已经准备，且只能被调用一次
     */
    private fun lazyLoadDataIfPrepared() {
        // Runs lazyLoad at most once per fragment instance: it needs the view created, no earlier
        // load, and isVisible true. onViewCreated, onResume and onHiddenChanged call this, so
        // whichever comes first with the fragment visible triggers the load and the others find
        // hasLoadData already set.
        if (isViewPrepare && !hasLoadData && isVisible) {
            lazyLoad()
            hasLoadData = true
        }
    }

    /**
     * 控制页面断网重试加载数据的View的点击事件,当页面布局中包含MultipleStatusView时才能被调用并实现
     */
    open val mRetryClickListener = View.OnClickListener { start() }


    //状态栏设置为浅色模式(深色图标)
    protected fun setdecorView() {
        val uiMode = resources.configuration.uiMode
        val view = activity!!.window.decorView
        // ORs in the light-status-bar flag, which keeps the flags already set and switches the
        // status bar icons to dark.
        view.systemUiVisibility =
            view.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    //打开拍照、相册弹窗
    fun  openPictureChooseAlert(context: Context,cameraCall: (path: String,time: String) -> Unit,gallery: (ret: String) -> Unit,preview: () -> Unit,isVisible: Boolean = true){
        val dialog = AlertDialog.Builder(context)
            .setContentView(R.layout.dialog_picture_choose)
            .show()
        //预览默认可见、拍照 相册 可选隐藏
        dialog.getView<TextView>(R.id.tv_dialog_choose_preview)?.visibility = View.VISIBLE
        dialog.getView<View>(R.id.view_preview)?.visibility = View.VISIBLE
        // The isVisible parameter hides this method's Fragment.isVisible. When it is false, the
        // camera and gallery entries and their dividers are hidden, so only preview is left.
        dialog.getView<TextView>(R.id.tv_dialog_choose_camera)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        dialog.getView<View>(R.id.view_dialog_choose_camera)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        dialog.getView<TextView>(R.id.tv_dialog_choose_gallery)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        dialog.getView<View>(R.id.view_dialog_choose_gallery)?.visibility = if (isVisible) View.VISIBLE else View.GONE
        //预览
        dialog.getView<TextView>(R.id.tv_dialog_choose_preview)?.setOnClickListener {
            // The preview callback runs before the dialog closes.
            preview.invoke()
            dialog.dismiss() }
        //拍照页面
        dialog.setOnclickListener(R.id.tv_dialog_choose_camera) {
            // The timestamp names the file "IMG_<time>.jpg" in the app's external Pictures
            // directory, and the same string goes back to cameraCall.
            val time = CommonUtils.getCurrentTime("yyyyMMdd_HHmmss")
            val outputImage = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_$time.jpg")
            // The authority is the package name plus ".fileProvider". getUriForFile throws if no
            // provider with that authority covers the directory.
            val imageUri = FileProvider.getUriForFile(context, context.packageName + ".fileProvider", outputImage)
            val intent = Intent(context, CameraActivity::class.java)
            intent.data = imageUri
            this.startActivity(intent)
            CameraActivity.setCameraCall(object : CameraCallBack {
                override fun success(content: Intent?) {
                    // The path returned on success comes from the file built here, so the content
                    // intent is ignored.
                    val path = outputImage.path
                    //成功返回 图片路径  和 图片名称
                    cameraCall.invoke(path,time)
                }
                override fun failure() {
                    // On failure the event is only logged, and cameraCall is not called.
                    LogUtils.e("CameraActivity -> failure ...")
                }
            })
            dialog.dismiss()
        }
        //相册选择页面
        dialog.setOnclickListener(R.id.tv_dialog_choose_gallery) {
            this.startActivity(Intent( context,GalleryActivity::class.java))
            GalleryActivity.setGalleryCall(object : GalleryCallBack {
                override fun success(content: String) {
                    // The string from the gallery goes to the caller unchanged.
                    gallery.invoke(content)
                }
                override fun failure() {
                    LogUtils.e("GalleryActivity -> failure ...")
                }
            })
            dialog.dismiss()
        }

        //取消
       dialog.setOnclickListener(R.id.btn_dialog_picture_cancel){ dialog.dismiss() }
    }


    protected fun startActivity(context: Context, clazz: Class<out BaseActivity>) {
        // Starts the activity through the given context rather than through the fragment.
        context.startActivity(Intent(context, clazz))
    }


    fun startActivity(context: Context, clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        // When bundle is null, the activity is started with no extras.
        intent.setClass(context, clz)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // Fragment.startActivity throws IllegalStateException if the fragment is not attached to a
        // host.
        startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    //提示框
    fun openDialogAlert(text:String=getString(R.string.text),disButton:String?=getString(R.string.cancel),button:String=getString(R.string.ok),boolean: Boolean = true,callback:(Boolean)->Unit) {
        val dialog = AlertDialog.Builder(context)
            .setContentView(R.layout.dialog_prompt)
            .show()
        // Back and outside taps can't close this dialog, so the user must tap a button, which
        // reports the choice to the callback.
        dialog.setCancelable(false)
        //取消键
        val cancelButton: Button? = dialog.getView(R.id.btn_prompt_cancel)
        //确定键
        val determineButton: Button? = dialog.getView(R.id.btn_prompt_determine)
        //提示内容
        val tvView: TextView? = dialog.getView(R.id.tv_prompt_text)
        // When boolean is false, the cancel button is hidden and the dialog becomes confirm-only.
        cancelButton?.visibility=if (boolean) View.VISIBLE else View.GONE
        // A null or empty disButton keeps the text the layout gives the cancel button.
        if(!disButton.isNullOrEmpty()){
            cancelButton?.text = disButton
        }
        tvView?.text=text
        determineButton?.text = button
        //取消按键
        cancelButton?.setOnClickListener {
            // Cancel reports false and confirm reports true, and each then closes the dialog.
            callback.invoke(false)
            dialog.dismiss()
        }
        //确定按钮
        determineButton?.setOnClickListener {
            callback.invoke(true)
            dialog.dismiss()
        }
    }

    //提示框 - 动态变更 弹窗标题和内容
    fun openDialogAlert2(title:String=getString(R.string.bind_message),text:String=getString(R.string.text),btnText:String=getString(R.string.cancel),determineText:String=getString(R.string.ok),callback:(Boolean)->Unit) {
        val dialog = AlertDialog.Builder(context)
            .setContentView(R.layout.dialog_prompt_2)
            .show()
        dialog.setCancelable(false)
        //取消键
        val cancelButton: Button? = dialog.getView(R.id.btn_prompt_cancel)
        //确定键
        val determineButton: Button? = dialog.getView(R.id.btn_prompt_determine)
        //提示内容
        val tvView: TextView? = dialog.getView(R.id.tv_prompt_text)
        //标题
        val tvTitle: TextView? = dialog.getView(R.id.tv_common_title)
        //dialog_prompt_2 弹窗内容设置 从左到右显示
        tvView?.gravity = Gravity.LEFT
        // Unlike openDialogAlert, the cancel button here is always shown and always gets btnText.
        tvTitle?.text=title
        tvView?.text=text
        determineButton?.text = determineText
        cancelButton?.text = btnText
        //取消按键
        cancelButton?.setOnClickListener {
            // Reports false for cancel, then closes the dialog.
            callback.invoke(false)
            dialog.dismiss()
        }
        //确定按钮
        determineButton?.setOnClickListener {
            // Reports true for confirm, then closes the dialog.
            callback.invoke(true)
            dialog.dismiss()
        }
    }

    //解锁密码提示框
    fun openRtosUnlockAlert(subtitle:String=getString(R.string.unlock_time),buttonText:String=getString(R.string.unlock_good),password:String?,callback:(Int)->Unit) {
        val dialog = AlertDialog.Builder(context)
            .setContentView(R.layout.dialog_rtos_unlock)
            .fullWidth()
            .show()
        // Only outside taps are blocked. Back still closes the dialog, and then the callback is
        // not called.
        dialog.setCanceledOnTouchOutside(false)

        val contentText: TextView? = dialog.getView(R.id.tv_common_content)
        val buttonText1: TextView? = dialog.getView(R.id.tv_common_sure)

        val passwordText: TextView? = dialog.getView(R.id.tv_content)
        val passwordText1: TextView? = dialog.getView(R.id.tv_content_one)
        val passwordText2: TextView? = dialog.getView(R.id.tv_content_two)
        val passwordText3: TextView? = dialog.getView(R.id.tv_content_three)

        // Shows the first four characters of password, one per box. For example, "12" gives "1",
        // "2", "", "", and any characters after the fourth are dropped. A null password leaves the
        // boxes as the layout set them.
        if (password != null) {
            val split = password.toCharArray()
            passwordText?.text = if (split.isNotEmpty())  split[0].toString() else ""
            passwordText1?.text = if (split.size > 1) split[1].toString() else ""
            passwordText2?.text = if (split.size > 2) split[2].toString() else ""
            passwordText3?.text = if (split.size > 3) split[3].toString() else ""
        }
        contentText?.text=subtitle
        buttonText1?.text = buttonText
        buttonText1?.setOnClickListener {
            // The button always reports 1.
            callback.invoke(1)
            dialog.dismiss()
        }
    }


    /***
     * ------------- View 扩展 -------------
     */

    fun <T : View?> View.find(id: Int): T = findViewById(id)


    protected fun getColor(@ColorRes colorRes: Int) : Int {
        // requireContext throws if the fragment is not attached.
        return ContextCompat.getColor(requireContext(), colorRes)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the toast so it doesn't stay on screen after the view is gone.
        mToast?.cancel()
        mToast = null
    }

    // ---------------------------------- 吐司相关 ----------------------------------

    fun toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        mToast?.cancel()
        // Each call cancels the previous toast and makes a new one, so fast calls replace each
        // other instead of queueing. The toast is made with empty text, and the message is set
        // just after.
        mToast = Toast.makeText(context, "", duration)
        val mToast1 = mToast
        mToast1?.setText(message)
        mToast1?.show()
    }

}
