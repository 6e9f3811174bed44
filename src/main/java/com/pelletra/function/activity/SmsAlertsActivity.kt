/*
 * Shows and toggles the platform SMS reminder for one account. initData asks FuncViewModel for the
 * current setting, and its message result sets the checkbox and the remaining SMS count. A tap on
 * the checkbox sends the opposite state through setMessage. The data result flips the checkbox
 * only once that request succeeds, with a loading indicator shown in between.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.CheckBox
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.Message
import com.pelletra.function.viewmodel.FuncViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/sms/alerts")
class SmsAlertsActivity:BaseActivity() {
    //账号id
    @JvmField
    var waAcctId: String = ""
    private val viewModel by viewModel<FuncViewModel>()

    private val tvSmsExchange by lazy { findViewById<TextView>(R.id.tv_sms_exchange) }
    private val tvSmsCount by lazy { findViewById<TextView>(R.id.tv_sms_count) }
    private val ckSms by lazy { findViewById<CheckBox>(R.id.ck_sms) }

    override fun layoutId() = R.layout.activity_sms_alerts

    override fun initData() {
        viewModel.getMessage(waAcctId)
    }

    override fun initView() {
        tvSmsExchange.setOnClickListener {
            openDialogAlert("10积分可兑换150条短信", getString(com.pelletra.baselib.R.string.ok)) {}
        }
        ckSms.setOnClickListener {
            // A CheckBox has already toggled itself before this listener runs, so this restores
            // the previous state; the value sent depends on that state, so a checked box sends 2
            // and an unchecked one sends 1.
            ckSms.isChecked = !ckSms.isChecked
            viewModel.setMessage(waAcctId,if (ckSms.isChecked) 2 else 1)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
            .setTitle("平台短信提醒")
            .builder()
    }

    override fun start() {
    }

    override fun observe() {
        viewModel.message.observe(this, object : BaseStateObserver<Message>() {
            override fun getRespSuccess(it: Message) {
                // Status 1 is the only value shown as checked.
                ckSms.isChecked = if (it.status == 1) true else false
                tvSmsCount.text = getString(R.string.sms_count, it.smsCount)
            }
        })
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespSuccess(it: Any) {
                toast("操作成功")
                ckSms.isChecked = !ckSms.isChecked
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }
}
