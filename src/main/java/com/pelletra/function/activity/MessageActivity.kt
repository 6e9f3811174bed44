/*
 * Shows the SMS list for the account in `waAcctId` and lets the user delete chosen messages in
 * bulk. `start` asks the view model for the list on first load and on pull-to-refresh, and the
 * `groupSms` observer replaces `mData` with the result. The title bar's right button turns edit
 * mode on and off, which shows the action bar and changes the adapter's mode. A delete tap sends
 * the selected senders to `batch` and keeps the chosen items in `remove`. When `deleteSms`
 * succeeds, those items are dropped from `mData`. Selection is kept by position, so `setSparse`
 * must rebuild it whenever `mData` changes.
 */
package com.pelletra.function.activity


import com.therouter.router.Autowired
import com.therouter.router.Route
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Extension
import com.pelletra.function.R
import com.pelletra.function.adapter.SmsAdapter
import com.pelletra.function.entity.Sms
import com.pelletra.function.entity.SmsList
import com.pelletra.function.viewmodel.FuncViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/message")
class MessageActivity:BaseActivity() {
    /**
     * The adapter is built from this list, and the activity only changes it in place and never
     * reassigns it, so each change is followed by `notifyDataSetChanged`.
     */
    private var mData = ArrayList<Sms>()
    @JvmField
    @Autowired
    var waAcctId = ""
    private val mAdapter: SmsAdapter by lazy { SmsAdapter(mData, R.layout.item_message) }
    private val viewModel: FuncViewModel by viewModel()
    private lateinit var bar: DefaultNavigationBar
    /**
     * Holds the items picked at the last delete tap, so the success handler knows which ones to
     * drop from the list.
     */
    private val remove = ArrayList<Sms>()
    private val rl_sms by lazy { findViewById<RecyclerView>(R.id.rl_sms) }
    private val srl_sms by lazy { findViewById<SmartRefreshLayout>(R.id.srl_sms) }
    private val tv_select_all by lazy { findViewById<TextView>(R.id.tv_select_all) }
    private val tv_sms_delete by lazy { findViewById<TextView>(R.id.tv_sms_delete) }
    private val relativeLayout by lazy { findViewById<RelativeLayout>(R.id.relativeLayout) }

    private var isEdit = false
    override fun layoutId(): Int {
        return R.layout.activity_message
    }

    override fun initData() {
        start()
    }

    override fun initView() {
        mLayoutStatusView = findViewById(R.id.msv_sms)
        rl_sms.layoutManager = LinearLayoutManager(this)
        rl_sms.adapter = mAdapter
        srl_sms.setEnableLoadMore(false)
        tv_select_all.setOnClickListener {
            setSparse(true)
        }
        tv_sms_delete.setOnClickListener {
            val selectList= mAdapter.selectList
            remove.clear()
            var array= JSONArray()
            // Selection is looked up by position, so it must match the current order of `mData`.
            // For example, with three messages and positions 0 and 2 selected, `array` gets two
            // senders and `remove` gets two items.
            mData.indices.forEach {
                if(selectList[it]){
                    array.add(mData[it].sender)
                    remove.add(mData[it])
                }
            }
            // If nothing is selected, the user sees a prompt and no request is sent.
            if(array.size == 0){
                toast("请选择要删除的短信")
                return@setOnClickListener
            }
            viewModel.batch(waAcctId, array)
        }
        srl_sms.setOnRefreshListener {
            start()
        }
    }

    override fun initTitle() {
        bar= DefaultNavigationBar.Builder(this)
                .setTitle("表端短信")
                .setRightTitle("编辑")
                .setRightOnClickListener{view->
                    val textView = view as TextView
                    // Every change of mode first clears all selections.
                    setSparse(false)
                    isEdit = !isEdit
                    setMargins(isEdit)
                    if(isEdit){
                        textView.setText("取消")
                        relativeLayout.visibility = View.VISIBLE
                    }else{
                        textView.setText("编辑")
                        relativeLayout.visibility = View.GONE
                    }
                    mAdapter.setStatus(isEdit)
                }
                .builder()
    }

    override fun observe() {
        viewModel.groupSms.observe(this, object :BaseStateObserver<SmsList>(){
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }
            // The new list replaces the old one, every selection is reset, and the edit button is
            // shown or hidden to match.
            override fun getRespSuccess(it: SmsList) {
                mData.clear()
                mData.addAll(it.list)
                setSparse(false)
                setEmpty()
                mAdapter.notifyDataSetChanged()
            }
            // `finishRefresh` is only called after a pull-to-refresh; the first load from
            // `initData` never starts the refresh state.
            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                 if(srl_sms.isRefreshing){
                     srl_sms.finishRefresh(true)
                 }
            }
            override fun getRespError() {
                mLayoutStatusView?.showError()
                srl_sms.finishRefresh(false)
            }
        })
        viewModel.deleteSms.observe(this, object :BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                showLoading()
            }
            override fun getRespSuccess(it: Any) {
                toast("删除成功")
                // Removing items moves the positions of the ones after them, so `setSparse(false)`
                // rebuilds the selection after this step.
                mData.removeAll(remove.toSet())
                setEmpty()
                setSparse(false)
                mAdapter.notifyDataSetChanged()
            }
            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    // In edit mode the list leaves room at the bottom for the action bar
    private fun setMargins(isEdit:Boolean) {
        // Starts from a copy of the list's current params. The top margin stays at 165dp in both
        // modes; only the bottom margin changes.
        val params = RelativeLayout.LayoutParams(rl_sms.getLayoutParams())
        if(isEdit){
            params.setMargins(0, Extension.dp2px(165).toInt(), 0, Extension.dp2px(50).toInt())
        }else{
            params.setMargins(0, Extension.dp2px(165).toInt(), 0, 0)
        }
        rl_sms.setLayoutParams(params)
    }

    private fun setEmpty(){
        if(mData.isEmpty()){
            mLayoutStatusView?.showEmpty()
            // With no messages the edit action is hidden, and it is shown again when data returns.
            bar.findViewByID<View>(com.pelletra.baselib.R.id.text_def_nav_right_text).visibility = View.GONE
        }else{
            bar.findViewByID<View>(com.pelletra.baselib.R.id.text_def_nav_right_text).visibility = View.VISIBLE
        }
    }

    /**
     * Gives every position from 0 to `mData.size - 1` the same value: true for select-all, false
     * to clear.
     */
    private fun setSparse(status:Boolean){
        val selectList = mAdapter.selectList
        selectList.clear()
        mData.indices.forEach {
            selectList.put(it,status)
        }
        mAdapter.selectList = selectList
    }

    override fun start() {
        // Always asks for page 1 with a size of 100. Load-more is turned off, so no more than that
        // one page is requested.
        viewModel.getGroupSmsList(waAcctId, 1, 100)
    }
}
