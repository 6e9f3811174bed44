/*
 * Shows the membership purchase screen. It loads the VIP packages and the user's current VIP
 * status, lets the user pick a package from a horizontal list, and starts payment through WeChat
 * or Alipay. initData calls start, which asks the view model for the package list and a trade
 * token. observe reacts to those results: it fills the adapter and calls resetUI for the first
 * package, so the button, renewal text and agreement links match it. The button opens a pay dialog
 * whose callbacks call openVip, and the payInfo result hands the order string to the chosen
 * payment SDK.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.WechatPay
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.Pay
import com.pelletra.me.R
import com.pelletra.me.entity.PayInfo
import com.pelletra.me.entity.Vip
import com.pelletra.me.entity.VipList
import com.pelletra.me.member.adapter.MemberAdapter
import com.pelletra.me.viewmodel.MemberViewModel
import com.pelletra.me.viewmodel.PayLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.therouter.TheRouter

import de.hdodenhof.circleimageview.CircleImageView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/member")
class MemberActivity : BaseActivity(), View.OnClickListener {

    /**
     * Registering at construction pairs with the unregister in onDestroy, so the activity receives
     * WechatPay events for its whole life.
     */
    init {
        EventBus.getDefault().register(this)
    }

    private val viewModel: MemberViewModel by viewModel()

    /**
     * Filled by getTrade and sent with each openVip call; an empty string means no token has
     * arrived yet.
     */
    private var tradeToken: String = ""

    /**
     * The adapter holds this same list, so observers change it in place and notify; assigning a
     * new list would leave the adapter showing the old one.
     */
    private var mData: ArrayList<Vip> = ArrayList()

    private val mAdapter by lazy { MemberAdapter(mData, R.layout.item_member) }

    /**
     * Holds the selected package's payType; onClick shows the WeChat option if it contains "1" and
     * the Alipay option if it contains "2", so "1,2" shows both.
     */
    private var pay: String = "" // 支付方式

    private var packetTitle: String = ""

    private var realPrice: String = ""

    private var vipPackedId = 0

    /**
     * "1" means WeChat and "2" Alipay; a dialog callback sets it just before openVip, and the
     * payInfo observer reads it back to pick the SDK.
     */
    private var payType: String = "1" // 支付类型

    /**
     * Comes with the order result and is kept so that a later success path, the Alipay callback or
     * the WeChat event, can show the new expiry date.
     */
    private var vipExpirationTime: Long = 0

    private val api: IWXAPI by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false) }

    private val msvVip: MultipleStatusView by lazy { findViewById<MultipleStatusView>(R.id.msv_vip) }

    private val cView: CircleImageView by lazy { findViewById<CircleImageView>(R.id.cView) }

    private val tvId: TextView by lazy { findViewById<TextView>(R.id.tv_id) }

    private val tvVipText: TextView by lazy { findViewById<TextView>(R.id.tv_vip_text) }

    private val rlMember: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rl_member) }

    private val tvVipAuto: TextView by lazy { findViewById<TextView>(R.id.tv_vip_auto) }

    private val btnDredge: Button by lazy { findViewById<Button>(R.id.btn_dredge) }

    private val layoutAgreement: LinearLayout by lazy { findViewById<LinearLayout>(R.id.layout_agreement) }

    private val checkbox: CheckBox by lazy { findViewById<CheckBox>(R.id.checkbox) }

    private val tvAgreement: TextView by lazy { findViewById<TextView>(R.id.tv_agreement) }

    override fun layoutId(): Int {
        // Runs before the views are built, so the app is registered with the WeChat API before any
        // payment request can be made.
        api.registerApp("YOUR_WECHAT_APP_ID")
        return R.layout.activity_member
    }

    override fun initData() {
        start()
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rlMember.layoutManager = linearLayoutManager
        rlMember.adapter = mAdapter
        // A tap highlights the item and loads its fields through resetUI, so the next pay dialog
        // uses this package.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedIndex(position)
            val vip = mData[position]
            resetUI(vip)
        }
    }

    override fun initView() {
        // Points the base class status view at this layout's MultipleStatusView, so showLoading,
        // showError and showContent act on it.
        mLayoutStatusView = msvVip
        // The stored avatar path is appended to the OSS base; if loading fails or falls back, the
        // bundled avatar drawable is shown.
        val avatar = Constants.OSS + KVUtil.getString("avatar")
        val requestOptions = RequestOptions()
            .fallback(com.pelletra.baselib.R.drawable.avatar)
            .error(com.pelletra.baselib.R.drawable.avatar)
        Glide.with(this).load(avatar).apply(requestOptions).into(cView)
        tvId.text = "用户ID:${KVUtil.getString("userId")}"
        btnDredge.setOnClickListener(this)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("我的VIP")
            .setRightTitle("会员记录")
            .setRightOnClickListener {
                TheRouter.build("me/member/list")
                    .withString("title", "会员记录")
                    .withInt("type", 0)
                    .navigation()
            }
            .builder()
    }

    override fun observe() {
        viewModel.token.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                // The cast assumes the token response is a String.
                tradeToken = it as String
            }
        })
        viewModel.vipList.observe(this, object : BaseStateObserver<VipList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            // Replaces the package list and shows the expiry date as yyyy-MM-dd when ifVip is 1.
            // It then selects the first package; with no packages, the agreement row and button
            // are hidden because nothing can be bought.
            override fun getRespSuccess(it: VipList) {
                mData.clear()
                mData.addAll(it.vipPackets)
                mAdapter.notifyDataSetChanged()
                if (it.ifVip == 1) tvVipText.text = getString(
                    R.string.vip_text,
                    CommonUtils.transToString(it.vipExpiredDate, "yyyy-MM-dd")
                )
                else tvVipText.text = getString(R.string.not_vip_text)
                if (mData.isNotEmpty()) {
                    val vip = mData[0]
                    resetUI(vip)
                } else {
                    layoutAgreement.visibility = View.GONE
                    btnDredge.visibility = View.GONE
                }
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
                mLayoutStatusView?.showError()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }
        })
        viewModel.payInfo.observe(this, object : BaseStateObserver<PayInfo>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: PayInfo) {
                // Clears the used token and asks for a new one, so the next order does not resend
                // it.
                tradeToken = ""
                viewModel.getTrade()
                val payInfo = it.payInfo
                vipExpirationTime = it.vipExpirationTime // 过期时间
                // The WeChat SDK is only called with a non-empty order string, and its result
                // arrives later through onEventMsg. The Alipay SDK is always called, and its
                // callback updates the text at once.
                if (payType == "1") {
                    if (payInfo.isNotEmpty()) Pay.wechatPay(this@MemberActivity, api, payInfo)
                } else {
                    Pay.aliPay(this@MemberActivity, payInfo) {
                        tvVipText.text = getString(
                            R.string.vip_text,
                            CommonUtils.transToString(vipExpirationTime, "yyyy-MM-dd")
                        )
                        PayLiveData.get().postValue(true)
                    }
                }
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    /**
     * Runs on the main thread because it changes views; only a true result updates the expiry text
     * and posts true to PayLiveData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(wx: WechatPay) {
        if (wx.result) {
            tvVipText.text = getString(
                R.string.vip_text,
                CommonUtils.transToString(vipExpirationTime, "yyyy-MM-dd")
            )
            PayLiveData.get().postValue(true)
        }
    }

    /**
     * Asks for the package list and a trade token together; called from initData.
     */
    override fun start() {
        viewModel.getVip()
        viewModel.getTrade()
    }

    /**
     * Copies the package's fields into the state that onClick reads, so the dialog and openVip use
     * the last chosen package. For example, realPrice 30.0 puts "30.0" into the activate_now
     * button text. A package with auto-renewal shows the renewal text and the extra agreement
     * link. Other packages set the renewal text INVISIBLE, so its layout space stays.
     */
    private fun resetUI(vip: Vip) {
        if (vip.ifAutoRenewal == 1) {
            tvVipAuto.text = getString(R.string.automatic_renewal, vip.realPrice.toString())
            tvVipAuto.visibility = View.VISIBLE
            showAuto(true)
        } else {
            tvVipAuto.visibility = View.INVISIBLE
            tvVipAuto.text = ""
            showAuto(false)
        }
        btnDredge.text = getString(R.string.activate_now, vip.realPrice.toString())
        vipPackedId = vip.vipPacketId
        pay = vip.payType
        packetTitle = vip.packetTitle
        realPrice = vip.realPrice.toString()
    }

    /**
     * Builds the agreement line. With auto true it reads "阅读并同意《自动续费协议》和《会员服务协议》", otherwise only
     * the member-service title follows. The range 0 to 8 covers all eight characters of each
     * bracketed title, brackets included.
     */
    private fun showAuto(auto: Boolean) {
        val builder = SpannableStringBuilder()
        builder.append("阅读并同意")
        if (auto) {
            val autoClick = SpannableString("《自动续费协议》")
            // Tapping the title opens WebActivity with the page name and url in a bundle; the
            // member-service span below works the same way.
            autoClick.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("name", "自动续费协议")
                    bundle.putString("url", "http://www.member-service.example/h5/agreement_renewal.html")
                    startActivity(WebActivity::class.java, bundle)
                }
            }, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            autoClick.setSpan(
                UnderlineSpan(), 0, 8, 0
            )
            //设置文字的前景色
            autoClick.setSpan(
                ForegroundColorSpan(Color.parseColor("#8f571e")), 0, autoClick.length, 0
            )
            builder.append(autoClick)
            builder.append("和")
        }
        val SpannableString = SpannableString("《会员服务协议》")
        SpannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("name", "会员服务协议")
                bundle.putString("url", "http://www.member-service.example/h5/agreement_vip.html")
                startActivity(WebActivity::class.java, bundle)
            }
        }, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        SpannableString.setSpan(
            UnderlineSpan(), 0, 8, 0
        )
        //设置文字的前景色
        SpannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#8f571e")), 0, 8, 0
        )
        builder.append(SpannableString)
        tvAgreement.text = builder
        //开始响应点击事件
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_dredge -> {
                // Payment cannot start until the agreement checkbox is ticked.
                if (!checkbox.isChecked) {
                    toast("请勾选会员服务协议")
                    return
                }
                // Asks for a token if none has arrived; the dialog callbacks read tradeToken only
                // when tapped, so a token that arrives in between is used.
                if (tradeToken == "") viewModel.getTrade()
                openPayAlert(
                    packetTitle,
                    realPrice,
                    (if (pay.contains("1")) View.VISIBLE else View.GONE),
                    (if (pay.contains("2")) View.VISIBLE else View.GONE),
                    urlShow = false, urlClick = {},
                    alipayCall = {
                        // 支付宝
                        payType = "2"
                        viewModel.openVip(vipPackedId, payType, tradeToken)
                    },
                    wechatCall = {
                        payType = "1"
                        viewModel.openVip(vipPackedId, payType, tradeToken)
                    })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in init, so the destroyed activity no longer receives
        // WechatPay events.
        EventBus.getDefault().unregister(this)
    }
}
