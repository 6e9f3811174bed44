/*
 * Lets the user choose their relation to a baby, either from a two-column grid of preset names or
 * by typing a custom one, and then continues the binding flow. When ifFirst is 2, initData
 * requests the watch admin, and the guardian observer stores the reply. That stored guardian
 * decides what the next button does. If a guardian is stored, a dialog collects a remark and
 * sendBroadcast is called, and a successful data response returns to the main route with
 * clear-top. If no guardian is stored, the button routes to the details screen with waAcctId,
 * status "add", relation and ifFirst.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.ui.dialog.DialogRelation
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.ToastUtil
import com.pelletra.home.R
import com.pelletra.home.adapter.RelationAdapter
import com.pelletra.home.viewmodel.HomeViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/baby/relation")
class BabyRelationActivity : BaseActivity() {
    override fun layoutId() = R.layout.activity_baby_relation

    internal var guardian: Guardian? = null
    @JvmField
    var waAcctId = ""
    @JvmField
    var ifFirst = 1
    /**
     * The click handler compares against the last entry by its exact text to reveal the custom
     * field, so that string must match in both places.
     */
    private val mData = mutableListOf("爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他关系")

    private val mAdapter by lazy {
        RelationAdapter(
            mData, R.layout.item_baby_relation
        )
    }

    internal val viewModel by viewModel<HomeViewModel>()
    /**
     * Defaults to the first preset, so pressing next without tapping an item sends this value.
     */
    internal var relation = "爸爸"
    internal val applyUserId by lazy { KVUtil.getString("userId") }

    private val rlRelation by lazy { findViewById<RecyclerView>(R.id.rl_relation) }
    private val etRelation by lazy { findViewById<EditText>(R.id.et_relation) }
    private val btnRelationNext by lazy { findViewById<Button>(R.id.btn_relation_next) }


    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.relation)).builder()
    }

    override fun start() {

    }

    override fun initView() {
        rlRelation.layoutManager = GridLayoutManager(this, 2)

        rlRelation.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->

            mAdapter.setSelectedIndex(position)
            // Picking the custom entry blanks relation, so an empty text field is caught by the
            // empty check. Picking a preset hides the field and clears any typed text.
            relation = if (mData[position] == "其他关系") {
                etRelation.visibility = View.VISIBLE
                ""
            } else {
                etRelation.setText("")
                etRelation.visibility = View.GONE
                mData[position]
            }
        }

        btnRelationNext.setOnClickListener { view ->
            if (etRelation.visibility == View.VISIBLE) {
                // Whenever the field is showing, the typed text replaces relation, even if it is
                // empty.
                relation = etRelation.text.toString().trim()
            }
            if (relation == "") {
                toast("请输入关系", Toast.LENGTH_SHORT)
                return@setOnClickListener
            }

            //Apply Input Restrictions
            if (CommonUtils.applyInputFilterWithToast(relation))  return@setOnClickListener

            // guardian is set only by the observer, which receives data only after getWatchAdmin,
            // and initData calls that only when ifFirst is 2. On first scans this therefore goes
            // to the details route.
            guardian?.let {
                DialogRelation(this, it) { remark ->
                    //保存关系 并绑定
                    viewModel.sendBroadcast(waAcctId, guardian!!.appUserId, relation, remark, applyUserId!!)
                }.show()
            } ?: TheRouter.build("home/baby/details")
                .withString("waAcctId", waAcctId).withString("status", "add")
                .withString("relation", relation).withInt("scanFirst", ifFirst)
                .navigation()

        }

        //限制输入长度
        etRelation.addTextChangedListener(object : TextWatcher {
            // Snapshot of the edit taken before the text changes, used afterwards to cut back only
            // the newly inserted part.
            private var destCount = 0
            private var dStart = 0
            private var dEnd = 0
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
                destCount = s.length
                dStart = start
                // End index of the inserted text in the new content.
                dEnd = dStart + after
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(s: Editable) {
                val length = s.length
                if (length > 12) {
                    var msg = getString(R.string.relation_length_limit_hint)
                    ToastUtil.showMsg(msg)
                    // Trims the overflow from the tail of the inserted text. Example: 10 chars
                    // with 5 pasted at index 10 gives dEnd 15 and length 15, so num is 12 and
                    // chars 12 to 15 are deleted. The delete fires the watcher again, but the
                    // length is then 12, so it stops.
                    val num = dEnd - (length - 12)
                    if (num < dEnd) {
                        s.delete(num, dEnd)
                    }
                }
            }
        })
    }

    override fun initData() {

        // ifFirst starts at 1, so only callers that pass 2 trigger the admin lookup.
        if (ifFirst == 2)
            viewModel.getWatchAdmin(waAcctId)
    }

    override fun observe() {
        //观察个人信息
        viewModel.guardian.observe(this, object : BaseStateObserver<Guardian>() {
            override fun getRespSuccess(it: Guardian) {
                guardian = it
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                // Reached after sendBroadcast succeeds. Clear-top drops this screen and the flow
                // screens above main.
                TheRouter.build("app/main").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()
                finish()
            }
        })
    }


}
