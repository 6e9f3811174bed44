/*
 * Shows the guardian list for the account in waAcctId and lets an admin add a guardian by user
 * input. The list is requested in initData and again in start, and the guardian LiveData refills
 * mData, records the caller's admin flag and toggles the add button. An add success on the data
 * LiveData triggers a fresh list request. Tapping a row opens the detail screen with request code
 * 1110, and its result removes or edits that row locally.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.adapter.GuardianAdapter
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.GuardianList
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/guardian")
class GuardianActivity : BaseActivity() {
    /**
     * Exposed as a plain Java field; every request and navigation here passes it as it stands,
     * empty until assigned.
     */
    @JvmField
    var waAcctId = ""
    /**
     * Caller's own admin flag from the latest list response, forwarded to the detail screen.
     */
    private var ifAdmin = 0
    /**
     * Shared by reference with the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val mData: ArrayList<Guardian> = arrayListOf()
    private val mAdapter: GuardianAdapter by lazy {
        GuardianAdapter(this, mData, com.pelletra.baselib.R.layout.item_guardian)
    }

    private val viewModel by viewModel<FuncViewModel>()

    private val msvGuardian by lazy { findViewById<MultipleStatusView>(R.id.msv_guardian) }
    private val rlGuardian by lazy { findViewById<RecyclerView>(R.id.rl_guardian) }
    private val btnGuardian by lazy { findViewById<Button>(R.id.btn_guardian) }


    override fun layoutId(): Int = R.layout.activity_guardian
    override fun initData() {
        viewModel.getGuardianList(waAcctId)
    }

    override fun initView() {
        mLayoutStatusView = msvGuardian
        rlGuardian.layoutManager = LinearLayoutManager(this)
        rlGuardian.adapter = mAdapter
        btnGuardian.setOnClickListener {
            openInputAlert(hint = getString(com.pelletra.baselib.R.string.look_mine)) {
                viewModel.addGuardian(waAcctId, it)
            }
        }
        // Position indexes mData directly, and request code 1110 must match the branch in
        // onActivityResult.
        mAdapter.setOnItemClickListener { v, _, position ->
            TheRouter.build("fun/guardian/info")
                .withString("waAcctId", waAcctId)
                .withString("appUserId", mData[position].appUserId)
                .withInt("list_admin", mData[position].ifAdmin) //列表对象类型
                .withInt("ifAdmin", ifAdmin) //自己 是否是管理员
                .navigation(this, 1110)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle(getString(com.pelletra.baselib.R.string.guardian))
            .builder()
    }

    override fun observe() {
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            // Reloading after success makes the newly added guardian appear in the list.
            override fun getRespSuccess(it: Any) {
                toast("添加成功")
                viewModel.getGuardianList(waAcctId)
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })

        viewModel.guardian.observe(this, object : BaseStateObserver<GuardianList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: GuardianList) {
                ifAdmin = it.ifAdmin
                mData.clear()
                mData.addAll(it.guardianList)
                mAdapter.notifyDataSetChanged()
                // Only an ifAdmin of exactly 1 shows the add button; any other value hides it.
                btnGuardian.visibility = if (it.ifAdmin == 1) View.VISIBLE else View.GONE
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })
    }

    override fun start() {
        viewModel.getGuardianList(waAcctId)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val remark = data?.getStringExtra("remark")
        val gid = data?.getStringExtra("gid")
        // Rows are matched by appUserId against the returned gid; with no match the method returns
        // before checking codes, leaving the list untouched.
        val index = mData.indexOfFirst { it.appUserId == gid }
        if (index < 0) return
        when (requestCode) {
            1110 -> {
                when (resultCode) {
                    1112 -> {
                        // Result code 1112 drops the row, e.g. gid matching index 2 of 4 leaves 3
                        // rows.
                        mData.removeAt(index)
                    }
                    else -> {
                        // Any other result code keeps the row and overwrites its remark only when
                        // one was returned.
                        if (remark != null)
                            mData[index].remark = remark
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
        }
    }
}
