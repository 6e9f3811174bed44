/*
 * Shows firmware information for waAcctId. initView shows the id in the IMEI field, and initData
 * asks FuncViewModel for the firmware. The result arrives through the view model's firmware stream
 * and its info text fills the second field. Only the success state is handled.
 */
package com.pelletra.function.activity


import com.therouter.router.Route
import android.widget.TextView

import com.pelletra.baselib.BaseActivity
import com.pelletra.baselib.BaseStateObserver
import com.pelletra.baselib.ui.nav.DefaultNavigationBar
import com.pelletra.function.R
import com.pelletra.function.entity.Firmware
import com.pelletra.function.viewmodel.FuncViewModel

import org.koin.androidx.viewmodel.ext.android.viewModel

@Route(path = "fun/firmware")
class FirmwareActivity : BaseActivity() {

    @JvmField
    var waAcctId = ""

    override fun layoutId(): Int = R.layout.activity_firmware

    override fun initData() {
        // Requests by waAcctId, so an unset field sends an empty string; the result arrives via
        // observe.
        viewModel.getFirmware(waAcctId)
    }

    override fun initView() {
        // The IMEI field displays waAcctId itself.
        tvFirmwareImei.setText(waAcctId)
    }

    private val tvFirmwareImei by lazy { findViewById<TextView>(R.id.tv_firmware_imei) }
    private val tvFirmwareInfo by lazy { findViewById<TextView>(R.id.tv_firmware_info) }

    private val viewModel: FuncViewModel by viewModel()

    override fun initTitle() {
        DefaultNavigationBar
            .Builder(this)
            .setTitle(getString(R.string.watch_firmware))
            .builder()
    }

    override fun observe() {
        // Only success updates the info text; other states use BaseStateObserver's defaults.
        viewModel.firmware.observe(this, object : BaseStateObserver<Firmware>() {
            override fun getRespSuccess(it: Firmware) {
                tvFirmwareInfo.setText(it.info)
            }
        })
    }

    override fun start() {

    }


}
