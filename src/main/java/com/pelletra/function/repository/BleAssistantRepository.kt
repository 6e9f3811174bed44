/*
 * Wraps the FuncApi calls for the BLE assistant device in two styles. The plain methods pass each
 * call and a RespStateData holder to the inherited dealResp, so the outcome reaches the caller
 * through that holder. The "Quiet" methods call the API directly. They catch any Exception, log it
 * under the "BleAssistantRepo" tag and return a small result object, where a response code of 0
 * counts as success. Bind, connect-report and unbind calls share one JSON body builder and the
 * runQuiet wrapper.
 */
package com.pelletra.function.repository

import android.util.Log
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.common.ext.body
import com.pelletra.function.api.FuncApi
import com.pelletra.function.entity.BleAssistantAppPageData
import com.pelletra.function.entity.BleAssistantDetailData
import com.pelletra.function.entity.BleAssistantEnableStatus
import com.pelletra.function.entity.BleAssistantPageData
import okhttp3.RequestBody

class BleAssistantRepository(private val api: FuncApi) : BaseRepository() {

    suspend fun getDevicePageList(data: RespStateData<BleAssistantPageData>) {
        dealResp({ api.getBleAssistantPageList() }, data)
    }

    /**
     * Returns the device list without a state holder. A null data field gives an empty list, and a
     * thrown exception gives success false with only the exception message filled in.
     */
    suspend fun getDevicePageListQuiet(): BleAssistantDevicePageQuietResult {
        return try {
            val resp = api.getBleAssistantPageList()
            val list = resp.data?.list ?: emptyList()
            BleAssistantDevicePageQuietResult(
                success = resp.code == 0,
                list = list,
                code = resp.code,
                msg = resp.msg.orEmpty(),
                err = resp.err.orEmpty()
            )
        } catch (e: Exception) {
            Log.e("BleAssistantRepo", "getDevicePageListQuiet", e)
            BleAssistantDevicePageQuietResult(
                success = false,
                msg = e.message.orEmpty()
            )
        }
    }

    suspend fun getDeviceDetail(imei: String, data: RespStateData<BleAssistantDetailData>) {
        dealResp({ api.getBleAssistantDetail(imei) }, data)
    }

    suspend fun getAppPageList(
        imei: String,
        pageNum: Int,
        pageSize: Int,
        data: RespStateData<BleAssistantAppPageData>
    ) {
        // The API takes page number and size first and the imei last, which is the reverse of this
        // method's parameter order.
        dealResp({ api.getBleAssistantAppPageList(pageNum, pageSize, imei) }, data)
    }

    suspend fun getEnableStatus(data: RespStateData<BleAssistantEnableStatus>) {
        dealResp({ api.getBleAssistantEnableStatus() }, data)
    }

    suspend fun unbind(imei: String, unbindReason: Int, data: RespStateData<Any>) {
        val params = JSONObject().apply {
            put("imei", imei)
            put("unbindReason", unbindReason)
        }
        dealResp({ api.unbindBleAssistant(params.body()) }, data)
    }

    /**
     * The connect report is sent only after a successful bind, so a failed bind is returned
     * unchanged and no report request is made.
     */
    suspend fun syncBindAndReport(imei: String, mac: String, bleName: String): BleAssistantQuietResult {
        val bindResult = bindQuiet(imei, mac, bleName)
        if (!bindResult.success) {
            return bindResult
        }
        return reportConnectSuccessQuiet(imei, mac, bleName)
    }

    // If binding fails, unbind once and retry; keep the first failure unless the retry says more
    suspend fun bindBeforeConnectQuiet(imei: String, mac: String, bleName: String): BleAssistantQuietResult {
        val bindResult = bindQuiet(imei, mac, bleName)
        if (bindResult.success) return bindResult
        val unbindResult = unbindQuiet(imei)
        // If the unbind fails, the first bind failure is returned and no second bind is attempted.
        if (!unbindResult.success) return bindResult
        val rebindResult = bindQuiet(imei, mac, bleName)
        // Example: the bind fails, the unbind succeeds, and the rebind fails with a blank
        // displayMessage. In that case the first bind's result is returned.
        return if (rebindResult.success || rebindResult.displayMessage.isNotBlank()) {
            rebindResult
        } else {
            bindResult
        }
    }

    suspend fun reportConnectSuccessQuiet(imei: String, mac: String, bleName: String): BleAssistantQuietResult {
        return runQuiet(tagSuffix = "reportConnectSuccessQuiet") {
            api.reportBleAssistantConnectSuccess(buildBindBody(imei, mac, bleName))
        }
    }

    private suspend fun bindQuiet(imei: String, mac: String, bleName: String): BleAssistantQuietResult {
        return runQuiet(tagSuffix = "bindQuiet") {
            api.bindBleAssistant(buildBindBody(imei, mac, bleName))
        }
    }

    private suspend fun unbindQuiet(imei: String): BleAssistantQuietResult {
        return runQuiet(tagSuffix = "unbindQuiet") {
            val params = JSONObject().apply {
                put("imei", imei)
                // The unbind made automatically before a rebind always sends unbindReason 1,
                // whereas unbind sends the reason the caller passes.
                put("unbindReason", 1)
            }
            api.unbindBleAssistant(params.body())
        }
    }

    /**
     * The bind and the connect report send the same three fields, so both requests use this one
     * body.
     */
    private fun buildBindBody(imei: String, mac: String, bleName: String): RequestBody =
        JSONObject().apply {
            put("imei", imei)
            put("mac", mac)
            put("bleName", bleName)
        }.body()

    /**
     * tagSuffix only labels the log entry when block throws. It has no effect on the returned
     * result.
     */
    private suspend fun runQuiet(
        tagSuffix: String,
        block: suspend () -> BaseResponse<*>
    ): BleAssistantQuietResult {
        return try {
            val resp = block()
            BleAssistantQuietResult(
                success = resp.code == 0,
                code = resp.code,
                msg = resp.msg.orEmpty(),
                err = resp.err.orEmpty()
            )
        } catch (e: Exception) {
            // An exception is logged with the tagSuffix label and turned into a failed result
            // instead of being rethrown.
            Log.e("BleAssistantRepo", tagSuffix, e)
            BleAssistantQuietResult(
                success = false,
                msg = e.message.orEmpty()
            )
        }
    }
}
