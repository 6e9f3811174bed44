package com.pelletra.function.activity

import android.view.View
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.therouter.TheRouter
import com.therouter.router.Route

/**
 * Shown instead of the track while the watch's location reporting is off (MapRateActivity stores
 * check_trajectory_<waAcctId> = "1"): turning it on leads to the rate screen, whose saving clears that mark.
 */
@Route(path = "loca/start/trajectory")
class TrajectoryCommitActivity : BaseActivity() {
    @JvmField
    var waAcctId = ""

    override fun layoutId(): Int = R.layout.activity_commit_trajectory

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("历史轨迹").builder()
    }

    override fun initView() {
        findViewById<View>(R.id.btn_turn).setOnClickListener {
            // This screen closes as the rate screen opens, so going back from that screen skips
            // this one.
            TheRouter.build("loca/rate").withString("waAcctId", waAcctId).navigation(this)
            finish()
        }
        // Declining only closes the screen; reporting stays off.
        findViewById<View>(R.id.btn_no_turn).setOnClickListener { finish() }
    }

    override fun initData() {}

    override fun start() {}

    override fun observe() {}
}
