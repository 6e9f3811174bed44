/*
 * Backs the watch dial and theme screens by sending each request through DialRepository. Each
 * request method starts a coroutine with launch and passes its arguments, plus the RespStateData
 * holder declared just above it, to the matching repository call. The repository fills that
 * holder, and screens observe the public holder fields for results. Repeated calls of one method
 * report into the same holder. Search suggestions are the exception: they are returned as a Flow
 * rather than written to a holder.
 */
package com.pelletra.watch_dial.viewmodel

import com.pelletra.baselib.BaseViewModel
import com.pelletra.baselib.RespStateData
import com.pelletra.baselib.entity.DisableBean
import com.pelletra.baselib.entity.Oss
import com.pelletra.watch_dial.entity.AvatarList
import com.pelletra.watch_dial.entity.BuyTheme
import com.pelletra.watch_dial.entity.DialCurrentResp
import com.pelletra.watch_dial.entity.DialHistoryListResp
import com.pelletra.watch_dial.entity.FuncOperationConfig
import com.pelletra.watch_dial.entity.PermanentUnlockResult
import com.pelletra.watch_dial.entity.SearchResultBean
import com.pelletra.watch_dial.entity.SearchSuggestBo
import com.pelletra.watch_dial.entity.ThemeClassBean
import com.pelletra.watch_dial.entity.ThemeHomeListBean
import com.pelletra.watch_dial.repository.DialRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow

class DialViewModel(private val rep: DialRepository) : BaseViewModel() {
    val data=RespStateData<Any>()

    val buyTheme= RespStateData<BuyTheme>();
    /**
     * The property and this function share the name buyTheme, which Kotlin allows because one is a
     * property and the other a function; the result lands in the property.
     */
    fun buyTheme(themeId: String,classId:String,waAcctId:String){
        launch {
            rep.buyTheme(themeId,classId,waAcctId,buyTheme)
        }
    }
    val avatarList= RespStateData<AvatarList>();

    fun getAvatarList(){
        launch {
            rep.getAvatarList(avatarList)
        }
    }
    val searchResult= RespStateData<SearchResultBean>();

    fun searchResult(waAcctId: String,themeName:String){
        launch {
            rep.searchResult(waAcctId,themeName,searchResult)
        }
    }

    val storeDetail= RespStateData<com.pelletra.watch_dial.entity.HotTopicsResp>();
    fun getStoreDetail(waAcctId: String,classType:Int,themeOrAppId:Long){
        launch {
            rep.getStoreDetail(waAcctId,classType,themeOrAppId,storeDetail)
        }
    }
    val useThemeData: RespStateData<Any>  = RespStateData()
    fun useTheme(waAcctId: String,classType:Int,themeId:Long){
        launch {
            rep.useTheme(waAcctId,classType,themeId,useThemeData)
        }
    }
    val themeClassType: RespStateData<ThemeClassBean> = RespStateData()
    /**
     * This overload takes only waAcctId and fills themeClassType; the two-argument overload below
     * calls a different repository method and fills a different holder.
     */
    fun getClassType(waAcctId: String){
        launch {
            rep.getClassType(waAcctId,themeClassType)
        }
    }
    val themeByClassData: RespStateData<ThemeHomeListBean> = RespStateData()
    /**
     * Kotlin chooses between the two getClassType overloads by argument count; this one calls
     * groupTypeList and fills themeByClassData, not themeClassType.
     */
    fun getClassType(waAcctId: String,classType:Int){
        launch {
            rep.groupTypeList(waAcctId,classType,themeByClassData)
        }
    }
    val themeList: RespStateData<ThemeHomeListBean> = RespStateData()
    /**
     * pageSize defaults to 10, so getThemeList(id, "g", 2) asks the repository for page 2 with 10
     * items per page.
     */
    fun getThemeList(waAcctId: String,groupType: String,pageNum:Int,pageSize:Int=10){
        launch {
            rep.themeList(waAcctId,groupType,pageNum,pageSize,themeList)
        }
    }

    val ossData = RespStateData<Oss>()
    fun getOss(){
        launch {
            rep.getOss(ossData)
        }
    }

    /**
     * This holder has the same result type as permanentUnlockResult but is a separate holder, so
     * saving and unlocking never overwrite each other's result.
     */
    val saveDiyDialResult = RespStateData<PermanentUnlockResult>()

    /**
     * Every parameter is nullable, and a null one is left out of the request body instead of being
     * sent as null.
     */
    fun saveDiyDial(
        funcId: Int?,
        waAcctId: String?,
        coverImageUrl: String?,
        backgroundUrl: List<String>?,
        timeFormat: Int?,
        timeStyle: Map<String, Any>?,
        elementStyle: List<Map<String, Any>>?,
        resourcePackUrl: String?,
    ) {
        launch {
            // The body is built inside the coroutine; for example, only funcId = 3 and waAcctId =
            // "a" produce {"funcId":3,"waAcctId":"a"}.
            val params = com.alibaba.fastjson.JSONObject()

            funcId?.let { params["funcId"] = it }
            waAcctId?.let { params["waAcctId"] = it }
            coverImageUrl?.let { params["coverImageUrl"] = it }
            backgroundUrl?.let { params["backgroundUrl"] = it }
            timeFormat?.let { params["timeFormat"] = it }
            // timeStyle is wrapped in a fastjson JSONObject built from the map, so it goes in as a
            // nested object; elementStyle is put in as the list it arrives as.
            timeStyle?.let { params["timeStyle"] = com.alibaba.fastjson.JSONObject(it) }
            elementStyle?.let { params["elementStyle"] = it }
            resourcePackUrl?.let { params["resourcePackUrl"] = it }

            rep.saveDiyDial(params, saveDiyDialResult)
        }
    }

    val dialBaseInfo=RespStateData<com.pelletra.watch_dial.entity.DialBaseInfo>()
    fun getDialBaseInfo(waAcctId: String){
        launch {
            rep.getDialBaseInfo(waAcctId,dialBaseInfo)
        }
    }
    val nowTimeDisabledData=RespStateData<DisableBean>();

    fun nowTimeDisabled(waAcctId:String){
        launch {
            rep.nowTimeDisabled(waAcctId,nowTimeDisabledData)
        }
    }
    val funcOperationConfig=RespStateData<FuncOperationConfig>();
    fun getFuncOperationConfig(funcId:String,waAcctId:String){
        launch {
            rep.getFuncOperationConfig(funcId,waAcctId,funcOperationConfig);
        }
    }

    val permanentUnlockResult = RespStateData<PermanentUnlockResult>()

    fun permanentUnlockDial(funcId: Int, waAcctId: String) {
        launch {
            rep.permanentUnlockDial(funcId, waAcctId, permanentUnlockResult)
        }
    }


    val status=RespStateData<com.pelletra.baselib.entity.OnlineStatus>();
    fun homeState(waAcctId: String) {
        launch {
            rep.homeState(waAcctId,status)
        }
    }

    val dialCurrent: RespStateData<DialCurrentResp> = RespStateData()

    fun getDialCurrent(waAcctId: String) {
        launch {
            rep.getDialCurrent(waAcctId, dialCurrent)
        }
    }

    val dialHistoryList: RespStateData<DialHistoryListResp> = RespStateData()

    /**
     * pageSize defaults to 20 here, unlike the default of 10 in getThemeList.
     */
    fun getDialHistoryList(waAcctId: String, pageNum: Int, pageSize: Int = 20) {
        launch {
            rep.getDialHistoryList(waAcctId, pageNum, pageSize, dialHistoryList)
        }
    }

    /**
     * Typed as Any, so observers of this holder and of dialHistoryDelete cannot rely on a typed
     * result body.
     */
    val dialHistoryInstall: RespStateData<Any> = RespStateData()

    fun installDialHistory(dialId: String, waAcctId: String) {
        launch {
            rep.installDialHistory(dialId, waAcctId, dialHistoryInstall)
        }
    }

    val dialHistoryDelete: RespStateData<Any> = RespStateData()

    fun deleteDialHistory(dialId: String) {
        launch {
            rep.deleteDialHistory(dialId, dialHistoryDelete)
        }
    }

    /**
     * This is a suspend function so it can be called from the flow builder in getSearchSuggest.
     */
    suspend fun requestSuggestions(query: String): List<SearchSuggestBo> {
        return emptyList()
    }

    /** One round of suggestions for the typed word, for the search bar's debounced flow. */
    fun getSearchSuggest(query: String): Flow<List<SearchSuggestBo>> = flow { emit(requestSuggestions(query)) }

    /**
     * This private mutable backing starts as an empty list and is exposed only through the
     * read-only suggestions property below.
     */
    private val _suggestions = MutableStateFlow<List<SearchSuggestBo>>(emptyList())
    /**
     * Callers see the StateFlow type, so they cannot set the value through this property.
     */
    val suggestions: StateFlow<List<SearchSuggestBo>> = _suggestions
}
