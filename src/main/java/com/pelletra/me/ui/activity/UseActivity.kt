/*
 * Shows a help page as a list that the user can pull to refresh, for one help class given by the
 * router. The router fills `id_2` and `mhelpStatus`. `request` uses `mhelpStatus` to pick which
 * view-model call loads the list for that class, and pull-to-refresh calls it again. `observe`
 * handles the `classList` result by refilling `mDatas` in place. `mDatas` is the same list the
 * adapter shows. Tapping an entry opens either a rich help page or another instance of this screen
 * one level deeper.
 */
package com.pelletra.me.ui.activity

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.Live800Lib1
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.pelletra.me.adapter.HelpAdapter
import com.pelletra.me.entity.ChildList
import com.pelletra.me.entity.ClassList
import com.pelletra.me.viewmodel.HelpViewModel
import com.dorvedor.h5.codec.ImageLubanTranscoder
import com.dorvedor.h5.codec.VideoLitrTranscoder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.therouter.TheRouter
import com.therouter.router.Autowired
import com.therouter.router.Route
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.Executors

/**
 * description：使用帮助
 */
@Route(path = "me/use", description = "使用帮助")
class UseActivity : BaseActivity() {


    /**
     * Filled from the "classId" extra and sent to whichever request `request` picks; it stays 0 if
     * the extra is absent.
     */
    @JvmField
    @Autowired(name = "classId")
    var id_2 = 0

    /**
     * A value of 2 loads the class list and any other value loads the help list; it is also passed
     * to the adapter once, when the adapter is first built.
     */
    @JvmField
    @Autowired
    var mhelpStatus = 2

    /**
     * The value -1 hides the customer-service button.
     */
    private var index = 0

    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private var mDatas: ArrayList<ChildList> = arrayListOf()

    /**
     * Built on first access, so it keeps the `mhelpStatus` value from that moment; later changes
     * do not reach it.
     */
    private val mAdapter: HelpAdapter by lazy {
        HelpAdapter(mDatas, R.layout.item_use, mhelpStatus)
    }

    private val viewModel by viewModel<HelpViewModel>()

    private val msvHelp by lazy { findViewById<MultipleStatusView>(R.id.msv_help) }

    private val rlHelp by lazy { findViewById<RecyclerView>(R.id.rl_help) }

    private val srlHelp by lazy { findViewById<SmartRefreshLayout>(R.id.srl_help) }

    private val ivServer by lazy { findViewById<ImageView>(R.id.iv_server) }

    override fun layoutId() = R.layout.activity_use

    override fun initData() {
        mLayoutStatusView?.showLoading()
        request()
        // Without an "index" extra this is 0, so the service button stays visible.
        index = intent?.getIntExtra("index", 0) ?: 0
        refreshServer()
    }

    override fun initView() {
        mLayoutStatusView = msvHelp
        rlHelp.layoutManager = LinearLayoutManager(this)
        rlHelp.adapter = mAdapter
        srlHelp.setEnableLoadMore(false)
        srlHelp.setOnRefreshListener { request() }
        // Throttled so that rapid taps do not open several service pages.
        ivServer.setOnClickListenerWithThrottle {
            val url = ServiceUrlBuilder.build(
                KVUtil.getString("token").orEmpty(),
                KVUtil.getString("waAcctId").toString()
            )
            Live800Lib1.url(url)
                .statusBarColor("#F7F7F7")
                .statusBarTitleColor("#000000")
                .screenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) //屏幕方向
                .imageTranscoder(ImageLubanTranscoder())//压缩图片
                .videoTranscoder(VideoLitrTranscoder())//压缩视频
                .executorService(Executors.newSingleThreadExecutor())//压缩线程
                .ready()
                .startService(this)
        }
        // An entry with helpStatus 0 is a leaf and opens its rich-text page; any other entry
        // reopens this route for its child class, with index -1 so the nested screen hides the
        // service button.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            if (mDatas[i].helpStatus == 0) {
                TheRouter.build("me/help/rich")
                    .withInt("helpId", mDatas[i].helpId)
                    .withString("title", mDatas[i].title)
                    .navigation()
            } else {
                TheRouter.build("me/use")
                    .withInt("classId", mDatas[i].classId)
                    .withInt("helpStatus", mDatas[i].helpStatus)
                    .withString("className", mDatas[i].className)
                    .withInt("index", -1)
                    .navigation()
            }
        }
    }

    private fun refreshServer() {
        // For example, index -1 gives GONE, and 0 gives VISIBLE.
        ivServer.visibility = if (index == -1) View.GONE else View.VISIBLE
    }

    override fun initTitle() {
        // Falls back to the generic online-help title when no class name was passed.
        if (intent?.getStringExtra("className").isNullOrEmpty()) {
            DefaultNavigationBar.Builder(this)
                .setTitle(getString(R.string.online_help))
                .builder()
        } else {
            DefaultNavigationBar.Builder(this)
                .setTitle(intent?.getStringExtra("className"))
                .builder()
        }
    }

    override fun observe() {
        viewModel.classList.observe(this, object : BaseStateObserver<ClassList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: ClassList) {
                // An empty result switches to the empty view but still clears the old rows below.
                if (it.list.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
                mDatas.clear()
                mDatas.addAll(it.list)
                mAdapter.notifyDataSetChanged()
            }

            // Ends a pending pull-to-refresh as failed; the status view is left as it is.
            override fun getRespFailed(msg: String) {
                if (srlHelp.isRefreshing) {
                    srlHelp.finishRefresh(false)
                }
            }

            // Shows the content view and marks a pending pull-to-refresh as successful.
            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
                if (srlHelp.isRefreshing) {
                    srlHelp.finishRefresh(true)
                }
            }
        })
    }

    private fun request() {
        // For example, with mhelpStatus 2 and classId 5, this asks for the class list of class 5.
        if (mhelpStatus == 2) {
            viewModel.getHelpClassList(id_2)
        } else {
            viewModel.getHelpList(id_2)
        }
    }

    override fun start() {
    }
}
