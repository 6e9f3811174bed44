/*
 * Wraps the ContactsApi endpoints for contacts tied to a waAcctId, plus the bound-watch list, QR
 * code, Oss and batch-import lookups. Each suspend method hands its api call to the inherited
 * dealResp as an unevaluated lambda, together with a caller-owned RespStateData. The request
 * therefore runs inside dealResp, and its result reaches the caller through that holder rather
 * than as a return value. Only getContactorList skips the api and reads from Source using a
 * Context.
 */
package com.pelletra.home.repository

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.BatchImportBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.common.ext.body
import com.pelletra.home.api.ContactsApi
import com.pelletra.home.data.Source
import com.pelletra.home.entity.BindWatchList
import com.pelletra.home.entity.ContactDetails
import com.pelletra.home.entity.ContactsList
import com.pelletra.home.entity.WatchQrcode

import okhttp3.RequestBody

class ContactsRepository(private val api:ContactsApi):BaseRepository() {

    suspend fun getContactList(waAcctId:String,data:RespStateData<ContactsList>) {
        // Calls the V2 list endpoint, though the method name carries no version.
        dealResp({api.getContactListV2(waAcctId)},data)
    }

    suspend fun getContactDetails(waAcctId:String,contactId:String,data:RespStateData<ContactDetails>) {
        dealResp({api.getContactDetails(waAcctId,contactId)},data)
    }

    suspend fun add(username:String?,tel:String?,avatar:String?,waAcctId: String?,data:RespStateData<Any>) {
        // Each field is stored as given, nulls included, and json.body() turns the map into the
        // request body.
        val json = JSONObject()
        json["username"] = username
        json["tel"] = tel
        json["avatar"] = avatar
        json["waAcctId"] = waAcctId
        dealResp({api.add(json.body())},data)
    }

    suspend fun update(id:String?,username: String?, tel: String?, avatar: String?,waAcctId: String?,data:RespStateData<Any>) {
        val json = JSONObject()
        json["waAcctId"] = waAcctId
        // The id parameter is sent under the key contactId.
        json["contactId"] = id
        json["username"] = username
        json["tel"] = tel
        json["avatar"] = avatar
        dealResp({api.update(json.body())},data)
    }

    suspend fun delete(waAcctId: String, id: String,data:RespStateData<Any>) {
        dealResp({api.delete(waAcctId,id)},data)
    }

    /**
     * The body is forwarded unchanged, so the caller must build and encode it.
     */
    suspend fun batch(body:RequestBody,data:RespStateData<Any>) {
        dealResp({api.batch(body)},data)
    }

    /**
     * This call does not suspend and returns Source's result directly, with no RespStateData
     * involved.
     */
    fun getContactorList(context: Context) = Source.getContactor(context)

    suspend fun getOss(data: RespStateData<Oss>) {
        dealResp({api.getOss()},data)
    }

    suspend fun getBatchImport(waAcctId:String,data: RespStateData<BatchImportBean>) {
        dealResp({api.getBatchImport(waAcctId)}, data)
    }

    suspend fun getBindList(data: RespStateData<BindWatchList>) {
        dealResp({api.getBindList()},data)
    }

    suspend fun getQrcode(waAcctId:String,data:RespStateData<WatchQrcode>) {
        dealResp({api.getQrcode(waAcctId)},data)
    }
}
