/*
 * Lets the user choose how often a location track is checked (5, 15, 30 or 60 minutes, or off) for
 * the account in waAcctId. On start it asks LocationViewModel for the current rate, and the rate
 * observer marks the matching option and stores a per-account flag through KVUtil. Tapping an
 * option sends the choice through setRate, and the off option first needs a confirmation dialog.
 * When the data observer reports success, the flag is stored again and the app routes back to the
 * main screen. The click handler, the rate observer and updateStatus all share isClickId.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnClickListenerWithThrottle
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.KVUtil
import com.pelletra.function.R
import com.pelletra.function.entity.Rate
import com.pelletra.function.viewmodel.LocationViewModel
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "loca/rate")
class MapRateActivity :BaseActivity(), View.OnClickListener{



    /**
     * Koin supplies the view model; its rate and data LiveData feed the two observers set up in
     * observe().
     */
    private val viewModel: LocationViewModel by viewModel()
    @JvmField
    var waAcctId=""

    private val msvRate by lazy {
        findViewById<MultipleStatusView>(R.id.msv_rate)
    }

    private val rb5 by lazy {
        findViewById<RelativeLayout>(R.id.rb_5)
    }

    private val rb15 by lazy {
        findViewById<RelativeLayout>(R.id.rb_15)
    }

    private val rb30 by lazy {
        findViewById<RelativeLayout>(R.id.rb_30)
    }

    private val rb60 by lazy {
        findViewById<RelativeLayout>(R.id.rb_60)
    }

    private val rb0 by lazy {
        findViewById<RelativeLayout>(R.id.rb_0)
    }

    private val iv5 by lazy {
        findViewById<ImageView>(R.id.iv_5)
    }

    private val iv15 by lazy {
        findViewById<ImageView>(R.id.iv_15)
    }

    private val iv30 by lazy {
        findViewById<ImageView>(R.id.iv_30)
    }

    private val iv60 by lazy {
        findViewById<ImageView>(R.id.iv_60)
    }

    private val iv0 by lazy {
        findViewById<ImageView>(R.id.iv_0)
    }

    override fun layoutId(): Int =R.layout.activity_map_rate


    override fun initData() {
        start()
    }

    override fun initView() {
        // The observer callbacks reach the status view only through mLayoutStatusView with safe
        // calls, so they do nothing until this assignment has run.
        mLayoutStatusView = msvRate
        // Each option row passes itself to onClick, which branches on the row's id, and the
        // throttle limits rapid repeated taps.
        rb5.setOnClickListenerWithThrottle {
            onClick(it)
        }
        rb15.setOnClickListenerWithThrottle {
            onClick(it)
        }
        rb30.setOnClickListenerWithThrottle {
            onClick(it)
        }
        rb60.setOnClickListenerWithThrottle {
            onClick(it)
        }
        rb0.setOnClickListenerWithThrottle {
            onClick(it)
        }

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
                .setTitle("检测频率").builder()
    }
    // id of the option confirmed by the user; equals iv0's id only when tracking was switched off
    private var isClickId = 0
    private fun updateStatus() {
        // The key holds one flag per account, for example check_trajectory_42 when waAcctId is 42.
        // The value is "1" only when isClickId equals iv0's id.
        KVUtil.putString("check_trajectory_${waAcctId}",if(iv0.id == isClickId)"1"else "0")
        LogUtils.e("data=============check_trajectory_${waAcctId}=========${iv0.id}====${isClickId}")
    }


    override fun observe() {
        viewModel.rate.observe(this, object : BaseStateObserver<Rate>() {
            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }
            override fun getRespSuccess(it: Rate) {
                // Dividing by 60 turns the frequency into the option value, so 900 gives 15 and
                // shows only iv15. A result that matches no branch leaves every mark as it was.
                when((it.frequency/60)){
                    5->{
                        iv15.visibility = View.GONE
                        iv30.visibility = View.GONE
                        iv60.visibility = View.GONE
                        iv5.visibility = View.VISIBLE
                    }
                    15->{
                        iv5.visibility = View.GONE
                        iv30.visibility = View.GONE
                        iv60.visibility = View.GONE
                        iv15.visibility = View.VISIBLE
                    }
                    30->{
                        iv5.visibility = View.GONE
                        iv15.visibility = View.GONE
                        iv60.visibility = View.GONE
                        iv30.visibility = View.VISIBLE
                    }
                    60->{
                        iv5.visibility = View.GONE
                        iv15.visibility = View.GONE
                        iv30.visibility = View.GONE
                        iv60.visibility = View.VISIBLE
                    }
                    0->{
                        iv5.visibility = View.GONE
                        iv15.visibility = View.GONE
                        iv30.visibility = View.GONE
                        iv60.visibility = View.GONE
                        iv0.visibility = View.VISIBLE
                        // Records the off state so that the updateStatus call after this when
                        // writes "1".
                        isClickId = iv0.id
                    }
                }
                // When the server reports tracking off, isClickId is set to iv0's id above, so this
                // stores "1"; otherwise it stores "0" unless a switch-off was confirmed earlier.
                updateStatus()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }

        })


        // A successful rate change makes this observer confirm to the user, store the flag and
        // leave the screen.
        viewModel.data.observe(this,object :BaseStateObserver<Any>(){
            override fun getRespSuccess(it: Any) {
                toast("设置成功")
                updateStatus()
                // The main screen receives rateFresh=1, and FLAG_ACTIVITY_CLEAR_TOP clears any
                // activities above it in the task.
                TheRouter.build("app/main").withInt("rateFresh",1).withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).navigation()

            }

        })
    }

    private fun setRate(rate: Int) {
        // Multiplies by 60, the same factor the rate observer divides by, so choosing 30 sends
        // 1800 and choosing off sends 0.
        viewModel.setRate(waAcctId,rate*60)
    }

    override fun start() {
        viewModel.getRateInfo(waAcctId)
    }

    override fun onClick(v: View) {
        // Resetting isClickId makes any choice other than off store "0". The off row sets iv0's id
        // only inside the dialog's confirm callback, so if the user refuses, the value stays 0 and
        // no request is sent.
        isClickId = 0
        when (v.id) {
            R.id.rb_5 -> {
                setRate(5)
            }
            R.id.rb_15 -> {
                setRate(15)
            }
            R.id.rb_30 -> {
                setRate(30)
            }
            R.id.rb_60 -> {
                setRate(60)
            }
            R.id.rb_0 -> {
                openDialogAlert2("确认关闭？","关闭后，将无法查看历史轨迹",cancelable = false,refuseCall = {},callback = {
                    isClickId = iv0.id
                    setRate(0)
                })
            }
        }
    }



}
