/*
 * Turns calls from the home screen into requests to HomeRepository and exposes each kind of result
 * through a public RespStateData field. Every method runs its repository call inside launch from
 * BaseViewModel and passes the repository the holder that matches its result type, so callers
 * observe the field rather than a return value. Several unrelated actions share one holder, so an
 * observer of that holder cannot tell which action filled it. Three methods also take a callback,
 * which they pass to the repository along with the holder.
 */
package com.pelletra.home.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BroadList
import com.pelletra.baselib.entity.CoordinateConversion
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.ForbiddenBean
import com.pelletra.baselib.entity.Guardian
import com.pelletra.baselib.entity.Home
import com.pelletra.baselib.entity.Location
import com.pelletra.baselib.entity.OnlineStatus
import com.pelletra.baselib.entity.Rate
import com.pelletra.home.entity.BabyInfo
import com.pelletra.home.entity.BindMessageList
import com.pelletra.home.entity.BindStatus
import com.pelletra.home.entity.Check
import com.pelletra.home.entity.NoticeList
import com.pelletra.home.repository.HomeRepository

/**
 * The repository is supplied through the constructor, and every public method forwards to it, so
 * this class keeps no state of its own beyond the result holders.
 */
class HomeViewModel(private val rep: HomeRepository) : BaseViewModel() {
    val home = RespStateData<Home>()
    val refresh = RespStateData<Home>()
    val location = RespStateData<Location>()
    /**
     * This untyped holder is shared by bind, sendBroadcast, update, handleGuardian,
     * homeUpdateAvatar, delInfo, the dialog and statistics counters, pointEnterCount and
     * getWatchUpgradeInfo, so a value here may come from any of them.
     */
    val data = RespStateData<Any>()
    /**
     * Both check and newCheck write to this holder, so whichever result arrives last is the one
     * observers see.
     */
    val check = RespStateData<Check>()
    val bindStatus = RespStateData<BindStatus>()
    /**
     * This field has the same name as the unlockRtos method but holds only that method's Check
     * result, kept apart from the check holder.
     */
    val unlockRtos = RespStateData<Check>()
    /**
     * getBabyInfo and getBabyInfoV2 both write to this one holder.
     */
    val baby = RespStateData<BabyInfo>()
    val noticeList = RespStateData<NoticeList>()
    val broadList = RespStateData<BroadList>()
    val guardian = RespStateData<Guardian>()
    val bindMessageList = RespStateData<BindMessageList>()
    val status = RespStateData<OnlineStatus>()
    /**
     * These three holders are declared var, and the callback-taking methods read the field's
     * current value when they pass it to the repository.
     */
    var nowTimeDisabled = RespStateData<DisableBean>()
    var forbiddenStatus = RespStateData<ForbiddenBean>()
    var coordinate = RespStateData<CoordinateConversion>()
    val modelHandle = RespStateData<Any>()
    val entranceStatus = RespStateData<EntranceStatusBean>()
    val rate = RespStateData<Rate>()

    fun loadHome() {
        launch {
            rep.getHome(home)
        }
    }

    /**
     * The refresh result and the location result go to two separate holders, refresh and location,
     * rather than to home.
     */
    fun refresh(waAcctId: String) {
        launch {
            rep.refresh(waAcctId, refresh)
            // Runs in the same launched block as the refresh call and is issued after it, so the
            // location request never starts before the refresh request.
            rep.location(waAcctId, location)
        }
    }

    fun bind(
        name: String, avatar: String, waAcctId: String, gender: String, age: String, number: String,
        internetNum: String, height: String, weight: String, step: String, relation: String
    ) {
        launch {
            rep.bind(
                name,
                avatar,
                waAcctId,
                gender,
                age,
                number,
                internetNum,
                height,
                weight,
                step,
                relation,
                data
            )
        }
    }

    /**
     * 换绑验证
     */
    fun check(pageId: Int, waAcctId: String, code: String) {
        launch {
            rep.check(pageId, waAcctId, code, check)
        }
    }

    /**
     * 绑定状态
     */
    fun getBindStatus(waAcctId: String) {
        launch {
            rep.getBindStatus(waAcctId, bindStatus)
        }
    }

    /**
     * Takes its request fields as a free-form map rather than named parameters, but writes to the
     * same check holder as check.
     */
    fun newCheck(map: Map<String, String>) {
        launch {
            rep.newCheck(map, check)
        }
    }

    /**
     * 解除绑定验证
     */
    fun unlockRtos(map: Map<String, String>) {
        launch {
            rep.unlockRtos(map, unlockRtos)
        }
    }

    /**
     * 宝贝信息
     */
    fun getBabyInfo(waAcctId: String) {
        launch {
            rep.getBabyInfo(waAcctId, baby)
        }
    }

    /**
     * Uses a different repository endpoint from getBabyInfo but writes to the same baby holder.
     */
    fun getBabyInfoV2(waAcctId: String) {
        launch {
            rep.getBabyInfoV2(waAcctId, baby)
        }
    }

    fun sendBroadcast(
        waAcctId: String, appUserId: String, relation: String, postscript: String,
        applyUserId: String,
    ) {
        launch {
            rep.sendBroadcast(waAcctId, appUserId, postscript, relation, applyUserId, data)
        }
    }

    /**
     * 查询waid管理员
     */
    fun getWatchAdmin(waAcctId: String) {
        launch {
            rep.getWatchAdmin(waAcctId, guardian)
        }
    }

    fun update(
        username: String, avatar: String, waAcctId: String, gender: String, age: String,
        number: String, familyShortTel: String, height: String, weight: String, step: String,
    ) {
        launch {
            rep.update(
                username,
                avatar,
                waAcctId,
                gender,
                age,
                number,
                familyShortTel,
                height,
                weight,
                step,
                data
            )
        }
    }

    /**
     * 消息通知列表
     */
    fun getNoticeList(waAcctId: String, pageNum: Int = 1, pageSize: Int = 10) {
        // With the defaults, getNoticeList(id) asks for page 1 with 10 items. The repository takes
        // pageSize before pageNum, so they are passed in that order.
        launch {
            rep.getNoticeList(waAcctId, pageSize, pageNum, noticeList)
        }
    }

    /**
     * 广播通知
     */
    fun getBroadcast() {
        launch {
            rep.getBroadcast(broadList)
        }
    }

    /**
     * 绑定通知列表
     */
    fun getBindMsgList(waAcctId: String) {
        launch {
            rep.getBindMsgList(waAcctId, bindMessageList)
        }
    }

    fun homeState(waAcctId: String) {
        launch {
            rep.homeState(waAcctId, status)
        }
    }

    /**
     * handleResult is forwarded to the repository as an Int without any check on its value.
     */
    fun handleGuardian(waAcctId: String, appUserId: String, handleResult: Int) {
        launch {
            rep.handleGuardian(waAcctId, appUserId, handleResult, data)
        }
    }

    fun homeUpdateAvatar(waAcctId: String, avatar: String) {
        launch {
            rep.homeUpdateAvatar(waAcctId, avatar, data)
        }
    }

    fun delInfo(waAcctId: String) {
        launch {
            rep.delInfo(waAcctId, data)
        }
    }

    fun modelHandle(waAcctId: String, watchModel: Int, userChoice: Int) {
        // Unlike most actions that only report an outcome, this one has its own modelHandle holder
        // instead of the shared data holder.
        launch {
            rep.modelHandle(waAcctId, watchModel, userChoice, modelHandle)
        }
    }

    /**
     * @param waAcctld  当前手表watchacctid
     */
    fun nowTimeDisabled(waAcctld: String?, callback: (DisableBean) -> Unit) {
        // The watch id may be null here and is passed on as is. The result reaches both the
        // nowTimeDisabled holder and the callback given by the caller.
        launch {
            rep.nowTimeDisabled(waAcctld, nowTimeDisabled, callback)
        }
    }

    /**
     * 禁用状态
     */
    fun forbiddenStatus(
        friendUserId: String?,
        applicationId: String?,
        callback: (ForbiddenBean) -> Unit
    ) {
        // Both ids may be null. The result goes to the forbiddenStatus holder and is also handed
        // to the caller's callback.
        launch {
            rep.forbiddenStatus(friendUserId, applicationId, forbiddenStatus, callback)
        }

    }

    fun coordinateSystemConversion(
        longitude: String,
        latitude: String,
        callback: (CoordinateConversion) -> Unit
    ) {
        launch {
            // Longitude and latitude stay strings all the way to the repository, and the converted
            // coordinates reach both the coordinate holder and the callback.
            rep.coordinateSystemConversion(longitude, latitude, coordinate, callback)
        }
    }

    //入口管理
    fun getEntrance() {
        launch {
            rep.getEntrance(entranceStatus)
        }
    }

    /**
     * 查询资费信息
     */
    fun getRateInfo(mei: String) {
        launch {
            // Query is keyed by mei, not by waAcctId like most other calls here.
            rep.getRateInfo(mei, rate)
        }
    }

    //弹窗打开统计
    fun dialogCountOpen(waAcctId: String) {
        launch {
            // The open and close counters both report into the shared data holder.
            rep.dialogCountOpen(waAcctId, data)
        }
    }

    fun dialogCountClose(waAcctId: String) {
        launch {
            rep.dialogCountClose(waAcctId, data)
        }
    }

    //进入次数统计
    fun pointEnterCount() {
        launch {
            rep.pointEnterCount(data)
        }
    }

    //消息向导显示次数
    fun statisticsShowCount(msgType: String) {
        launch {
            rep.statisticsShowCount(msgType, data)
        }
    }

    //消息点击统计
    fun statisticsClickCount(msgType: String) {
        launch {
            rep.statisticsClickCount(msgType, data)
        }
    }

    //获取版本更新升级信息
    fun getWatchUpgradeInfo(waAcctId: String, fromPopup: Int) {
        launch {
            // fromPopup is passed through as an Int, and the upgrade info lands in the shared data
            // holder, not in a typed one.
            rep.getWatchUpgradeInfo(waAcctId, fromPopup, data)
        }
    }

}
