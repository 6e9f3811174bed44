/*
 * Lock-screen password screen with a white navigation bar. Its only action opens
 * BindAccountActivity from the tv_clean view and passes waAcctId on.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.view.View
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R

@Route(path = "fun/lock/password")
class LockScreenPassword:BaseActivity() {
    @JvmField
    var waAcctId = ""
    override fun layoutId(): Int {
        return R.layout.activity_lock
    }

    /**
     * Left empty: this screen loads no data.
     */
    override fun initData() {
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.lock_screen_password))
            .setBackgroundColor("#ffffff")
            .builder()
    }

    override fun initView() {
        findViewById<View>(R.id.tv_clean).apply {
            setOnClickListenerWithThrottle {
                val intent = Intent(this@LockScreenPassword, BindAccountActivity::class.java)
                // The extra is stored under the key "waAcctId", the same name as this field.
                intent.putExtra("waAcctId", waAcctId)
                startActivity(intent)
            }
        }
    }

    override fun start() {
    }

    /**
     * Nothing is observed, since the screen makes no requests.
     */
    override fun observe() {

    }
}
