/*
 * Shows the list of disable time periods for the account in waAcctId, lets the user toggle a
 * period's status, open a period for editing or add a new one, and updates the list from the
 * editor's result. initData calls start, which requests the list and the help/admin flags, and
 * also asks for the online status, which can raise an offline dialog. Each list, flag, toggle and
 * delete response arrives through a BaseStateObserver registered in observe, and each one updates
 * the shared mData list and the adapter built on it. The position field holds the row last toggled
 * or opened, and the toggle observer, the delete observer and onActivityResult all read it behind
 * a bounds check.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.baselib.activity.Live800Lib1
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.AlertDialog
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.adapter.DisableAdapter
import com.pelletra.function.entity.CodeBean
import com.pelletra.function.entity.Time
import com.pelletra.function.entity.TimeList
import com.pelletra.function.viewmodel.CourseViewModel
import com.pelletra.function.viewmodel.LocationViewModel
import com.dorvedor.h5.codec.ImageLubanTranscoder
import com.dorvedor.h5.codec.VideoLitrTranscoder
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.Executors

@Route(path = "fun/disable")
class DisableActivity : BaseActivity() {

    /**
     * Starts empty and is passed as the account id in every request, navigation and intent below.
     */
    @JvmField
    var waAcctId = ""
    /**
     * Both flags stay false until codeExists succeeds, so until then the help views stay as laid
     * out and the admin-only actions show the no-permission toast.
     */
    private var showHelp = false
    private var ifAdmin = false

    private val viewModel by viewModel<CourseViewModel>()
    private val locationViewModel by viewModel<LocationViewModel>()
    private var mData: ArrayList<TimeList> = ArrayList()
    /**
     * -1 means no row chosen; every update path checks position in 0 until mData.size, so -1 or an
     * index beyond a shortened list changes nothing.
     */
    private var position = -1
    /**
     * The adapter is given mData itself, so the observers change that same list in place and then
     * notify, rather than replacing it.
     */
    private val mAdapter: DisableAdapter by lazy {
        DisableAdapter(
            this,
            mData,
            R.layout.item_disable_setting
        )
    }
    private val msvDisable: MultipleStatusView by lazy { findViewById(R.id.msv_disable) }
    private val rlDisable: RecyclerView by lazy { findViewById(R.id.rl_disable) }
    private val btnDisableOne: TextView by lazy { findViewById(R.id.btn_disable_one) }
    private val tvDisable: TextView by lazy { findViewById(R.id.tv_disable) }
    private val tvTips: TextView by lazy { findViewById(R.id.tv_tips) }
    private val tvTipsOne: TextView by lazy { findViewById(R.id.tv_tips_one) }
    private val llCall: LinearLayout by lazy { findViewById(R.id.ll_call) }
    /**
     * Holds the value last sent by a toggle, 1 or 2, so the data observer can copy it into the row
     * once the server accepts it.
     */
    private var status = 0

    override fun layoutId(): Int {
        return R.layout.activity_disable
    }

    override fun initData() {
        start()
        locationViewModel.homeState(waAcctId)
    }

    override fun initView() {
        // Assigning the status view here lets the list observer switch it between loading, content
        // and error.
        mLayoutStatusView = msvDisable
        rlDisable.layoutManager = LinearLayoutManager(this)
        rlDisable.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val box: CheckBox = view as CheckBox
            // A box that reads checked sends 1 and is cleared, otherwise 2 is sent and the box is
            // ticked; the row's stored status changes only when the data observer reports success.
            if (box.isChecked) {
                status = 1
                box.isChecked = false
            } else {
                status = 2
                box.isChecked = true
            }
            // Saved before the request so the data observer knows which row to update.
            this.position = position
            val disabledId = mData[position].disabledId
            viewModel.status(waAcctId, disabledId, status)
        }

        mAdapter.setOnItemClickListener { adapter, view, position ->
            this.position = position
            // The row goes over as a JSON string under request code 1110, and onActivityResult
            // handles the editor's answer.
            TheRouter.build("fun/disable/setting")
                .withString("data", JSON.toJSONString(mData[position]))
                .withString("waAcctId", waAcctId)
                .navigation(this, 1110)
        }

        btnDisableOne.setOnClickListenerWithThrottle {
            // Only an admin may add a period; without codeExists data ifAdmin is still false and
            // this toast shows.
            if (!ifAdmin) {
                ToastUtil.show("您不是该手表的管理员，没有权限操作该功能!")
                return@setOnClickListenerWithThrottle
            }
            // No data extra is passed, unlike the row click above.
            TheRouter.build("fun/disable/setting")
                .withString("waAcctId", waAcctId)
                .navigation(this, 1110)
        }

        tvDisable.setOnClickListenerWithThrottle {
            val intent = Intent(this, DisableHelpActivity::class.java)
            intent.putExtra("waAcctId", waAcctId)
            intent.putExtra("showHelp", showHelp)
            startActivity(intent)
        }

        llCall.setOnClickListenerWithThrottle {
            if (!ifAdmin) {
                ToastUtil.show("您不是该手表的管理员，没有权限操作该功能!")
                return@setOnClickListenerWithThrottle
            }
            val intent = Intent(this, DisableContactActivity::class.java)
            intent.putExtra("waAcctId", waAcctId)
            startActivity(intent)
        }

    }

    private var navigationBar: DefaultNavigationBar? = null

    override fun initTitle() {
        // The right-side text is hidden right after building and shown later only if codeExists
        // sets showHelp.
        navigationBar = DefaultNavigationBar.Builder(this)
            .setTitle(getString(R.string.class_disable))
            .setRightIconToRight(ContextCompat.getDrawable(this, R.drawable.icon_right_tip))
            .setRightOnClickListener {
                val intent = Intent(this, DisableHelpActivity::class.java)
                intent.putExtra("waAcctId", waAcctId)
                intent.putExtra("showHelp", showHelp)
                startActivity(intent)
            }
            .builder()
        // Hidden by default; the codeExists observer looks up the same view again to show it.
        val view: TextView? =
            navigationBar?.findViewByID(com.pelletra.baselib.R.id.text_def_nav_right_text) as TextView?
        view?.visibility = View.GONE
    }

    /**
     * The dialog can't be closed by touching outside, so btnKnow is the way to dismiss it.
     */
    private fun openOfflineAlert() {
        val dialog = AlertDialog.Builder(this)
            .setContentView(com.pelletra.baselib.R.layout.dialog_offline_disable).show()
        val btnKnow: Button? = dialog.getView(com.pelletra.baselib.R.id.btn_know) as Button?
        val callServer: TextView? = dialog.getView(com.pelletra.baselib.R.id.call_server) as TextView?
        dialog.setCanceledOnTouchOutside(false)
        btnKnow?.setOnClickListenerWithThrottle {
            dialog.dismiss()
        }
        callServer?.setOnClickListenerWithThrottle {
            // A missing token becomes an empty string; the account id is read from KVUtil storage,
            // not from this activity's waAcctId.
            val token = KVUtil.getString("token")
            Live800Lib1.url(
                ServiceUrlBuilder.build(
                    token ?: "", KVUtil.getString("waAcctId").toString()
                )
            )
                .statusBarColor("#F7F7F7")
                .statusBarTitleColor("#000000")
                .screenOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .imageTranscoder(ImageLubanTranscoder())
                .videoTranscoder(VideoLitrTranscoder())
                .executorService(Executors.newSingleThreadExecutor())
                .ready()
                .startService(this)
        }
    }

    override fun observe() {
        locationViewModel.status.observe(this, object : BaseStateObserver<OnlineStatus>() {
            override fun getRespDataStart() {}
            override fun getRespSuccess(it: OnlineStatus) {
                // Only status 2 opens the offline dialog; any other value does nothing.
                if (it.status == 2) {
                    openOfflineAlert()
                }
            }

            override fun getRespDataEnd() {}
        })
        viewModel.timeList.observe(this, object : BaseStateObserver<Time>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: Time) {
                // Replaced in place so the adapter, which holds this list, sees the new rows.
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
        viewModel.delete.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            // Removes the row at the saved position; if that index is out of range the toast still
            // shows but the list is left as it was.
            override fun getRespSuccess(it: Any) {
                toast("刪除时间段成功")
                val size = mData.size
                if (position in 0 until size) {
                    mData.removeAt(position)
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("操作成功")
                val size = mData.size
                if (position in 0 until size) {
                    // The row takes the status that was sent, and only that row is redrawn.
                    mData[position].status = status
                    mAdapter.notifyItemChanged(position)
                }
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })

        viewModel.codeExists.observe(this, object : BaseStateObserver<CodeBean>() {
            override fun getRespSuccess(it: CodeBean) {
                // Each flag is true only when the server value is exactly 1.
                showHelp = it.hasDisabledDynamicCode == 1
                ifAdmin = it.ifAdmin == 1
                // tvDisable uses INVISIBLE and keeps its space, while the other help views use
                // GONE and collapse.
                tvDisable.visibility = if (showHelp) View.VISIBLE else View.INVISIBLE
                llCall.visibility = if (showHelp) View.VISIBLE else View.GONE

                tvTips.visibility = if (showHelp) View.VISIBLE else View.GONE
                tvTipsOne.visibility = if (showHelp) View.VISIBLE else View.GONE
                val view: TextView? =
                    navigationBar?.findViewByID(com.pelletra.baselib.R.id.text_def_nav_right_text) as TextView?
                view?.visibility =
                    if (showHelp) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Called on start and on result 1111; it fetches both the list and the flags again, so
     * showHelp and ifAdmin are refreshed too.
     */
    override fun start() {
        viewModel.getDisabledList(waAcctId)
        viewModel.getCodeExists(waAcctId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1111: reload the list, 1122: drop the item that was opened
        if (requestCode == 1110 && resultCode == 1111) {
            start()
        } else if (requestCode == 1110 && resultCode == 1122) {
            // This uses the position saved when the row was opened, with the same bounds check as
            // the observers.
            if (position in 0 until mData.size) {
                // notifyDataSetChanged redraws every row, so the rows below the removed one show
                // their new positions.
                mData.removeAt(position)
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
