/*
 * Displays one account's step count, target, distance and calories, and links to the target,
 * ranking and history screens, each opened through TheRouter with the account id. The step request
 * is made from initData and again on every onResume. Each successful Step result passes through
 * resetUI, which fills the text views and the progress bar and keeps the target for the target
 * screen.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.widget.ProgressBarView
import com.pelletra.function.R
import com.pelletra.function.entity.Step
import com.pelletra.function.viewmodel.FuncViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/step/count")
class StepCountActivity:BaseActivity() {
    //账号id
    @JvmField
    var waAcctId: String = ""

    /**
     * Last target received from the server, passed on to the target screen; it stays empty until
     * the first Step result arrives.
     */
    private var targetStep = ""
    private val viewModel by viewModel<FuncViewModel>()

    private val rlTarget by lazy { findViewById<RelativeLayout>(R.id.rl_target) }
    private val rlRank by lazy { findViewById<RelativeLayout>(R.id.rl_rank) }
    private val rlHistory by lazy { findViewById<RelativeLayout>(R.id.rl_history) }
    private val tvStep by lazy { findViewById<TextView>(R.id.tv_step) }
    private val tvTargetStep by lazy { findViewById<TextView>(R.id.tv_targetStep) }
    private val tvKilometre by lazy { findViewById<TextView>(R.id.tv_kilometre) }
    private val tvKilocalorie by lazy { findViewById<TextView>(R.id.tv_kilocalorie) }
    private val progressBar by lazy { findViewById<ProgressBarView>(R.id.progressBar) }

    override fun layoutId() = R.layout.activity_step_count

    override fun initData() {
        viewModel.step(waAcctId)
    }

    override fun initView() {
        rlTarget.setOnClickListener {
            TheRouter.build("fun/step/target")
                .withString("waAcctId",waAcctId)
                .withString("targetStep",targetStep)
                .navigation()
        }

        rlRank.setOnClickListener {
            TheRouter.build("fun/step/rank")
                .withString("waAcctId",waAcctId)
                .navigation()
        }

        rlHistory.setOnClickListener {
            TheRouter.build("fun/step/history")
                .withString("waAcctId",waAcctId)
                .navigation()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("计步")
            .setBackgroundColor("#ffffff")
            .builder()
    }

    override fun start() {
    }

    override fun observe() {
        viewModel.step.observe(this, object : BaseStateObserver<Step>() {
            override fun getRespSuccess(it: Step) {
                resetUI(it)
            }
        })
    }

    private fun resetUI(it: Step) {
        tvStep.text = it.step
        tvTargetStep.text = "目标:"+it.targetStep+"步"
        targetStep = it.targetStep
        tvKilometre.text = it.kilometre
        tvKilocalorie.text = it.kilocalorie
        // Both counts are strings converted with toInt, which throws NumberFormatException on text
        // that is not a whole number; for example, targetStep "8000" and step "5000" give a bar at
        // 5000 of 8000.
        progressBar.max = it.targetStep.toInt()
        progressBar.progress = it.step.toInt()
    }

    override fun onResume() {
        super.onResume()
        // Requesting again here makes the view show changes made on the screens opened above once
        // the user comes back.
        viewModel.step(waAcctId)
    }
}
