/*
 * Shows step history: the title bar reads 运动历史, and initData asks the shared FuncViewModel for the
 * history of the account whose id is in waAcctId; the view, observe and start hooks are empty.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 运动历史界面
 */
@Route(path = "fun/step/history")
class StepHistoryActivity : BaseActivity() {

    // 要查询历史的账号 id
    @JvmField
    var waAcctId: String = ""

    /**
     * Koin's delegate is lazy, so the view model is only obtained when initData first uses it.
     */
    private val viewModel by viewModel<FuncViewModel>()

    override fun layoutId() = R.layout.activity_step_history

    override fun initTitle() {
        DefaultNavigationBar
            .Builder(this)
            .setTitle("运动历史")
            .builder()
    }

    override fun initView() {

    }

    override fun initData() {
        // Sends whatever id waAcctId holds at this point; @JvmField exposes it as a plain public
        // field without getter or setter.
        viewModel.getHistory(waAcctId)
    }

    override fun observe() {
    }

    override fun start() {
    }
}
