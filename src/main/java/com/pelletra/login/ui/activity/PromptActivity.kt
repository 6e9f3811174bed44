/*
 * Static help screen, routed at "main/prompt", that only sets its layout and a title asking
 * whether the code was not received. initData, initView, start and observe are all left empty.
 */
package com.pelletra.login.ui.activity


import com.therouter.router.Route
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.login.R

@Route(path = "main/prompt")
class PromptActivity :BaseActivity(){
    override fun layoutId(): Int {
        return R.layout.activity_prompt
    }

    override fun initData() {

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("收不到验证码?")
            .builder()
    }

    override fun initView() {

    }

    override fun start() {

    }

    override fun observe() {

    }
}
