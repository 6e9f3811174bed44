/*
 * Shows the correction records for the account in waAcctId and lets the user delete selected ones.
 * The list is loaded through the view model's queryCorr, and an edit mode is switched from the
 * navigation bar's right title. In edit mode, the adapter's selection sets whether the delete
 * button is enabled and which background it shows. Confirming a delete collects the correctionId
 * values of the selected rows and passes them to deleteCorr. A successful delete queries the list
 * again, sets the correction flag in Constants and clears the selection.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.graphics.drawable.Drawable
import android.util.SparseBooleanArray
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.Constants
import com.pelletra.function.R
import com.pelletra.function.adapter.MapRectifyAdapter
import com.pelletra.function.entity.Corr
import com.pelletra.function.entity.CorrList
import com.pelletra.function.viewmodel.LocationViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "loca/map/rectify/record")
class MapRectifyRecordActivity : BaseActivity() {
    @JvmField
    var waAcctId = ""

    private val msvCorr: MultipleStatusView by lazy { findViewById(R.id.msv_corr) }

    private val rlCorr: RecyclerView by lazy { findViewById(R.id.rl_corr) }

    private val btnCorrDelete: Button by lazy { findViewById(R.id.btn_corr_delete) }

    /**
     * Shared with the adapter; the delete handler reads it by the same positions that the
     * adapter's selectList uses.
     */
    val mData: ArrayList<Corr> = ArrayList<Corr>()

    private val mAdapter: MapRectifyAdapter by lazy { MapRectifyAdapter(mData, R.layout.item_map_rectify_record) }

    internal val viewModel: LocationViewModel by viewModel()

    private var bar: DefaultNavigationBar? = null

    private var isEdit = false

    private var deleteButtonBackground: Drawable? = null

    override fun layoutId(): Int {
        return R.layout.activity_map_rectify_record
    }

    override fun initData() {
        start()
    }

    /**
     * Counts only entries whose value is true, because a SparseBooleanArray can also hold false
     * entries for positions that were unchecked.
     */
    private fun getSelectedCount(selectList: SparseBooleanArray): Int {
        var count = 0
        for (i in 0 until selectList.size()) {
            if (selectList.valueAt(i)) {
                count++
            }
        }
        return count
    }

    private fun updateDeleteButtonState() {
        // Remember the original background so it can be restored when leaving edit mode
        if (deleteButtonBackground == null) {
            deleteButtonBackground = btnCorrDelete.background
        }
        if (!isEdit) {
            btnCorrDelete.isEnabled = true
            btnCorrDelete.isClickable = true
            deleteButtonBackground?.let { background ->
                btnCorrDelete.background = background
            }
        } else {
            // With 0 rows selected the button is disabled and gray; with 1 or more selected it is
            // enabled with the normal drawable.
            val selectedCount = getSelectedCount(mAdapter.selectList)
            if (selectedCount > 0) {
                btnCorrDelete.isEnabled = true
                btnCorrDelete.isClickable = true
                btnCorrDelete.setBackgroundResource(com.pelletra.baselib.R.drawable.btn_login)
            } else {
                btnCorrDelete.isEnabled = false
                btnCorrDelete.isClickable = false
                btnCorrDelete.setBackgroundResource(com.pelletra.baselib.R.drawable.btn_login_gray)
            }
        }
    }

    override fun initView() {
        mLayoutStatusView = msvCorr
        rlCorr.layoutManager = LinearLayoutManager(this)
        rlCorr.adapter = mAdapter

        mAdapter.setOnSelectionChangedListener { _ ->
            updateDeleteButtonState()
        }

        btnCorrDelete.setOnClickListenerWithThrottle {
            val selectList = mAdapter.selectList
            val selectedCount = getSelectedCount(selectList)
            if (selectedCount == 0) {
                return@setOnClickListenerWithThrottle
            }
            openCommonAlert("删除纠偏记录", "确认要删除选择的纠偏记录", "确定", 0) {
                val selectArr: ArrayList<String> = ArrayList()
                // Maps each row index to its selection entry; any position that has no entry in
                // selectList reads as false, so that row is skipped.
                for (i in 0 until mData.size) {
                    if (selectList[i]) {
                        selectArr.add(mData[i].correctionId)
                    }
                }
                if (selectArr.isNotEmpty()) {
                    viewModel.deleteCorr(selectArr)
                }
            }
        }

        // isEdit starts false, so the button stays hidden until edit mode is switched on.
        btnCorrDelete.visibility = if (isEdit) View.VISIBLE else View.GONE
        updateDeleteButtonState()
    }

    override fun initTitle() {
        bar = DefaultNavigationBar.Builder(this)
                .setTitle("纠偏记录")
                .setRightTitle("编辑")
                .setRightOnClickListener { v ->
                    val tv = v as TextView
                    isEdit = !isEdit
                    btnCorrDelete.visibility = if (isEdit) View.VISIBLE else View.GONE
                    // A new empty selection on every toggle means that each time edit mode is
                    // entered, it starts with nothing selected.
                    mAdapter.selectList = SparseBooleanArray()
                    mAdapter.setVisible(isEdit)
                    updateDeleteButtonState()
                    if (isEdit) {
                        tv.text = "完成"
                    } else {
                        tv.text = "编辑"
                    }
                }.builder()
    }


    override fun start() {
        viewModel.queryCorr(waAcctId)
    }

    override fun observe() {
        viewModel.corrList.observe(this, object : BaseStateObserver<CorrList>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            // Replaces the whole list instead of merging, so rows deleted elsewhere do not linger.
            override fun getRespSuccess(it: CorrList) {
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                if (mData.isEmpty()) mLayoutStatusView?.showEmpty()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }
        })

        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }

            override fun getRespSuccess(it: Any) {
                // Reloading drops the deleted rows; the selection is then reset because its
                // positions referred to the old list.
                viewModel.queryCorr(waAcctId)
                toast("刪除成功")
                Constants.setCorrection(true)
                mAdapter.selectList = SparseBooleanArray()
                updateDeleteButtonState()
            }
        })
    }
}
