/*
 * Runs the settings screen: it binds the account, password, cache, version and logout rows to
 * click handlers, and shows the cache size and app version. Handlers either navigate with
 * TheRouter or act only after a confirmation dialog. Logout is requested through MeViewModel. The
 * LiveData observer in observe() then drives a loading view and posts an EventBus event when
 * logout succeeds.
 */
package com.pelletra.me.ui.activity


import com.therouter.router.Route
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.DataCleanManager
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.pelletra.me.viewmodel.MeViewModel
import com.therouter.TheRouter
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/setting")
class SettingActivity : BaseActivity() {
    /**
     * Read from the "tel" key on first use; orEmpty() turns a missing value into an empty string,
     * which both password routes receive as "phone".
     */
    private val phone: String by lazy { KVUtil.getString("tel").orEmpty() }
    private val viewModel: MeViewModel by viewModel()
    /**
     * Created only on first access, which happens when a logout request starts.
     */
    private val loadview by lazy { LoadView.init(this).setMessage("账号退出...") }
    private val loginType by lazy { KVUtil.getInt("loginType") }
    // 更新
    private val upgradeApp: UpgradeApp by lazy { UpgradeApp.with(this) }

    override fun layoutId(): Int {
        return R.layout.activity_setting
    }

    override fun start() {

    }

    override fun initData() {
        // The cache size is computed here once, and recomputed only after a successful clean.
        tvCache.text = DataCleanManager.getCacheSize(this)
        tvVersion.text = "当前版本: V${CommonUtils.getVerName(this)}"
        // The version row's click handler calls builder() with no argument, while this call passes
        // true.
        upgradeApp.builder(true)
    }

    private val tvAccount: TextView by lazy { findViewById<TextView>(R.id.tv_account) }
    private val tvCache: TextView by lazy { findViewById<TextView>(R.id.tv_cache) }
    private val tvVersion: TextView by lazy { findViewById<TextView>(R.id.tv_version) }
    private val tvLogout: TextView by lazy { findViewById<TextView>(R.id.tv_logout) }
    private val rlMePassword: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_me_password) }
    private val rlClean: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_clean) }
    private val rlMeVersion: RelativeLayout by lazy { findViewById<RelativeLayout>(R.id.rl_me_version) }
    private val viewCircle: View by lazy { findViewById(R.id.view_circle) }
    override fun initView() {
        // 注销
        tvAccount.setOnClickListenerWithThrottle {
            TheRouter.build("main/Cancellation").navigation()
        }
        //是否设置过密码状态
        //修改密码
        rlMePassword.setOnClickListenerWithThrottle {
            // A stored status of 2 opens the reset route with status "init"; every other value
            // opens the modify route.
            if (KVUtil.getInt("passwordStatus") == 2) {
                TheRouter.build("login/reset/password")
                    .withString("phone", phone)
                    .withString("status", "init")
                    .navigation()
            } else {
                TheRouter.build("login/modify")
                    .withString("phone", phone)
                    .navigation()
            }
        }
        rlClean.setOnClickListenerWithThrottle {
            val title = getString(R.string.clean_text)
            val content = getString(com.pelletra.baselib.R.string.ok)
            // The cache is cleared only in the dialog's callback, and the label is refreshed
            // straight after so it matches the new size.
            openDialogAlert(title, content) {
                DataCleanManager.clearIntExtCache(this)
                tvCache.text = DataCleanManager.getCacheSize(this)
            }

        }
        tvLogout.setOnClickListenerWithThrottle {
            val title = getString(R.string.logout_text)
            val content = getString(com.pelletra.baselib.R.string.ok)
            openDialogAlert(title, content) {
                // This only starts the request; progress and success are handled by the observer
                // registered in observe().
                viewModel.logOut()
            }
        }

        rlMeVersion.visibility = View.VISIBLE
        rlMeVersion.setOnClickListenerWithThrottle {
            upgradeApp.builder()
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.settings))
            .builder()
    }

    override fun observe() {
        // The start and end callbacks show and hide the same lazily created LoadView around the
        // logout request.
        viewModel.logOut.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                loadview.startPregress()
            }

            override fun getRespSuccess(it: Any) {
                // The event is the plain string "is_login", so any subscriber must match on that
                // string.
                EventBus.getDefault().post("is_login")
            }

            override fun getRespDataEnd() {
                loadview.stopPregress()
            }
        })
    }

    /**
     * GONE rather than INVISIBLE, so a hidden circle takes no layout space.
     */
    fun refreshCircle(show:Boolean){
        viewCircle.visibility = if (show) View.VISIBLE else View.GONE
    }

}
