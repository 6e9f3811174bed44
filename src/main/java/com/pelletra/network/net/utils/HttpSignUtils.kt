package com.pelletra.network.net.utils

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import okhttp3.Request
import com.pelletra.common.utils.CommonUtils
import com.pelletra.common.utils.MD5

/**
 * Header names and values that HeaderInterceptor adds to every request, and the request signature:
 * the MD5 of the method, the signed path and the parameters sorted by name ("k=v" joined by "&").
 */
object HttpSignUtils {
    const val x_gal_sign = "x-gal-sign"
    const val token = "token"
    const val sn = "sn"
    const val appVersion = "appVersion"
    const val sysVersion = "sysVersion"

    @Suppress("DEPRECATION")
    val sysSn: String = Build.SERIAL ?: ""
    val sysVersionSdk: Int = Build.VERSION.SDK_INT

    fun getGalSign(path: String, params: Map<String, Any?>, request: Request): String {
        val query = params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value ?: ""}" }
        return MD5.getMD5("${request.method}$path?$query")
    }

    fun getAppVersionCode(context: Context): String =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()

    fun getAppVersionName(context: Context): String = CommonUtils.getVerName(context)
}
