/*
 * Shows a paged list of the user's orders, either member orders (type 0) or diamond and bullet
 * orders, and lets the user cancel or pay an unpaid one. Loading is driven by the pull-to-refresh
 * layout: the first load and each refresh request without a page, load-more passes the page
 * counter, and the orderList observer merges the results and advances that counter. Paying goes
 * from a trade token fetched through the view model, to a pay-info request, to the WeChat or
 * Alipay SDK. The WechatPay EventBus event or the Alipay callback then auto-refreshes the list and
 * posts true to PayLiveData. mData is shared by the adapter, the click handler and the observers.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.WechatPay
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Pay
import com.pelletra.me.R
import com.pelletra.me.entity.Order
import com.pelletra.me.entity.OrderList
import com.pelletra.me.entity.PayInfo
import com.pelletra.me.member.adapter.OrderListAdapter
import com.pelletra.me.viewmodel.MemberViewModel
import com.pelletra.me.viewmodel.PayLiveData
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 会员/钻石/子弹订单列表
 *
 * type：0： 会员订单，其他：钻石和子弹订单
 */
@Route(path = "me/member/list")
class MemberListActivity : BaseActivity() {

    @JvmField
    var title: String = ""

    private val viewModel: MemberViewModel by viewModel()
    private var mData: ArrayList<Order> = ArrayList()
    /**
     * Next page to request on load-more. It starts at 1 and is advanced only after a response that
     * leaves more items on the server than the list holds.
     */
    private var page = 1
    /**
     * Built lazily with the mData instance current at first use, so later changes to that list
     * followed by notify calls update the view.
     */
    private val mAdapter: OrderListAdapter by lazy {
        OrderListAdapter(this, mData, R.layout.item_order_list)
    }

    //0：会员订单，其他：钻石和子弹订单
    @JvmField
    var type = 0

    /**
     * "1" selects WeChat and "2" Alipay. It is set just before toPay and read when the pay info
     * arrives.
     */
    private var payType: String = ""
    /**
     * Empty means no token is held. The pay button then requests one, and a successful pay-info
     * response clears it and requests the next.
     */
    private var tradeToken:String = ""      //交易密钥

    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(
            this,
            "YOUR_WECHAT_APP_ID",
            false
        )
    }
    /**
     * Row of the last clicked child button. The cancel observer updates this row, so it must still
     * point to the same order when the cancel response arrives.
     */
    private var mPosition = 0

    private val msvOrder: MultipleStatusView by lazy { findViewById(R.id.msv_order) }
    private val rlOrder: RecyclerView by lazy { findViewById(R.id.rl_order) }
    private val srlOrder: SmartRefreshLayout by lazy { findViewById(R.id.srl_order) }

    init {
        // Paired with unregister in onDestroy. onEventMsg receives WechatPay events only between
        // the two calls.
        EventBus.getDefault().register(this)
    }

    override fun layoutId(): Int {
        return R.layout.activity_member_list
    }

    override fun initData() {
        start()
    }

    override fun initView() {
        // The status calls elsewhere use safe calls on this field, so they do nothing until it is
        // assigned here.
        mLayoutStatusView = msvOrder
        rlOrder.layoutManager = LinearLayoutManager(this)
        rlOrder.adapter = mAdapter
        srlOrder.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getOrder()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Passes the current page. A refresh instead goes through getOrder without a page,
                // and the success handler resets page itself.
                if (type == 0) {
                    viewModel.getOrder(page)
                } else {
                    viewModel.getDiamondOrder(page)
                }
            }
        })
        //监听item子条目中按钮的点击事件
        mAdapter.setOnItemChildClickListener { _, view, position ->
            mPosition = position
            val orderSid = mData[position].orderSid
            val packetPayType = mData[position].packetPayType
            val orderPrice = mData[position].orderPrice
            when (view.id) {
                //取消订单
                R.id.btn_cancel_pay -> {
                    openDialogAlert(
                        "请确认是否取消订单？",
                        getString(com.pelletra.baselib.R.string.ok),
                        callback = {
                            viewModel.cancelPay(orderSid)
                        },
                    )
                }

                //去支付
                R.id.btn_to_pay -> {
                    // The token is requested asynchronously while the dialog opens. toPay sends
                    // whatever tradeToken holds when a payment method is tapped.
                    if (tradeToken == "") viewModel.getTrade()
                    openPayAlert(orderSid,
                        orderPrice.toString(),
                        if (packetPayType.contains("1")) View.VISIBLE else View.GONE,
                        if (packetPayType.contains("2")) View.VISIBLE else View.GONE,
                        "继续支付","订单号",
                        urlClick = {},
                        alipayCall = {
                            payType = "2"
                            toPay(orderSid)
                        },
                        wechatCall = {
                            payType = "1"
                            toPay(orderSid)
                        })

                }
            }
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(title).builder()
    }

    override fun observe() {

        //获取会员列表, 钻石、子弹列表请求数据的监听
        viewModel.orderList.observe(this, object : BaseStateObserver<OrderList>() {
            override fun getRespSuccess(it: OrderList) {
                val orderList = it.list
                // Clearing depends on the layout still reporting refreshing when the response is
                // handled. Otherwise the new items are appended, as for load-more.
                if (srlOrder.isRefreshing) {
                    mData.clear()
                    page = 1
                }
                mData.addAll(orderList)
                mAdapter.notifyDataSetChanged()
                //判断有无更多数据
                if (it.total > mData.size) {
                    srlOrder.setNoMoreData(false)
                    page++
                } else {
                    srlOrder.setNoMoreData(true)
                }
                if (mData.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
            }

            // The content view is shown on every response, before getRespSuccess, which then
            // switches to the empty state for an empty list.
            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                if (srlOrder.isRefreshing) srlOrder.finishRefresh(true)
                if (srlOrder.isLoading) srlOrder.finishLoadMore(true)
            }

            override fun getRespError() {
                // A failed load-more only ends the loading footer with failure and keeps the rows
                // already shown. Any other failure switches to the error view.
                if (srlOrder.isLoading) {
                    srlOrder.finishLoadMore(false)
                } else {
                    mLayoutStatusView?.showError()
                    if (srlOrder.isRefreshing) srlOrder.finishRefresh(false)
                }
            }
        })

        //获取交易密钥的监听
        viewModel.token.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                // Assumes the token response is a String. Any other type throws a
                // ClassCastException here.
                tradeToken = it as String
            }
        })

        //取消订单的监听
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("取消支付成功")
                // Marks the row of the last click as status 4 locally and redraws only that row,
                // without reloading the list.
                mData[mPosition].orderStatus = 4
                mAdapter.notifyItemChanged(mPosition)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })

        //支付信息的监听
        viewModel.payInfo.observe(this, object : BaseStateObserver<PayInfo>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: PayInfo) {
                // The used token is dropped and a new one requested, so the next payment does not
                // reuse it.
                tradeToken = ""
                viewModel.getTrade()
                val payInfo = it.payInfo

                //拉起微信支付
                if (payType == "1"){
                    // An empty payInfo skips launching WeChat. No message is shown.
                    if (payInfo.isNotEmpty()){
                        Pay.wechatPay(this@MemberListActivity, api, payInfo)
                    }
                }else{
                    //拉起支付宝
                    Pay.aliPay(this@MemberListActivity, payInfo) {
                        // 刷新订单列表，获取支付结果
                        srlOrder.autoRefresh()
                        PayLiveData.get().postValue(true)
                    }
                }
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    //微信支付结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(wx: WechatPay) {
        // Only a successful result refreshes. autoRefresh goes through onRefresh, then getOrder,
        // so the list reloads from the first page.
        if (wx.result) {
            srlOrder.autoRefresh()

            PayLiveData.get().postValue(true)
        }
    }

    /**
     * 处理逻辑
     */
    override fun start() {
        // Shows the full-screen loading state for the first load. Later loads show progress
        // through the refresh layout instead.
        mLayoutStatusView?.showLoading()
        getOrder()
    }

    private fun getOrder(){
        if (type == 0) {
            viewModel.getOrder()
        }else{
            viewModel.getDiamondOrder()
        }
    }

    //调去支付
    private fun toPay(orderSid: String){
        // Uses the payType chosen in the dialog and the token held at this moment.
        viewModel.toPay(orderSid, payType, tradeToken)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
