/*
 * A LiveData of BaseResponse values, which dealResp writes and BaseStateObserver reads.
 */
package com.pelletra.baselib

import androidx.lifecycle.MutableLiveData
import com.pelletra.baselib.entity.BaseResponse

class RespStateData<T> : MutableLiveData<BaseResponse<T>>()
