/*
 * Shows and changes whether the device detects mood automatically, for the account passed in the
 * launching intent. On start it asks HealthViewModel for the current status, and the moodStatus
 * observer sets the checkbox from it. A debounced touch on the checkbox opens a confirm dialog,
 * and confirming sends an update with code 1 to turn detection on or 2 to turn it off. When that
 * update succeeds, the data observer flips the checkbox and then either leaves for the main screen
 * or reports RESULT_OK.
 */
package com.pelletra.home.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.extension.setOnTouchListenerWithDebounce
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.common.utils.ToastUtil
import com.pelletra.home.R
import com.pelletra.home.viewmodel.HealthViewModel
import com.pelletra.home.viewmodel.MoodStatusEntry
import com.therouter.TheRouter
import org.koin.androidx.viewmodel.ext.android.viewModel

class MoodDetectionActivity : BaseActivity() {
    /**
     * If the extra is missing, an empty string is still sent to both view-model calls.
     */
    private val waAcctId: String by lazy { intent?.getStringExtra("waAcctId") ?: "" }
    private val viewModel by viewModel<HealthViewModel>()
    override fun layoutId(): Int = R.layout.activity_mood_detection
    override fun initData() {
        start()
    }

    private val switchMoodDetect: CheckBox by lazy {
        findViewById(R.id.switch_mood_detect)
    }

    override fun initView() {
        switchMoodDetect.setOnTouchListenerWithDebounce {
            handleSwitchClick(switchMoodDetect)
        }
    }

    override fun initTitle() {
        DefaultNavigationBar.Builder(this).setTitle(getString(R.string.mood_detection)).builder()
    }

    private fun handleSwitchClick(switchCompat: CheckBox) {
        // The dialog is chosen from the checkbox state at the moment of the touch, so this
        // reflects the last status shown.
        val isChecked = switchCompat.isChecked
        if (isChecked) { // 当前开启，需要关闭
            openDialogAlert2(title = "确认关闭？", text = "关闭后，设备将不再自动检测心情数据。", refuseCall = {
                // 点击取消，无动作
            }, callback = { // 点击确定，请求关闭
                viewModel.emotionStatusUpdate(waAcctId, 2)
            })
        } else if (!isChecked) { // 当前关闭，需要开启
            openDialogAlert2(
                title = "确认开启？",
                text = "开启后，设备将自动检测心情。同时会增加设备功耗、降低续航。",
                refuseCall = { // 点击取消，无动作
                },
                callback = { // 点击确定，请求开启
                    viewModel.emotionStatusUpdate(waAcctId, 1)
                })
        }
    }


    override fun observe() {
        viewModel.moodStatus.observe(this, object :
            BaseStateObserver<MoodStatusEntry>() {
            override fun getRespSuccess(it: MoodStatusEntry) {
                // Only status 1 shows the switch on; any other value, such as 2, shows it off.
                switchMoodDetect.isChecked = it.status == 1
            }

            override fun getRespFailed(msg: String) {
                // An empty failure message is not shown.
                if (msg.isNotEmpty()) ToastUtil.showMsg(msg)
            }
        })

        viewModel.data.observe(
            this,
            object : BaseStateObserver<Any>() {
                override fun getRespDataStart() {
                    showLoading(false)
                }

                override fun getRespDataEnd() {
                    dismissLoading()
                }

                override fun getRespSuccess(it: Any) {
                    // The update response is not read; the new state is just the opposite of what
                    // was shown, so checked becomes unchecked after a confirmed off request.
                    switchMoodDetect.isChecked = !switchMoodDetect.isChecked
                    // Unchecked here means detection was just turned off, so the app navigates to
                    // app/main with FLAG_ACTIVITY_CLEAR_TOP; turning it on only sets RESULT_OK for
                    // the caller.
                    if (!switchMoodDetect.isChecked) {
                        TheRouter.build("app/main").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .navigation()
                    } else setResult(Activity.RESULT_OK)

                }

                override fun getRespFailed(msg: String) {
                    if (msg.isNotEmpty()) ToastUtil.showMsg(msg)
                }
            }
        )
    }

    override fun start() {
        // Runs from initData, and its result arrives through the moodStatus observer registered in
        // observe().
        viewModel.emotionStatus(waAcctId)
    }
}
