/*
 * Shows the apps for the account in waAcctId, lets the user flip each app's switch status, and
 * sends the whole edited list back through FuncViewModel. initData requests the list. The app
 * observer then fills mData, the same list the adapter draws and the click handler changes in
 * place, and the save button posts that list. A second observer on viewModel.data shows a loading
 * dialog and a success toast for the save call.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.adapter.AppAdapter
import com.pelletra.function.entity.App
import com.pelletra.function.entity.AppList
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/app_manager")
class AppManagerActivity : BaseActivity() {
    /**
     * Shared by reference with mAdapter, so edits here appear once a notify call runs, with no
     * copying.
     */
    private var mData = ArrayList<AppList>()
    private val mAdapter by lazy { AppAdapter(mData,R.layout.item_app) }
    private val viewModel by viewModel<FuncViewModel>()
    private val msvAppManager by lazy { findViewById<MultipleStatusView>(R.id.msv_app_manager) }
    private val rlApp by lazy { findViewById<RecyclerView>(R.id.rl_app) }
    private val btnAppSave by lazy { findViewById<Button>(R.id.btn_app_save) }
    /**
     * Sent unchanged to both getAppList and updateApp.
     */
    @JvmField var waAcctId: String = ""

    override fun layoutId(): Int  = R.layout.activity_app_manager

    override fun initData() {
        viewModel.getAppList(waAcctId)
    }

    override fun initView() {
        setMLayoutStatusView(msvAppManager)
        rlApp.layoutManager = LinearLayoutManager(this)
        rlApp.adapter = mAdapter
        // Toggle the app's switch status between 1 and 2
        mAdapter.setOnItemChildClickListener{_, _, position ->
            if (mData[position].switchStatus == 1) mData[position].switchStatus = 2 else mData[position].switchStatus = 1
            // Only the touched row is redrawn. A status of 2 becomes 1, and any value other than 1
            // also becomes 1.
            mAdapter.notifyItemChanged(position)
        }

        btnAppSave.setOnClickListenerWithThrottle{
            // Skips the request until some apps have loaded, so an empty list is never posted.
            if (mData.isEmpty()) return@setOnClickListenerWithThrottle
            viewModel.updateApp(waAcctId,mData)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar
            .Builder(this)
            .setTitle(getString(R.string.app_management))
            .builder()
    }

    override fun observe() {
        viewModel.app.observe(this,object : BaseStateObserver<App>(){
            override fun getRespDataStart() {
                getMLayoutStatusView()?.showLoading()
            }

            override fun getRespSuccess(it: App) {
                // Rows are appended to whatever mData already holds rather than replacing it.
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                if (mData.isEmpty()) getMLayoutStatusView()?.showEmpty()
            }

            override fun getRespDataEnd() {
                getMLayoutStatusView()?.showContent()
            }

            override fun getRespFailed(msg: String) {
                toast(msg)
                // A failure leaves mData unchanged and switches the status view to empty.
                getMLayoutStatusView()?.showEmpty()
            }
        })

        viewModel.data.observe(this,object : BaseStateObserver<Any>(){
            override fun getRespDataStart() {
                // The save uses the activity's loading dialog, not the status view, so the list
                // stays on screen while the update runs.
                showLoading(false)
            }

            override fun getRespSuccess(it: Any) {
                toast("保存成功")
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    /**
     * Nothing happens here; loading starts in initData.
     */
    override fun start() {
    }
}
