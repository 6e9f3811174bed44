/*
 * Shows a paged, pull-to-refresh list of fence log records for one account and lets the user
 * select and delete them in bulk. Refresh and load-more call the view model's getFenceLog, and the
 * observer on its log data appends each page to mData, the list the adapter was built with.
 * Deletion sends the selected logIds and removes those entries locally only after the delete
 * response succeeds. Selection is kept in the adapter's selectList by list position, so it is
 * cleared after every load and delete. The host toggles edit mode and refresh through setMargins
 * and enableRefresh, which do nothing until the fragment is added and its views are bound.
 */
package com.pelletra.function.fragment

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSONArray
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.Loading
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.adapter.MapRecordAdapter
import com.pelletra.function.entity.LogList
import com.pelletra.function.entity.Logs
import com.pelletra.function.viewmodel.LocationViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import org.koin.androidx.viewmodel.ext.android.viewModel

class MapRecordFragment : BaseFragment() {
    private val viewModel: LocationViewModel by viewModel()
    private lateinit var msvRecord: MultipleStatusView
    private lateinit var rlRecord: RecyclerView
    private lateinit var srlRecord: SmartRefreshLayout
    private lateinit var ckItemMap: CheckBox
    private lateinit var btnMapDelete: Button
    private lateinit var relativeMap: RelativeLayout

    private var mAlert: Loading? = null

    /**
     * Falls back to an empty string when the argument is missing.
     */
    private val waAcctId by lazy { arguments?.getString("waAcctId") ?: "" }

    /**
     * Handed to the adapter when it is built, so the code changes it in place with clear, addAll
     * and removeAll and never assigns a new list.
     */
    private var mData = arrayListOf<Logs>()
    private val mAdapter by lazy {
        MapRecordAdapter(
            mData,
            R.layout.item_map_record
        )
    }
    /**
     * The next page to request on load-more; it is reset to 1 on refresh and advanced only while
     * more records remain.
     */
    private var page = 1
    /**
     * Holds the entries chosen for the pending delete, so they can be removed from mData once the
     * server confirms.
     */
    private val remove = arrayListOf<Logs>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_map_record
    }

    override fun initView() {
        val view = requireView()
        msvRecord = view.findViewById(R.id.msv_record)
        rlRecord = view.findViewById(R.id.rl_record)
        srlRecord = view.findViewById(R.id.srl_record)
        ckItemMap = view.findViewById(R.id.ck_item_map)
        btnMapDelete = view.findViewById(R.id.btn_map_delete)
        relativeMap = view.findViewById(R.id.relative_map)

        // Listeners and the adapter are set up only when the fragment has an activity.
        activity?.let {
            mAlert = Loading.init(it)
            mLayoutStatusView = msvRecord

            //列表
            rlRecord.layoutManager = LinearLayoutManager(it)
            rlRecord.adapter = mAdapter
            srlRecord.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    viewModel.getFenceLog(waAcctId)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    viewModel.getFenceLog(waAcctId, page)
                }

            })
            ckItemMap.setOnCheckedChangeListener { _, b ->
                setSparse(b)
            }
            //删除
            btnMapDelete.setOnClickListener {
                val selectList = mAdapter.selectList
                remove.clear()
                val ids = JSONArray()
                // selectList is read by position, so index i must line up with mData[i].
                for (i in 0 until mData.size) {
                    if (selectList.get(i)) {
                        ids.add(mData[i].logId)
                        remove.add(mData[i])
                    }
                }
                // With nothing selected, a prompt is shown and no delete request is sent.
                if (ids.size == 0) {
                    ToastUtil.showMsg("请先选择记录")
                    return@setOnClickListener
                }
                viewModel.delFenceLog(ids)
            }
        }
    }

    override fun lazyLoad() {
        start()
    }

    override fun start() {
        mLayoutStatusView?.showLoading()
        viewModel.getFenceLog(waAcctId)
    }

    override fun observe() {
        viewModel.log.observe(this, object : BaseStateObserver<LogList>() {
            override fun getRespSuccess(it: LogList) {
                val list = it.list
                // Distinguishes a refresh, which replaces the list, from a load-more, which
                // appends to it.
                if (srlRecord.isRefreshing) {
                    mData.clear()
                    page = 1
                }
                mData.addAll(list)
                mAdapter.notifyDataSetChanged()

                // For example, with a total of 25, the first 10 records move page to 2 and the
                // next 10 move it to 3. After the last 5 arrive, 25 is not greater than 25, so
                // load-more is disabled.
                if (it.total > mData.size) {
                    srlRecord.setNoMoreData(false)
                    page += 1
                } else {
                    srlRecord.setNoMoreData(true)
                }
                if (mData.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
                // Positions may now point at different records, so every selection and the
                // select-all box are cleared.
                setSparse(false)
                ckItemMap.isChecked = false
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                reFresh(true)
            }

            override fun getRespFailed(msg: String) {
                ToastUtil.showMsg(msg)
                reFresh(false)
            }

            override fun getRespError() {
                // A failed load-more keeps the rows already shown, while any other error switches
                // to the error view.
                if (srlRecord.isLoading) {
                    srlRecord.finishLoadMore(false)
                } else {
                    mLayoutStatusView?.showError()
                    if (srlRecord.isRefreshing) {
                        srlRecord.finishRefresh(false)
                    }
                }
            }

        })

        //删除返回
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                ToastUtil.showMsg("删除成功")
                // Removes the confirmed entries by equality against the remembered set.
                mData.removeAll(remove.toSet())
                setSparse(false)
                ckItemMap.isChecked = false
                mAdapter.notifyDataSetChanged()
                // If the last rows were deleted, a refresh is started so the list reloads from the
                // server.
                if (mData.isEmpty()) {
                    srlRecord.autoRefresh()
                }
            }

            override fun getRespDataStart() {
                mAlert?.startPregress()
            }

            override fun getRespDataEnd() {
                mAlert?.stopPregress()
            }
        })
    }

    private fun reFresh(success: Boolean) {
        if (srlRecord.isRefreshing) {
            srlRecord.finishRefresh(success)
        }
        if (srlRecord.isLoading) {
            srlRecord.finishLoadMore(success)
        }
    }

    /**
     * Clears the selection first. The bottom toolbar stays hidden while the list is empty,
     * whatever isEdit is.
     */
    fun setMargins(isEdit: Boolean) {
        if (isAdded) {
            if (this::relativeMap.isInitialized) {
                setSparse(false)
                if (mData.isEmpty()) {
                    relativeMap.visibility = View.GONE
                    return
                }
                //是否出现记录底部工具栏
                relativeMap.visibility = if (!isEdit) View.GONE else View.VISIBLE

                mAdapter.setStatus(isEdit)
            }


        }

    }

    fun enableRefresh(enable: Boolean) {
        if (isAdded) {
            if (this::srlRecord.isInitialized) {
                srlRecord.setEnableRefresh(enable)
                srlRecord.setEnableLoadMore(enable)
            }
        }
    }

    /**
     * Writes status for positions 0 to mData.size minus 1 and leaves any higher positions as they
     * were.
     */
    private fun setSparse(status: Boolean) {
        val selectList = mAdapter.selectList
        for (i in 0 until mData.size) {
            selectList.put(i, status)
        }
        mAdapter.selectList = selectList
    }


}
