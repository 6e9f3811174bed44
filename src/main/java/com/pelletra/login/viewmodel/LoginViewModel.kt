/*
 * Each public request here hands its arguments and a result holder to the injected LoginRepository
 * inside the base class's launch block, and the repository fills that holder for the screen to
 * observe. Several requests share one holder, so an observer sees only the latest outcome.
 * checkFamilySms chains two requests: it verifies the code and then starts the password reset. A
 * separate 60-second timer posts the seconds left to countDownLivedata.
 */
package com.pelletra.login.viewmodel

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.login.entity.AdvertisedSwitch
import com.pelletra.login.entity.AuthInfo
import com.pelletra.login.entity.Code
import com.pelletra.login.entity.Login
import com.pelletra.login.repository.LoginRepository
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LoginViewModel : BaseViewModel(), KoinComponent {

    private val mRepository: LoginRepository by inject()

    fun login(account: String, password: String) = launch {
        mRepository.login(account, password, login)
    }

    fun singleLogin(accessToken: String, call: (BaseResponse<Login>) -> Unit) = launch {
        // The lambda passes each response the repository hands it straight to the caller's
        // callback, alongside the repository's own use of login.
        mRepository.singleLogin(accessToken, login) {
            call.invoke(it)
        }
    }

    fun getRegisterSms(tel: String) = launch {
        mRepository.getRegisterSms(tel, data)
    }

    fun getLoginSms(tel: String) = launch {
        mRepository.getLoginSms(tel, data)
    }

    fun getBindSms(tel: String, wechatOpenId: String?, aliOpenId: String?) = launch {
        mRepository.getBindSms(tel, wechatOpenId, aliOpenId, data)
    }

    fun register(tel: String, code: String, password: String) = launch {
        mRepository.register(tel, code, password, login)
    }

    fun smsLogin(tel: String, code: String) = launch {
        mRepository.smsLogin(tel, code, login)
    }

    fun smsBindLogin(tel: String, code: String, wechatOpenId: String?, aliOpenId: String?) = launch {
        mRepository.accountBindLogin(tel, code, wechatOpenId, aliOpenId, login)
    }

    fun getResetSms(tel: String) = launch {
        mRepository.getResetSms(tel, data)
    }

    fun resetPassWord(tel: String, code: String, password: String) = launch {
        mRepository.resetPassWord(tel, code, password, login)
    }

    fun getFamilySms(tel: String, familyTel: String) = launch {
        mRepository.getFamilySms(tel, familyTel, data)
    }

    fun checkFamilySms(tel: String, familyTel: String, code: String, password: String) = launch {
        mRepository.checkFamilySms(familyTel, code, mCode)
        // Reads whatever mCode holds once checkFamilySms returns, and a non-zero code stops the
        // chain, so resetFamilyPassword never runs.
        mCode.value?.let {
            if (it.code != 0) {
                return@let
            }

            val codeString = it.data?.code
            viewModelScope.launch {
                // Without a returned code no reset request is sent, and reset is left unchanged.
                if (codeString != null) {
                    resetFamilyPassword(tel, codeString, password)
                }
            }
        }
    }

    /**
     * Private because it is only reached after a code check in checkFamilySms succeeds, and its
     * outcome goes to reset, not login.
     */
    private fun resetFamilyPassword(tel: String, code: String, password: String) = launch {
        mRepository.resetFamilyPassword(tel, code, password, reset)
    }

    fun delete() = launch {
        mRepository.delete(data)
    }

    fun init(tel: String, password: String) = launch {
        mRepository.init(tel, password, data)
    }

    fun wechatLogin(code: String) = launch {
        mRepository.wechatLogin(code, login)
    }

    // JVM name differs from the getter of the token property
    @JvmName("getToken_2")
    fun getToken() = launch {
        mRepository.getToken(token)
    }

    fun getAccessToken(code: String) = launch {
        mRepository.getAccessToken(code, login)
    }

    fun advertisedConfig(deviceType: String = "1") = launch {
        mRepository.advertisedConfig(deviceType, advertisedSwitch)
    }

    fun start(userSid: String) = launch {
        mRepository.start(userSid, data)
    }

    /**
     * login is filled by login, singleLogin, register, smsLogin, smsBindLogin, resetPassWord,
     * wechatLogin and getAccessToken alike.
     */
    var login: RespStateData<Login> = RespStateData()

    /**
     * data is filled by all the SMS requests, along with delete, init and start.
     */
    var data: RespStateData<Any> = RespStateData()

    var mCode: RespStateData<Code> = RespStateData()

    var reset: RespStateData<Any> = RespStateData()

    var token: RespStateData<AuthInfo> = RespStateData()

    var advertisedSwitch: RespStateData<AdvertisedSwitch> = RespStateData()

    /**
     *倒计时
     **/
    internal val countDownLivedata = MutableLiveData<Int>()

    internal var isRunning: Boolean = false

    /** [isRunning] isRunning
     * @see countdown 倒计时
     * @see stop
     */
    private lateinit var countDown: CountDownTimer

    fun countdown() {
        // The displayed value is counted down by hand rather than derived from
        // millisUntilFinished, so the first tick posts 59, then 58, and onFinish posts 0.
        var time: Long = 60
        countDown = object : CountDownTimer(time * 1000, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                time -= 1
                countDownLivedata.postValue(time.toInt())
                // isRunning turns true only on a tick, so stop() has no effect between start() and
                // the first tick.
                isRunning = true
            }

            override fun onFinish() {
                isRunning = false
                countDownLivedata.postValue(0)
            }
        }
        countDown.start()
    }

    fun stop() {
        // The guard also keeps cancel() from touching the lateinit timer when countdown() was
        // never called, since isRunning starts false.
        if (isRunning) {
            countDown.cancel()
        }
    }

}
