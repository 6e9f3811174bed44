/*
 * Shows and edits one app's disable settings: an allow-use switch, a daily usable-minute limit and
 * up to three disable time periods. The item arrives as JSON in the launching intent, is parsed in
 * initData, and every later edit goes back through FuncViewModel.updateAppDisableDetail with the
 * account id. Period and duration edits happen in other activities whose results come back through
 * the two launchers, update the local state and are submitted at once. Switch changes are held as
 * pending and applied only when the observer reports success.
 */
package com.pelletra.function.activity

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.extension.setOnTouchListenerWithDebounce
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.adapter.AppDisablePeriodAdapter
import com.pelletra.function.entity.AppDisableItem
import com.pelletra.function.entity.AppDisablePeriod
import com.pelletra.function.viewmodel.FuncViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

class AppDisableDetailActivity : BaseActivity() {

    private val waAcctId by lazy { intent?.getStringExtra("waAcctId") ?: "" }
    private val appData by lazy { intent?.getStringExtra("appData") ?: "" }

    private lateinit var appItem: AppDisableItem
    /**
     * Target switch status of an in-flight toggle request, or null when none is waiting; it blocks
     * further toggles until a response clears it.
     */
    private var pendingSwitchStatus: Int? = null
    private val periods = ArrayList<AppDisablePeriod>()
    private var editPosition = -1
    private var isInitialized = false

    private lateinit var periodLauncher: ActivityResultLauncher<Intent>
    private lateinit var dailyDurationLauncher: ActivityResultLauncher<Intent>
    /**
     * The adapter is given the same periods list, so edits to periods show after a notify call.
     */
    private val periodAdapter by lazy { AppDisablePeriodAdapter(periods) }

    private val ckAllowUse by lazy { findViewById<CheckBox>(R.id.ck_allow_use) }
    private val llDailyLimit by lazy { findViewById<LinearLayout>(R.id.ll_daily_limit) }
    private val tvDailyLimit by lazy { findViewById<TextView>(R.id.tv_daily_limit) }
    private val tvPeriodLabel by lazy { findViewById<TextView>(R.id.tv_period_label) }
    private val rvPeriods by lazy { findViewById<RecyclerView>(R.id.rv_periods) }
    private val llAddPeriod by lazy { findViewById<LinearLayout>(R.id.ll_add_period) }
    private val viewModel: FuncViewModel by viewModel()

    override fun layoutId(): Int = R.layout.activity_app_disable_detail

    override fun initData() {
        // Results may delete a period, replace one at a given position, or append a new one; each
        // change refreshes the list and the add button and is submitted straight away.
        periodLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data ?: return@registerForActivityResult
                // A missing action is treated as a save.
                val action = data.getStringExtra("action") ?: "save"
                if (action == "delete") {
                    // 处理删除
                    val position = data.getIntExtra("position", -1)
                    // A position outside the list, such as the default -1, is ignored.
                    if (position in periods.indices) {
                        periods.removeAt(position)
                        periodAdapter.notifyDataSetChanged()
                        updateVisibility()
                        submitChange()
                    }
                } else {
                    // 处理保存
                    val periodJson = data.getStringExtra("period") ?: return@registerForActivityResult
                    val newPeriod = JSON.parseObject(periodJson, AppDisablePeriod::class.java)
                    val position = data.getIntExtra("position", -1)
                    // An existing position replaces that period; anything else, for example -1
                    // from the add flow, appends.
                    if (position in periods.indices) {
                        periods[position] = newPeriod
                    } else {
                        periods.add(newPeriod)
                    }
                    periodAdapter.notifyDataSetChanged()
                    updateVisibility()
                    submitChange()
                }
            }
        }

        dailyDurationLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                val data = result.data ?: return@registerForActivityResult
                val minutes = data.getIntExtra("minutes", 0)
                // 输入/选择 0 分钟等同于 null（无限制）
                appItem.availableTime = if (minutes > 0) minutes else null
                updateDailyLimitText()
                submitChange()
            }
        }

        // appItem is lateinit, so initTitle, the handlers and submitChange all need this parse to
        // have run first.
        appItem = JSON.parseObject(appData, AppDisableItem::class.java)
        // 规范化：availableTime 为 0 视为 null（无限制）
        if (appItem.availableTime == null || appItem.availableTime!! <= 0) {
            appItem.availableTime = null
        }
        // Status 1 means allowed (checked); the toggle treats any other value as off and switches
        // to 1.
        ckAllowUse.isChecked = appItem.switchStatus == 1
        updateDailyLimitText()

        periods.clear()
        periods.addAll(appItem.disableTimeList)
        periodAdapter.notifyDataSetChanged()
        updateVisibility()
        // Set last so that the switch handler and submitChange do nothing until the data is
        // loaded.
        isInitialized = true
    }

    override fun initView() {
        rvPeriods.layoutManager = LinearLayoutManager(this)
        rvPeriods.adapter = periodAdapter

        // 允许使用开关
        ckAllowUse.setOnTouchListenerWithDebounce {
            if (!isInitialized) return@setOnTouchListenerWithDebounce
            if (pendingSwitchStatus != null) return@setOnTouchListenerWithDebounce
            // For example, status 1 sends 2 and status 2 sends 1; appItem itself keeps the old
            // status until the observer confirms.
            val targetStatus = if (appItem.switchStatus == 1) 2 else 1
            pendingSwitchStatus = targetStatus  // 标记待确认
            var newBean = appItem.copy(switchStatus = targetStatus)
            // Data class copy is shallow, so a fresh list is given to keep the request from
            // sharing appItem's list.
            newBean.disableTimeList = ArrayList(periods)
            viewModel.updateAppDisableDetail(waAcctId, newBean)
        }

        // 每日可用时长
        llDailyLimit.setOnClickListenerWithThrottle {
            // An unlimited limit is passed as 0 minutes.
            val intent = AppDailyDurationActivity.createIntent(
                this@AppDisableDetailActivity,
                appItem.availableTime ?: 0
            )
            dailyDurationLauncher.launch(intent)
        }

        // 添加时间段
        llAddPeriod.setOnClickListenerWithThrottle {
            val intent = Intent(this, AppDisablePeriodActivity::class.java).apply {
                putExtra("waAcctId", waAcctId)
                putExtra("data", "")
            }
            periodLauncher.launch(intent)
        }

        // 点击时间段编辑
        periodAdapter.setOnItemClickListener { _, position ->
            editPosition = position
            val intent = Intent(this, AppDisablePeriodActivity::class.java).apply {
                putExtra("waAcctId", waAcctId)
                putExtra("data", JSON.toJSONString(periods[position]))
                putExtra("position", position)
            }
            periodLauncher.launch(intent)
        }

        // 开关切换
        periodAdapter.setOnSwitchClickListener { checkBox, position ->
            periods[position].status = if (checkBox.isChecked) 1 else 2
            submitChange()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(appItem.appName)
            .builder()
    }

    override fun start() {}

    override fun observe() {
        // This one LiveData answers both switch toggles and other submits; a success with no
        // pending status only marks the result as changed.
        viewModel.appDisableDetailUpdate.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() { showLoading(false) }
            override fun getRespDataEnd() { dismissLoading() }
            override fun getRespSuccess(it: Any) {
                // 只在这里更新UI
                pendingSwitchStatus?.let { status ->
                    appItem.switchStatus = status
                    ckAllowUse.isChecked = status == 1
                    updateVisibility()
                    pendingSwitchStatus = null
                }
                // Tells the caller that the settings were changed.
                setResult(RESULT_OK)
            }
            override fun getRespFailed(msg: String) {
                // Clearing the pending status lets the user try the switch again.
                pendingSwitchStatus = null  // 失败也清除
                toast(msg)
            }
            override fun getRespError() {
                // 请求异常也清除待确认状态，允许再次切换
                pendingSwitchStatus = null
            }
        })
    }

    /**
     * Sends the whole appItem with the current periods; its switchStatus is the last confirmed
     * one, since pending toggles are not stored in appItem.
     */
    private fun submitChange() {
        if (!isInitialized) return
        // 保存前合并最新时间段 只操作 disableTimeList
        appItem.disableTimeList.clear()
        appItem.disableTimeList.addAll(periods)
        viewModel.updateAppDisableDetail(waAcctId, appItem)
    }

    private fun updateVisibility() {
        appItem.switchStatus
        // 下方内容始终显示，添加按钮最多到 3 个时间段
        llDailyLimit.visibility = View.VISIBLE
        tvPeriodLabel.visibility = View.VISIBLE
        rvPeriods.visibility = View.VISIBLE
        // The add row hides at three periods: two periods show it, three hide it.
        llAddPeriod.visibility = if (periods.size < 3) View.VISIBLE else View.GONE
    }

    private fun updateDailyLimitText() {
        val minutes = appItem.availableTime ?: 0
        // For example, 45 shows "45分钟", while null or 0 shows "不限".
        tvDailyLimit.text = if (minutes <= 0) "不限" else "${minutes}分钟"
    }
}
