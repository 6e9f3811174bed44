/*
 * Builds an about screen that shows the app version and rows that open in-app web pages, an online
 * customer service session or the phone dialer. The overrides are BaseActivity hooks, and only
 * initTitle and initView have bodies here. Every row uses a throttled click listener. The four
 * document rows each pass a Bundle with a display name and a page address to WebActivity.
 */
package com.pelletra.me.ui.activity


import com.therouter.router.Route
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.Live800Lib1
import com.pelletra.baselib.activity.WebActivity
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.dorvedor.h5.codec.ImageLubanTranscoder
import com.dorvedor.h5.codec.VideoLitrTranscoder
import java.util.concurrent.Executors

@Route(path = "me/about")
class AboutActivity : BaseActivity() {

    /**
     * The same number feeds both the confirmation message text and the tel: URI, so changing it
     * here updates both.
     */
    val watchTel = "075500000000"
    /**
     * Each view is looked up by findViewById on first use, so these are valid only once the
     * activity_about layout is in place.
     */
    private val tvVersion by lazy { findViewById<TextView>(R.id.tv_version) }
    private val tvAgreement by lazy { findViewById<TextView>(R.id.tv_agreement) }
    private val tvPrivacy by lazy { findViewById<TextView>(R.id.tv_privacy) }
    private val tvAboutSdk by lazy { findViewById<TextView>(R.id.tv_about_sdk) }
    private val tvAboutUser by lazy { findViewById<TextView>(R.id.tv_about_user) }
    private val tvOnline by lazy { findViewById<TextView>(R.id.tv_online) }
    private val tvHotline by lazy { findViewById<TextView>(R.id.tv_hotline) }

    override fun layoutId(): Int {
        return R.layout.activity_about
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.about)).builder();
    }

    /**
     * No data is loaded and nothing is observed, so the screen's content comes only from initView.
     */
    override fun initData() {

    }

    override fun observe() {

    }

    override fun start() {

    }

    override fun initView() {
        // The version comes from CommonUtils.getVerName for this context, while the prefix text is
        // hardcoded rather than read from resources.
        tvVersion.text = "当前版本: ${CommonUtils.getVerName(this)}"

        // WebActivity gets the page title under the key "name" and the address under "url", and
        // the other three document rows use the same keys.
        tvAgreement.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "用户协议")
            bundle.putString(
                "url",
                "http://www.app-site.example/h5/agreement_service.html"
            )
            startActivity(WebActivity::class.java, bundle)
        }

        tvPrivacy.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "隐私政策")
            bundle.putString(
                "url",
                "http://www.app-site.example/h5/agreement_privacy.html"
            )
            startActivity(WebActivity::class.java, bundle)
        }

        tvAboutSdk.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "第三方SDK目录")
            bundle.putString(
                "url",
                "http://www.app-site.example/h5/catalogue_SDK.html"
            )
            startActivity(WebActivity::class.java, bundle)
        }

        tvAboutUser.setOnClickListenerWithThrottle {
            val bundle = Bundle()
            bundle.putString("name", "个人信息收集清单")
            bundle.putString(
                "url",
                "http://www.app-site.example/h5/user_information.html"
            )
            startActivity(WebActivity::class.java, bundle)
        }

        tvOnline.setOnClickListenerWithThrottle {
            // The stored token falls back to an empty string when it is absent, and it is combined
            // with the stored waAcctId by ServiceUrlBuilder into the service address.
            val c = KVUtil.getString("token")
            Live800Lib1.url( ServiceUrlBuilder.build(c?:"",KVUtil.getString("waAcctId").toString()) )
                .statusBarColor("#F7F7F7")
                .statusBarTitleColor("#000000")
                .screenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                // 图片压缩转码器
                .imageTranscoder(ImageLubanTranscoder())
                // 视频压缩转码器
                .videoTranscoder(VideoLitrTranscoder())
                // 单线程池
                .executorService(Executors.newSingleThreadExecutor())
                // 启动服务
               .ready().startService(this@AboutActivity)

        }

        // The user confirms before dialing. The message is formatted from the baselib call string
        // with watchTel, and only the positive action builds the intent.
        tvHotline.setOnClickListenerWithThrottle {
            val msg = getString(com.pelletra.baselib.R.string.call, watchTel)
            val ok = getString(com.pelletra.baselib.R.string.ok)
            openDialogAlert(msg, ok) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                val intent = android.content.Intent(android.content.Intent.ACTION_DIAL)
                val data = Uri.parse("tel:${watchTel}")
                intent.data = data
                this.startActivity(intent)
            }
        }
    }
}
