/*
 * Forwards each screen request to CourseRepository inside launch, passing along a RespStateData
 * holder that the repository call fills and that observers read the outcome from. Many write
 * operations share the single data holder, while reads and a few writes have their own holders, so
 * which holder to observe depends on the call. The class also runs a 60-second countdown that
 * posts the remaining seconds to countDownLivedata, and stop only cancels it once countdown has
 * ticked at least once.
 */
package com.pelletra.function.viewmodel

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.Oss
import com.pelletra.common.utils.MD5
import com.pelletra.function.entity.CallConfigBean
import com.pelletra.function.entity.CodeBean
import com.pelletra.function.entity.ContactsBean
import com.pelletra.function.entity.Course
import com.pelletra.function.entity.CourseList
import com.pelletra.function.entity.DisableContactsBean
import com.pelletra.function.entity.RegisterTypeBean
import com.pelletra.function.entity.SOSContactsBean
import com.pelletra.function.entity.Time
import com.pelletra.function.repository.CourseRepository

class CourseViewModel(private val rep: CourseRepository) : BaseViewModel() {
    /**
     * Shared result holder for editCourse, addDisabled, editDisabled, status, add, contactsToSos
     * and addGuardian, so an observer cannot tell from the holder alone which of these produced a
     * value.
     */
    val data = RespStateData<Any>()
    val timeList = RespStateData<Time>()
    val delete = RespStateData<Any>()
    val course = RespStateData<Course>()
    internal val countDownLivedata = MutableLiveData<Int>()
    private  var countDown: CountDownTimer? = null
    /**
     * Becomes true only inside onTick and false in onFinish, so it tracks whether the current
     * timer has ticked and not yet finished.
     */
    private var isRunning = false

    val codeExists = RespStateData<CodeBean>()
    val registerType = RespStateData<RegisterTypeBean>()
    val dynamicCode = RespStateData<RegisterTypeBean>()
    /**
     * Counts down from 60 by decrementing remainSecond once per tick rather than deriving it from
     * millisUntilFinished, so the first tick posts 59, the next 58, and onFinish posts 0;
     * postValue lets the value be set off the main thread.
     */
    fun countdown() {
        var remainSecond: Long = 60
        // 60 seconds times 1000 gives a 60000 ms total with a 1000 ms tick interval.
        val millis = remainSecond * 1000

        countDown = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainSecond--
                countDownLivedata.postValue(remainSecond.toInt())
                isRunning = true
            }

            override fun onFinish() {
                isRunning = false
                countDownLivedata.postValue(0)
            }
        }
        // The timer is stored in countDown before it starts so that stop can reach it.
        countDown?.start()
    }

    /**
     * Does nothing before the first tick or after onFinish, because isRunning is false in both
     * cases.
     */
    fun stop() {
        if (isRunning) {
            countDown?.cancel()
        }
    }

    fun getCourseList(waAcctId: String) {
        launch {
            rep.getCourseList(waAcctId,course)
        }
    }

    fun editCourse(waAcctId: String,map: HashMap<Int, CourseList>){
        launch {
            rep.editCourse(waAcctId,map,data)
        }
    }

    fun getDisabledList(waAcctId: String) {
        launch {
            rep.getDisabledList(waAcctId,timeList)
        }
    }

    fun addDisabled(
        waAcctId: String,
        status: Int,
        repeat: String,
        startTime: String,
        endTime: String
    ) {
        launch {
            rep.addDisabled(waAcctId, status, repeat, startTime, endTime, data)
        }
    }

    fun editDisabled(
        waAcctId: String,
        disabledId: Long,
        status: Int,
        repeat: String,
        startTime: String,
        endTime: String
    ) {
        launch {
            rep.editDisabled(waAcctId, disabledId, status, repeat, startTime, endTime, data)
        }
    }

    /**
     * Reports into its own delete holder instead of data.
     */
    fun delete(waAcctId: String, disabledId: Long){
        launch {
            rep.delete(waAcctId, disabledId,delete)
        }
    }

    fun status(waAcctId: String, disabledId: Long, status: Int) {
        launch {
            rep.status(waAcctId,disabledId,status,data)
        }
    }

    fun getCodeExists(waAcctId: String){
        launch {
            rep.getCodeExists(waAcctId,codeExists)
        }
    }

    fun toRegisterType(waAcctId: String){
        launch {
            rep.registerType(waAcctId,registerType)
        }
    }
    /**
     * With a null or empty password, the request sends an empty password and the given smsCode;
     * otherwise it sends the hashed password and an empty smsCode, so exactly one of the two is
     * filled.
     */
    fun toDynamicCode(waAcctId: String,telOrUserId:String?,password:String?,smsCode:String?){
        launch {
            if(password.isNullOrEmpty()){
                rep.dynamicCode(waAcctId, telOrUserId,"",smsCode ,dynamicCode)
            }else{
                // Password is hashed twice, each time combined with the account identifier
                val md5 = MD5.getMD5(password + telOrUserId)
                // The second digest puts the identifier in front of the first digest, while the
                // first digest put it after the password; for password p and identifier u this is
                // MD5 of u joined to MD5 of pu. A null telOrUserId is concatenated as the text
                // null.
                val md51 = MD5.getMD5(telOrUserId + md5)
                rep.dynamicCode(waAcctId, telOrUserId,md51,"",dynamicCode)
            }

        }
    }
    val captcha = RespStateData<Any>()
    fun toCaptcha(tel: String){
        launch {
            rep.captcha(tel,captcha)
        }
    }

    val callConfig = RespStateData<CallConfigBean>()
    fun toCallConfig(waAcctId: String){
        launch {
            rep.callConfig(waAcctId,callConfig)
        }
    }
    val switchContact = RespStateData<Any>()
    fun setContactStatus(waAcctId: String, allowCallDuringDisable: Int) {
        launch {
            rep.setContactStatus(waAcctId,allowCallDuringDisable,switchContact)
        }
    }

    val contactDeleteOk = RespStateData<Any>()
    /**
     * Every null argument becomes an empty string through orEmpty before the call, and avatar
     * defaults to empty; the result goes to data, not contactDeleteOk.
     */
    fun add(username: String?,tel: String?,avatar :String?= "",waAcctId: String?){
        launch {
            rep.add(username.orEmpty(), tel.orEmpty(), avatar.orEmpty(), waAcctId.orEmpty(), data)
        }
    }

    val contactList = RespStateData<DisableContactsBean>()
    val guardianList = RespStateData<DisableContactsBean>()



    fun getContactList(waAcctId: String) {
        launch {
            rep.getContactList(waAcctId,contactList)
        }
    }

    val contactSosList = RespStateData<SOSContactsBean>()

    fun getSOSContactList(waAcctId: String) {
        launch {
            rep.getSOSContactList(waAcctId,contactSosList)
        }
    }

    fun contactsToSos(waAcctId: String, telList: List<String>) {
        launch {
            rep.contactsToSos(waAcctId, telList,data)
        }
    }


    fun getGuardianList(waAcctId: String) {
        launch {
            rep.getGuardianList(waAcctId,guardianList)
        }
    }

    val contactOk = RespStateData<Any>()
    val guardianOk = RespStateData<Any>()
    fun setContactList(waAcctId: String, importedContacts: List<ContactsBean>) {
        launch {
            rep.setContactList(waAcctId,importedContacts,contactOk)
        }
    }
    fun setGuardianList(waAcctId: String, importedGuardians: List<ContactsBean>) {
        launch {
            rep.setGuardianList(waAcctId,importedGuardians,guardianOk)
        }
    }

    fun contactDelete(waAcctId: String, telList: List<String>) {
        launch {
            rep.contactDelete(waAcctId,telList,contactDeleteOk)
        }
    }

    /**
     * The repository receives both the shared data holder and the callback.
     */
    fun addGuardian(waAcctId: String, appUserId: String, callback: (Any) -> Unit) {
        launch {
            rep.addGuardian(waAcctId,appUserId, data,callback)
        }
    }

    /**
     * Declared var, so assigning a new holder leaves observers attached to the old one unaware of
     * later getOss_2 results.
     */
    var oss = RespStateData<Oss>()
    fun getOss_2(){
        launch {
            rep.getOss(oss)
        }
    }

}
