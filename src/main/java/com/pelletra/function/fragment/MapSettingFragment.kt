/*
 * Shows the map fences for the account in the "waAcctId" argument and lets the user open, add,
 * delete or switch each fence. lazyLoad asks LocationViewModel for the fence list and the atlas
 * list. observe copies fence results into mData, which the adapter reads, and keeps atlas results
 * in atlasList for the add screen. Deletes and status changes report through viewModel.data, whose
 * success reloads both lists; a true Boolean posted on EventBus also reloads them. Opening or
 * adding a fence first needs location permission and an enabled location service, then routes to
 * "loca/map/fence".
 */
package com.pelletra.function.fragment

import android.widget.Button
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.pelletra.baselib.BaseFragment
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.Loading
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.adapter.FenceSettingAdapter
import com.pelletra.function.entity.Atlas
import com.pelletra.function.entity.AtlasList
import com.pelletra.function.entity.FenceInfo
import com.pelletra.function.entity.FenceList
import com.pelletra.function.viewmodel.LocationViewModel
import com.therouter.TheRouter
import com.therouter.router.Navigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class MapSettingFragment : BaseFragment() {

    private lateinit var msvMapSetting: MultipleStatusView
    private lateinit var rlFence: RecyclerView
    private lateinit var btnFence: Button
    private var mAlert: Loading? = null
    private val viewModel: LocationViewModel by viewModel()
    /**
     * Shared with mAdapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private val mData = arrayListOf<FenceInfo>()
    private val mAdapter: FenceSettingAdapter by lazy {
        FenceSettingAdapter(mData, R.layout.item_map_settings)
    }
    /**
     * Read once on first use; a missing argument gives an empty string, which is still sent with
     * every request and route.
     */
    private val waAcctId: String by lazy { arguments?.getString("waAcctId") ?: "" }
    /**
     * Replaced by each atlas response and serialized as the "list" extra when adding a fence; it
     * stays empty until the first response arrives.
     */
    private var atlasList = arrayListOf<Atlas>()

    /**
     * Registering at construction lets events arrive before the view exists; onDestroy undoes it.
     */
    init {
        EventBus.getDefault().register(this)
    }

    override fun start() {
    }

    override fun getLayoutId(): Int = R.layout.fragment_map_settings

    override fun initView() {

        msvMapSetting = requireView().findViewById(R.id.msv_map_setting)
        rlFence = requireView().findViewById(R.id.rl_fence)
        btnFence = requireView().findViewById(R.id.btn_fence)
        activity?.let { mActivity ->
            mAlert = Loading.init(mActivity)
            // Handing the status view to the base class lets the fence-list observer switch
            // between its loading, empty and content states.
            mLayoutStatusView = msvMapSetting
            rlFence.layoutManager = LinearLayoutManager(mActivity)
            rlFence.adapter = mAdapter
            // A row tap edits that fence: the FenceInfo at the tapped position is serialized to
            // JSON under "json", together with the account id.
            mAdapter.setOnItemClickListener { _, _, position ->
                PermissionHelper.requestPermission(
                    mActivity, 4, object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            if (CommonUtils.isLocationServiceEnabled(activity!!)) {
                                TheRouter.build("loca/map/fence")
                                    .withString(
                                        "waAcctId",
                                        waAcctId
                                    )
                                    .withString(
                                        "json",
                                        JSON.toJSONString(mData[position])
                                    ).navigation()
                            } else {
                                ToastUtil.showMsg("请开启定位服务")
                            }
                        }


                        override fun onDenied() {
                            ToastUtil.showMsg("请去设置开启定位权限")
                        }
                    })
            }
            mAdapter.setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.tv_map_delete -> {
                        openDialogAlert("是否删除该条数据", null, getString(com.pelletra.baselib.R.string.ok)) {
                            if (it) {
                                // The row is not removed here; it disappears only when the reload
                                // that follows a successful delete replaces mData.
                                viewModel.deleteFence(waAcctId, mData[position].fenceId)
                            }
                        }
                    }
                    R.id.ck_fence -> {
                        val checkBox = view as CheckBox
                        // The box is flipped first and the status comes from the new state: an
                        // unchecked box becomes checked and sends 2, a checked box becomes
                        // unchecked and sends 1.
                        checkBox.isChecked = !checkBox.isChecked
                        val status = if (checkBox.isChecked) 2 else 1
                        viewModel.updateStatus(waAcctId, mData[position].fenceId, status)
                    }
                }
            }

            btnFence.setOnClickListener {
                // With exactly five fences the add screen is refused; with four or fewer it opens.
                if (mData.size == 5){
                    ToastUtil.showMsg("围栏最多设置5个")
                    return@setOnClickListener
                }
                // Adding passes the atlas list instead of a fence, so the target screen gets
                // "list" rather than "json".
                PermissionHelper.requestPermission(
                    mActivity, 4, object : PermissionHelper.PermissionCallback {
                        override fun onGranted() {
                            if (CommonUtils.isLocationServiceEnabled(activity!!)) {
                                TheRouter.build("loca/map/fence")
                                    .withString(
                                        "waAcctId",
                                        waAcctId
                                    )
                                    .withString("list", JSON.toJSONString(atlasList)).navigation()
                            } else {
                                ToastUtil.showMsg("请开启定位服务")
                            }

                        }

                        override fun onDenied() {
                            ToastUtil.showMsg("请去设置开启定位权限")
                        }
                    })
            }
        }
    }


    /**
     * Runs on first load and again after each successful change or true event, and fires both
     * requests every time.
     */
    override fun lazyLoad() {
        viewModel.getFenceList(waAcctId)
        viewModel.getAtlasList(waAcctId)
    }

    override fun observe() {
        viewModel.fenceList.observe(this, object : BaseStateObserver<FenceList>() {
            override fun getRespSuccess(it: FenceList) {
                // Replacing instead of appending keeps repeated reloads from duplicating rows.
                mData.clear()
                mData.addAll(it.list)
                mAdapter.notifyDataSetChanged()
                if (mData.isEmpty()) {
                    mLayoutStatusView?.showEmpty()
                }
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }
        })

        // Shared result stream for deletes and status updates; the Loading dialog covers each
        // request.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(it: Any) {
                ToastUtil.showMsg("操作成功")
                // Refetching from the server makes the rows, checkbox states included, match the
                // stored data after the change.
                lazyLoad()
            }

            override fun getRespDataStart() {
                mAlert?.startPregress()
            }

            override fun getRespDataEnd() {
                mAlert?.stopPregress()
            }
        })

        viewModel.atlas.observe(this, object : BaseStateObserver<AtlasList>() {
            override fun getRespSuccess(it: AtlasList) {
                atlasList = it.list
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: Any) {
        // The parameter type is Any, so this handler receives any event posted to the default bus;
        // true reloads and false is ignored.
        when (msg as Boolean) {
            true -> {
                lazyLoad()
            }
            false -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in init.
        EventBus.getDefault().unregister(this)
    }

}
