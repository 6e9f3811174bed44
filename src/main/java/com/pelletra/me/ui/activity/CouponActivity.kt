/*
 * Coupon screen reached through the me/coupon route. It inflates activity_coupon and titles the
 * navigation bar from title, leaving every other hook empty.
 */
package com.pelletra.me.ui.activity


import com.therouter.router.Route
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.me.R

/**
 * 我的优惠卷
 */
@Route(path = "me/coupon")
class CouponActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_coupon
    }

    /**
     * Exposed as a plain public field that starts empty. initTitle reads whatever value it holds
     * when it runs.
     */
    @JvmField
    var title: String = ""

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(title).builder();
    }

    override fun initData() {
    }

    override fun observe() {

    }

    override fun start() {

    }

    override fun initView() {}


}
