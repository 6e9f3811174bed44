/*
 * Shows a watch account's bind QR code. initData asks ContactsViewModel for the code by waAcctId.
 * observe listens to qrCode, switching the status view between loading, content and empty, and on
 * success setQRCode fills in the name, ID and avatar and draws a 250dp QR bitmap. That bitmap
 * encodes a guide link holding the returned account ID and code. waAcctId, name and avatar are
 * public fields this class only reads.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.widget.ImageView
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.pelletra.home.R
import com.pelletra.home.entity.WatchQrcode
import com.pelletra.home.viewmodel.ContactsViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * describe:扫描绑定-二维码
 */
@Route(path = "home/bind/qrcode")
class BindQrcodeActivity : BaseActivity() {

    private val viewModel by viewModel<ContactsViewModel>()

    private val msvQrcode by lazy { findViewById<MultipleStatusView>(R.id.msv_qrcode) }
    private val tvQrName by lazy { findViewById<TextView>(R.id.tv_qr_name) }
    private val tvQrId by lazy { findViewById<TextView>(R.id.tv_qr_id) }
    private val ivQrAvatar by lazy { findViewById<CircleImageView>(R.id.iv_qr_avatar) }
    private val ivQeCode by lazy { findViewById<ImageView>(R.id.iv_qeCode) }

    /**
     * Sent as the id for getQrcode and shown as the user ID label.
     */
    @JvmField
    var waAcctId = "" //手表id
    @JvmField
    var name: String? = "" //昵称
    @JvmField
    var avatar: String? = "" //头像

    /**
     * The same avatar drawable is used when the avatar has no source and when loading fails.
     */
    private val options = RequestOptions().fallback(com.pelletra.baselib.R.drawable.avatar)
        .error(com.pelletra.baselib.R.drawable.avatar)

    override fun layoutId() = R.layout.activity_bind_qrcode

    override fun initData() {
        viewModel.getQrcode(waAcctId)
    }

    override fun initView() {
        // Pointing the shared status view at msv_qrcode lets the observer callbacks below switch
        // its states; they use safe calls, so they do nothing while it is unset.
        mLayoutStatusView = msvQrcode
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(com.pelletra.baselib.R.string.add_guardian))
            .builder()
    }

    override fun start() {
    }

    override fun observe() {
        viewModel.qrCode.observe(this, object : BaseStateObserver<WatchQrcode>() {

            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespSuccess(it: WatchQrcode) {
                // The link is built from the response's waAcctId and code, not from the local
                // waAcctId field.
                setQRCode("http://www.qrguide.example/app/h5/guide.html?infoId=${it.waAcctId}&code=${it.code}")
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
            }

            override fun getRespError() {
                // An error leaves the empty state showing instead of a QR code.
                mLayoutStatusView?.showEmpty()
            }
        })
    }

    private fun setQRCode(content: String?) {
        // Name and avatar come from the fields, not from the WatchQrcode response.
        tvQrName.text = name
        tvQrId.text = "用户ID:$waAcctId"
        // The avatar URL is Constants.OSS with the stored avatar path appended.
        Glide.with(this)
            .load(Constants.OSS + avatar)
            .apply(options)
            .into(ivQrAvatar)

        // One density-converted value is used for both width and height, so the QR bitmap is
        // square.
        val width = DensityUtils.dp2px(this, 250f)
        val hmsBuildBitmapOption =
            HmsBuildBitmapOption.Creator().create()
        // ScanUtil encodes the content as a QR code of that pixel size with default build options.
        val bitmap = ScanUtil.buildBitmap(
            content,
            HmsScan.QRCODE_SCAN_TYPE,
            width,
            width,
            hmsBuildBitmapOption
        )
        ivQeCode.setImageBitmap(bitmap)
    }
}
