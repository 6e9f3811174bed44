/*
 * Forwards each health request for an account to HealthRepository inside launch, and exposes the
 * results as RespStateData holders. The repository writes into whichever holder it is given
 * instead of returning a value, so callers call a method with the account id and then watch the
 * matching holder. Some holders are shared by several methods, so their results arrive in the same
 * place.
 */
package com.pelletra.home.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BpmList
import com.pelletra.baselib.entity.OxygenList
import com.pelletra.baselib.entity.Sao
import com.pelletra.home.entity.Health
import com.pelletra.home.repository.HealthRepository

class HealthViewModel(private val rep: HealthRepository) : BaseViewModel() {

    /**
     * Shared by openBpm, openSao and emotionStatusUpdate, so a value here does not show by itself
     * which of these calls produced it.
     */
    val data = RespStateData<Any>()//开通通用
    /**
     * Filled by both getBpm and getSao, so one observer sees the last record of either kind.
     */
    val health: RespStateData<Health> = RespStateData()
    val oxygenList: RespStateData<OxygenList> = RespStateData()
    val saoList: RespStateData<List<Sao>> = RespStateData()
    val bpmList: RespStateData<BpmList> = RespStateData()
    val moodList: RespStateData<MoodListEntry> = RespStateData()//情绪记录
    val moodStatus: RespStateData<MoodStatusEntry> = RespStateData()//情绪返回

    /*** App 上 展示上一次的记录 */
    fun getBpm(waAcctId: String) {
        // The result reaches callers only through health; this method returns nothing.
        launch { rep.getBpm(waAcctId, health) }
    }

    fun getSao(waAcctId: String) {
        launch { rep.getSao(waAcctId, health) }
    }

    /*** 开启 心率 设置 */
    fun openBpm(waAcctId: String, status: Int, frequency: Int) {
        launch { rep.openBpm(waAcctId, status, frequency, data) }
    }

    fun openSao(waAcctId: String, status: Int, frequency: Int) {
        launch { rep.openSao(waAcctId, status, frequency, data) }
    }

    /*** 血氧 获取 */
    fun getOxygenList(waAcctId: String, startTime: String, endTime: String) {
        launch { rep.getOxygenList(waAcctId, startTime, endTime, oxygenList) }
    }

    fun getBpmList(waAcctId: String, startTime: String, endTime: String) {
        launch { rep.getBpmList(waAcctId, startTime, endTime, oxygenList) }
    }

    /*** 血氧 获取 最后10条数据 */
    fun takeTheLast10BloodOxygen(waAcctId: String) {
        launch { rep.takeTheLast10BloodOxygen(waAcctId, saoList) }
    }

    /*** 心率 获取 最后10条数据 */
    fun getTheLast10HeartRates(waAcctId: String) {
        launch { rep.getTheLast10HeartRates(waAcctId, bpmList) }
    }

    /*** 情绪记录 */
    fun getEmotionList(waAcctId: String, showType: String, startTime: String, endTime: String) {
        // showType and the time range are passed through unchanged, so their format is checked
        // only by the repository.
        launch { rep.getEmotionList(waAcctId, showType, startTime, endTime, moodList) }
    }

    /*** 情绪状态 更新 */
    fun emotionStatusUpdate(waAcctId: String, status: Int) {
        launch { rep.emotionStatusUpdate(waAcctId, status, data) }
    }

    /*** 情绪状态 获取 */
    fun emotionStatus(waAcctId: String) {
        launch { rep.emotionStatus(waAcctId, moodStatus) }
    }
}
