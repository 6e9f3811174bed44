/*
 * Provides a base activity that runs a fixed startup sequence and offers shared UI helpers to its
 * subclasses. onCreate sets up the status bar and density, inflates layoutId(), injects router
 * fields, then calls the hooks initView, initListener, initData, observe and initTitle in that
 * order, and finally reads push extras from the intent. onNewIntent repeats only the push step.
 * The remaining members are helpers: keyboard and navigation shortcuts, a single reusable toast, a
 * lazily built loading dialog, and a family of AlertDialog builders. Each builder inflates a
 * layout, fills views found by id and wires button clicks that dismiss the dialog.
 */
package com.pelletra.baselib

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.text.SpannableString
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.R
import com.pelletra.baselib.activity.CameraActivity
import com.pelletra.baselib.activity.GalleryActivity
import com.pelletra.baselib.callback.CameraCallBack
import com.pelletra.baselib.callback.GalleryCallBack
import com.pelletra.baselib.entity.PushShowOrClick
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.baselib.ui.dialog.Loading
import com.pelletra.baselib.uitls.NotificationUtils
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.DensityUtils
import com.igexin.sdk.PushManager
import com.therouter.TheRouter

import java.io.File
import java.math.BigInteger
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.UUID

import org.greenrobot.eventbus.EventBus

import qiu.niorgai.StatusBarCompat

/**
 * Note: Activity的基类
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * Scene: 布局的焦点
     */
    @JvmField
    protected var mLayoutStatusView: MultipleStatusView? = null

    /**
     * Scene: dialog对象
     */
    private val mAlert by lazy { Loading.init(this) }

    /**
     * Read on the instance, so it holds the simple name of the concrete subclass rather than
     * BaseActivity.
     */
    val TAG: String = javaClass.simpleName

    /**
     * Passed to setContentView before any init hook runs, so views from this layout already exist
     * when initView is called.
     */
    abstract fun layoutId(): Int

    /**
     * Scene: 网络请求的错误的
     */
    open val mRetryClickListener = View.OnClickListener {
        // Retry reruns start(). initListener reads this listener during onCreate, so an override
        // must be ready by then.
        start()
    }

    /**
     * In this class it is only called from the retry listener; onCreate never calls it.
     */
    abstract fun start()

    abstract fun observe()

    abstract fun initData()

    abstract fun initView()

    abstract fun initTitle()

    /**
     * No-op by default. clickGT calls it right after posting an equal event on the EventBus, so a
     * subclass gets the event directly while other subscribers get it from the bus.
     */
    protected open fun pushToShowOrClick(msg: PushShowOrClick) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent and switched to light mode before the content view is
        // set.
        StatusBarCompat.translucentStatusBar(this, true)
        StatusBarCompat.changeToLightStatusBar(this)
        //适配
        DensityUtils.adjustDensity(this, application)
        // Density is adjusted on the line above before inflation, so the layout is measured with
        // the adjusted metrics.
        setContentView(layoutId())
        // Router-injected fields are filled before initView, so every hook below can read them.
        TheRouter.inject(this)
        initView()
        // The order matters here. initView must have assigned mLayoutStatusView by this point, or
        // initListener attaches no retry listener.
        initListener()
        initData()
        observe()
        initTitle()
        // Push extras are handled only after every init hook has returned.
        clickGT(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A reused activity gets its new intent handled here without rerunning onCreate. setIntent
        // is not called, so getIntent still returns the old intent.
        clickGT(intent)
    }

    /**
     * Handles three independent kinds of push extras. A non-empty msgType posts an event of type
     * 1. If taskid and messageid are both present, the click is reported and the method returns,
     * skipping the third step. Otherwise, if gttask and gtaction are both present, feedback is
     * sent through the push SDK. Any exception ends processing silently.
     */
    private fun clickGT(intentaaaa: Intent?) {
        try {
            val msgType = intentaaaa?.getStringExtra("msgType")
            val nodeWaAcctId = intentaaaa?.getStringExtra("waAcctId")
            // A null or empty msgType posts nothing; waAcctId may still be null in the event.
            if (!msgType.isNullOrEmpty()) {
                EventBus.getDefault().post(PushShowOrClick(1, msgType, nodeWaAcctId))
                pushToShowOrClick(PushShowOrClick(1, msgType, nodeWaAcctId))
            }

            //带有 taskid 和 messageid 的推送点击
            val batchClick =
                if (intentaaaa?.getStringExtra("taskid") == null || intentaaaa.getStringExtra("messageid") == null) null else intentaaaa
            // batchClick is the intent itself only when both extras are non-null, so toString here
            // yields the real values.
            batchClick?.let {
                val taskID: String = it.getStringExtra("taskid").toString()
                val messageID: String = it.getStringExtra("messageid").toString()
                NotificationUtils.pushGtClick(this, taskID, messageID)
                // Returning here keeps a click carrying taskid and messageid from also sending
                // single-push feedback below.
                return
            }
            //单个推送的点击
            val taskID: String? = intentaaaa?.getStringExtra("gttask")
            val messageIDNo: String? = intentaaaa?.getStringExtra("gtaction")
            //实时回调
            if (taskID != null && messageIDNo != null) {
                val clientId = PushManager.getInstance().getClientid(this)
                // A fresh random UUID per call makes every computed message id different, even for
                // the same task.
                val did = UUID.randomUUID().toString()
                val sign: String =
                    taskID + clientId + did.replace(Regex("-"), "")
                val instance = MessageDigest.getInstance("MD5")
                val digest = instance.digest(sign.toByteArray(StandardCharsets.UTF_8))
                // BigInteger(1, digest) treats the 16-byte MD5 digest as positive. toString(16)
                // drops leading zeros, so a digest starting with byte 0x0a yields a string that
                // starts with "a" and is shorter than 32 characters.
                val messageId: String? = BigInteger(1, digest).toString(16)
                PushManager.getInstance().sendFeedbackMessage(
                    this,
                    taskID,
                    messageId,
                    messageIDNo.toInt()
                )
            }
        } catch (e: Exception) {
            // Any failure in push handling ends here without interrupting onCreate or onNewIntent.
            return
        }
    }

    /**
     * 初始化事件
     */
    private fun initListener() {
        //请求失败重试
        mLayoutStatusView?.setOnRetryClickListener(mRetryClickListener)
    }

    /**
     * 打开输入法
     */
    fun openKeyBord(mEditText: EditText, mContext: Context) {
        // Requests the keyboard for the given field and forces it to show. An already open
        // keyboard stays open.
        val imm =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED is passed as the show flag to the input method manager.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)
    }

    /**
     * 关闭输入法
     */
    fun closeKeyBord(mEditText: EditText, mContext: Context) {
        // The system service is looked up through the passed context, not through this activity.
        val imm =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard attached to the window that holds this field.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    /**
     * 隐藏输入法盘（全局）
     */
    fun hideKeyboard(mContext: Context) {
        val imm =
            mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses this activity's decor view token, so the keyboard is hidden whichever view has
        // focus. The context parameter serves only the service lookup.
        val v = window.decorView
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    /**
     * 跳转activity
     */
    protected fun startActivity(clz: Class<*>) {
        // Launches the class with no extras.
        startActivity(Intent(this@BaseActivity, clz))
    }

    /**
     * 跳转activity
     */
    fun startActivity(clz: Class<*>, bundle: Bundle?) {
        val intent = Intent()
        intent.setClass(this@BaseActivity, clz)
        // A null bundle starts the activity without extras.
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * Holds at most one toast per activity, so a new message replaces the old one instead of
     * queueing behind it.
     */
    private var mToast: Toast? = null
    override fun onDestroy() {
        super.onDestroy()
        // The pending toast is cancelled so it does not stay on screen after the activity is
        // destroyed.
        mToast?.apply {
            cancel()
            mToast = null
        }
    }

    fun toast(message: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
        if (mToast != null) {
            // The previous toast is cancelled before the new one is built, so rapid calls show
            // only the latest message.
            mToast!!.cancel()
            mToast = null
        }
        mToast =
            Toast.makeText(this@BaseActivity, "", duration)
        mToast!!.setText(message)
        mToast!!.show()
    }

    fun openPictureChooseAlert(
        cameraCall: (path: String, time: String) -> Unit,
        gallery: (path: String) -> Unit,
        preview: () -> Unit,
        isPreview: Boolean = false,
        //是否显示照相和相册
        isVisible: Boolean = true,
    ) {
        // isPreview toggles the preview row and its divider, and isVisible toggles the camera and
        // gallery rows with their dividers. Each row's click dismisses the dialog after starting
        // its flow.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_picture_choose)
            .show()
        //预览
        alertDialog.getView<TextView>(R.id.tv_dialog_choose_preview)?.apply {
            visibility = if (isPreview) View.VISIBLE else View.GONE
        }
        //view预览
        alertDialog.getView<View>(R.id.view_preview)?.apply {
            visibility = if (isPreview) View.VISIBLE else View.GONE
        }
        //拍照
        alertDialog.getView<TextView>(R.id.tv_dialog_choose_camera)?.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        //拍照view
        alertDialog.getView<View>(R.id.view_dialog_choose_camera)?.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        //相册
        alertDialog.getView<TextView>(R.id.tv_dialog_choose_gallery)?.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        //相册view
        alertDialog.getView<View>(R.id.view_dialog_choose_gallery)?.apply {
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        alertDialog.getView<TextView>(R.id.tv_dialog_choose_preview)?.apply {
            setOnClickListener {
                preview()
                alertDialog.dismiss()
            }
        }
        alertDialog.setOnclickListener(R.id.tv_dialog_choose_camera) {
            val timpData = CommonUtils.getCurrentTime("yyyyMMdd_HHmmss")
            // The name is "IMG_" plus the 15-character timestamp yyyyMMdd_HHmmss plus ".jpg".
            val fileName = "IMG_$timpData.jpg"
            //获得File
            val file = File(
                this@BaseActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                fileName
            )
            //转为uri
            val uri =
                FileProvider.getUriForFile(
                    this@BaseActivity,
                    packageName + ".fileProvider",
                    file
                )
            val intent = Intent(this@BaseActivity, CameraActivity::class.java).apply {
                data = uri
            }
            startActivity(intent)
            // The callback is registered through a static setter right after startActivity. That
            // call returns before CameraActivity is created, so the callback is set before the
            // camera can report.
            CameraActivity.setCameraCall(object : CameraCallBack {
                override fun success(data: Intent?) {
                    // The returned intent is ignored; the caller receives the path built above and
                    // the same timestamp.
                    cameraCall(file.path, timpData)
                }

                override fun failure() {
                    LogUtils.e( "CameraActivity -> failure ..." )
                }
            })
            alertDialog.dismiss()
        }
        alertDialog.setOnclickListener(R.id.tv_dialog_choose_gallery) {
            val intent = Intent(this@BaseActivity, GalleryActivity::class.java)
            startActivity(intent)
            // The gallery result string is passed to the caller unchanged.
            GalleryActivity.setGalleryCall(object : GalleryCallBack {

                override fun success(res: String) {
                    gallery(res)
                }

                override fun failure() {
                    LogUtils.e( "GalleryActivity -> failure ..." )
                }
            })
            alertDialog.dismiss()
        }
        alertDialog.setOnclickListener(R.id.btn_dialog_picture_cancel) {
            // Cancel only dismisses; none of the caller's lambdas run.
            alertDialog.dismiss()
        }
    }

    fun openDialogAlert(
        text: String = this.getString(R.string.text),
        button: String = this.getString(R.string.retrun),
        callback: () -> Unit
    ) {
        // Not cancelable. Cancel just dismisses, while confirm runs callback and then dismisses;
        // both clicks go through the throttled listener.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_prompt)
            .show()
        alertDialog.setCancelable(false)
        val cancelBtn = alertDialog.getView<Button>(R.id.btn_prompt_cancel)
        val confirmBtn = alertDialog.getView<Button>(R.id.btn_prompt_determine)
        val promptDetail = alertDialog.getView<TextView>(R.id.tv_prompt_text)
        promptDetail?.text = text
        confirmBtn?.text = button
        cancelBtn?.setOnClickListenerWithThrottle {
            alertDialog.dismiss()
        }
        confirmBtn?.setOnClickListenerWithThrottle {
            callback()
            alertDialog.dismiss()
        }
    }

    fun openDialogAlert2(
        title: String = this.getString(R.string.bind_message),
        text: String = this.getString(R.string.text),
        btnText: String = this.getString(R.string.cancel),
        okText: String = this.getString(R.string.ok),
        cancelable: Boolean = true,
        refuseCall: () -> Unit,
        callback: () -> Unit,
    ) {
        // cancelable defaults to true. The cancel button runs refuseCall before dismissing.
        // Confirm dismisses first and then runs callback, so the dialog is already closing when
        // callback runs.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_prompt_2)
            .show()
        val cancelBtn = alertDialog.getView<Button>(R.id.btn_prompt_cancel)
        val confirmBtn = alertDialog.getView<Button>(R.id.btn_prompt_determine)
        val promptDetail = alertDialog.getView<TextView>(R.id.tv_prompt_text)
        val titleDetail = alertDialog.getView<TextView>(R.id.tv_common_title)
        //默认true
        alertDialog.setCancelable(cancelable)
        titleDetail?.text = title
        promptDetail?.text = text
        cancelBtn?.text = btnText
        confirmBtn?.text = okText
        cancelBtn?.setOnClickListener {
            refuseCall()
            alertDialog.dismiss()
        }
        confirmBtn?.setOnClickListener {
            alertDialog.dismiss()
            callback()
        }
    }

    fun openCommonStyleAlert(
        text: String = this.getString(R.string.password_all),
        subtitle: String = this.getString(R.string.subtitle),
        buttonText: String = this.getString(R.string.unlock_close),
        callback: (type: Int) -> Unit,
    ) {
        // Touching outside does not close it. The single button passes 1, the only value this
        // dialog ever sends to callback.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_common_style)
            .show()
        alertDialog.setCanceledOnTouchOutside(false)
        val tvTitle = alertDialog.getView<TextView>(R.id.tv_common_title)
        val tvSubTitle = alertDialog.getView<TextView>(R.id.tv_common_content)
        val btnSure = alertDialog.getView<TextView>(R.id.tv_common_sure)
        tvTitle?.text = text
        tvSubTitle?.text = subtitle
        btnSure?.text = buttonText
        btnSure?.setOnClickListener {
            callback(1)
            alertDialog.dismiss()
        }
    }

    fun openCommonAlert(
        text: String = this.getString(R.string.looking),
        subtitle: String = this.getString(R.string.subtitle),
        buttonText: String = this.getString(R.string.buttonText),
        visible: Int = View.GONE,
        callback: () -> Unit
    ) {
        // visible is applied to the cancel button as is; the default GONE leaves a one-button
        // dialog.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_common)
            .show()
        val title = alertDialog.getView<TextView>(R.id.tv_common_title)
        val subTitle = alertDialog.getView<TextView>(R.id.tv_common_subtitle)
        val btnSure = alertDialog.getView<Button>(R.id.btn_common_sure)
        val btnCancel = alertDialog.getView<Button>(R.id.tv_common_cancel)
        title?.text = text
        subTitle?.text = subtitle
        btnSure?.text = buttonText
        btnCancel?.visibility = visible
        btnCancel?.setOnClickListener {
            alertDialog.dismiss()
        }
        btnSure?.setOnClickListener {
            callback()
            alertDialog.dismiss()
        }
    }

    /**
     * 重载
     */
    fun openCommonAlertByContext(
        activity: Activity,
        text: String = this.getString(R.string.looking),
        subtitle: String = this.getString(R.string.subtitle),
        buttonText: String = this.getString(R.string.buttonText),
        visible: Int = View.GONE,
        callback: () -> Unit,
    ) {
        // Built on the passed activity, but the default strings still come from this activity's
        // resources.
        val alertDialog = AlertDialog.Builder(activity)
            .setContentView(R.layout.dialog_common)
            .show()
        val title = alertDialog.getView<TextView>(R.id.tv_common_title)
        val subTitle = alertDialog.getView<TextView>(R.id.tv_common_subtitle)
        val btnSure = alertDialog.getView<Button>(R.id.btn_common_sure)
        val btnCancel = alertDialog.getView<Button>(R.id.tv_common_cancel)
        title?.text = text
        subTitle?.text = subtitle
        btnSure?.text = buttonText
        btnCancel?.visibility = visible
        btnCancel?.setOnClickListener {
            alertDialog.dismiss()
        }
        btnSure?.setOnClickListener {
            callback()
            alertDialog.dismiss()
        }
    }

    fun openTransferAlert(watchID: Long, oldWatch: String, newWatch: String, callback: () -> Unit) {
        // Not cancelable. Cancel only dismisses, and next runs callback and then dismisses.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_transfer)
            .show()
        //扩大弹窗的宽度
        val window = alertDialog.getWindow()!!
        val params = window.getAttributes()
        // The width is the device width minus DensityUtils.dp2px(this, 52f), and the window is
        // centered.
        params.width = DensityUtils.deviceWidth(this) - DensityUtils.dp2px(this, 52f)
        params.gravity = Gravity.CENTER
        alertDialog.getWindow()?.setAttributes(params)
        alertDialog.setCancelable(false)
        val oldUid = alertDialog.getView<TextView>(R.id.tv_transfer_old)
        val newUid = alertDialog.getView<TextView>(R.id.tv_transfer_new)
        val btnNext = alertDialog.getView<Button>(R.id.btn_next)
        val cancle = alertDialog.getView<Button>(R.id.tv_common_cancle)
        oldUid?.text = getString(R.string.old_uid, watchID)
        // newWatch must parse as an Int, otherwise toInt throws here. watchID is formatted as a
        // Long.
        newUid?.text = getString(R.string.new_uid, newWatch.toInt())
        cancle?.setOnClickListener {
            alertDialog.dismiss()
        }
        btnNext?.setOnClickListener {
            callback()
            alertDialog.dismiss()
        }
    }

    fun openInputAlert(
        text: String = this.getString(R.string.add_guardian),
        button: String = this.getString(R.string.ok),
        hint: String = this.getString(R.string.guardian_id),
        isChat: Boolean = false,
        showTips: String = "",
        callback: (id: String) -> Unit,
    ) {
        // isChat switches the field between plain text and numeric input, and an empty showTips
        // hides the tip line.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_common_input)
            .show()
        alertDialog.setCancelable(false)
        val cancelBtn = alertDialog.getView<Button>(R.id.btn_input_cancle)
        val confirmBtn = alertDialog.getView<Button>(R.id.btn_input_determine)
        val textView = alertDialog.getView<TextView>(R.id.tv_input_title)
        textView?.text = text
        confirmBtn?.text = button
        val etInput = alertDialog.getView<EditText>(R.id.et_input_id)
        val tv_Tip = alertDialog.getView<TextView>(R.id.tv_tip)
        etInput?.hint = hint
        tv_Tip?.visibility = if (showTips.isEmpty()) View.GONE else View.VISIBLE
        tv_Tip?.text = showTips

        etInput?.inputType = if (isChat) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_NUMBER
        cancelBtn?.setOnClickListener {
            alertDialog.dismiss()
        }
        confirmBtn?.setOnClickListener {
            // If the field is missing, the null text becomes the string "null", which is not
            // empty.
            val input = etInput?.text.toString()
            // Empty input is rejected only outside chat mode, with a toast that uses the
            // guardian_id string rather than the hint argument. In chat mode an empty string
            // reaches callback.
            if (!isChat && input.isEmpty()) {
                toast(getString(R.string.guardian_id), Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            callback(input)
            alertDialog.dismiss()
        }
    }

    /**
     * 绑定手机号弹窗
     *
     */
    fun openInputTelAlert(
        title: String = "设置手机号",
        text: String = "手机号码将作为绑定手表的监护人号码和手表联系人号码,请正确填写",
        hint: String = "请输入手机号",
        callback: (id: String, alertDialog: AlertDialog) -> Unit,
    ) {
        // Confirm never dismisses; callback receives the dialog, so the caller decides when to
        // close it. Not cancelable, and none of the shown views dismisses it.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_common_input_tel)
            .show()
        alertDialog.setCancelable(false)
        val confirmBtn = alertDialog.getView<Button>(R.id.btn_input_tel)
        val textView = alertDialog.getView<TextView>(R.id.tv_input_tel)
        val tv_Tip = alertDialog.getView<TextView>(R.id.tv_input_text)
        val etInput = alertDialog.getView<EditText>(R.id.et_input_tel)
        textView?.text = title
        tv_Tip?.text = text
        etInput?.hint = hint
        confirmBtn?.setOnClickListener {
            val input = etInput?.text.toString()
            // Only empty input is rejected here; the number format is not checked.
            if (input.isEmpty()) {
                toast("请输入手机号")
                return@setOnClickListener
            }
            callback(input, alertDialog)
        }
    }

    fun openTemperatureAlert(
        callback: (id: String) -> Unit,
    ) {
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_input_temperature)
            .show()
        alertDialog.setCancelable(false)
        val cancelBtn = alertDialog.getView<Button>(R.id.btn_temperature_cancel)
        val confirmBtn = alertDialog.getView<Button>(R.id.btn_temperature_determine)
        val etInput = alertDialog.getView<EditText>(R.id.et_temperature)

        cancelBtn?.setOnClickListener {
            alertDialog.dismiss()
        }
        confirmBtn?.setOnClickListener {
            // The input is trimmed first, so whitespace-only input counts as empty and is
            // rejected.
            val input = etInput?.text?.trim().toString()
            if (TextUtils.isEmpty(input)) {
                toast("请输入温度校准值", Toast.LENGTH_SHORT)
                return@setOnClickListener
            }
            callback(input)
            alertDialog.dismiss()
        }

    }


    /**
     * 支付弹窗
     */
    fun openPayAlert(
        goods: String,
        price: String,
        wechat: Int = View.VISIBLE,
        alipay: Int = View.VISIBLE,
        title: String = "支付中心",
        text: String = "商品",
        urlShow: Boolean = false,
        urlClick: () -> Unit,
        alipayCall: () -> Unit,
        wechatCall: () -> Unit,
    ) {
        // wechat and alipay are View visibility constants applied directly to the two buttons.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_pay)
            .show()
        val goodDetail = alertDialog.getView<TextView>(R.id.tv_common_goods)
        val goodTitle = alertDialog.getView<TextView>(R.id.tv_common_goods_title)
        val priceDetail = alertDialog.getView<TextView>(R.id.tv_common_price)
        val btnWeChat = alertDialog.getView<Button>(R.id.btn_wechat_pay)
        val btnAlipay = alertDialog.getView<Button>(R.id.btn_alipay_pay)
        val llDiamond = alertDialog.getView<LinearLayout>(R.id.ll_diamond)
        // urlShow toggles the ll_diamond row. The tv_url click is throttled and does not dismiss.
        llDiamond?.visibility = if (urlShow) View.VISIBLE else View.GONE
        val tvUrl = alertDialog.getView<TextView>(R.id.tv_url)
        tvUrl?.setOnClickListenerWithThrottle {
            urlClick()
        }

        goodTitle?.text = title
        // With text "A" and goods "B" this shows "A:  B", with two spaces.
        goodDetail?.text = "$text:  $goods"
        priceDetail?.text = price
        btnWeChat?.visibility = wechat
        btnAlipay?.visibility = alipay
        btnWeChat?.setOnClickListener {
            // Each payment button dismisses before running its callback.
            alertDialog.dismiss()
            wechatCall()
        }
        btnAlipay?.setOnClickListener {
            alertDialog.dismiss()
            alipayCall()
        }
    }

    fun openDialogAlert1(
        text: String = this.getString(R.string.text),
        disButton: String? = this.getString(R.string.cancel),
        button: String = this.getString(R.string.ok),
        isVisible: Boolean = true,
        callback: (flag: Boolean) -> Unit,
    ) {
        // Not cancelable. Both buttons report through one callback: false for cancel, true for
        // confirm.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_prompt)
            .show()
        alertDialog.setCancelable(false)
        val btnCancel = alertDialog.getView<Button>(R.id.btn_prompt_cancel)
        val btnSure = alertDialog.getView<Button>(R.id.btn_prompt_determine)
        val title = alertDialog.getView<TextView>(R.id.tv_prompt_text)
        btnCancel?.visibility = if (isVisible) View.VISIBLE else View.GONE
        // A null or empty disButton keeps the cancel text from the layout.
        if (!disButton.isNullOrEmpty()) {
            btnCancel?.text = disButton
        }
        title?.text = text
        btnSure?.text = button
        btnCancel?.setOnClickListener {
            callback(false)
            alertDialog.dismiss()
        }
        btnSure?.setOnClickListener {
            callback(true)
            alertDialog.dismiss()
        }
    }

    fun openCommonNewAlert(
        text: String = this.getString(R.string.looking),
        subtitle: SpannableString? = null,
        buttonText: String = this.getString(R.string.buttonText),
        visible: Int = View.GONE,
        callback: () -> Unit,
    ): AlertDialog {
        // Returns the dialog so the caller can dismiss it later. visible applies to both the
        // cancel button and the spacer, and a null subtitle clears that text.
        val alertDialog = AlertDialog.Builder(this)
            .setContentView(R.layout.dialog_common_orientation)
            .show()
        val title = alertDialog.getView<TextView>(R.id.tv_common_title)
        val subTitle = alertDialog.getView<TextView>(R.id.tv_common_subtitle)
        val btnSure = alertDialog.getView<TextView>(R.id.btn_common_sure)
        val btnCancel = alertDialog.getView<TextView>(R.id.tv_common_cancel)
        val space = alertDialog.getView<View>(R.id.view_space)
        title?.text = text
        subTitle?.text = subtitle
        btnSure?.text = buttonText
        btnCancel?.visibility = visible
        space?.visibility = visible
        btnCancel?.setOnClickListener {
            alertDialog.dismiss()
        }
        btnSure?.setOnClickListener {
            callback()
            alertDialog.dismiss()
        }
        return alertDialog
    }

    fun showLoading(isCancel: Boolean = true) {
        // The first call creates the shared Loading instance lazily; later calls reuse it.
        mAlert.startPregress(isCancel)
    }

    /**
     * 重载
     */
    fun showLoading(isCancel: Boolean = true, callback: () -> Unit) {
        // The callback is handed to the same shared Loading instance.
        mAlert.startPregress(isCancel, callback)
    }

    fun dismissLoading() {
        mAlert.stopPregress()
    }

    fun setCancelable() {
        // Always sets the loading dialog to not cancelable; calling this first creates mAlert if
        // it does not exist yet.
        mAlert.setCancelable(false)
    }

    fun getMLayoutStatusView(): MultipleStatusView? {
        return mLayoutStatusView
    }

    fun setMLayoutStatusView(mLayoutStatusView: MultipleStatusView?) {
        // Setting the view after onCreate does not attach the retry listener, because initListener
        // has already run.
        this.mLayoutStatusView = mLayoutStatusView
    }

}
