package com.pelletra.network.net.utils

import android.content.Context
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import okhttp3.Request
import java.security.MessageDigest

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
        val digest = MessageDigest.getInstance("MD5").digest("${request.method}$path?$query".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun getAppVersionCode(context: Context): String =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toString()

    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
