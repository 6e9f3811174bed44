/*
 * Loads the diamond packets and a trade token from MemberViewModel, shows the packets in a
 * three-column grid, and opens a payment dialog when a packet is tapped. Each pay button needs a
 * non-empty tradeToken; it records payType and calls viewModel.recharge, and the recharge result
 * starts the WeChat or Alipay SDK. The token is treated as single-use: each recharge result clears
 * it and requests a new one. A successful payment updates the balance text and the stored
 * "diamondNum", through the Alipay callback or through a WechatPay EventBus event. onResume calls
 * start(), so every return to the screen reloads the packets and the token.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.entity.WechatPay
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.Pay
import com.pelletra.me.R
import com.pelletra.me.entity.DiamondList
import com.pelletra.me.entity.Recharge
import com.pelletra.me.member.adapter.DiamondAdapter
import com.pelletra.me.viewmodel.MemberViewModel
import com.pelletra.me.viewmodel.PayLiveData
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.therouter.TheRouter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/diamond")
class DiamondActivity : BaseActivity() {

    private val viewModel by viewModel<MemberViewModel>()
    private val mAdapter by lazy { DiamondAdapter(arrayListOf(), R.layout.item_diamond) }

    /**
     * Plain public field; when a loaded list holds a packet with this id, that packet's dialog
     * opens once and the field is reset to empty.
     */
    @JvmField
    var diamondPacketId = ""
    /**
     * Created on first use, which is the first WeChat recharge result with a non-empty payInfo.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    /**
     * Registered in init, before onCreate, so WechatPay events can reach onEventMsg; onDestroy
     * removes the registration.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun layoutId(): Int = R.layout.activity_diamond

    private val msvDiamond by lazy { findViewById<MultipleStatusView>(R.id.msv_diamond) }
    private val rlDiamond by lazy { findViewById<RecyclerView>(R.id.rl_diamond) }
    private val btnDiamond by lazy { findViewById<RelativeLayout>(R.id.btn_diamond) }
    private val tvDiamondNum by lazy { findViewById<TextView>(R.id.tv_diamondNum) }

    override fun initView() {
        // The observers reach msvDiamond through mLayoutStatusView with safe calls, so before this
        // assignment their loading, content and error calls do nothing.
        mLayoutStatusView = msvDiamond

        rlDiamond.layoutManager = GridLayoutManager(this, 3)
        rlDiamond.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
            showPayDialog(position)
        }
        btnDiamond.setOnClickListenerWithThrottle {
            TheRouter.build("me/transfer").navigation()
        }
        setAgreementClick(
            findViewById(R.id.tv_content),
            this,
            getString(com.pelletra.baselib.R.string.diamond_content),
            "《西萌充值服务协议》",
            chargeUrl,
            "西萌充值服务协议"
        )
    }

    /**
     * The title adds the gift to the base count, e.g. diamondNum 60 and giftDiamondNum 6 give
     * "66萌钻". A payType of "12" shows both buttons, "1" or "2" shows one. The local
     * diamondPacketId shadows the field, so both pay closures use this packet's id.
     */
    private fun showPayDialog(position: Int) {
        val data = mAdapter.data[position]
        val diamondPacketId = data.diamondPacketId
        val payType = data.payType
        val price = data.price
        val giftDiamondNum = data.giftDiamondNum
        val title = "${data.diamondNum + giftDiamondNum}萌钻"
        openPayAlert(
            title,
            price.toString(),
            if (payType.contains("1")) View.VISIBLE else View.GONE,
            if (payType.contains("2")) View.VISIBLE else View.GONE,
            urlShow = true,
            urlClick = {
                val bundle = Bundle()
                bundle.putString("name", "西萌充值服务协议")
                bundle.putString("url", chargeUrl)
                startActivity(WebActivity::class.java, bundle)
            },
            alipayCall = {
                if (tradeToken == "") {
                    // Without a token no recharge is sent; a new token is requested, and the user
                    // must tap the button again once it arrives.
                    toast("订单生成失败").also {
                        viewModel.getTrade()
                    }
                    return@openPayAlert
                }
                this@DiamondActivity.payType = "2"
                viewModel.recharge(
                    diamondPacketId,
                    this@DiamondActivity.payType,
                    tradeToken
                )
            },
            wechatCall = {
                if (tradeToken == "") {
                    toast("订单生成失败").also {
                        viewModel.getTrade()
                    }
                    return@openPayAlert
                }
                this@DiamondActivity.payType = "1"
                viewModel.recharge(
                    diamondPacketId,
                    this@DiamondActivity.payType,
                    tradeToken
                )
            })
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("萌钻充值")
            .setRightTitle("订单记录")
            .setRightOnClickListener {
                // Opens the order list with type 1.
                TheRouter.build("me/member/list")
                    .withString("title", "订单记录")
                    .withInt("type", 1)
                    .navigation()
            }
            .builder()
    }

    /**
     * Intentionally empty; all loading goes through start().
     */
    override fun initData() {
    }

    override fun observe() {
        viewModel.run {
            // Each success replaces the adapter's whole list and shows the balance from the
            // response.
            diamondList.observe(this@DiamondActivity, object : BaseStateObserver<DiamondList>() {

                override fun getRespDataStart() {
                    mLayoutStatusView?.showLoading()
                }

                override fun getRespSuccess(it: DiamondList) {
                    mAdapter.data.clear()
                    mAdapter.data.addAll(it.diamondPackets)
                    mAdapter.notifyDataSetChanged()
                    tvDiamondNum.text = it.diamondNum
                    // If diamondPacketId was set before the list loaded, the matching packet is
                    // selected and its pay dialog opens by itself, once: the id is cleared so that
                    // the reload on each resume doesn't open it again.
                    val find =
                        it.diamondPackets.find { data -> diamondPacketId == data.diamondPacketId }
                    find?.let { diamond ->
                        diamondPacketId = ""
                        // mAdapter.data holds the same objects as diamondPackets, so indexOf
                        // returns the packet's position in the grid.
                        val index = mAdapter.data.indexOf(diamond)
                        mAdapter.setSelectedIndex(index)
                        showPayDialog(index)
                    }
                }

                override fun getRespDataEnd() {
                    mLayoutStatusView?.showContent()
                }

                override fun getRespError() {
                    mLayoutStatusView?.showError()
                }
            })
            token.observe(this@DiamondActivity, object : BaseStateObserver<Any>() {

                override fun getRespSuccess(it: Any) {
                    // The response is cast to String; the pay buttons compare this value with an
                    // empty string.
                    tradeToken = it as String
                }
            })
            recharge.observe(this@DiamondActivity, object : BaseStateObserver<Recharge>() {

                // Clearing the token and requesting another one stops a second recharge from
                // reusing it. diamondNum is kept for whichever success path runs later.
                override fun getRespSuccess(it: Recharge) {
                    tradeToken = ""
                    diamondNum = it.diamondNum
                    viewModel.getTrade()
                    val payInfo = it.payInfo
                    // payType records the button pressed last: "1" after the WeChat button and "2"
                    // after the Alipay one. Here "1" selects the WeChat SDK and every other value
                    // selects Alipay.
                    if (payType == "1") {
                        // For WeChat the outcome arrives later as a WechatPay event; an empty
                        // payInfo skips the SDK call.
                        if (payInfo.isNotEmpty()) Pay.wechatPay((this@DiamondActivity as AppCompatActivity), api, payInfo)
                    } else
                        Pay.aliPay(this@DiamondActivity, payInfo) {
                            // Runs from the Alipay callback: it posts true to PayLiveData, shows
                            // the new balance and stores it. toInt() expects a numeric string.
                            PayLiveData.get().postValue(true)
                            tvDiamondNum.text = diamondNum
                            KVUtil.put("diamondNum",it.diamondNum.toInt())
                        }
                }
            })
        }
    }

    /**
     * Delivered on the main thread, so the TextView can be changed directly. It only acts when
     * result is true, and it uses the diamondNum saved by the last recharge result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(wx: WechatPay) {
        if (wx.result) {
            tvDiamondNum.text = diamondNum
            KVUtil.put("diamondNum",diamondNum.toInt())
        }

    }

    /**
     * Balance from the last recharge result; empty until one arrives.
     */
    private var diamondNum = ""
    /**
     * Empty means no usable token, either not yet loaded or already used by a recharge.
     */
    private var tradeToken = ""
    /**
     * "0" until a pay button is pressed.
     */
    private var payType = "0"


    /**
     * Requests the packet list and a trade token; their results arrive through the observers set
     * up in observe().
     */
    override fun start() {

        viewModel.run {
            getDiamond()
            getTrade()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        start()
    }


    /**
     * Built once, on first use, from the stored token and waAcctId; empty strings stand in for
     * missing values, and later changes to either are not picked up.
     */
    private val chargeUrl by lazy {
        ServiceUrlBuilder.buildCommon(
            KVUtil.getString("token") ?: "",
            KVUtil.getString("waAcctId") ?: "",
            "rechargeAgreement.html"
        )
    }

    /**
     * 设置Textview点击事件
     *
     */
    private fun setClickableSpan(
        textView: TextView,
        fullText: String,
        targetText: String,
        targetColor: String,
        block: () -> Unit
    ) {
        // 使用 SpannableString 来设置部分文字的特殊格式
        val spannableString = SpannableString(fullText)
        // 获取目标文字的开始和结束位置
        val start = fullText.indexOf(targetText)
        // When targetText is missing, start is -1 and this value is never used, because of the
        // check below; only the first occurrence is styled.
        val end = start + targetText.length
        if (start >= 0) {
            // 为目标文字设置颜色和 ClickableSpan，响应点击事件
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor(targetColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    block.invoke()
                }

                // Replaces the default link look: no underline, same colour as the foreground
                // span.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // 去掉下划线
                    ds.color = Color.parseColor(targetColor) // 设置文字颜色
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // 设置 TextView 的文本为可点击的 SpannableString
            textView.text = spannableString
            // 设置 LinkMovementMethod，使得 ClickableSpan 可响应点击事件
            textView.movementMethod = LinkMovementMethod.getInstance()
            // 去除点击文本时的默认高亮背景色
            textView.highlightColor = Color.TRANSPARENT
        } else {
            // 如果找不到目标文字，直接显示原始文本
            textView.text = fullText
        }
    }

    /**
     * Colours targetText in content orange and makes it open WebActivity with title as "name" and
     * url as "url"; if targetText isn't found, content is shown as plain text.
     */
    private fun setAgreementClick(
        tvContent: TextView,
        context: Context,
        content: String,
        targetText: String,
        url: String,
        title: String = ""
    ) {
        setClickableSpan(tvContent, content, targetText, "#FF8F0F") {
            val bundle = Bundle()
            bundle.putString("name", title)
            bundle.putString("url", url)
            startActivity(WebActivity::class.java, bundle)
        }
    }
}
