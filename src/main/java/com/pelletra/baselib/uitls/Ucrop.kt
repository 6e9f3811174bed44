/*
 * Starts a circular, fixed-ratio UCrop screen that writes its result to a new JPEG under the app's
 * external pictures folder. Also builds web page URLs that carry stored session values and device
 * details as query parameters. The two functions share no state, and NotificationUtils uses the
 * URL builder for sign-in links.
 */
package com.pelletra.baselib.uitls

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import androidx.annotation.ColorRes
import androidx.core.app.ActivityCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import com.pelletra.baselib.R
import com.pelletra.baselib.ServiceUrlBuilder
import com.pelletra.common.utils.KVUtil
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File

object Ucrop {
    fun startUCrop(
        context: Context,
        sourceUir: Uri,
        aspectRatioX: Float = 1f,
        aspectRatioY: Float = 1f,
        @ColorRes colorRes:Int = R.color._ff911b,
        fragment: Fragment? =null
    ) {
        //在我们的App目录下新建一个文件夹：crop，用于存放剪切后的图片
        val destinationFile = File(
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.absolutePath + File.separator + "crop" + File.separator
        )
        if (!destinationFile.exists()) {
            destinationFile.mkdirs()
        }
        //以当前时间命名图片名称
        val imageName = System.currentTimeMillis().toString() + ".jpg"
        val destinationUri = Uri.fromFile(File(destinationFile, imageName))
        val options = UCrop.Options()
        //设置是否以圆形裁剪图片
        options.setCircleDimmedLayer(true)
        //设置是否显示裁剪网格
        options.setShowCropGrid(false)
        options.setCropFrameColor(Color.TRANSPARENT)
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL)
        options.setToolbarColor(ActivityCompat.getColor(context, colorRes))
        options.setStatusBarColor(ActivityCompat.getColor(context, colorRes))
        options.setHideBottomControls(true)
        //设置是否允许自由裁剪
        options.setFreeStyleCropEnabled(false)
        options.setShowCropFrame(true)
        //初始化UCrop
        val uCrop = UCrop.of(sourceUir, destinationUri).withOptions(options)
        //设置剪切框的宽高比
        uCrop.withAspectRatio(aspectRatioX, aspectRatioY)
        // Without a fragment, the context must be an Activity or the cast throws; with a fragment,
        // the crop result is delivered to that fragment.
        if (fragment==null){
            uCrop.start(context as Activity)
        }else{
            uCrop.start(context,fragment)
        }
    }


    fun loadH5WithParams(context: Context,originalUrl: String?,waAcctId:String?=null): String {
        if (originalUrl.isNullOrEmpty()) return ""
        val params = mapOf(
            "token" to (KVUtil.getString("token") ?: ""),
            "waAcctId" to (waAcctId ?: KVUtil.getString("waAcctId") ?: ""),
            "appUserId" to (KVUtil.getString("userId") ?: ""),
            "navHeight" to context.resources.getDimension(R.dimen.d28).toString(),
            "deviceType" to "1",
            "appVersion" to ServiceUrlBuilder.appVersion()
        )


        val uri = originalUrl.toUri()
        // appendQueryParameter encodes each value and keeps the existing query, so page?a=1
        // becomes page?a=1&token=…, and a key already present in the URL appears twice.
        return uri.buildUpon().apply {
            params.forEach { (key, value) ->
                appendQueryParameter(key, value)
            }
        }.build().toString()
    }

}
