/*
 * Shows one help entry as HTML, reached through the route "me/help/rich". The fields helpId and
 * title are read by initData and initTitle, so they must be set before those run. initData
 * requests the entry from HelpViewModel, and observe moves msvRich between loading, empty and
 * content. Non-empty text is rendered in the WebView.
 */
package com.pelletra.me.ui.activity


import com.therouter.router.Route
import android.webkit.WebView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.me.R
import com.pelletra.me.entity.Info
import com.pelletra.me.viewmodel.HelpViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/help/rich")
class RichTextActivity() : BaseActivity() {

    private val viewModel by viewModel<HelpViewModel>()

    private val msvRich : MultipleStatusView by lazy { findViewById<MultipleStatusView>(R.id.msv_rich) }

    private val webView : WebView by lazy { findViewById<WebView>(R.id.webView) }

    @JvmField
    var helpId : Int = 0

    @JvmField
    var title : String = ""

    override fun layoutId() = R.layout.activity_rich_text

    override fun initData() {
        viewModel.getHelpInfo(helpId)
    }

    override fun initView() {
        // Registers msvRich as the base status view, so the mLayoutStatusView calls in observe act
        // on it; before this they find null and do nothing.
        setMLayoutStatusView(msvRich)
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(title)
            .builder()
    }

    override fun observe() {
        viewModel.info.observe(this,object : BaseStateObserver<Info>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: Info) {
                val info = it.info

                // An empty info string shows the empty state instead of loading a blank page.
                if(info.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                } else{
                    // A null base URL and a null history URL load the HTML string directly as
                    // UTF-8 text/html.
                    webView.loadDataWithBaseURL(null, info, "text/html", "utf-8",null);
                }

            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }
        })
    }

    override fun start() {
    }
}
