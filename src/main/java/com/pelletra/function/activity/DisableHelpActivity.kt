/*
 * Help screen for a watch account with two rows. One opens a web guide built from the stored token
 * and waAcctId. The other opens DisableCodeActivity for the same account and is visible only when
 * the showHelp extra is true.
 */
package com.pelletra.function.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R

class DisableHelpActivity : BaseActivity() {

    private val waAcctId: String by lazy { intent?.getStringExtra("waAcctId") ?: "" }
    private val showHelp: Boolean by lazy { intent?.getBooleanExtra("showHelp", false) ?: false }

    /**
     * Built lazily on the first tap; a missing stored token becomes an empty string before the URL
     * is built.
     */
    private val tipsUrl: String by lazy {
        val token = KVUtil.getString("token") ?: ""
        ServiceUrlBuilder.buildCommon(token, waAcctId, "disabledExplain.html")
    }

    private val llTips by lazy { findViewById<LinearLayout>(R.id.ll_tips) }
    private val llHelp by lazy { findViewById<LinearLayout>(R.id.ll_help) }

    override fun layoutId(): Int = R.layout.activity_disable_help

    override fun start() {

    }

    override fun initData() {

    }

    override fun initView() {
        llTips.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "上课禁用操作指引")
            bundle.putString("url", tipsUrl)
            startActivity(WebActivity::class.java, bundle)
        }
        llHelp.setOnClickListenerWithThrottle {
            DisableCodeActivity.startDisableCodeActivity(this, waAcctId)
        }
        // showHelp defaults to false when the extra is absent, so the code-help row is hidden
        // unless the caller asks for it.
        llHelp.visibility = if(showHelp) View.VISIBLE else View.GONE
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.class_help)).builder()
    }

    override fun observe() {}
}
