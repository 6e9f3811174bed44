/*
 * OkHttp interceptor that signs each request and adds identity and version headers. It collects
 * the request parameters into an ordered map: query parameters when there is no body, fields for a
 * form body, and a parsed JSON object for any other body. It passes this map and the shortened
 * path to HttpSignUtils.getGalSign. It then sends a copy of the request carrying the signature,
 * the stored token, and device and app version headers. The class is open and getBodyMap is
 * protected, so subclasses can reuse the body parsing.
 */
package unnamed

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.parser.Feature
import com.pelletra.common.utils.KVUtil
import com.pelletra.common.utils.Preference
import com.pelletra.network.net.utils.HttpSignUtils
import java.io.IOException
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

open class HeaderInterceptor(private val mContext: Context) : Interceptor {

    @Throws(IOException::class)
    open override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only one source is signed: a request with a body is signed from the body alone, even if
        // its URL also has query parameters.
        val hashMap = if (request.body == null) {
            getQueryMap(request.url)
        } else if (request.body is FormBody) {
            getFormBody(request.body as FormBody)
        } else {
            this.getBodyMap(request)
        }
        var path = request.url.encodedPath
        // Any occurrence of the text v1 splits the path, not only a whole segment. Example:
        // /api/v1/user/info splits into "/api/" and "/user/info", so "/user/info" is signed. A
        // path with no v1, ending in v1 (the empty tail is dropped), or with v1 twice keeps the
        // full path.
        val strings = path.split("v1".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (strings.size == 2) {
            path = strings[1]
        }
        val galSign = HttpSignUtils.getGalSign(path, hashMap.toMap(), request)
        // A missing token is still sent, as an empty header value.
        val token = KVUtil.getString("token") ?: ""
        val appVersion by Preference("appVersion", "")
        // addHeader appends, so a header of the same name already on the request is kept alongside
        // the new one rather than replaced.
        val builder: Request.Builder = request.newBuilder()
            .addHeader(HttpSignUtils.x_gal_sign, galSign)
            .addHeader(HttpSignUtils.token, token)
            .addHeader(HttpSignUtils.sn, HttpSignUtils.sysSn)
            .addHeader(HttpSignUtils.appVersion, appVersion)
            .addHeader(HttpSignUtils.sysVersion, HttpSignUtils.sysVersionSdk.toString())
            .addHeader("deviceType", "1")
            .addHeader("versionCode", HttpSignUtils.getAppVersionCode(mContext))
            .addHeader("versionName", HttpSignUtils.getAppVersionName(mContext))
        return chain.proceed(builder.build())
    }

    //GET方法，获得URL中所有的参数
    private fun getQueryMap(httpUrl: HttpUrl): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>(httpUrl.querySize)
        // The cast lets a parameter without a value be stored as null. Duplicate names collapse to
        // one entry holding the last value, placed where the name first appeared.
        for (i in 0 until httpUrl.querySize) {
            val k = httpUrl.queryParameterName(i)
            val v = httpUrl.queryParameterValue(i)
            (map as MutableMap<String, Any?>)[k] = v
        }
        return map
    }

    //Form-data方式
    private fun getFormBody(body: FormBody): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>(body.size)
        // FormBody's name and value return decoded text; a repeated field name keeps only its last
        // value.
        for (i in 0 until body.size) {
            val k = body.name(i)
            val v = body.value(i)
            map[k] = v
        }
        return map
    }

    //raw 请求方法,获得请求参数
    protected fun getBodyMap(request: Request): LinkedHashMap<String, Any> {
        var map: LinkedHashMap<String, Any> = LinkedHashMap()
        if (request.body == null) {
            return map
        } else {
            val buffer = Buffer()
            // The body is written into a buffer to read it; a body that is not a JSON object, or
            // is empty, is signed with no parameters.
            request.body!!.writeTo(buffer)
            val responseBody = buffer.readUtf8()
            // OrderedField keeps the JSON key order, so the signed map follows the body's field
            // order; a null parse result also falls back to an empty map.
            map = try {
                JSON.parseObject(
                    responseBody,
                    LinkedHashMap::class.java,
                    Feature.OrderedField
                ) as LinkedHashMap<String, Any>? ?: LinkedHashMap()
            } catch (e: Exception) {
                LinkedHashMap()
            }
            return map

        }
    }
}
