/*
 * Edits a device phone number: the field is prefilled from mPhone. Saving checks the trimmed text
 * and returns it to the caller under the "watch_phone" extra with result code 1111, then finishes.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.home.R

@Route(path = "home/add/watchPhone")
class WatchPhoneActivity : BaseActivity() {

    private val etWatchPhone by lazy {
        findViewById<EditText>(R.id.et_watch_phone)
    }

    @JvmField
    var mPhone = ""

    override fun layoutId(): Int {
        return R.layout.activity_home_watch_phone
    }

    override fun initView() {
        etWatchPhone.setText(mPhone)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle("编辑资料")
            .setRightTitle(getString(com.pelletra.baselib.R.string.save)).setRightOnClickListener {
                mPhone = etWatchPhone.text.trim().toString()
                if (TextUtils.isEmpty(mPhone)) {
                    toast("请输入设备手机号码")
                    return@setRightOnClickListener
                } else if (mPhone.length != 13 && mPhone.length != 11) {
                    toast("请输入正确的手机号码")
                    return@setRightOnClickListener
                }
                Intent().let {
                    it.putExtra("watch_phone", mPhone)
                    setResult(1111, it)
                    finish()
                }
            }.builder()
    }

    override fun initData() {}
    override fun observe() {}
    override fun start() {}
}
