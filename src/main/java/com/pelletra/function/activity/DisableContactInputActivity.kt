/*
 * Collects a contact's name and phone, plus an optional avatar, and submits them through the view
 * model's add call. Tapping the avatar requests OSS credentials and starts a crop. The cropped
 * image comes back in onActivityResult, where it is compressed off the main thread and uploaded to
 * produce objectKey. The oss observer sets folder and configures aliyunUtils, so the key built
 * after a crop depends on that response having arrived first. On a successful save, the trimmed
 * fields and objectKey go back to the caller with RESULT_OK.
 */
package com.pelletra.function.activity

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.EmojiInputFilter
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.GetPathFromUri
import com.pelletra.common.utils.PictureHandleUtils
import com.pelletra.function.R
import com.pelletra.function.viewmodel.CourseViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.yalantis.ucrop.UCrop
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class DisableContactInputActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_disable_input

    internal val viewModel by viewModel<CourseViewModel>()
    private val aliyunUtils by lazy { AliyunUtils.init() }
    /**
     * Falls back to an empty string when the extra is absent, and is passed to add unchanged.
     */
    private val waAcctId: String by lazy { intent?.getStringExtra("waAcctId") ?: "" }
    private val ivAddAvatar by lazy {
        findViewById<CircleImageView>(R.id.iv_add_avatar)
    }

    private val etContactorName by lazy {
        findViewById<EditText>(R.id.et_contactor_name)
    }

    private val etContactorPhone by lazy {
        findViewById<EditText>(R.id.et_contactor_phone)
    }

    private val btnSave by lazy {
        findViewById<Button>(R.id.btn_save)
    }

    private val btnDelete by lazy {
        findViewById<Button>(R.id.btn_delete)
    }

    /**
     * Created lazily on first use; save() resets the message each time before showing it.
     */
    private val loading by lazy { LoadView.init(this).setMessage("联系人保存中") }
    override fun initView() {
        btnSave.setOnClickListenerWithThrottle {
            save()
        }
        // Only adding is offered here, so the delete button is hidden unconditionally.
        btnDelete.visibility = View.GONE
        ivAddAvatar.setOnClickListenerWithThrottle {
            // Both chooser callbacks behave the same way, fetching OSS credentials and cropping
            // the chosen file; the third callback does nothing.
            openPictureChooseAlert(
                { picPath, _ ->
                    viewModel.getOss_2()
                    Ucrop.startUCrop(this, Uri.fromFile(File(picPath)))

                },
                { file ->
                    viewModel.getOss_2()
                    Ucrop.startUCrop(this, Uri.fromFile(File(file)))

                }, {
            })
        }

        // The emoji filter acts while typing, and the same check save() uses runs after every
        // edit. Its boolean result is ignored here, unlike in save().
        etContactorName.filters = arrayOf(EmojiInputFilter())
        etContactorName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                CommonUtils.applyInputFilterWithToast(s.toString())
            }
        })
    }

    override fun initData() {
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("添加联系人").builder()
    }

    override fun start() {
    }

    private fun save() {
        // Both values are trimmed, so input of only spaces counts as empty below.
        val name = etContactorName.text.trim().toString()
        val phone = etContactorPhone.text.trim().toString()

        // The checks run in order: empty name, then the name filter (true means reject), then
        // empty phone. The phone gets no format check.
        if (TextUtils.isEmpty(name)) {
            toast(getString(com.pelletra.baselib.R.string.disable_contactor_name_hint))
            return
        }

        if (CommonUtils.applyInputFilterWithToast(name)) {
            return
        }

        if (TextUtils.isEmpty(phone)) {
            toast(getString(com.pelletra.baselib.R.string.disable_contactor_phone_hint))
            return
        }
        loading.setMessage("联系人保存").startPregress()

        // objectKey is still empty if no avatar upload ever succeeded. The result of this call
        // arrives through the viewModel.data observer.
        viewModel.add(name, phone, objectKey, waAcctId)
    }


    override fun observe() {
        // Each credential response replaces folder and reconfigures the uploader used in
        // onActivityResult.
        viewModel.oss.observe(this, object : BaseStateObserver<Oss>() {
            override fun getRespSuccess(it: Oss) {
                folder = it.folder
                aliyunUtils.config(
                    this@DisableContactInputActivity,
                    it.accessKeyId,
                    it.accessKeySecret,
                    it.securityToken,
                    it.endpoint,
                    it.bucket
                )
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("操作成功")
                // The fields are read again at success time rather than carried over from save().
                val name = etContactorName.text.trim().toString()
                val phone = etContactorPhone.text.trim().toString()
                val intent = Intent()
                intent.putExtra("tel", phone)
                intent.putExtra("username", name)
                intent.putExtra("avatar", objectKey)

                setResult(RESULT_OK, intent)
                finish()
            }

            // Stops the spinner that save() started.
            override fun getRespDataEnd() {
                loading.stopPregress()
            }
        })
    }

    /**
     * Empty until the first OSS response arrives, which gives keys like "/123.jpg" for uploads
     * before then.
     */
    private var folder: String = ""
    /**
     * Changes only in the upload success callback, so a failed upload leaves the previous key in
     * place.
     */
    internal var objectKey: String = ""
    /**
     * The stored key is relative: Constants.OSS is prefixed to load it. ic_contactor is shown if
     * the load fails or the URL is null.
     */
    internal fun setImage(url: String) {
        val options =
            RequestOptions().fallback(com.pelletra.baselib.R.mipmap.ic_contactor)
                .error(com.pelletra.baselib.R.mipmap.ic_contactor)
        Glide.with(this).load(Constants.OSS + url)
            .apply(options)
            .into(ivAddAvatar)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only crop results are handled; any other request code only reaches super.
        when (requestCode) {
            UCrop.REQUEST_CROP -> {
                if (RESULT_OK == resultCode) {
                    showLoading()
                    setCancelable()
                    val resultUri = UCrop.getOutput(data!!)
                    // Compress the cropped picture and upload it to OSS
                    lifecycleScope.launch {
                        // Files go into an "upload" folder under the app's external pictures
                        // directory, which is created if missing.
                        val filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                        val path =
                            File("${filePath?.absolutePath}${File.separator}upload${File.separator}")
                        if (!path.exists()) {
                            path.mkdirs()
                        }
                        // nanoTime gives each crop a new file name. For example, folder "a" and
                        // file "123.jpg" yield the key "a/123.jpg".
                        val targetPath = path.absolutePath + "/" + System.nanoTime() + ".jpg"

                        // Resolving the path and compressing both run on the IO dispatcher to keep
                        // file work off the main thread.
                        val sourcePath = withContext(Dispatchers.IO) {
                            GetPathFromUri.getPath(this@DisableContactInputActivity, resultUri!!)
                        }
                        val result = withContext(Dispatchers.IO) {
                            // Quality 50 is passed to the compressor; only the string "1" is
                            // treated as success below.
                            PictureHandleUtils.compressPicture(
                                sourcePath,
                                targetPath,
                                50
                            )
                        }

                        // The key becomes objectKey only once the upload succeeds, so a failed
                        // or rejected upload keeps the previous key for save(); if no crop ever
                        // finished, it stays empty.
                        val newKey = folder + "/" + File(targetPath).name

                        if ("1" == result) {
                            aliyunUtils.upload(
                                targetPath,
                                newKey,
                                { _ ->
                                    lifecycleScope.launch {
                                        objectKey = newKey
                                        dismissLoading()
                                        setImage(objectKey)
                                        toast("图片上传成功")
                                    }
                                },
                                {
                                    // The failure path switches to Main explicitly before
                                    // dismissing the loading view.
                                    lifecycleScope.launch {
                                        withContext(Dispatchers.Main) {
                                            dismissLoading()
                                            toast("图片上传失败")
                                        }
                                    }
                                })

                        } else {
                            // Compression that did not return "1" reports the same failure toast
                            // as a failed upload.
                            lifecycleScope.launch {
                                withContext(Dispatchers.Main) {
                                    dismissLoading()
                                    toast("图片上传失败")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
