/*
 * Exposes watch firmware upgrade actions to the UI. Each method runs one repository call inside
 * the base class's launch. It passes the matching RespStateData field, which the repository fills
 * with that call's result. Observers watch the four fields, because the methods return nothing.
 */
package com.pelletra.function.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.function.entity.WatchUpgradeInfo
import com.pelletra.function.repository.WatchUpgradeRepository

class WatchUpgradeViewModel(
    private val rep: WatchUpgradeRepository
) : BaseViewModel() {

    val upgradeInfo = RespStateData<WatchUpgradeInfo>()
    val autoUpdateResult = RespStateData<Any>()
    val manualUpgradeResult = RespStateData<Any>()
    val knowResult = RespStateData<Any>()

    /**
     * When the caller omits fromPopup, the value 1 is sent.
     */
    fun getUpgradeInfo(waAcctId: String, fromPopup: Int = 1) {
        launch {
            rep.getUpgradeInfo(waAcctId, fromPopup, upgradeInfo)
        }
    }

    /**
     * The imei is optional and defaults to null. Both status and policy are forwarded unchanged,
     * and the result lands in autoUpdateResult.
     */
    fun updateAutoUpgrade(
        waAcctId: String,
        autoUpgradeStatus: Int,
        autoUpgradePolice: Int,
        imei: String? = null
    ) {
        launch {
            rep.updateAutoUpgrade(
                waAcctId,
                autoUpgradeStatus,
                autoUpgradePolice,
                imei,
                autoUpdateResult
            )
        }
    }

    fun manualUpgrade(waAcctId: String, versionId: Int) {
        launch {
            rep.manualUpgrade(waAcctId, versionId, manualUpgradeResult)
        }
    }

    /**
     * This reports to knowResult, which is separate from manualUpgradeResult, so observers can
     * tell the two responses apart.
     */
    fun knowUpgradeFailed(waAcctId: String, versionId: Int) {
        launch {
            rep.knowUpgradeFailed(waAcctId, versionId, knowResult)
        }
    }
}
