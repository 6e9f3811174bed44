/*
 * Shows and edits a child's profile for one watch account, either creating the binding or updating
 * an existing one depending on `status`. In modify mode it requests the stored profile, fills the
 * form and keeps the decrypted watch number, so that an unchanged, masked display still submits
 * the real number. Row clicks open one picker dialog at a time, or open phone-entry screens whose
 * results come back through onActivityResult. The cropped avatar also comes back there; it is
 * compressed and uploaded with credentials from the OSS observer before its key becomes objectKey.
 * Saving validates the form and calls bind or update, and on success it notifies listeners and
 * returns to the main screen.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.PhotoViewActivity
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.DialogBaBy
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.GetPathFromUri
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.PictureHandleUtils
import com.pelletra.common.utils.ToastUtil
import com.pelletra.home.R
import com.pelletra.home.entity.BabyInfo
import com.pelletra.home.viewmodel.ContactsViewModel
import com.pelletra.home.viewmodel.HomeViewModel
import com.pelletra.home.viewmodel.StateLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.therouter.TheRouter
import com.yalantis.ucrop.UCrop

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 宝贝详情修改
 */
@Route(path = "home/baby/details")
class BabyDetailsActivity : BaseActivity(), View.OnClickListener {
    /**
     * When 1, avatar editing is allowed whatever the admin flag says: initData applies it outside
     * modify mode, and resetUI applies it again after the admin check, so it overrides a non-admin
     * result.
     */
    @JvmField
    var scanFirst = 0
    /**
     * Gates avatar changes in onClick and is passed to the picture chooser; it stays false until
     * initData or resetUI sets it, so in add mode without scanFirst 1 the avatar cannot be
     * changed.
     */
    private var tag = false
    /**
     * Account id shown in the IMEI row, sent with every save, used for loading in modify mode and
     * posted on EventBus after a successful save.
     */
    @JvmField
    var waAcctId = ""
    /**
     * "modify" loads the existing profile in initData; "add" makes saving call bind and post true
     * to StateLiveData; any other value saves through update without loading anything first.
     */
    @JvmField
    var status = ""
    /**
     * Only sent with bind in add mode; update does not take it.
     */
    @JvmField
    var relation = ""
    /**
     * Avatar object key: submitted as is with every save, and prefixed with Constants.OSS for
     * display and preview. Empty until a profile loads or an upload succeeds.
     */
    var objectKey = ""
    /**
     * Folder from the OSS credential response, used as the prefix of each new upload key.
     */
    private var folder = ""
    /**
     * Shared option buffer for the numeric pickers; each row click clears and refills it before
     * building its dialog, so the same instance backs every numeric picker.
     */
    private val list = mutableListOf<String>()
    private var babyInfo: BabyInfo? = null

    // 当前唯一存在的弹窗
    private var activeDialog: DialogBaBy? = null

    /**
     * Loads the profile (baby) and performs bind/update (data).
     */
    private val viewModel by viewModel<HomeViewModel>()
    /**
     * Only supplies OSS upload credentials through getOss_2 and its oss LiveData.
     */
    private val model by viewModel<ContactsViewModel>()
    /**
     * Created on first use; it must be configured by the oss observer before an upload can use the
     * credentials.
     */
    private val aliyunUtils: AliyunUtils by lazy {
        AliyunUtils.init()
    }

    private val msvBaby by lazy { findViewById<MultipleStatusView>(R.id.msv_baby) }

    /* bind 布局 */
    private val civBabyAvatar by lazy { findViewById<CircleImageView>(R.id.civ_baby_avatar) }
    private val civBabyEditor by lazy { findViewById<ImageView>(R.id.civ_baby_editor) }
    private val tvBabyImei by lazy { findViewById<TextView>(R.id.tv_baby_imei) }
    private val tvBabyName by lazy { findViewById<EditText>(R.id.tv_baby_name) }
    private val rlSex by lazy { findViewById<RelativeLayout>(R.id.rl_sex) }
    private val tvBabySex by lazy { findViewById<TextView>(R.id.tv_baby_sex) }
    private val rlAge by lazy { findViewById<RelativeLayout>(R.id.rl_age) }
    private val tvBabyAge by lazy { findViewById<TextView>(R.id.tv_baby_age) }
    private val rlWatchPhone by lazy { findViewById<RelativeLayout>(R.id.rl_watch_phone) }
    private val tvWatchPhone by lazy { findViewById<TextView>(R.id.tv_watch_phone) }
    private val rlFamilyPhone by lazy { findViewById<RelativeLayout>(R.id.rl_family_phone) }
    private val tvFamilyPhone by lazy { findViewById<TextView>(R.id.tv_family_phone) }
    private val rlHeight by lazy { findViewById<RelativeLayout>(R.id.rl_height) }
    private val tvBabyHeight by lazy { findViewById<TextView>(R.id.tv_baby_height) }
    private val rlWeight by lazy { findViewById<RelativeLayout>(R.id.rl_weight) }
    private val tvBabyWeight by lazy { findViewById<TextView>(R.id.tv_baby_weight) }
    private val rlStep by lazy { findViewById<RelativeLayout>(R.id.rl_step) }
    private val tvBabyStep by lazy { findViewById<TextView>(R.id.tv_baby_step) }
    private val btnBabySave by lazy { findViewById<Button>(R.id.btn_baby_save) }
    /**
     * Decrypted watch number; the field only ever shows a masked form. It is set by resetUI and by
     * the watch-phone screen result, and bind compares the field against it.
     */
    private var netWatchTel: String = ""

    override fun layoutId(): Int {
        return R.layout.activity_baby_details
    }

    /**
     * Credentials are requested up front so an upload can run as soon as a crop finishes; outside
     * modify mode nothing is loaded and scanFirst alone decides avatar permission.
     */
    override fun initData() {
        model.getOss_2()
        if (status == "modify") {
            viewModel.getBabyInfoV2(waAcctId)
        } else {
            if (scanFirst == 1)   tag =true
        }
    }

    /**
     * Every row goes through the throttled listener into onClick; the editor icon forwards to the
     * avatar so both share the permission check.
     */
    override fun initView() {
        setMLayoutStatusView(msvBaby)
        tvBabyImei.text = waAcctId
        rlWatchPhone.setOnClickListenerWithThrottle { onClick(it) }
        rlFamilyPhone.setOnClickListenerWithThrottle { onClick(it) }
        rlSex.setOnClickListenerWithThrottle { onClick(it) }
        rlAge.setOnClickListenerWithThrottle { onClick(it) }
        rlHeight.setOnClickListenerWithThrottle { onClick(it) }
        rlWeight.setOnClickListenerWithThrottle { onClick(it) }
        rlStep.setOnClickListenerWithThrottle { onClick(it) }
        civBabyAvatar.setOnClickListenerWithThrottle { onClick(it) }
        civBabyEditor.setOnClickListenerWithThrottle { civBabyAvatar.performClick() }
        btnBabySave.setOnClickListenerWithThrottle { onClick(it) }
        tvBabyName.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            // 特殊字符限制
            override fun afterTextChanged(s: Editable) {
                // The filter gets a String copy and its result is ignored, so this watcher never
                // changes the text; saving is blocked separately by the same check in bind.
                CommonUtils.applyInputFilterWithToast(s.toString())
            }

        })
    }

    override fun start() {

    }

    override fun initTitle() {
        // The bar's right "save" action runs the same bind() as the save button.
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.baby_details))
            .setRightTitle(getString(com.pelletra.baselib.R.string.save))
            .setRightOnClickListener { bind() }
            .builder()
    }
    /**
     * Keeps at most one picker open. The previous dialog's dismiss listener is removed before
     * dismissing it, and the new listener clears activeDialog only if it still points at itself,
     * so dismissing an older dialog never clears a newer reference.
     */
    private fun showDialogExclusive(dialog: DialogBaBy) {
        // 关闭之前的弹窗（如果存在且显示中）
        activeDialog?.let {
            if (it.isShowing) {
                it.setOnDismissListener(null) // 临时禁用 dismiss 监听，防止重复触发
                it.dismiss()
            }
        }
        // 设置新弹窗为活动弹窗
        activeDialog = dialog
        dialog.setOnDismissListener {
            if (activeDialog == dialog) {  // 确认是当前活动弹窗
                activeDialog = null    // 清理引用
            }
        }
        dialog.show()
    }
    /**
     * Validates in order name, filter, sex, age, stopping at the first failure with a toast;
     * height, weight and step are not checked and may be sent empty.
     */
    private fun bind() {
        val name = tvBabyName.text.trim().toString()
        val sex = tvBabySex.text.toString()
        val age = tvBabyAge.text.toString()

        // All whitespace is removed, so "138 1234 5678" is compared and submitted as
        // "13812345678".
        val watchPhone = tvWatchPhone.text.trim().replace(Regex("\\s+"),"")
        val familyPhone = tvFamilyPhone.text.trim().replace(Regex("\\s+"),"")
        val height = tvBabyHeight.text.toString()
        val weight = tvBabyWeight.text.toString()
        val step = tvBabyStep.text.toString()
        if (TextUtils.isEmpty(name)) {
            toast("请输入宝贝名称")
            return
        }

        // A true result means the name failed the special-character check and the save is
        // abandoned.
        if (CommonUtils.applyInputFilterWithToast(name)){
            return
        }

        if (TextUtils.isEmpty(sex)) {
            toast("请设置宝贝性别")
            return
        }

        if (TextUtils.isEmpty(age)) {
            toast("请设置宝贝年龄")
            return
        }

        // 未修改（原号码或脱敏号码）时提交原号码
        var _watchPhone =""
        // If the field still holds the plain or masked form of netWatchTel, the plain number is
        // sent; if the user entered a different number, that number is sent.
        if (watchPhone == netWatchTel ||  watchPhone == BaseUtil.strAnonymization(netWatchTel))  {
            _watchPhone  = netWatchTel
        }else{
            _watchPhone = watchPhone
        }

        // Only the add path passes relation; both paths send the current objectKey, which is empty
        // if no profile or upload has set it.
        if (status == "add") {
            viewModel.bind(
                name, objectKey, waAcctId, sex, age,
                _watchPhone, familyPhone, height, weight, step,relation
            )
        } else {
            viewModel.update(
                name, objectKey, waAcctId, sex, age,
                _watchPhone, familyPhone, height, weight, step,
            )
        }

    }

    override fun observe() {


        // Two view-model streams: data reports the save result and baby reports the loaded
        // profile; the dialog loader is used for saving, the status view for loading.
        viewModel.run {
            data.observe(this@BabyDetailsActivity, object : BaseStateObserver<Any>() {
                override fun getRespDataStart() {
                    showLoading()
                }

                override fun getRespSuccess(it: Any) {
                    toast("操作成功")
                    // add posts true and any other status posts false on the shared StateLiveData
                    // singleton.
                    if (this@BabyDetailsActivity.status == "add") {
                        StateLiveData.get().postValue(true)
                    } else {
                        StateLiveData.get().postValue(false)
                    }
                    // The account is stored only when no id is stored yet, so an existing stored
                    // id is kept.
                    val waActId = KVUtil.getString("waAcctId")
                    if (TextUtils.isEmpty(waActId)) {
                        KVUtil.put("waAcctId", waAcctId)
                    }


                    // Both posts are Strings, so String subscribers receive the account id and
                    // then "notice".
                    EventBus.getDefault().post(waAcctId)
                    EventBus.getDefault().post("notice")
                    // 统一跳转到首页
                    TheRouter.build("app/main").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()
                    finish()
                }

                override fun getRespDataEnd() {
                    dismissLoading()
                }
            })

            baby.observe(this@BabyDetailsActivity, object : BaseStateObserver<BabyInfo>() {
                override fun getRespDataStart() {
                    mLayoutStatusView?.showLoading()
                }

                // The form is filled before the profile is kept in babyInfo.
                override fun getRespSuccess(it: BabyInfo) {
                    resetUI(it)
                    babyInfo = it
                }

                override fun getRespDataEnd() {
                    mLayoutStatusView?.showContent()
                }

            })
        }
        // Only success has an effect: folder is recorded and the uploader is configured; a failure
        // leaves both as they were.
        model.oss.observe(this, object : BaseStateObserver<Oss>() {
            override fun getRespSuccess(it: Oss) {
                folder = it.folder
                aliyunUtils.config(
                    this@BabyDetailsActivity,
                    it.accessKeyId, it.accessKeySecret, it.securityToken, it.endpoint, it.bucket
                )
            }

            override fun getRespFailed(msg: String) {
            }
        })
    }

    /**
     * An ifAdmin of 2 disables both phone fields, which onClick then refuses to open, and turns
     * avatar editing off; any other value turns it on, and scanFirst 1 turns it back on in both
     * cases.
     */
    private fun resetUI(res: BabyInfo) {


        // 根据是否管理员来控制头像、手表号码和家庭网短号是否可修改
        if (res.ifAdmin == 2) {// 非管理员
            tvWatchPhone.isEnabled = false
            tvFamilyPhone.isEnabled = false
            tag = false
        } else {
            tag = true
        }
        if (scanFirst == 1)   tag =true
        tvBabyImei.text = res.waAcctId
        tvBabyName.setText(res.username)
        tvBabyAge.text = res.age

        // The plain number is kept for comparison and for the watch-phone screen; only the masked
        // form is displayed.
        netWatchTel = BaseUtil.decrypt(res.watchTel)
        tvWatchPhone.text =BaseUtil.decryptAndAnonymizationStr(res.watchTel)
        tvFamilyPhone.text = res.familyShortTel

        tvBabyHeight.text = res.height
        tvBabyWeight.text = res.weight
        tvBabyStep.text = res.step
        setImage(res.avatar)
        objectKey = res.avatar
        // Codes other than 1 and 2 leave the sex empty, so bind refuses to save until a sex is
        // picked.
        tvBabySex.text = when (res.sex) {
            1 -> "男"
            2 -> "女"
            else -> ""
        }
        objectKey = res.avatar

    }


    override fun onClick(v: View) {
        when (v.id) {
            // Both phone screens use request code 1110; onActivityResult tells their results apart
            // by which extra is present.
            R.id.rl_watch_phone -> {
                if (!tvWatchPhone.isEnabled) {
                    toast("你无权限修改手表号码")
                    return
                }
                tvBabyName.clearFocus()
                tvBabyName.clearFocus()
                // The watch-phone screen receives the plain number, not the masked text shown in
                // the row.
                TheRouter.build("home/add/watchPhone")
                    .withString("watch_phone", netWatchTel)
                    .navigation(this, 1110)
            }
            R.id.rl_family_phone -> {
                if (!tvFamilyPhone.isEnabled) {
                    toast("你无权限修改家庭网短号")
                    return
                }
                TheRouter.build("home/add/family")
                    .withString(
                        "family_phone",
                        tvFamilyPhone.text.toString()
                    ).navigation(this, 1110)
            }
            R.id.rl_sex -> {
                val babySex = tvBabySex.text.toString()
                showDialogExclusive(
                    DialogBaBy(
                        this@BabyDetailsActivity,
                        getString(R.string.sex),
                        Constants.SEX,
                        babySex
                    ) { tvBabySex.text = it }
                )


            }
            R.id.rl_age -> {
                list.clear()
                // Ages 3 to 100 inclusive, since until excludes 101.
                for (i in 3 until 101) {
                    list.add(i.toString())
                }
                val age = tvBabyAge.text.toString()
                // The current text is passed as the selection, and the chosen value is written
                // back into the row.
                showDialogExclusive(
                    DialogBaBy(
                        this,
                        getString(R.string.age),
                        list,
                        age,
                        { tvBabyAge.text = it }
                    )
                )

            }
            R.id.rl_height -> {
                list.clear()
                // Heights 45 to 205 inclusive.
                for (i in 45 until 206) {
                    list.add(i.toString())
                }
                val height = tvBabyHeight.text.toString()
                showDialogExclusive(
                    DialogBaBy(this, getString(R.string.height), list, height)
                    { tvBabyHeight.text = it }
                )

            }
            R.id.rl_weight -> {
                list.clear()
                // Weights 15 to 105 inclusive.
                for (i in 15 until 106) {
                    list.add(i.toString())
                }
                val weight = tvBabyWeight.text.toString()
                showDialogExclusive(
                    DialogBaBy(this, getString(R.string.weight), list, weight)
                    { tvBabyWeight.text = it }
                )

            }
            R.id.rl_step -> {
                list.clear()
                // Step values 15 to 80 inclusive.
                for (i in 15 until 81) {
                    list.add(i.toString())
                }
                val step = tvBabyStep.text.toString()
                showDialogExclusive(
                    DialogBaBy(this, getString(R.string.step), list, step)
                    { tvBabyStep.text = it }
                )

            }
            R.id.civ_baby_avatar -> {
                // 当管理员为非本人时，不可更改宝贝头像
                if (!tag) {
                    ToastUtil.show("您不是该宝贝的管理员,没有权限修改头像")
                    return
                }

                // The first two callbacks each receive a local path, request fresh credentials and
                // start cropping that file; the third opens a full-size preview of the current
                // avatar URL.
                openPictureChooseAlert({ picPath, _ ->
                    model.getOss_2()
                    val u = Uri.fromFile(File(picPath))
                    Ucrop.startUCrop(this,u)
                }, {
                    model.getOss_2()
                    val u = Uri.fromFile(File(it))
                    Ucrop.startUCrop(this,u)
                }, {
                    val intent = Intent(this@BabyDetailsActivity, PhotoViewActivity::class.java)
                    intent.putExtra("url", Constants.OSS + objectKey)
                    startActivity(intent)
                }, false, tag)
            }
            R.id.btn_baby_save -> bind()
        }
    }

    /**
     * Loads the avatar from Constants.OSS plus the key, falling back to the default avatar
     * drawable if loading fails.
     */
    fun setImage(url: String) {
        val options = RequestOptions()
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)
        Glide.with(this).load(Constants.OSS + url)
            .apply(options)
            .into(civBabyAvatar)
    }

    /**
     * Handles two results: a successful crop, which starts the compress-and-upload flow, and the
     * phone screens' result (code 1110 with result 1111).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 截取后的图片
        if (UCrop.REQUEST_CROP == requestCode && Activity.RESULT_OK == resultCode) {
            showLoading()
            // Loading stays up until the upload callback or the compression failure path dismisses
            // it.
            setCancelable()
            val resultUri = UCrop.getOutput(data!!)
            lifecycleScope.launch {
                val absolutePath =
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + File.separator + "upload" + File.separator
                val filePath = File(absolutePath)
                if (!filePath.exists()) {
                    filePath.mkdirs()
                }

                // 以纳秒时间戳命名
                val outputImagePath = "${filePath.absolutePath}/${System.nanoTime().toString()}.jpg"
                val path = withContext(Dispatchers.IO) {
                    GetPathFromUri.getPath(this@BabyDetailsActivity, resultUri!!)
                }
                val compress = withContext(Dispatchers.IO) {
                    // Compression runs off the main thread at quality 50; only a "1" result counts
                    // as success, anything else shows the failure toast.
                    PictureHandleUtils.compressPicture(path, outputImagePath, 50)
                }
                // The new key is folder plus the file name, so it stays empty-prefixed if the
                // OSS response has not arrived yet; it is used for upload and becomes objectKey,
                // for display and the save request, only once the upload succeeds.
                val newKey = folder + "/" + File(outputImagePath).name
                if ("1" == compress) {
                    aliyunUtils.upload(outputImagePath,
                        newKey,
                        {

                            // The upload callbacks relaunch on lifecycleScope so the UI work runs
                            // on the main thread; only success replaces objectKey, so a failed
                            // upload keeps the previous avatar key for saving.
                            lifecycleScope.launch {
                                dismissLoading()
                                objectKey = newKey
                                setImage(objectKey)
                                toast("图片上传成功")
                            }
                        },
                        {
                            lifecycleScope.launch {
                                withContext(Dispatchers.Main) {
                                    dismissLoading()
                                    toast("图片上传失败")
                                }
                            }
                        })
                } else {
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            dismissLoading()
                            toast("图片上传失败")
                        }
                    }
                }
            }
        } else if (1110 == requestCode && 1111 == resultCode) {
            // Each extra is checked separately because both phone screens return the same codes; a
            // watch number is stored in plain form and shown masked, as after loading.
            val familyPhone: String? = data?.getStringExtra("family_phone")
            if (familyPhone != null) tvFamilyPhone.text = familyPhone
            val watchPhone: String? = data?.getStringExtra("watch_phone")
            if (watchPhone != null) {
                netWatchTel = watchPhone
                tvWatchPhone.text = BaseUtil.strAnonymization(watchPhone)
            }
        }
    }
}
