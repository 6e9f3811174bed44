/*
 * Loads the device contacts after a permission request, shows them in a selectable list, and sends
 * the chosen ones as one batch request. initView asks for permission and, once it is granted, asks
 * the view model for the contacts. observe then turns that list into rows or into an empty or
 * error state. The navigation bar's right action reads the adapter's selection, builds a JSON body
 * with waAcctId and calls batch. Success returns to the contactor screen and closes this one.
 * defaultNavigationBar is lateinit, so initTitle must run before anything reads titleTextView.
 */
package com.pelletra.home.ui.activity


import com.therouter.router.Route
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.dialog.LoadView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.PermissionHelper
import com.pelletra.common.ext.body
import com.pelletra.home.R
import com.pelletra.home.adapter.ContactorAdapter
import com.pelletra.home.entity.Contactor
import com.pelletra.home.viewmodel.ContactsViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "home/import/contactor")
class ImportContactorActivity : BaseActivity() {
    private val viewModel by viewModel<ContactsViewModel>()
    private val mDatas = ArrayList<Contactor>()
    /**
     * Public field that is sent unchanged as waAcctId in the batch body; it stays empty unless
     * something sets it.
     */
    @JvmField
    var waAcctId=""
    /**
     * The adapter wraps mDatas itself, so rows appended to mDatas appear after
     * notifyDataSetChanged. The count from its limit callback goes straight into the title.
     */
    private val mAdapter: ContactorAdapter by lazy {
        ContactorAdapter(mDatas, R.layout.item_add_contactor).apply {
            setOnContactorClickListener(object : ContactorAdapter.OnContactorClickListener {
                override fun onSelectLimitExceeded(count: Int) {
                    updateTitle(count)
                }

            })
        }
    }
    private val loading by lazy { LoadView.init(this).setMessage("批量添加中") }
    /**
     * Looked up on first use, which needs defaultNavigationBar to be assigned already.
     */
    private val titleTextView: TextView by lazy {
        defaultNavigationBar.findViewByID(com.pelletra.baselib.R.id.text_def_nav_title) as TextView
    }
    private lateinit var defaultNavigationBar:DefaultNavigationBar
    private val msvContactor: MultipleStatusView by lazy { findViewById<MultipleStatusView>(R.id.msv_contactor) }
    private val rlContactor: RecyclerView by lazy { findViewById<RecyclerView>(R.id.rl_contactor) }
    override fun layoutId(): Int =
        R.layout.activity_import_contactor

    override fun initView() {
        // Assigned to the base class's status view, so the show calls below and in observe switch
        // msvContactor.
        mLayoutStatusView = msvContactor
        mLayoutStatusView?.showLoading()
        rlContactor.layoutManager = LinearLayoutManager(this)
        rlContactor.adapter = mAdapter
        // If permission is denied, no list is requested and the screen closes after the toast.
        PermissionHelper.requestPermission(this, 3,object :PermissionHelper.PermissionCallback{
            override fun onGranted() {
                viewModel.getContactorList(this@ImportContactorActivity)
            }

            override fun onDenied() {
                toast(getString(R.string.get_contact_permission_fail))
                finish()
            }

        })

    }

    override fun initData() {
    }

    override fun initTitle() {
        defaultNavigationBar=  DefaultNavigationBar.Builder(this)
            .setTitle( getString(R.string.improt))
             .setRightTitle(getString(com.pelletra.baselib.R.string.add)).setRightOnClickListener{
                 val selectList=mAdapter.selectList
                 // When nothing is selected, the tap is ignored and no request is made.
                 if(selectList.size()==0) return@setRightOnClickListener
                 val params=JSONObject(mutableMapOf<String, Any>())
                 val list=JSONArray()

                 // The loop reads selectList[i] for each index of mDatas, so selection flags line
                 // up with row positions. For example, flags true, false, true send rows 0 and 2,
                 // each with name as username, phone as tel and an empty avatar.
                 for (i in 0..mDatas.size-1){
                     if(selectList[i]){
                         val json=JSONObject()
                          json.put("username",mDatas[i].name)
                          json.put("tel",mDatas[i].phone)
                         json.put("avatar","")
                         list.add(json)
                     }
                 }
                 params.put("list",list)
                 params.put("waAcctId",waAcctId)
                 viewModel.batch(params.body())

             }
            .builder()
    }
    /**
     * For example, a count of 3 shows the import title followed by "(3/5)".
     */
    fun updateTitle(count: Int) {
        titleTextView.text =getString(R.string.improt)+"(" + count + "/5)"
    }

    override fun observe() {
        viewModel.contactor.observe(this) {
            mLayoutStatusView?.showContent()
            // Rows are appended rather than replaced, so another emission adds to the existing
            // rows. The empty check runs after the add, so an empty result shows the empty view.
            mDatas.addAll(it)
            mAdapter.notifyDataSetChanged()
             if(mDatas.isEmpty()){
                 mLayoutStatusView?.showEmpty()
             }
        }
        viewModel.error.observe(this) {
            mLayoutStatusView?.showError()
        }
        viewModel.data.observe(
            this,
            object : BaseStateObserver<Any>() {
                // The start and end callbacks bracket the batch request with the loading dialog.
                override fun getRespDataStart() {
                    loading.startPregress()
                }

                override fun getRespSuccess(it: Any) {
                    toast("批量添加联系人成功")
                    // CLEAR_TOP brings the existing contactor screen forward and drops the screens
                    // above it, and finish also closes this one.
                    TheRouter.build("home/contactor").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .navigation()
                    finish()
                }

                override fun getRespDataEnd() {
                    loading.stopPregress()
                }
            })
    }

    override fun start() {
    }
}
