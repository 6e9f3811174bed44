/*
 * Wraps an Aliyun OSS client to upload a local file to one bucket using temporary STS credentials.
 * Callers get an instance from init, call config once to build the client and store the bucket,
 * and then call upload. upload starts an asynchronous put and reports back through the success or
 * error lambda. The most recently started task is kept so that asynCancel can stop it.
 */
package com.pelletra.common.utils

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class AliyunUtils {


    companion object {
        /**
         * Each call builds a separate instance, with its own client and its own bucket.
         */
        fun init(): AliyunUtils {
            return AliyunUtils()
        }
    }


    /**
     * If upload is called before config, reading oss throws inside upload's try block, so the
     * caller gets error() instead of a crash.
     */
    private lateinit var oss: OSSClient
    /**
     * Holds only the latest upload, so starting a new one replaces it and asynCancel can no longer
     * reach the earlier task.
     */
    private var task: OSSAsyncTask<*>? = null

    private var bucket = ""

    fun config(
        context: Context, accessKeyId: String, secretKeyId: String, securityToken: String, endpoint: String,bucket:String
    ) {
        val provider = OSSStsTokenCredentialProvider(
            accessKeyId,
            secretKeyId,
            securityToken
        )

        val conf = ClientConfiguration()
        // Connection and socket timeouts are both 20 * 1000 ms, which is 20 seconds.
        conf.connectionTimeout = 20 * 1000
        conf.socketTimeout = 20 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2

        oss = OSSClient(context, endpoint, provider, conf)
        this.bucket = bucket
    }

    fun upload(
        filePath: String,
        objectKey: String,
        success: (PutObjectResult) -> Unit,
        error: () -> Unit
    ) {

        try {
            val put = PutObjectRequest(bucket, objectKey, filePath)
            put.progressCallback =
                OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize -> }
            task = oss.asyncPutObject(
                put,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        success(result)
                    }

                    override fun onFailure(
                        request: PutObjectRequest,
                        clientExcepion: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Both exceptions are discarded, so error() gets no detail about the
                        // failure.
                        error()
                    }
                })
        }
        catch (e:Exception) {
            e.printStackTrace()
            error()
        }

    }


    /**
     * Does nothing if no upload has started or the last one is already canceled.
     */
    fun asynCancel() {
        if (task != null) {
            if (!task!!.isCanceled) {
                task!!.cancel()
            }
        }
    }
}
