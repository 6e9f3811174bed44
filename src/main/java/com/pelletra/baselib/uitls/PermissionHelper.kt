/*
 * Turns a permission kind into a list of Android permissions. For a FragmentActivity it requests
 * the list through PermissionX. For any other context it only checks what is already held and
 * never asks the user. Either way the callback gets onGranted or onDenied exactly once per
 * request.
 */
package com.pelletra.baselib.uitls

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.pelletra.common.utils.ToastUtil
import com.permissionx.guolindev.PermissionX
import com.therouter.TheRouter

/**
 * Runtime permissions by kind: 1 pictures (gallery, album), 2 camera (code scanning), 3 contacts, 4 location.
 * The callback learns whether all of them were granted.
 */
object PermissionHelper {
    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * Any type other than 1, 2 or 3 (including 4, 0 or a negative number) maps to the two location
     * permissions.
     */
    private fun permissions(type: Int): List<String> = when (type) {
        // From API 33 on, READ_MEDIA_IMAGES takes the place of the two storage permissions.
        1 -> if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.READ_MEDIA_IMAGES)
        else listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        2 -> listOf(Manifest.permission.CAMERA)
        3 -> listOf(Manifest.permission.READ_CONTACTS)
        else -> listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun requestPermission(context: Context?, type: Int, callback: PermissionCallback) {
        val wanted = permissions(type)
        // Only a FragmentActivity can show the request, and onGranted runs only if every
        // permission in the list was granted.
        if (context is FragmentActivity) {
            PermissionX.init(context).permissions(wanted).request { allGranted, _, _ ->
                if (allGranted) callback.onGranted() else callback.onDenied()
            }
        } else if (context != null && wanted.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
            // A plain context counts as granted only if it already holds every permission; a null
            // context always ends in onDenied.
            callback.onGranted()
        } else {
            callback.onDenied()
        }
    }

    /** For scanning a watch's code: granted opens the scanner, denied says why nothing happens. */
    fun getPermssionCallback(activity: Activity?) = object : PermissionCallback {
        override fun onGranted() {
            // The scanner is opened through the router with the given activity, which may be null.
            TheRouter.build("fun/ble/scan").navigation(activity)
        }

        override fun onDenied() {
            ToastUtil.showMsg("未获得相机权限，无法扫码")
        }
    }
}
