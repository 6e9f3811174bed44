package com.pelletra.common.ext

import com.alibaba.fastjson.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The JSON request body of this object (application/json; charset=utf-8). */
fun JSONObject.body(): RequestBody = toJSONString().toRequestBody("application/json; charset=utf-8".toMediaType())
