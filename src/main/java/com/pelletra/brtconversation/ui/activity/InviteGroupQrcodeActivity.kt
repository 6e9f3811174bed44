/*
 * Shows a group invitation screen. initData calls start, which sends groupId to the view model,
 * and the observer registered in observe receives the group. On success it stores the group in
 * currentGroupData and fills two parallel sets of views: the cached fields and the "_one" copies
 * that are looked up by id. Each set gets the name, avatar, watch number, verification code and a
 * QR code bitmap. The share button opens a popup whose WeChat and QQ choices pass rootViewShare to
 * the base class share actions. The SMS choice first shows a confirm dialog, and shareToSMS
 * depends on a prior successful load.
 */
package com.pelletra.brtconversation.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.BaseShareActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.SharePopupWindow
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.brtconversation.R
import com.pelletra.brtconversation.bean.GroupBean
import com.pelletra.brtconversation.model.BrtcChatModel
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.DensityUtils
import com.pelletra.common.utils.ToastUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huawei.hms.hmsscankit.ScanUtil
import com.huawei.hms.ml.scan.HmsBuildBitmapOption
import com.huawei.hms.ml.scan.HmsScan
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.androidx.viewmodel.ext.android.viewModel

class InviteGroupQrcodeActivity : BaseShareActivity() {
    /**
     * Lazy, so it is read on the first call to start. A missing extra becomes an empty string, and
     * that empty id is still sent.
     */
    private val groupId: String by lazy { intent?.getStringExtra("groupId") ?: "" }
    private val viewModel: BrtcChatModel by viewModel()
    /**
     * One drawable serves as placeholder, fallback and error image, so the avatar views show the
     * default avatar while loading, for a null model and on load failure.
     */
    private val options: RequestOptions =
        RequestOptions().placeholder(com.pelletra.baselib.R.drawable.avatar)
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)

    private lateinit var tvInviteUserName: TextView
    private lateinit var tvInviteWatchNo: TextView
    private lateinit var tvInviteVerifyCode: TextView
    private lateinit var ivInviteAvatar: CircleImageView

    private lateinit var ivInviteQrcode: ImageView

    private lateinit var btnShare: TextView
    private lateinit var rootViewShare: View
    private lateinit var sharePopupWindow: SharePopupWindow
    /**
     * Stays null until the first success callback. A later failure or error does not clear it, so
     * earlier data stays shareable.
     */
    private var currentGroupData: GroupBean? = null

    override fun layoutId(): Int {
        return R.layout.activity_invite_group_qrcode
    }

    /**
     * Left empty, so this screen reacts to no ad events.
     */
    override fun showAd(showAd: Boolean, effective: Boolean, onRewardedVideoAdClosed: Boolean) {
    }

    override fun initData() {
        start()
    }

    override fun initView() {
        super.initView()
        // Assigned before any observer callback can reach setEmpty. setEmpty uses safe calls on
        // it.
        mLayoutStatusView = findViewById(R.id.status_view_root)
        tvInviteUserName = findViewById(R.id.tv_invite_user_name)
        tvInviteWatchNo = findViewById(R.id.tv_invite_watch_no)
        tvInviteVerifyCode = findViewById(R.id.tv_invite_verify_code)
        ivInviteAvatar = findViewById(R.id.iv_invite_avatar)
        ivInviteQrcode = findViewById(R.id.iv_invite_qrcode)

        btnShare = findViewById(R.id.btn_share)
        rootViewShare = findViewById(R.id.root_view_share)
        sharePopupWindow = SharePopupWindow(this)
        // Only the SMS path asks for confirmation. Declining does nothing, and other share types
        // are ignored.
        sharePopupWindow.onShareClickListener = { type ->
            when (type) {
                SharePopupWindow.ShareType.WECHAT -> shareToWechatAction(rootViewShare)
                SharePopupWindow.ShareType.QQ -> shareToQQAction(rootViewShare)
                SharePopupWindow.ShareType.SMS -> {
                    openDialogAlert2("短信分享?", "编辑短信引导家庭成员加入家庭群聊。",
                        refuseCall = {},
                        callback = {
                            shareToSMS()
                        }
                    )
                }
                else -> {}}
        }
        btnShare.setOnClickListenerWithThrottle {
            sharePopupWindow.showWithDim(it)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("邀请进群")
            .builder()
    }

    override fun observe() {
        // A failure still shows the content layout and only toasts a non-empty message. Only
        // getRespError switches to the error view.
        viewModel.group.observe(this, object : BaseStateObserver<GroupBean>() {
            override fun getRespSuccess(data: GroupBean) {
                setEmpty(false)
                currentGroupData = data
                setUserInfo(data)
                setQRCode(data)
            }

            override fun getRespFailed(msg: String) {
                setEmpty(false)
                if (msg.length > 0) {
                    ToastUtil.show(msg)
                }
            }

            override fun getRespError() {
                setEmpty(true)
            }
        })
    }

    /**
     * true shows the error view and false shows content. The failure callback passes false.
     */
    private fun setEmpty(isError: Boolean) {
        if (isError) {
            mLayoutStatusView?.showError()
        } else {
            mLayoutStatusView?.showContent()
        }
    }


    override fun start() {
        viewModel.addToGroup(groupId)
    }

    private fun setUserInfo(data: GroupBean?) {
        if (data == null) {
            return
        }
        tvInviteUserName.text = data.groupName
        // The "_one" views are looked up on every call instead of being cached. They receive the
        // same values as the cached fields.
        val tvName = findViewById<TextView>(R.id.tv_invite_user_name_one)
        tvName.text = data.groupName
        val ivInviteAvatarOne = findViewById<ImageView>(R.id.iv_invite_avatar_one)
        // A null or empty avatar skips Glide and sets the default directly. Otherwise the URL is
        // Constants.OSS followed by the stored path.
        if (data.groupAvatar.isNullOrEmpty()) {
            ivInviteAvatarOne.setImageResource(com.pelletra.baselib.R.drawable.avatar)
        } else {
            Glide.with(this)
                .load(Constants.OSS + data.groupAvatar)
                .apply(options)
                .into(ivInviteAvatarOne)
        }

        if (data.groupAvatar.isNullOrEmpty()) {
            ivInviteAvatar.setImageResource(com.pelletra.baselib.R.drawable.avatar)
        } else {
            Glide.with(this)
                .load(Constants.OSS + data.groupAvatar)
                .apply(options)
                .into(ivInviteAvatar)
        }
    }

    private fun setQRCode(data: GroupBean?) {
        if (data == null) {
            return
        }
        tvInviteWatchNo.text = "手表编号：${data.waAcctId}"
        tvInviteVerifyCode.text = "验证码：${data.code}"

        val tvWatchNo = findViewById<TextView>(R.id.tv_invite_watch_no_one)
        tvWatchNo.text = "手表编号：${data.waAcctId}"

        val tvVerifyCode = findViewById<TextView>(R.id.tv_invite_verify_code_one)
        tvVerifyCode.text = "验证码：${data.code}"

        //生成二维码
        val shareUrl =
            "http://www.watch-guide.example/app/h5/guide.html?infoId=${data.waAcctId}&code=${data.code}&type=3"
        // Converts 260dp to pixels, so a density of 3 gives 780px. Height copies width to make the
        // code square.
        var width = DensityUtils.dp2px(this, 260f)// 宽, 单位：px。
        var height = width// 高, 单位：px。
        // Creator with no settings, so the bitmap uses the library's default options.
        val option =
            HmsBuildBitmapOption.Creator()
                .create()
        // The QR code encodes the same query (infoId, code, type=3) as the SMS link, but with http
        // instead of https. One bitmap is shared by both image views.
        val output = ScanUtil.buildBitmap(shareUrl, HmsScan.QRCODE_SCAN_TYPE, width, height, option)
        ivInviteQrcode.setImageBitmap(output)
        val ivInviteQrcodeOne = findViewById<ImageView>(R.id.iv_invite_qrcode_one)
        ivInviteQrcodeOne.setImageBitmap(output)
    }

    fun shareToSMS() {
        // Guards against sharing before the group has loaded, for example when the SMS choice is
        // tapped during the request.
        if (currentGroupData == null) {
            ToastUtil.show("数据加载中，请稍后再试")
            return
        }
        // Any exception while composing or launching the intent shows a generic failure toast
        // instead of propagating.
        try {
            val webUrl =
                "https://www.watch-guide.example/app/h5/guide.html?infoId=${currentGroupData?.waAcctId}&code=${currentGroupData?.code}&type=3"
            val message =
                "我和孩子正聊得不亦乐乎。你也赶快加入我们的家庭群聊吧！加入方法：点击链接" + webUrl + "下载示例家长App，手动添加输入手表编号" + currentGroupData?.waAcctId + "及验证码" + currentGroupData?.code + "，经管理员同意后即可加入"
            // SENDTO with a bare "smsto:" URI names no recipient, so the user picks one in the SMS
            // app. "sms_body" pre-fills the message.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("smsto:") // This ensures only SMS apps respond
            intent.putExtra("sms_body", message)
            // If no installed activity handles the intent, a toast is shown instead of calling
            // startActivity.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                ToastUtil.show("未找到短信应用")
            }
        } catch (e: Exception) {
            ToastUtil.show("发送失败，请重试")
        }
    }
}
