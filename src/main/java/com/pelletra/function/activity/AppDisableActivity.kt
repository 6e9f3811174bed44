/*
 * Shows an account's app-disable settings. One fetch yields two lists: built-in apps, which are
 * switched on the page, and time-limited apps, which are listed under a header and open a detail
 * screen. The list observer copies both lists, rebuilds the flat section list and refreshes the
 * adapter. A built-in switch records its position and new status in pendingBuiltInIntent, asks the
 * view model to update, and the update observer writes that status into the item only on success.
 * A successful return from the detail screen reloads the whole list.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.adapter.AppDisableAdapter
import com.pelletra.function.entity.AppDisableItem
import com.pelletra.function.entity.AppDisableList
import com.pelletra.function.entity.AppListSectionItem
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 应用禁用
 */
@Route(path = "fun/app/disable")
class AppDisableActivity : BaseActivity() {
    /**
     * Falls back to an empty string when the extra is absent; every view model call and the detail
     * screen receive this value.
     */
    private val waAcctId by lazy { intent?.getStringExtra("waAcctId") ?: "" }

    private val viewModel by viewModel<FuncViewModel>()
    // 打开"应用禁用"详情页，返回成功时刷新列表
    private lateinit var detailLauncher: ActivityResultLauncher<Intent>

    /**
     * Flat rows the adapter draws. It is rebuilt wholesale by buildSectionData, so adapter
     * positions index straight into it.
     */
    private val sectionData = ArrayList<AppListSectionItem>()
    private val builtInList = ArrayList<AppDisableItem>()
    private val timeList = ArrayList<AppDisableItem>()
    /**
     * The adapter is built over this same list instance, so every change to sectionData needs a
     * notify call afterwards.
     */
    private val mAdapter by lazy { AppDisableAdapter(sectionData) }

    private val msvAppDisable by lazy { findViewById<MultipleStatusView>(R.id.msv_app_disable) }
    private val rvAppDisable by lazy { findViewById<RecyclerView>(R.id.rv_app_disable) }
    private val tvAppDisableHint by lazy { findViewById<TextView>(R.id.tv_app_disable_hint) }

    // 记录触发内置应用开关的位置，成功/失败时均使用
    private var pendingBuiltInIntent: Pair<Int, Int>? = null  // position to switchStatus

    override fun layoutId() = R.layout.activity_app_disable

    override fun initView() {
        mLayoutStatusView = msvAppDisable
        rvAppDisable.layoutManager = LinearLayoutManager(this@AppDisableActivity)
        rvAppDisable.adapter = mAdapter
        tvAppDisableHint.visibility = View.GONE

        mAdapter.setOnBuiltInSwitchIntent { position, isChecked ->
            val section = sectionData.getOrNull(position) as? AppListSectionItem.BuiltIn ?: return@setOnBuiltInSwitchIntent
            // Checked maps to 1 and unchecked to 2. The item's own status is left untouched until
            // the server confirms.
            val switchStatus = if (isChecked) 1 else 2
            // Only one request is tracked; a second toggle before the reply overwrites this pair.
            pendingBuiltInIntent = position to switchStatus
            viewModel.updateAppDisableBuiltIn(waAcctId, section.app, switchStatus)
        }

        mAdapter.setOnItemClickListener { _, position ->
            val section = sectionData[position]
            if (section is AppListSectionItem.ThirdParty) {
                detailLauncher.launch(Intent(this, AppDisableDetailActivity::class.java).apply {
                    putExtra("waAcctId", waAcctId)
                    // The app item is passed as a JSON string rather than as a parcelable.
                    putExtra("appData", JSON.toJSONString(section.app))
                })
            }
        }
    }

    override fun initData() {
        // Only RESULT_OK triggers a reload; a cancelled detail screen leaves the list as it is.
        detailLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                viewModel.getAppDisableList(waAcctId)
            }
        }
        viewModel.getAppDisableList(waAcctId)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("应用禁用")
            .builder()
    }

    override fun observe() {
        viewModel.appDisableList.observe(this, object : BaseStateObserver<AppDisableList>() {
            override fun getRespDataStart() {
                tvAppDisableHint.visibility = View.GONE
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: AppDisableList) {
                builtInList.clear()
                builtInList.addAll(it.list)
                timeList.clear()
                timeList.addAll(it.timeList)
                buildSectionData()
                mAdapter.notifyDataSetChanged()
                // For example, empty built-in and time lists give hasData false, so the hint is
                // hidden and the empty state is shown.
                val hasData = builtInList.isNotEmpty() || timeList.isNotEmpty()
                tvAppDisableHint.visibility = if (hasData) View.VISIBLE else View.GONE
                if (!hasData) mLayoutStatusView?.showEmpty()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
                tvAppDisableHint.visibility = View.GONE
                mLayoutStatusView?.showEmpty()
            }

            override fun getRespError() {
                tvAppDisableHint.visibility = View.GONE
                mLayoutStatusView?.showError()
            }
        })

        viewModel.appDisableUpdate.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading(false)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                // With nothing pending, for example after a reload, a success changes nothing.
                val (pos, newSwitch) = pendingBuiltInIntent ?: return
                val section = sectionData.getOrNull(pos) as? AppListSectionItem.BuiltIn ?: return
                // Mutates the shared item in place so the redrawn row reads the confirmed status.
                section.app.switchStatus = newSwitch
                mAdapter.notifyItemChanged(pos)
                pendingBuiltInIntent = null
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
                // Clearing on failure leaves the item at its old status, so the redrawn switch is
                // not updated here.
                pendingBuiltInIntent = null
            }

            override fun getRespError() {
                // Keeps the base class's default error handling before dropping the pending
                // toggle.
                super.getRespError()
                pendingBuiltInIntent = null
            }
        })
    }

    /**
     * Built-in rows come first with no header, then a header and the time rows. For example, 2
     * built-in and 3 time items give 6 rows: BuiltIn at 0–1, Header at 2 and ThirdParty at 3–5.
     */
    private fun buildSectionData() {
        sectionData.clear()
        if (builtInList.isNotEmpty()) {
            sectionData.addAll(builtInList.map { AppListSectionItem.BuiltIn(it) })
        }
        if (timeList.isNotEmpty()) {
            sectionData.add(AppListSectionItem.Header("可禁用时段"))
            sectionData.addAll(timeList.map { AppListSectionItem.ThirdParty(it) })
        }
    }

    override fun start() {
        // Fetches the list again, using the same call as initData.
        viewModel.getAppDisableList(waAcctId)
    }
}
