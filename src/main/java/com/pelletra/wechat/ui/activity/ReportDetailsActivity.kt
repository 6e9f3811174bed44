/*
 * Collects the details of a user report: it shows the chosen reason, lets the user attach one
 * image, and submits the report with a description. The image goes from the gallery to a UCrop
 * crop, then is compressed and uploaded through AliyunUtils. The OSS config from the view model
 * supplies the upload folder and configures the uploader before any upload. folder and objectKey
 * carry state between these steps. A successful submit closes this screen and ReportActivity.
 */
package com.pelletra.wechat.ui.activity


import com.therouter.router.Route
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.GalleryActivity
import com.pelletra.baselib.activity.PhotoViewActivity
import com.pelletra.baselib.callback.GalleryCallBack
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.AliyunUtils
import com.pelletra.baselib.uitls.Ucrop
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.GetPathFromUri
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.PictureHandleUtils
import com.pelletra.wechat.R
import com.pelletra.wechat.viewmodel.ChatViewModel
import com.bumptech.glide.Glide
import com.yalantis.ucrop.UCrop
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "chat/report/details")
class ReportDetailsActivity: BaseActivity() {
    /**
     * Report target from the launching intent; falls back to an empty string when the extra is
     * absent.
     */
    private val toId by lazy { intent.getStringExtra("toId") ?: "" }
    /**
     * Reason code sent with the report; defaults to 1 when not passed.
     */
    private val reason by lazy { intent.getIntExtra("reason", 1) }
    private val reasonTex by lazy { intent.getStringExtra("reasonTex") ?: "" }
    /**
     * Read once when the activity is constructed, not re-read later.
     */
    private val fromUserId = KVUtil.getString("userId").toString()
    private val viewModel: ChatViewModel by viewModel()
    private val aliyunUtils by lazy { AliyunUtils.init() }
    /**
     * Upload folder from the OSS response, used as the key prefix; stays empty until a response
     * arrives.
     */
    private var folder = ""
    /**
     * Key of the uploaded image. Empty means nothing has been uploaded, so tapping the image opens
     * the gallery instead of the preview. It is sent as-is with the report.
     */
    private var objectKey = ""
    private val tvReportReason by lazy { findViewById<TextView>(R.id.tv_report_reason) }
    private val ivAddImage by lazy { findViewById<ImageView>(R.id.iv_add_image) }
    private val ivDelImage by lazy { findViewById<ImageView>(R.id.iv_del_image) }
    private val btnSubmit by lazy { findViewById<Button>(R.id.btn_submit) }
    private val etDescribe by lazy { findViewById<EditText>(R.id.et_describe) }

    override fun layoutId(): Int {
        return R.layout.activity_report_details
    }

    override fun initData() {
        // Requests the OSS config up front so folder and the uploader are set before a crop result
        // comes back.
        viewModel.getOss_2()
    }

    override fun initView() {
        tvReportReason.text = getString(R.string.report_reason, reasonTex)
        ivAddImage.setOnClickListener {
            if (objectKey == "") {
                // Requests the config again on each pick, so a later response overwrites folder
                // and the uploader settings.
                viewModel.getOss_2()
                startActivity(Intent(this, GalleryActivity::class.java))
                // Registers the callback on GalleryActivity; success receives the picked file
                // path.
                GalleryActivity.setGalleryCall(object : GalleryCallBack {
                    override fun success(res: String) {
                        //跳转到裁剪页面
                        val uri = Uri.fromFile(File(res))
                        // The crop result returns through onActivityResult with
                        // UCrop.REQUEST_CROP.
                        Ucrop.startUCrop(this@ReportDetailsActivity, uri)
                    }

                    override fun failure() {
                        LogUtils.e("GalleryActivity -> failure ...")
                    }
                })
            } else {
                val intent = Intent(this, PhotoViewActivity::class.java)
                // Builds the same URL that setImage loads.
                val path = Constants.OSS + objectKey
                intent.putExtra("url", path)
                startActivity(intent)
            }
        }
        ivDelImage.setOnClickListener {
            ivDelImage.visibility = View.GONE
            // Only local state is cleared; the uploaded object is left in OSS.
            objectKey = ""
            // Clears the bitmap so the add-image background shows again.
            ivAddImage.setImageResource(0)
            ivAddImage.setBackgroundResource(R.drawable.ic_add_image)
        }
        btnSubmit.setOnClickListener {
            // The trimmed description may be empty and is still sent.
            val trim = etDescribe.text.toString().trim()
            viewModel.report(fromUserId,toId,reason,trim,objectKey)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.report))
            .builder()
    }

    override fun observe() {
        viewModel.oss.observe(this, object : BaseStateObserver<Oss>() {
            override fun getRespSuccess(it: Oss) {
                folder = it.folder
                aliyunUtils.config(
                    this@ReportDetailsActivity,
                    it.accessKeyId,
                    it.accessKeySecret,
                    it.securityToken,
                    it.endpoint,
                    it.bucket
                )
            }
            // On failure folder keeps its previous value, possibly empty.
            override fun getRespFailed(msg: String) {

            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                toast("举报成功")
                // Finishes the earlier report screen through its static reference, so both screens
                // close.
                ReportActivity.mActivity.finish()
                finish()
            }
        })
    }

    override fun start() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //剪裁完成后返回
        if (UCrop.REQUEST_CROP == requestCode && Activity.RESULT_OK == resultCode) {
            showLoading()
            setCancelable()
            val resultUri = UCrop.getOutput(data!!)
            lifecycleScope.launch {
                val externalFilesDir =
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                val file =
                    File(externalFilesDir?.absolutePath + File.separator + "upload" + File.separator)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // Names the file by nanoTime, e.g. .../upload/123456789.jpg.
                val pictureName = "${file.absolutePath}/${System.nanoTime()}.jpg"
                // Resolves the cropped Uri to a file path off the main thread.
                val path = withContext(Dispatchers.IO) {
                    GetPathFromUri.getPath(this@ReportDetailsActivity, resultUri!!)
                }
                val storePath = withContext(Dispatchers.IO) {
                    // Writes a compressed copy to pictureName, passing 50. The result is checked
                    // against "1" below.
                    PictureHandleUtils.compressPicture(path, pictureName, 50)
                }
                // For example, folder "report" gives the key "report/123456789.jpg"; with an empty
                // folder it becomes "/123456789.jpg".
                val key = "$folder/${File(pictureName).name}"
                if ("1" == storePath) {
                    // The upload callbacks are relaunched on lifecycleScope, which runs on the
                    // main thread, so the UI updates happen there.
                    aliyunUtils.upload(pictureName, key, {
                        lifecycleScope.launch() {
                            // objectKey changes only after the upload succeeds, so a failed upload
                            // leaves the previous state.
                            objectKey = key
                            dismissLoading()
                            setImage()
                            toast("图片上传成功")
                        }
                    }) {
                        lifecycleScope.launch {
                            withContext(Dispatchers.Main){
                                dismissLoading()
                                toast("图片上传失败")
                            }
                        }
                    }
                } else {
                    // A compression result other than "1" is reported as an upload failure.
                    lifecycleScope.launch {
                        withContext(Dispatchers.Main){
                            dismissLoading()
                            toast("图片上传失败")
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the uploaded image from its OSS URL into the add-image view and shows the delete
     * button.
     */
    fun setImage(){
        val path = Constants.OSS + objectKey
        ivAddImage.setImageResource(0)
        Glide.with(this).load(path).into(ivAddImage)
        ivDelImage.visibility = View.VISIBLE
    }
}
