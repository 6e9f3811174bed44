/*
 * Lets the user pick one entry from a loaded list and send it an amount of diamonds. start asks
 * MemberViewModel for the list, and the transfer LiveData returns a TransferList whose
 * wuDiamondNums fill the adapter and whose diamondNum becomes the balance that caps the input. The
 * button checks the selection and amount, then calls viewModel.transfer with that entry's
 * waAcctId. A success on the data LiveData clears the field and reloads the list, so the balance,
 * hint and filter follow the new state.
 */
package com.pelletra.me.member.activity


import com.therouter.router.Route
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.InputFilterMinMax
import com.pelletra.common.utils.KVUtil
import com.pelletra.me.R
import com.pelletra.me.entity.Transfer
import com.pelletra.me.entity.TransferList
import com.pelletra.me.member.adapter.TransferAdapter
import com.pelletra.me.viewmodel.MemberViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "me/transfer")
class TransferActivity : BaseActivity() {
    override fun layoutId(): Int = R.layout.activity_transfer
    private val viewModel: MemberViewModel by viewModel()
    private val mData = ArrayList<Transfer>()
    private val mAdapter by lazy { TransferAdapter(mData, R.layout.item_transfer) }
    private val msvTransfer by lazy { findViewById<MultipleStatusView>(R.id.msv_transfer) }
    private val rlTransfer by lazy { findViewById<RecyclerView>(R.id.rl_transfer) }
    private val etTransferText by lazy { findViewById<EditText>(R.id.et_transfer_text) }
    private val btnTransfer by lazy { findViewById<Button>(R.id.btn_transfer) }
    private val tvTransferAll by lazy { findViewById<TextView>(R.id.tv_transfer_all) }

    /**
     * Balance from the latest TransferList; it stays 0 until the first response arrives, so "all"
     * fills in 0 before loading finishes.
     */
    private var diamondNum = 0

    override fun initData() {
        start()
    }

    override fun initView() {
        // Handing the MultipleStatusView to mLayoutStatusView lets the transfer observer switch it
        // between loading, content and error.
        mLayoutStatusView = msvTransfer
        rlTransfer.layoutManager = LinearLayoutManager(this)
        rlTransfer.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.setSelectedIndex(position)
        }
        btnTransfer.setOnClickListener {
            val num = etTransferText.text.trim().toString()
            val position = mAdapter.getSelectedIndex()

            // The checks run in order: selection, empty text, zero. With a row selected, entering
            // "0" passes the first two checks and stops at the third.
            if (position < 0 || mData.isEmpty()) {
                toast("请选择要转账的手表")
                return@setOnClickListener
            }

            if (num.isEmpty()) {
                toast("请输入萌钻数量")
                return@setOnClickListener
            }

            // Input is bounded by the InputFilterMinMax(0, diamondNum) that is set after each
            // successful load.
            if (num.toInt() == 0) {
                toast("萌钻数量必须大于0")
                return@setOnClickListener
            }

            // The selected index points into mData, and that entry's waAcctId names the receiving
            // account.
            val waAcctId = mData[position].waAcctId
            viewModel.transfer(num.toInt(), waAcctId)
        }
        tvTransferAll.setOnClickListener {
            // Copies the whole balance into the field; with diamondNum 120, the field reads "120".
            etTransferText.setText(diamondNum.toString())
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("转账")
            .builder()
    }

    override fun start() {
        viewModel.getTransfer_2()
    }

    override fun observe() {
        // Handles the list and balance load, and drives the status view through the loading,
        // content and error callbacks.
        viewModel.transfer.observe(this,  object  :BaseStateObserver<TransferList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespSuccess(it: TransferList) {
                mData.clear()
                mData.addAll(it.wuDiamondNums)
                diamondNum = it.diamondNum

                // The hint and filter are rebuilt on every response, so both follow the latest
                // balance rather than the first one.
                etTransferText.hint = getString(R.string.transfer_text, diamondNum)
                etTransferText.filters = arrayOf(InputFilterMinMax(0, diamondNum))

                // When there is only one entry, it is preselected so the user can transfer without
                // tapping a row.
                if (mData.size == 1) {
                    mAdapter.setSelectedIndex(0)
                }
                mAdapter.notifyDataSetChanged()
                // Saves the latest balance under the key "diamondNum".
                KVUtil.put("diamondNum", diamondNum)
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })

        // Handles the result of viewModel.transfer with a loading dialog instead of the status
        // view; no error callback is overridden here.
        viewModel.data.observe(this, object  :BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("萌钻转账成功")
                etTransferText.setText("")
                // Reloading after success refreshes the list, and through it the balance, hint and
                // filter bound.
                viewModel.getTransfer_2()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

}
