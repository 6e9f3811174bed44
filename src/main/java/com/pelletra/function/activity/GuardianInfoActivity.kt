/*
 * Shows one guardian's details and lets the user either save a new remark or delete the guardian.
 * start() asks FuncViewModel for the guardian identified by waAcctId and appUserId, and the
 * guardianInfo observer drives the status view and fills the screen through resetUI. The title
 * bar's save action sends an update, and the delete button sends a delete after a confirmation
 * dialog; each action records itself in status. The data observer is shared by both requests and,
 * on success, returns appUserId and the remark to the caller with a result code chosen by status,
 * then finishes.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.ui.MultipleStatusView
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.baselib.uitls.BaseUtil
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.Constants
import com.pelletra.common.utils.ToastUtil
import com.pelletra.function.R
import com.pelletra.function.viewmodel.FuncViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Opened through TheRouter by this path.
 */
@Route(path = "fun/guardian/info")
class GuardianInfoActivity : BaseActivity() {

    /**
     * Public JvmField fields so they can be assigned from outside; waAcctId and appUserId identify
     * the guardian in every view-model call.
     */
    @JvmField
    var ifAdmin: Int = 0

    @JvmField
    var list_admin: Int = 0

    @JvmField
    var waAcctId = ""

    @JvmField
    var appUserId = ""

    /**
     * Tells the shared data observer which request was last sent; the delete and save actions set
     * it to "delete" or "update".
     */
    private var status = "delete"

    override fun layoutId(): Int = R.layout.activity_guardian_info

    private val viewModel by viewModel<FuncViewModel>()

    private val msvGuardianInfo by lazy { findViewById<MultipleStatusView>(R.id.msv_guardian_info) }

    private val btnGuardian by lazy { findViewById<Button>(R.id.btn_guardian) }

    private val ivGuardianAvatar by lazy { findViewById<CircleImageView>(R.id.iv_guardian_avatar) }

    private val tvGuardianNickname by lazy { findViewById<TextView>(R.id.tv_guardian_nickname) }

    private val tvGuardianTel by lazy { findViewById<TextView>(R.id.tv_guardian_tel) }

    private val tvGuardianUId by lazy { findViewById<TextView>(R.id.tv_guardian_uId) }

    private val etGuardianRemark by lazy { findViewById<EditText>(R.id.et_guardian_remark) }

    /**
     * Trimmed remark captured only when save is pressed, and returned to the caller in the result
     * intent.
     */
    private var remark = ""

    override fun initData() {
        start()

    }

    override fun initView() {

        // Hands the status view to the base class, so mLayoutStatusView in observe() refers to it.
        setMLayoutStatusView(msvGuardianInfo)

        btnGuardian.setOnClickListener {


            openDialogAlert(getString(R.string.Are_you_sure_delete_guardian), getString(com.pelletra.baselib.R.string.ok)) {
                viewModel.deleteGuardian(waAcctId, appUserId)
                status = "delete"
            }
        }

    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this)
                .setTitle(getString(com.pelletra.baselib.R.string.guardian))
                .setRightTitle(getString(com.pelletra.baselib.R.string.save))
                .setRightOnClickListener {

                    remark = etGuardianRemark.text.toString().trim()

                    // A true result from applyInputFilterWithToast counts as rejection: no update
                    // is sent and status is left unchanged.
                    if(CommonUtils.applyInputFilterWithToast(remark)){
                            return@setRightOnClickListener
                    }else{
                        viewModel.updateGuardian(waAcctId, appUserId, remark)
                        status = "update"
                    }
                }
                .builder()
    }


    override fun observe() {

        viewModel.guardianInfo.observe(this, object : BaseStateObserver<Guardian>() {
            override fun getRespSuccess(t: Guardian) {
                resetUI(t)
            }

            override fun getRespDataStart() {
                mLayoutStatusView?.showLoading()
            }

            override fun getRespDataEnd() {
                mLayoutStatusView?.showContent()
            }

            override fun getRespError() {
                mLayoutStatusView?.showError()
            }
        })

        // Both update and delete report through data, so success alone cannot tell them apart;
        // status decides the result code.
        viewModel.data.observe(this, object : BaseStateObserver<Any>() {
            override fun getRespSuccess(t: Any) {
                val intent = Intent()
                intent.putExtra("gid", appUserId)
                intent.putExtra("remark", remark)

                // Delete answers with result code 1112 and anything else with 1111; both carry
                // "gid" and "remark".
                if ("delete".equals(status))
                    setResult(1112, intent)
                else
                    setResult(1111, intent)
                finish()
            }

            override fun getRespDataStart() {
                showLoading()
            }

            override fun getRespDataEnd() {
                dismissLoading()
            }
        })
    }

    private fun resetUI(res: Guardian) {
        tvGuardianNickname.text = res.nickname
        // The stored phone number is passed through BaseUtil.decrypt before display.
        tvGuardianTel.text = BaseUtil.decrypt(res.tel)
        tvGuardianUId.text = res.appUserId
        etGuardianRemark.setText(res.remark)

        inputLimit()

        // The delete button is made visible only when ifAdmin is 1 and list_admin is 2; otherwise
        // it keeps its layout visibility.
        if (ifAdmin == 1 && list_admin == 2) {
            btnGuardian.visibility = View.VISIBLE
        }


        val options = RequestOptions()
                .fallback(com.pelletra.baselib.R.mipmap.ic_contactor)
                .error(com.pelletra.baselib.R.mipmap.ic_contactor)
        // The avatar path is appended to Constants.OSS; the contact icon is shown when the model
        // is null or loading fails.
        Glide.with(this).load(Constants.OSS + res.avatar).apply(options).into(ivGuardianAvatar)
    }

    override fun start() {
        viewModel.getGuardianInfoV2(waAcctId, appUserId)
    }

    // Limits the remark to 12 characters, cutting the excess off the newly inserted text
    fun inputLimit() {

        etGuardianRemark.addTextChangedListener(object : TextWatcher {
            private var destCount: Int = 0//原始字符串长度
            private var dStart: Int = 0
            private var dEnd: Int = 0

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                destCount = s.length
                dStart = start
                // dEnd is where the inserted text ends in the new string, so trimming removes only
                // newly typed or pasted characters.
                dEnd = start + after
            }

            override fun afterTextChanged(s: Editable) {
                val sourceCount = s.length

                if (sourceCount > 12) {

                    var msg = getString(R.string.remark_length_limit_hint)


                    ToastUtil.showMsg(msg)

                    // Example: 10 characters with 5 pasted at position 10 gives dEnd 15 and length
                    // 15, so allNum is 3, realNum is 12, and delete(12, 15) leaves 12 characters.
                    val allNum = sourceCount - 12
                    val realNum = dEnd - allNum
                    if (realNum < dEnd)
                        s.delete(realNum, dEnd)
                    return
                }

            }
        })


    }

}
