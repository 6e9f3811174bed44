/*
 * Declares Retrofit suspend calls for the three-level help center: categories, entries under a
 * category, then one article by helpId.
 */
package com.pelletra.me.api

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.me.entity.ClassList
import com.pelletra.me.entity.Info

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The first two calls share the ClassList response type and differ only by path.
 */
interface HelpApi {

    //帮助中心 一级目录
    @GET("common/help/class/list")
    suspend fun getHelpClassList(@Query("classId") classId : Int): BaseResponse<ClassList>

    //帮助中心 二级参数
    @GET("common/help/list")
    suspend fun getHelpList(@Query("classId") classId : Int): BaseResponse<ClassList>

    //帮助中心 三级文章
    @GET("common/help/info")
    suspend fun getHelpInfo(@Query("helpId") helpId : Int): BaseResponse<Info>

}
