/*
 * Lets the user edit their profile: nickname, gender, birthday and avatar. resetUI fills the
 * screen from values stored in KVUtil. A new avatar goes through the picture chooser and UCrop,
 * then onActivityResult compresses it and uploads it with AliyunUtils, which is set up from the
 * OSS credentials in viewModel.oss. save checks the input and calls viewModel.updateUserinfo. On
 * success the observer writes the values back to KVUtil and posts StockLiveData, which makes
 * resetUI run again. getOss_2 must have delivered credentials before an upload, because both
 * folder and the AliyunUtils config come from that response.
 */
package com.pelletra.me.ui.activity


import com.therouter.router.Route
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.PhotoViewActivity
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.DialogBaBy
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.GetPathFromUri
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.PictureHandleUtils
import com.pelletra.me.R
import com.pelletra.me.viewmodel.MeViewModel
import com.pelletra.me.viewmodel.StockLiveData
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.yalantis.ucrop.UCrop

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/info")
class InfoActivity : BaseActivity() {

    internal val viewModel: MeViewModel by viewModel()

    /**
     * Created on first use, which is either the config call in the oss observer or an avatar
     * upload.
     */
    private val aliyunUtils: AliyunUtils by lazy {
        AliyunUtils.init()
    }

    /**
     * OSS folder prefix from the latest Oss response. While it is empty, objectKey becomes
     * "/<name>.jpg".
     */
    private var folder = ""
    /**
     * Empty means no new avatar in this session. It is set after a crop, cleared when the upload
     * fails, and read by the viewer and by save.
     */
    internal var objectKey = ""
    /**
     * Gender code sent to the server: 1 or 2 for the two named options, 3 otherwise.
     */
    private var sex = 3

    internal val options = RequestOptions()
        .fallback(com.pelletra.baselib.R.drawable.avatar)
        .error(com.pelletra.baselib.R.drawable.avatar)

    /**
     * Assigned in initTimePicker from initView, so the birthday click must not fire before
     * initView runs.
     */
    private lateinit var pvTime: TimePickerView

    //头像
    internal val civAvatar: CircleImageView by lazy {
        findViewById(R.id.civ_avatar)
    }

    //修改昵称
    private val rlModifyNick: RelativeLayout by lazy {
        findViewById(R.id.rl_modify_nick)
    }

    private val llUsername: LinearLayout by lazy {
        findViewById(R.id.ll_username)
    }

    private val tvUsername: EditText by lazy {
        findViewById(R.id.tv_username)
    }

    private val tvId: TextView by lazy {
        findViewById(R.id.tv_id)
    }

    //修改账号
    private val tvUserPhone: TextView by lazy {
        findViewById(R.id.tv_user_phone)
    }

    //性别
    internal val tvUserSex: TextView by lazy {
        findViewById(R.id.tv_user_sex)
    }

    //生日
    private val tvUserBirthday: TextView by lazy {
        findViewById(R.id.tv_user_birthday)
    }

    private val btnMeSave: Button by lazy {
        findViewById(R.id.btn_me_save)
    }

    override fun layoutId(): Int {
        return R.layout.activity_info
    }

    override fun initData() {
        // Asks for OSS credentials early, so an upload right after cropping has a configured
        // client.
        viewModel.getOss_2()
        resetUI()
    }

    override fun initView() {
        initTimePicker()
        civAvatar.setOnClickListenerWithThrottle {
            // The first two callbacks each ask for OSS credentials again before cropping, so a
            // fresh token is configured before the cropped image is uploaded. The third callback
            // opens the full-size viewer.
            openPictureChooseAlert({ picPath, _ ->
                viewModel.getOss_2()
                val destinationUri = Uri.fromFile(File(picPath))
                Ucrop.startUCrop(this@InfoActivity, destinationUri)
            }, { picPath ->
                viewModel.getOss_2()
                val destinationUri = Uri.fromFile(File(picPath))
                Ucrop.startUCrop(this@InfoActivity, destinationUri)
            }, {
                // With no new avatar this session, the stored key is shown. For example, objectKey
                // "" gives Constants.OSS + KVUtil "avatar".
                val path =
                    if (objectKey == "") Constants.OSS + KVUtil.getString("avatar") else Constants.OSS + objectKey
                val intent = Intent(this, PhotoViewActivity::class.java)
                intent.putExtra("url", path)
                startActivity(intent)
            }, false, true)
        }
        rlModifyNick.setOnClickListenerWithThrottle {
            startActivity(ModifyInfoActivity::class.java)
        }
        tvUserSex.setOnClickListenerWithThrottle {
            val s = tvUserSex.text.toString()
            // The current text is passed as the preselected value. The callback writes only the
            // label, and save maps that label back to a code.
            val dialog = DialogBaBy(
                this@InfoActivity, "性别", Constants.SEX, s
            ) {
                tvUserSex.text = it
            }
            dialog.show()
        }
        tvUserBirthday.setOnClickListenerWithThrottle {
            // The clicked view is handed to the picker, whose callback casts it to TextView and
            // writes the date into it.
            pvTime.show(it)
        }
        btnMeSave.setOnClickListenerWithThrottle {
            save()
        }
        // Always hides the keyboard. It returns true only for an Enter key event; when the IME
        // action comes with a null event, it returns false.
        tvUsername.setOnEditorActionListener { _, _, event ->
            tvUsername.clearFocus()
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(tvUsername.windowToken, 0)
            event?.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    override fun start() {
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.info))
            .builder()
    }

    override fun observe() {
        viewModel.oss.observe(this, object : BaseStateObserver<Oss>() {
            // Keeps the folder for building object keys and reconfigures the uploader with the new
            // temporary credentials. On failure the old values stay in place.
            override fun getRespSuccess(result: Oss) {
                folder = result.folder
                aliyunUtils.config(
                    this@InfoActivity,
                    result.accessKeyId,
                    result.accessKeySecret,
                    result.securityToken,
                    result.endpoint,
                    result.bucket
                )
            }

            override fun getRespFailed(msg: String) {
            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            // Mirrors the saved values into KVUtil so that resetUI and other screens read them.
            // The birthday is stored in the slash form shown on screen.
            override fun getRespSuccess(data: Any) {
                toast("保存成功")
                KVUtil.put("username", tvUsername.text.toString())
                KVUtil.put("avatar", objectKey)
                KVUtil.put("GENDER", sex)
                KVUtil.put("BIRTH", tvUserBirthday.text.toString())
                // Tells every StockLiveData observer, this screen included, to reload.
                StockLiveData.get().postValue("")
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
        // Any post, from here or elsewhere, refills the fields from KVUtil.
        StockLiveData.get().observe(this) {
            resetUI()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun resetUI() {
        val path = Constants.OSS + KVUtil.getString("avatar")
        tvUsername.setText(KVUtil.getString("username"))
        // inputLimit registers a watcher on every call, so each reload adds another one.
        inputLimit()
        tvId.text = KVUtil.getString("userId")
        tvUserPhone.text = "${KVUtil.getString("tel")}"
        // A missing value defaults to 1. Any code other than 1 or 2, including 3, shows empty
        // text, which save maps back to 3.
        val intSex = KVUtil.getInt("GENDER", 1)
        tvUserSex.text = when (intSex) {
            1 -> "男"
            2 -> "女"
            else -> ""
        }
        // Stored dates use "-" and are shown with "/". For example, "1990-05-01" becomes
        // "1990/05/01", and save converts it back.
        val s1 = (KVUtil.getString("BIRTH") ?: "").replace("-", "/")
        tvUserBirthday.text = s1
        Glide.with(this).load(path).apply(options).into(civAvatar)
    }

    private fun inputLimit() {
        tvUsername.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // The Boolean result is ignored here. In save, a true result stops the save.
                CommonUtils.applyInputFilterWithToast(s.toString())
            }

        })
    }

    private fun save() {
        // Moves focus from the EditText to its container before the text is read.
        llUsername.isFocusable = true
        llUsername.isFocusableInTouchMode = true
        llUsername.requestFocus()
        val username = tvUsername.text.toString().trim()
        val birthday = tvUserBirthday.text.toString()
        if (TextUtils.isEmpty(username)) {
            toast("请输入昵称")
            return
        }
        if (CommonUtils.applyInputFilterWithToast(username)) {
            return
        }
        // An empty key means no upload, or a failed one. The stored key is sent instead, so the
        // server keeps the current avatar.
        if (TextUtils.isEmpty(objectKey)) {
            // 头像未改变
            objectKey = KVUtil.getString("avatar") ?: ""
        }
        val s = tvUserSex.text.toString()
        sex = when (s) {
            "男" -> 1
            "女" -> 2
            else -> 3
        }
        // Converts the birthday back to dash form, e.g. "1990/05/01" becomes "1990-05-01".
        viewModel.updateUserinfo(objectKey, username, sex, birthday.replace("/", "-"))
    }

    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar.set(year, month, date) with a zero-based month, giving 1 January 1970 as the
        // earliest selectable day.
        startDate[1970, 0] = 1
        // Same instance as selectedDate, so the range ends today and the picker opens on today.
        // setType below shows only year, month and day.
        val endDate = selectedDate
        //时间选择器
        pvTime = TimePickerBuilder(this) { date, v ->
            val format = SimpleDateFormat("yyyy/MM/dd")
            (v as TextView).text = format.format(date)
        }.setType(
            booleanArrayOf(
                true,
                true,
                true,
                false,
                false,
                false
            )
        )
            .isDialog(true)
            .setItemVisibleCount(6)
            .setTitleBgColor(Color.parseColor("#EEEEEE")) //标题背景颜色
            .setSubmitColor(Color.parseColor("#FF921B")) //确定按钮文字颜色
            .setCancelColor(Color.parseColor("#666666")) //取消按钮文字颜色
            .setTextColorOut(Color.parseColor("#CCCCCC"))
            .setTextColorCenter(Color.parseColor("#666666"))
            .setLineSpacingMultiplier(2.5f)
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setTitleSize(16)
            .setContentTextSize(15)
            .isAlphaGradient(true)
            .build()
        // Non-null only because of isDialog(true). The container is stretched full width at the
        // bottom, with a slide animation and light dimming.
        val dialog = pvTime.dialog
        dialog?.let {
            val mLayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            mLayoutParams.leftMargin = 0
            mLayoutParams.rightMargin = 0
            pvTime.dialogContainerLayout.layoutParams = mLayoutParams
            dialog.window?.run {
                setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim) //修改动画样式
                setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                setDimAmount(0.3f)
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful crop results continue; cancelled or other results are ignored.
        if (UCrop.REQUEST_CROP == requestCode && Activity.RESULT_OK == resultCode) {
            val uri = UCrop.getOutput(data!!)
            lifecycleScope.launch {
                val pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                // Upload copies live in <app external pictures>/upload. If that directory is
                // unavailable, the path starts with "null".
                val dir = File(pictures?.absolutePath + File.separator + "upload" + File.separator)
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                // A nanoTime file name, e.g. ".../upload/123456789.jpg", keeps successive crops
                // from overwriting each other.
                val s = dir.absolutePath + "/" + System.nanoTime() + ".jpg"
                val uriPath = withContext(Dispatchers.IO) { GetPathFromUri.getPath(this@InfoActivity, uri!!) }
                // Compression runs off the main thread. The result is checked below, where "1"
                // means success.
                val compressResult = withContext(Dispatchers.IO) { PictureHandleUtils.compressPicture(uriPath, s, 50) }
                // Set before the upload finishes, so tapping save during the upload already sends
                // the new key. For example, folder "abc" gives "abc/123456789.jpg".
                objectKey = folder + "/" + File(s).name
                //判断是否压缩成功
                if ("1" == compressResult) {
                    // On success the avatar is reloaded from its OSS URL on lifecycleScope's main
                    // dispatcher.
                    aliyunUtils.upload(s, objectKey, { _ ->
                        lifecycleScope.launch {
                            Glide.with(this@InfoActivity)
                                .load(Constants.OSS + objectKey)
                                .apply(options)
                                .into(civAvatar)
                        }
                    }, {
                        // Clearing the key on failure makes save fall back to the stored avatar.
                        lifecycleScope.launch {
                            withContext(Dispatchers.Main) {
                                toast("头像上传失败")
                                objectKey = ""
                            }
                        }
                    })
                } else {
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            toast("头像上传失败")
                            objectKey = ""
                        }
                    }
                }
            }
        }
    }

}
