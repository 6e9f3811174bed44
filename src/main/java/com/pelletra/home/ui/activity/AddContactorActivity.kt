/*
 * Lets the user add or edit a contact (name, phone and an optional avatar) and, in edit mode,
 * delete it. The routed `status` picks the mode, and in "modify" mode the routed `json` supplies
 * the contact id whose details then fill the form. Picking a picture leads to a UCrop crop. The
 * cropped image is compressed and uploaded to OSS with credentials from `viewModel.oss`, and its
 * key becomes `objectKey`, which `save` sends. Observers on the ViewModel's LiveData update the
 * UI, and a successful add, update or delete sets result 1111 and finishes.
 */
package com.pelletra.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.BatchImportBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.baselib.uitls.EmojiInputFilter
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.GetPathFromUri
import com.pelletra.common.utils.PictureHandleUtils
import com.pelletra.home.R
import com.pelletra.home.entity.ContactDetails
import com.pelletra.home.entity.Contacts
import com.pelletra.home.viewmodel.ContactsViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.therouter.TheRouter
import com.therouter.router.Autowired
import com.therouter.router.Route
import com.yalantis.ucrop.UCrop
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/add/contactor")
class AddContactorActivity : BaseActivity() {

    override fun layoutId() = R.layout.activity_add_contactor

    /**
     * Account id passed with every add, update, delete, detail and batch-import request here.
     */
    @JvmField
    @Autowired
    var waAcctId = ""

    /**
     * Compared only against "add" and "modify"; `save` treats any value other than "add" as an
     * update.
     */
    @JvmField
    @Autowired
    var status = ""

    /**
     * Serialized `Contacts`, parsed only in "modify" mode and only for its `contactId`.
     */
    @JvmField
    @Autowired
    var json = ""

    /**
     * OSS object key of the avatar sent by `save`; it stays empty until contact details load or an
     * upload succeeds.
     */
    var objectKey = ""

    /**
     * Filled only from loaded contact details, so it stays empty in "add" mode; `update` and
     * `delete` send it.
     */
    private var contactId = ""
    private var avatar = ""
    /**
     * Folder prefix from the latest OSS response, used to build the upload key.
     */
    private var folder: String = ""

    private lateinit var defaultNavigationBar: DefaultNavigationBar

    val viewModel: ContactsViewModel by viewModel()

    /**
     * Created on first use and configured with credentials in the `oss` observer before any
     * upload.
     */
    private val aliyunUtils: AliyunUtils by lazy { AliyunUtils.init() }

    /**
     * One progress dialog shared by save and delete; its message is replaced before each use and
     * it is stopped by the `data` observer.
     */
    private val loading by lazy { LoadView.init(this).setMessage("联系人保存中") }

    override fun initData() {
        // Requests upload credentials up front; they are requested again each time a picture is
        // chosen.
        viewModel.getOss_2()

        if ("modify" == status) {
            val contacts = JSON.parseObject(json, Contacts::class.java)
            viewModel.getContactDetails(waAcctId, contacts.contactId)
        }

        btnSave.setOnClickListener {
            save()
        }
        // Delete reports through `viewModel.data` like save, so its success also sets the result
        // and finishes the screen.
        btnDelete.setOnClickListener {
            loading.setMessage("删除联系人").startPregress()
            viewModel.delete(waAcctId, contactId)
        }
    }

    private val ivAddAvatar: CircleImageView by lazy { findViewById(R.id.iv_add_avatar) }
    private val etContactorName: EditText by lazy { findViewById(R.id.et_contactor_name) }
    private val etContactorPhone: EditText by lazy { findViewById(R.id.et_contactor_phone) }
    private val btnSave: Button by lazy { findViewById(R.id.btn_save) }
    private val btnDelete: Button by lazy { findViewById(R.id.btn_delete) }

    /**
     * Checks run in this order, and the first failure stops the save: empty name, a name rejected
     * by the input filter, then empty phone; the phone's format is not checked.
     */
    private fun save() {
        var name = etContactorName.text.toString().trim()
        var phone = etContactorPhone.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            var tip = getString(R.string.contactor_name_hint)
            toast(tip)
            return
        }
        // 名称输入不合规时不保存
        if (CommonUtils.applyInputFilterWithToast(name)){
            return
        }
        if (TextUtils.isEmpty(phone)) {
            var tip = getString(R.string.contactor_phone_hint)
            toast(tip)
            return
        }
        loading.setMessage("联系人保存").startPregress()
        // Only "add" creates a contact; every other status updates the one identified by
        // `contactId`.
        if ("add" == status) {
            viewModel.add(name, phone, objectKey, waAcctId)
        } else {
            viewModel.update(contactId, name, phone, objectKey, waAcctId)
        }
    }

    override fun initView() {
        // Both picture callbacks refresh OSS credentials and then start the crop, whose result
        // comes back in `onActivityResult`; the third callback does nothing.
        ivAddAvatar.setOnClickListener {
            openPictureChooseAlert(
                { picPath: String, _: String ->
                    viewModel.getOss_2()
                    Ucrop.startUCrop(this, Uri.fromFile(File(picPath)))
                },
                { picPath: String ->
                    viewModel.getOss_2()
                    Ucrop.startUCrop(this, Uri.fromFile(File(picPath)))
                },
                {})
        }

        // 限制输入emoji表情
        etContactorName.filters = arrayOf<InputFilter>((EmojiInputFilter()))
        // 输入框文字变化监听
        etContactorName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
            // Called only for whatever toast it shows; the Boolean result is ignored, so the typed
            // text is kept and `save` repeats the check.
            override fun afterTextChanged(s: Editable) {
                CommonUtils.applyInputFilterWithToast(s.toString())
            }
        })

    }

    override fun start() {
    }

    /**
     * In "add" mode this also requests the batch-import setting and adds a right-hand "batch add"
     * action, which opens the import screen once permission is granted.
     */
    override fun initTitle() {
        val builder = DefaultNavigationBar.Builder(this)
        if("add" == status){
            viewModel.getBatchImport(waAcctId)
            builder.setTitle(getString(R.string.add_contactor))
            builder.setRightTitle(getString(R.string.batch_add)).setRightOnClickListener {
                PermissionHelper.requestPermission(this, 3, object :
                    PermissionHelper.PermissionCallback {
                    override fun onGranted() {
                        // The importer receives the same account id under the key "waAcctId".
                        TheRouter.build("home/import/contactor").withString("waAcctId", waAcctId)
                            .navigation()
                    }

                    override fun onDenied() {
                        var tip = getString(R.string.toast_contacts_permissions_fail)
                        toast(tip)
                    }
                })


            }
        }else{
            builder.setTitle(getString(R.string.modify_contactor))
        }
        defaultNavigationBar = builder.builder()
        // The batch-add text starts out hidden and is shown only if the `batchImport` response
        // allows it.
        if("add" == status){
            (defaultNavigationBar.findViewByID(com.pelletra.baselib.R.id.text_def_nav_right_text) as TextView).visibility = View.GONE
        }
    }

    override fun observe() {
        viewModel.batchImport.observe(this, object : BaseStateObserver<BatchImportBean>() {
            override fun getRespSuccess(it: BatchImportBean) {
                // hideBatchImport null or 1 hides the action; only 2 shows it.
                if(it.hideBatchImport == null || it.hideBatchImport!! != 2){
                    // 隐藏
                    (defaultNavigationBar.findViewByID(com.pelletra.baselib.R.id.text_def_nav_right_text) as TextView).visibility = View.GONE
                }else{
                    // 显示
                    (defaultNavigationBar.findViewByID(com.pelletra.baselib.R.id.text_def_nav_right_text) as TextView).visibility = View.VISIBLE
                }

            }

            override fun getRespFailed(msg: String) {
            }
        })
        // Fired by a successful add, update or delete; result code 1111 is set with an empty
        // intent before the screen closes.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("操作成功")
                val intent = Intent()
                setResult(1111, intent)
                finish()
            }

            // Stops the shared loading dialog whenever a save or delete request ends.
            override fun getRespDataEnd() {
                loading.stopPregress()
            }
        })

        viewModel.oss.observe(this, object : BaseStateObserver<Oss>() {
            // Failure is ignored, so `folder` and the uploader keep whatever the previous response
            // set.
            override fun getRespSuccess(it: Oss) {
                folder = it.folder
                aliyunUtils.config(
                    this@AddContactorActivity,
                    it.accessKeyId, it.accessKeySecret, it.securityToken, it.endpoint, it.bucket
                )
            }

            override fun getRespFailed(msg: String) {}

        })

        viewModel.contactDetail.observe(this, object : BaseStateObserver<ContactDetails>() {
            // Runs only in "modify" mode. The stored phone is decrypted before display, and
            // `objectKey` takes the existing avatar so an update without a new picture keeps it.
            override fun getRespSuccess(it: ContactDetails) {
                if ("modify" == status) {
                    etContactorName.setText(it.username)
                    etContactorPhone.setText(BaseUtil.decrypt(it.tel))
                    setImage(it.avatar)
                    objectKey = it.avatar
                    contactId = it.contactId
                    avatar = it.avatar
                    // Delete is offered only after details have loaded, which ensures `contactId`
                    // is set.
                    btnDelete.visibility = View.VISIBLE
                }
            }

            override fun getRespFailed(msg: String) {
                Log.d(TAG, "获取通讯录详情失败： " + msg)
            }
        })
    }

    /**
     * Loads Constants.OSS + key into the avatar; a null or failed load shows the default contact
     * icon.
     */
    fun setImage(url: String) {
        val requestOptions = RequestOptions()
            .fallback(com.pelletra.baselib.R.mipmap.ic_contactor)
            .error(com.pelletra.baselib.R.mipmap.ic_contactor)
        Glide.with(this)
            .load(Constants.OSS + url)
            .apply(requestOptions)
            .into(ivAddAvatar)
    }

    /**
     * 头像裁切
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful crop is handled; a cancelled crop leaves the avatar and `objectKey`
        // unchanged.
        if (UCrop.REQUEST_CROP == requestCode && Activity.RESULT_OK == resultCode) {
            showLoading()
            setCancelable()
            val resultUri = UCrop.getOutput(data!!)
            // Runs on lifecycleScope, so the work is cancelled if the activity is destroyed.
            lifecycleScope.launch {
                val path =
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + File.separator + "upload" + File.separator
                val file = File(path)
                //创建父目录
                if (!file.exists()) {
                    file.mkdirs()
                }
                // The nanoTime name keeps each cropped image separate, for example
                // `.../upload/123456789.jpg`.
                val savePath =
                    "${file.absolutePath}/${System.nanoTime()}.jpg"
                // Resolves the crop output URI to a file path off the main thread, because
                // compression needs a path.
                val realPath: String = withContext(Dispatchers.IO) {
                    GetPathFromUri.getPath(this@AddContactorActivity, resultUri!!)
                }

                // Writes a compressed copy of realPath to savePath; the upload reads that copy,
                // not the cropped original.
                val resultPath = withContext(Dispatchers.IO) { PictureHandleUtils.compressPicture(realPath, savePath, 50) }
                // The key reuses the compressed file's name, so the uploaded object matches
                // savePath; folder comes from the latest OSS response and is empty if none has
                // arrived yet. It becomes objectKey only once the upload succeeds.
                val newKey = "$folder/${File(savePath).name}"
                // compressPicture reports success with the string "1"; any other result is treated
                // as a failed crop and nothing is uploaded.
                if ("1" == resultPath) {
                    // The callbacks relaunch on lifecycleScope, whose main dispatcher lets them
                    // touch views whatever thread the uploader uses.
                    aliyunUtils.upload(savePath, newKey, {
                        lifecycleScope.launch {
                            // `objectKey` changes only here, so a save made before the upload
                            // finishes still sends the previous key.
                            objectKey = newKey
                            dismissLoading()
                            setImage(objectKey)
                            toast("图片上传成功")
                        }
                    }, {
                        // On failure `objectKey` and the shown avatar stay as they were.
                        lifecycleScope.launch {
                            withContext(Dispatchers.Main) {
                                dismissLoading()
                                toast("图片上传失败")
                            }
                        }
                    })
                } else {
                    // The loading shown above is dismissed here too, so a failed crop does not
                    // leave it open.
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main) {
                            dismissLoading()
                            toast("图片剪裁失败")
                        }
                    }
                }

            }
        }
    }
}
