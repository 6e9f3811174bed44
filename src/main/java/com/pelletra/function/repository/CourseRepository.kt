/*
 * Wraps each CourseApi call for timetables, disabled time slots, codes, contacts, guardians, SOS
 * contacts and OSS. Every method builds its request either from plain arguments or from a fastjson
 * JSONObject turned into a request body with body(). It then passes a suspend lambda, together
 * with the caller's RespStateData, to the inherited dealResp. The only local data processing is in
 * editCourse: before the timetable is sent, each morning and afternoon section is normalised in
 * place by processCourseSection.
 */
package com.pelletra.function.repository

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.Oss
import com.pelletra.common.ext.body
import com.pelletra.function.api.CourseApi
import com.pelletra.function.entity.CallConfigBean
import com.pelletra.function.entity.CodeBean
import com.pelletra.function.entity.ContactsBean
import com.pelletra.function.entity.Course
import com.pelletra.function.entity.CourseCell
import com.pelletra.function.entity.CourseList
import com.pelletra.function.entity.DisableContactsBean
import com.pelletra.function.entity.RegisterTypeBean
import com.pelletra.function.entity.SOSContactsBean
import com.pelletra.function.entity.Time
import com.pelletra.function.entity.TimeList

class CourseRepository(
    private val api: CourseApi
) : BaseRepository() {

    /**
     * The fetched course result is delivered through data, and the value returned is whatever
     * dealResp returns.
     */
    suspend fun getCourseList(waAcctId: String, data: RespStateData<Course>) =
        dealResp({ api.getCourseList(waAcctId) }, data)

    suspend fun editCourse(
        waAcctId: String,
        map: HashMap<Int, CourseList>,
        data: RespStateData<Any>
    ) {
        // The sections are cleaned inside the caller's own CourseList objects, so the map holds
        // the trimmed lists after this call.
        map.values.forEach {
            processCourseSection(it.morningCourse)
            processCourseSection(it.afternoonCourse)
        }
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            // Only the map's values are sent, so the Int keys are not part of the request.
            put("courseList", map.values.toList())
        }
        dealResp({
            api.editCourse(json.body())
        }, data)
    }

    /**
     * 处理课表，只保留 有数据的和 正常课表范围的数据，其它的去除
     */
    private fun processCourseSection(section: MutableList<CourseCell>) {
        if (section.isEmpty()) return
        // 1. 找到最大最小有效位置
        val validPositions = section.mapIndexedNotNull { index, course ->
            if (course.courseName.isNotEmpty()) index else null
        }

        // A section whose cells are all empty is sent as an empty list.
        if (validPositions.isEmpty()) {
            section.clear() // 全是空课，直接清空
            return
        }

        var minPos = validPositions.minOrNull() ?: 0
        val maxPos = validPositions.maxOrNull() ?: 0

        // 只有一个有效课时，从第 0 节开始填充
        if (minPos == maxPos) {
            minPos = 0
        }

        // 2. 填充：从 minPos 到 maxPos，空的填补为“未设置”
        for (i in minPos..maxPos) {
            if (i >= section.size) {
                // 数量不足，补齐
                section.add(CourseCell("未设置"))
            } else {
                if (section[i].courseName.isEmpty()) {
                    section[i].courseName = "未设置"
                }
            }
        }

        // 3. 去除：删除范围外的空课
        val indicesToRemove = section.indices.filter { index ->
            val isEmpty = section[index].courseName.isEmpty()
            val inRange = index in minPos..maxPos
            isEmpty && !inRange
        }

        // 必须从后往前删，否则索引会错乱
        indicesToRemove.sortedDescending().forEach { index ->
            section.removeAt(index)
        }
    }

    suspend fun getDisabledList(waAcctId: String, data: RespStateData<Time>) =
        dealResp({ api.getDisabledList(waAcctId) }, data)

    suspend fun addDisabled(
        waAcctId: String,
        i: Int,
        repeat: String,
        startTime: String,
        endTime: String,
        data: RespStateData<Any>
    ): Any? {
        // A new slot is built with 0 as its first TimeList argument, whereas editDisabled passes
        // the existing disabledId in that position.
        val time = TimeList(0, i, repeat, startTime, endTime)
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            // JSON.toJSON converts the TimeList bean into a JSON structure so that it nests as an
            // object under "time".
            put("time", JSON.toJSON(time))
        }
        return dealResp({
            api.addDisabled(json.body())
        }, data)
    }

    suspend fun editDisabled(
        waAcctId: String,
        disabledId: Long,
        i: Int,
        repeat: String,
        startTime: String,
        endTime: String,
        data: RespStateData<Any>
    ): Any? {
        // Same request shape as addDisabled, except that the slot is identified by disabledId.
        val time = TimeList(disabledId, i, repeat, startTime, endTime)
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("time", JSON.toJSON(time))
        }
        return dealResp({
            api.editDisabled(json.body())
        }, data)
    }

    suspend fun delete(waAcctId: String, disabledId: Long, data: RespStateData<Any>) =
        dealResp({ api.delete(waAcctId, disabledId) }, data)

    /**
     * Sends i as the "status" field for the slot named by disabledId.
     */
    suspend fun status(waAcctId: String, disabledId: Long, i: Int, data: RespStateData<Any>): Any? {
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("disabledId", disabledId)
            put("status", i)
        }
        return dealResp({
            api.status(json.body())
        }, data)
    }

    suspend fun getCodeExists(waAcctId: String, data: RespStateData<CodeBean>) =
        dealResp({ api.getCodeExists(waAcctId) }, data)

    suspend fun registerType(waAcctId: String, data: RespStateData<RegisterTypeBean>) =
        dealResp({ api.registerType(waAcctId) }, data)

    /**
     * Null arguments are sent as empty strings. Note that the API takes password first and
     * waAcctId third, an order that differs from this method's parameters.
     */
    suspend fun dynamicCode(
        waAcctId: String,
        telOrUserId: String?,
        password: String?,
        smsCode: String?,
        data: RespStateData<RegisterTypeBean>
    ) = dealResp(
        { api.dynamicCode(password ?: "", telOrUserId ?: "", waAcctId, smsCode ?: "") },
        data
    )

    suspend fun captcha(tel: String, data: RespStateData<Any>) =
        dealResp({ api.captcha(tel) }, data)

    suspend fun callConfig(waAcctId: String, data: RespStateData<CallConfigBean>) =
        dealResp({ api.callConfig(waAcctId) }, data)

    suspend fun setContactStatus(
        waAcctId: String,
        allowCallDuringDisable: Int,
        data: RespStateData<Any>
    ): Any? {
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("allowCallDuringDisable", allowCallDuringDisable)
        }
        return dealResp({
            api.setContactStatus(json.body())
        }, data)
    }

    suspend fun getContactList(waAcctId: String, data: RespStateData<DisableContactsBean>) =
        dealResp({ api.getContactList(waAcctId) }, data)

    suspend fun getSOSContactList(waAcctId: String, data: RespStateData<SOSContactsBean>) =
        dealResp({ api.getSOSContactList(waAcctId) }, data)

    /**
     * The list is sent as given, so null entries are serialised along with the rest.
     */
    suspend fun contactsToSos(waAcctId: String, telList: List<String?>, data: RespStateData<Any>): Any? {
        val json = JSONObject().apply {
            put("telList", telList)
            put("waAcctId", waAcctId)
        }
        return dealResp({
            api.contactsToSos(json.body())
        }, data)
    }

    suspend fun getGuardianList(waAcctId: String, data: RespStateData<DisableContactsBean>) =
        dealResp({ api.getGuardianList(waAcctId) }, data)

    /**
     * The whole importedContacts list goes in one request under the "importedContacts" key.
     */
    suspend fun setContactList(
        waAcctId: String,
        importedContacts: List<ContactsBean?>,
        data: RespStateData<Any>
    ): Any? {
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("importedContacts", importedContacts)
        }
        return dealResp({
            api.setContactList(json.body())
        }, data)
    }

    /**
     * Same request shape as setContactList, but the key is "importedGuardians" and it calls the
     * guardian endpoint.
     */
    suspend fun setGuardianList(
        waAcctId: String,
        importedGuardians: List<ContactsBean?>,
        data: RespStateData<Any>
    ): Any? {
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("importedGuardians", importedGuardians)
        }
        return dealResp({
            api.setGuardianList(json.body())
        }, data)
    }

    suspend fun contactDelete(waAcctId: String, telList: List<String?>, data: RespStateData<Any>): Any? {
        val json = JSONObject().apply {
            put("waAcctId", waAcctId)
            put("telList", telList)
        }
        return dealResp({
            api.contactDelete(json.body())
        }, data)
    }

    /**
     * This is the only method that forwards a callback to dealResp in addition to data.
     */
    suspend fun addGuardian(
        waAcctId: String,
        appUserId: String,
        data: RespStateData<Any>,
        callback: (Any) -> Unit
    ): Any? {
        // JSONObject(true) keeps keys in insertion order, so "waAcctId" is serialised before
        // "guardian".
        val json = JSONObject(true).apply {
            put("waAcctId", waAcctId)
            // The appUserId argument is sent under the key "guardian".
            put("guardian", appUserId)
        }
        return dealResp({
            api.addGuardian(json.body())
        }, data, callback)
    }

    /**
     * Requests the OSS information. It takes no account id, and the result arrives through data.
     */
    suspend fun getOss(data: RespStateData<Oss>) = dealResp({ api.getOss() }, data)
    /**
     * All four fields are put into one JSON body in this order and sent to api.add.
     */
    suspend fun add(username: String, tel: String, avatar: String,waAcctId:String , data: RespStateData<Any>): Any? {
        val json = JSONObject().apply {
            put("username", username)
            put("tel", tel)
            put("avatar", avatar)
            put("waAcctId", waAcctId)
        }
        return dealResp({ api.add(json.body()) }, data)
    }


}
