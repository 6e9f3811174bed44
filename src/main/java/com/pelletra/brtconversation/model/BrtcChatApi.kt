/*
 * Declares the chat backend calls as a Retrofit service. The calls fetch storage signing data,
 * load conversation and group lists, read friend settings and details, mark chats read, invite
 * members to a group, edit friend names and phone numbers, and delete chats or group sessions.
 * Every call is a suspend function, so it must run inside a coroutine. Each call returns the
 * server body wrapped in BaseResponse, with Any where no typed payload is read. Write calls take a
 * prebuilt okhttp3 RequestBody, so the caller sets its content type and encoding, while lookups
 * and deletions pass ids as query parameters.
 */
package com.pelletra.brtconversation.model

import com.pelletra.baselib.entity.BaseResponse
import com.pelletra.baselib.entity.Oss
import com.pelletra.brtconversation.bean.FriendSettingBean
import com.pelletra.brtconversation.bean.FriendsListBean
import com.pelletra.brtconversation.bean.GroupBean
import com.pelletra.brtconversation.bean.GroupFriendsBean

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime from these annotations, and each relative path
 * resolves against the base URL of the Retrofit instance that creates it. A non-2xx HTTP status
 * makes the suspend call throw HttpException instead of returning a BaseResponse, so callers need
 * to catch it.
 */
interface BrtcChatApi {

    /**
     * 获取oss
     * **/
    @GET("xm/im/chat/group/oss/sign")
    suspend fun getOss():BaseResponse<Oss>

    /**
     * 会话界面数据
     * **/
    @GET("xm/im/chat/group/friend/list")
    suspend fun messageFriendList():BaseResponse<FriendsListBean>

    /**
     * 获取好友设置的信息
     * **/
    @GET("xm/im/chat/friend/setting/info")
    suspend fun friendSettingInfo(@Query("friendUserId") friendUserId:String):BaseResponse<FriendSettingBean>

    /**
     * 调用读取接口
     * **/
    @POST("xm/im/chat/read/status")
    suspend fun readStatus(@Body body: RequestBody):BaseResponse<Any>

    /**
     * 完成邀请进群
     * **/
    @POST("xm/im/chat/group/invite/members/to/group")
    suspend fun addToGroup(@Body body: RequestBody):BaseResponse<GroupBean>

    /**
     * 查看好友详情数据
     * **/
    @GET("xm/im/chat/group/message/friend/detail")
    suspend fun messageFriendDetail(@Query("groupId") groupId:String):BaseResponse<GroupFriendsBean>

    /**
     * 编辑群消息中的好友名称
     * **/
    @PUT("xm/im/chat/group/message/friend/edit")
    suspend fun friendEdit(@Body body: RequestBody):BaseResponse<Any>


    /**
     * 编辑好友
     * **/
    @PUT("xm/im/chat/fiend/edit")
    suspend fun fiendEdit(@Body body: RequestBody):BaseResponse<Any>

    /**
     * 群聊界面数据
     * **/
    @GET("xm/im/chat/group/message/list")
    suspend fun messageGroupList(): BaseResponse<FriendsListBean>

    /**
     * 读取群的数据
     * **/
    @GET("xm/im/chat/group/read/message")
    suspend fun readGroupStatus(@Query("groupId") groupId: String): BaseResponse<Any>

    /**
     * 删除聊天历史
     * **/
    @DELETE("xm/im/chat/del/friend")
    suspend fun chatFriendDel(@Query("friendUserId") friendUserId: String): BaseResponse<Any>

    /**
     * 删除聊天
     * **/
    @DELETE("xm/im/chat/del")
    suspend fun chatDel(@Query("friendUserId") friendUserId: String): BaseResponse<Any>

    /**
     * 删除群聊天记录
     * **/
    @DELETE("xm/im/chat/group/del/session")
    suspend fun groupChatDel(@Query("groupId") groupId: String): BaseResponse<Any>

    /**
     * 保存好友设置
     * **/
    @POST("xm/im/chat/friend/setting/modify")
    suspend fun friendSettingModify(@Body body: RequestBody): BaseResponse<Any>

    /**
     * 修改好友电话
     * **/
    @PUT("xm/im/chat/friend/edit/tel")
    suspend fun phoneEdit(@Body body: RequestBody): BaseResponse<Any>

}
