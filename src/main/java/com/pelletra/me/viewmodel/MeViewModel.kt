/*
 * Forwards each account-screen request to MeRepository inside a coroutine started by launch,
 * passing the RespStateData holder the repository should fill, so observers get results through
 * these holders. Some holders are shared: getUser_2, getUserV2 and updateNick all fill user, while
 * editTel, updateUserinfo and pointEnterCount all fill data, so an observer of a shared holder
 * cannot tell which call produced a value. download is the exception: it runs through
 * initiateRequest and reports to the download and error LiveData instead.
 */
package com.pelletra.me.viewmodel

import androidx.lifecycle.MutableLiveData
import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.EntranceStatusBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.baselib.entity.Version
import com.pelletra.baselib.entity.VipInfo
import com.pelletra.me.entity.TradeList
import com.pelletra.me.entity.User
import com.pelletra.me.repository.MeRepository
import okhttp3.ResponseBody

class MeViewModel constructor(private val rep: MeRepository) : BaseViewModel() {
    var logOut = RespStateData<Any>()

    var user = RespStateData<User>()

    var oss = RespStateData<Oss>()

    var avatar = RespStateData<Any>()

    val version = RespStateData<Version>()

    val vipInfo = RespStateData<VipInfo>()

    val entranceStatus = RespStateData<EntranceStatusBean>()

    /**
     * Receives the raw body from download; nothing here closes it, so consumers own the stream.
     */
    val download: MutableLiveData<ResponseBody> = MutableLiveData()

    val error: MutableLiveData<Exception> = MutableLiveData()

    val data = RespStateData<Any>()

    val tradeList = RespStateData<TradeList>()

    fun logOut() {
        launch {
            rep.logOut(logOut)
        }
    }

    fun getUser_2() {
        launch {
            rep.getUser(user)
        }
    }

    fun getUserV2() {
        launch {
            rep.getUserV2(user)
        }
    }

    fun updateNick(nick: String){
        launch {
            rep.updateNick(nick, user)
        }
    }

    fun getOss_2() {
        launch {
            rep.getOss(oss)
        }
    }

    fun updateAvatar(avatar: String){
        launch {
            rep.updateAvatar(avatar, this@MeViewModel.avatar)
        }
    }

    fun getOta() {
        launch {
            rep.getOta(version)
        }
    }

    fun getVip() {
        launch {
            rep.getVip(vipInfo)
        }
    }

    fun getEntrance(){
        launch {
            rep.getEntrance(entranceStatus)
        }
    }
    /**
     * Only this method uses initiateRequest; failures go to error and the log instead of into a
     * RespStateData.
     */
    fun download(fileUri: String) {
        initiateRequest(
            block = {
                val body = rep.download(fileUri)
                download.postValue(body)
            },
            error = {
                error.value = it
                LogUtils.e(it)
            }
        )
    }

    fun editTel(tel: String) {
        launch {
            rep.editTel(tel, data)
        }
    }

    fun updateUserinfo(avatar: String, username: String, gender: Int, dateOfBirth: String) {
        launch {
            rep.updateUserinfo(avatar, username, gender, dateOfBirth, data)
        }
    }

    /**
     * With no arguments this requests page 1 with 10 items; each call overwrites tradeList.
     */
    fun getTradeList(pageNum: Int = 1, pageSize: Int = 10) {
        launch {
            rep.getTradeList(pageNum, pageSize, tradeList)
        }
    }

    fun pointEnterCount() {
        launch {
            rep.pointEnterCount(data)
        }
    }
}
