/*
 * Loads Bluetooth assistant data for the UI and sends unbind requests. Each public method runs one
 * repository call inside the base class's launch and passes in one of the RespStateData fields,
 * which the repository fills. Observers read the outcome from these fields, because no method
 * returns a value. The calls share no other state and need no set order.
 */
package com.pelletra.function.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.function.entity.BleAssistantAppPageData
import com.pelletra.function.entity.BleAssistantDetailData
import com.pelletra.function.entity.BleAssistantEnableStatus
import com.pelletra.function.entity.BleAssistantPageData
import com.pelletra.function.repository.BleAssistantRepository

class BleAssistantViewModel(
    private val rep: BleAssistantRepository
) : BaseViewModel() {

    /**
     * Each holder belongs to one request type, so observers of one result never see another
     * request's responses.
     */
    val devicePage = RespStateData<BleAssistantPageData>()
    val deviceDetail = RespStateData<BleAssistantDetailData>()
    val appPage = RespStateData<BleAssistantAppPageData>()
    val enableStatus = RespStateData<BleAssistantEnableStatus>()
    val unbind = RespStateData<Any>()

    fun getDevicePage() {
        launch {
            rep.getDevicePageList(devicePage)
        }
    }

    fun getDeviceDetail(imei: String) {
        launch {
            rep.getDeviceDetail(imei, deviceDetail)
        }
    }

    /**
     * With only an imei given, this asks for page 1 with a page size of 200.
     */
    fun getAppPage(imei: String, pageNum: Int = 1, pageSize: Int = 200) {
        launch {
            rep.getAppPageList(imei, pageNum, pageSize, appPage)
        }
    }

    fun getEnableStatus() {
        launch {
            rep.getEnableStatus(enableStatus)
        }
    }

    /**
     * The default reason is 1. The outcome goes to the unbind field, which shares this method's
     * name.
     */
    fun unbind(imei: String, unbindReason: Int = 1) {
        launch {
            rep.unbind(imei, unbindReason, unbind)
        }
    }
}
