/*
 * Builds H5 page URLs whose query parameters come from a shared AppConfigProvider. init stores the
 * provider. build and buildCommon first write the caller's token and waAcctId into it; buildCommon
 * also writes navHeight. They then read the provider's toMap or toH5BaseMap back and append each
 * entry as key=URL-encoded value. Those writes stay on the provider, so later readers of it see
 * the last values passed in. Until init runs, both builders return the bare URL with no parameters
 * and the getters return false or an empty string.
 */
package com.pelletra.baselib

import android.content.res.Resources
import com.tencent.qcloud.tuicore.TUIConfig
import java.net.URLEncoder

object ServiceUrlBuilder {

    private const val BASE_URL = "https://www.samplecorp.example/app/h5/chat/service.html"

    private var configProvider: AppConfigProvider? = null

    /**
     * 初始化配置提供者
     */
    fun init(configProvider1: AppConfigProvider) {
        configProvider = configProvider1
    }

    /**
     * 构建 IM 客服链接，将动态变化的参数仅仅当做参数
     *
     * @param token 用户令牌
     * @param waAcctId 用户账户ID
     * @return 构建好的客服链接
     */
    fun build(token: String, waAcctId: String): String {
        // The token and account id are stored on the provider before toMap is read, so they can
        // appear among the parameters it returns.
        configProvider?.token = token
        configProvider?.waAcctId = waAcctId

        val sb = StringBuilder(BASE_URL)
        configProvider?.toMap()?.let { params ->
            if (params.isNotEmpty()) {
                sb.append("?")
                // Only the first pair skips the separator, giving ?a=1&b=2 for two entries. Keys
                // are appended raw; only values are encoded.
                var isFirst = true
                for ((key, value) in params) {
                    if (!isFirst) {
                        sb.append("&")
                    } else {
                        isFirst = false
                    }
                    sb.append("$key=")
                    sb.append(URLEncoder.encode(value, "UTF-8"))
                }
            }
        }
        return sb.toString()
    }

    /**
     * 构建通用 H5 链接，若是本站H5链接，接口动态添加通用参数，
     * 接口中有参数时候，直接在参数后面追加即可
     */
    fun buildCommon(
        token: String,
        waAcctId: String,
        endUrl: String,
        showNav: Boolean? = false
    ): String {
        configProvider?.token = token
        configProvider?.waAcctId = waAcctId
        // 设置导航高度
        configProvider?.apply {
            // navHeight stays null when no app context is available, and is then set to null.
            val context = TUIConfig.getAppContext()
            val resources: Resources? = context?.resources
            val navHeight =
                context?.let {
                    resources?.let {
                        // Pixel size of d28 as a Float string, such as "84.0".
                        it.getDimension(R.dimen.d28).toString()
                    }
                }
            this.navHeight = navHeight
        }

        // Only an explicit false clears the height; passing null keeps the value computed just
        // above.
        if (showNav == false) {
            configProvider?.navHeight = null
        }

        // 判断是否为第三方链接（非本站域名）
        val url = if (isThirdPartyUrl(endUrl)) {
            endUrl
        } else {
            // 本站链接，如果不包含基础URL则补充
            val baseH5Url = configProvider?.baseH5Url ?: "-999"
            // A site link that does not already contain baseH5Url gets it prefixed; one containing
            // it anywhere is used unchanged.
            if (!endUrl.contains(baseH5Url)) {
                "${configProvider?.baseH5Url}$endUrl"
            } else {
                endUrl
            }
        }

        val sb = StringBuilder(url)
        configProvider?.toH5BaseMap()?.let { params ->
            if (params.isNotEmpty()) {
                // A target that already has a query is continued with &, so page.html?id=5 becomes
                // page.html?id=5&k=v.
                val hasQueryParam = url.contains("?")
                sb.append(if (hasQueryParam) "&" else "?")
                var isFirst = true
                for ((key, value) in params) {
                    if (!isFirst) {
                        sb.append("&")
                    } else {
                        isFirst = false
                    }
                    sb.append("$key=")
                    sb.append(URLEncoder.encode(value, "UTF-8"))
                }
            }
        }
        return sb.toString()
    }

    /**
     * 判断是否为第三方URL（非本站域名）
     * @param url 待检测的URL
     * @return 是否为第三方
     */
    private fun isThirdPartyUrl(url: String): Boolean {
        // 简单判断：是http/https且不以基础H5 URL开头
        val lowerUrl = url.lowercase()
        // Anything without an http or https scheme counts as a site path. The scheme test ignores
        // case, but the base prefix test below does not.
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
            return false
        }
        // 判断是否以基础H5 URL开头
        val baseH5Url = configProvider?.baseH5Url
        if (baseH5Url != null) {
            return !url.startsWith(baseH5Url)
        }
        // With no base URL configured, every absolute http(s) link is treated as third-party.
        return true
    }

    fun isTestServer(): Boolean {
        // False when there is no provider or no host.
        return configProvider?.host?.contains("http://dev.samplecorp") ?: false
    }

    fun getOSS(): String {
        return configProvider?.cdn ?: ""
    }

    fun appVersion(): String {
        return configProvider?.appVersion ?: ""
    }
}
