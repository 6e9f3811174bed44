/*
 * Screen behind the "me/role" route, opened from the wallet's "more" link; it sets only a layout
 * and a navigation-bar title, and its data, view, start and observe hooks do nothing.
 */
package com.pelletra.me.member.activity

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.me.R
import com.therouter.router.Route

@Route(path = "me/role")
class RoleActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_role

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("萌钻权益")
            .builder()
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun start() {
    }

    override fun observe() {
    }

}
