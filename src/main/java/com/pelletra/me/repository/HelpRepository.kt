/*
 * Thin data layer for help content. Each method wraps one HelpApi call in a lambda and hands it,
 * with the caller's RespStateData holder, to dealResp inherited from BaseRepository.
 */
package com.pelletra.me.repository

import com.pelletra.baselib.BaseRepository
import com.pelletra.baselib.RespStateData
import com.pelletra.me.api.HelpApi
import com.pelletra.me.entity.ClassList
import com.pelletra.me.entity.Info

class HelpRepository(private val api:HelpApi) : BaseRepository() {
    suspend fun getHelpClassList(classId:Int,respData: RespStateData<ClassList>) = dealResp(
        { api.getHelpClassList(classId)}, respData)

    /**
     * Takes the same classId and fills the same ClassList holder type as getHelpClassList; only
     * the HelpApi call differs.
     */
    suspend fun getHelpList(classId:Int,respData: RespStateData<ClassList>) = dealResp(
        { api.getHelpList(classId)}, respData)

    suspend fun getHelpInfo(helpId:Int,respData: RespStateData<Info>) = dealResp(
        { api.getHelpInfo(helpId)}, respData)
}
