/*
 * Shows a grid of diamond packages for one watch account and lets the user pay for the chosen
 * package with Alipay or WeChat Pay. start asks the view model for the package list and a trade
 * token. observe fills the adapter and the balance text from the list, stores each token that
 * arrives and, when a recharge result comes back, clears the token, starts the payment SDK picked
 * by payType and requests a new token. The recharge button needs both a selected package and a
 * non-empty token before it sends watchRecharge.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Pay
import com.pelletra.me.R
import com.pelletra.me.entity.Diamond
import com.pelletra.me.entity.DiamondList
import com.pelletra.me.entity.Recharge
import com.pelletra.me.member.adapter.DiamondAdapter
import com.pelletra.me.viewmodel.MemberViewModel
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/watch/diamond")
class WatchDiamondActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_watch_diamond

    @JvmField
    var waAcctId = ""

    override fun initData() {
        start()
    }

    internal val viewModel: MemberViewModel by viewModel()


    override fun initView() {
        mLayoutStatusView = msvWacth
        rlWatchDiamond.layoutManager = GridLayoutManager(this, 3)
        rlWatchDiamond.adapter = mAdapter
        tvWatchImei.text = getString(com.pelletra.baselib.R.string.watch_no, waAcctId)
        // The tapped index both highlights the cell and is kept for the recharge button, which
        // reads mData at that index.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.setSelectedIndex(position)
            clickPosition = position
        }

        btnWatchRecharge.setOnClickListener {
            // -1 means no package has been tapped since the activity was created.
            if (clickPosition < 0) {
                toast("请选择要充值的萌钻套餐")
                return@setOnClickListener
            }
            val diamondPacketId = mData[clickPosition].diamondPacketId
            val payType = mData[clickPosition].payType
            val price = mData[clickPosition].price
            val packetName = mData[clickPosition].packetName
            // Show each payment option only if the package supports it
            this.openPayAlert(packetName, "$price",
                if (payType.contains("1")) View.VISIBLE else View.GONE,
                if (payType.contains("2")) View.VISIBLE else View.GONE,
                urlClick = {},
                alipayCall = {
                    if (tradeToken == "") {
                        // An empty token means getTrade has not yet delivered one, so a new one is
                        // requested and the payment stops; the user must tap again once it
                        // arrives.
                        toast("订单生成失败")
                        viewModel.getTrade()
                        return@openPayAlert
                    }
                    this@WatchDiamondActivity.payType = "2"
                    viewModel.watchRecharge(waAcctId, diamondPacketId, this@WatchDiamondActivity.payType, tradeToken)
                }, wechatCall = {
                    if (tradeToken == "") {
                        toast("订单生成失败")
                        viewModel.getTrade()
                        return@openPayAlert
                    }
                    this@WatchDiamondActivity.payType = "1"
                    viewModel.watchRecharge(waAcctId, diamondPacketId, this@WatchDiamondActivity.payType, tradeToken)
                })

        }
    }


    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("手表萌钻充值").builder()
    }

    private val mData = ArrayList<Diamond>()
    private val mAdapter: DiamondAdapter by lazy {
        DiamondAdapter(mData, R.layout.item_diamond)
    }

    //微信支付对象
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
    }

    @JvmField
    internal var diamondNum = ""

    /**
     * Filled by the token observer and cleared after each successful recharge, so one token is
     * sent with at most one successful recharge.
     */
    internal var tradeToken = ""

    /**
     * "1" marks WeChat and "2" marks Alipay; it is set just before watchRecharge so the recharge
     * observer can pick the SDK. Any value other than "1", including the initial "0", leads to
     * Alipay.
     */
    internal var payType: String = "0"

    /**
     * 套餐位置
     */
    private var clickPosition = -1


    override fun observe() {
        viewModel.diamondList.observe(this, object : BaseStateObserver<DiamondList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: DiamondList) {
                // The whole list is replaced, so positions refer to the order of the latest
                // response.
                mData.clear()
                mData.addAll(it.diamondPackets)
                mAdapter.notifyDataSetChanged()
                tvTransferDiamondNum.text = it.diamondNum
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
        viewModel.token.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                // The cast throws ClassCastException if the token response is not a String.
                tradeToken = it as String
            }
        })

        viewModel.recharge.observe(this, object : BaseStateObserver<Recharge>() {
            override fun getRespSuccess(it: Recharge) {
                tradeToken = ""
                diamondNum = it.diamondNum
                val payInfo = it.payInfo
                // For example, tapping WeChat sets "1", so Pay.wechatPay runs, but only when
                // payInfo is non-empty. Tapping Alipay sets "2", which falls to the else branch.
                // That branch calls Pay.aliPay even when payInfo is empty, and its callback copies
                // the returned diamondNum into the balance text.
                when (payType) {
                    "1" -> {
                        if (payInfo.isNotEmpty()) {
                            Pay.wechatPay(this@WatchDiamondActivity, api, payInfo)
                        }
                    }
                    else -> {
                        Pay.aliPay(this@WatchDiamondActivity, payInfo) {
                            tvTransferDiamondNum.text = diamondNum
                        }
                    }
                }
            }

            override fun getRespDataEnd() {
                // Runs after each recharge response ends, whether it succeeded or not, and fetches
                // a fresh token to replace the one cleared on success.
                viewModel.getTrade()
            }
        })
    }

    override fun start() {
        viewModel.getWatchDiamond(waAcctId)
        viewModel.getTrade()
    }

    /**
     * These lazy lookups run findViewById on first use, so they must not be read before the layout
     * from layoutId is in place.
     */
    private val msvWacth: MultipleStatusView by lazy {
        findViewById<MultipleStatusView>(R.id.msv_wacth)
    }
    private val rlWatchDiamond: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rl_watch_diamond)
    }
    private val tvWatchImei: TextView by lazy {
        findViewById<TextView>(R.id.tv_watch_imei)
    }
    internal val tvTransferDiamondNum: TextView by lazy {
        findViewById<TextView>(R.id.tv_transfer_diamondNum)
    }
    private val btnWatchRecharge: Button by lazy {
        findViewById<Button>(R.id.btn_watch_recharge)
    }
}
