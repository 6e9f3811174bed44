/*
 * Starts contact, watch-binding and upload-credential requests through the repository and exposes
 * each result as an observable holder. Most methods run inside launch and pass a holder to the
 * repository, which fills it. The add, update, batch and delete methods all report into the one
 * data holder, so an observer of data cannot tell which of them answered. getContactorList instead
 * assigns the repository's return value itself and sends failures to error.
 */
package com.pelletra.home.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.apkfuns.logutils.LogUtils
import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BatchImportBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.home.entity.BindWatchList
import com.pelletra.home.entity.ContactDetails
import com.pelletra.home.entity.Contactor
import com.pelletra.home.entity.ContactsList
import com.pelletra.home.entity.WatchQrcode
import com.pelletra.home.repository.ContactsRepository

import okhttp3.RequestBody

class ContactsViewModel(private val rep: ContactsRepository) : BaseViewModel() {
    val list = RespStateData<ContactsList>()
    val contactDetail = RespStateData<ContactDetails>()
    var oss = RespStateData<Oss>()
    var batchImport = RespStateData<BatchImportBean>()
    /**
     * Holds the outcome of add, update, batch and delete alike, so the latest of these calls
     * overwrites any earlier result.
     */
    val data = RespStateData<Any>()
    /**
     * Filled only by getContactorList, directly rather than through the repository.
     */
    val contactor = MutableLiveData<List<Contactor>>()
    val watchList = RespStateData<BindWatchList>()
    val qrCode = RespStateData<WatchQrcode>()
    val error = MutableLiveData<Exception>()

    fun getContactList(waAcctId: String) {
        launch { rep.getContactList(waAcctId, list) }
    }

    fun getContactDetails(waAcctId: String, contactId: String) {
        launch { rep.getContactDetails(waAcctId, contactId, contactDetail) }
    }

    /**
     * An avatar left out is passed on as an empty string, not null.
     */
    fun add(
        username: String?,
        tel: String?,
        avatar: String? = "",
        waAcctId: String?
    ) {
        launch {
            rep.add(username, tel, avatar, waAcctId, data)
        }
    }

    fun update(
        id: String?,
        username: String?,
        tel: String?,
        avatar: String? = "",
        waAcctId: String?,
    ) {
        launch {
            rep.update(id, username, tel, avatar, waAcctId, data)
        }
    }

    fun batch(body: RequestBody) {
        launch {
            rep.batch(body, data)
        }
    }

    fun delete(waAcctId: String, id: String) {
        launch { rep.delete(waAcctId, id, data) }
    }

    fun getOss_2() {
        launch { rep.getOss(oss) }
    }

    fun getBatchImport(waAcctId: String) {
        launch { rep.getBatchImport(waAcctId, batchImport) }
    }

    fun getBindList() {
        launch { rep.getBindList(watchList) }
    }

    fun getQrcode(waAcctId: String) {
        launch { rep.getQrcode(waAcctId, qrCode) }
    }

    fun getContactorList(context: Context) {
        // The first block's result goes to contactor; the second block receives any exception
        // instead.
        initiateRequest({
            contactor.value = rep.getContactorList(context)
        }, {
            // The exception is kept for observers and also logged.
            error.value = it;
            LogUtils.e(it)
        })
    }
}
