/*
 * Uploads local files to one OSS bucket using temporary STS credentials. init only creates an
 * instance, and config must run before any upload because it sets the lateinit client and the
 * bucket. If upload is called first, reading the client throws, and the catch block reports it
 * through error. upload keeps its async task so asynCancel can cancel it. uploadMultiple starts
 * one request per file and gathers the results under a lock.
 */
package com.pelletra.baselib.uitls

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

class AliyunUtils {

    private var bucket: String = ""
    private lateinit var oss: OSSClient
    private var task:OSSAsyncTask<*>? = null

    companion object {
        fun init() = AliyunUtils()
    }

    /**
     * 配置 OSS 客户端
     */
    fun config(context: Context, accessKeyId: String, secretKeyId: String, securityToken: String, endpoint:String, bucket: String) {
        val credentialProvider: OSSCredentialProvider = OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken)
        val conf = ClientConfiguration()
        // Both timeouts are in milliseconds, so 20 * 1000 gives 20 seconds; at most 5 requests run
        // at once and a failed one is retried up to 2 times.
        conf.connectionTimeout = 20 * 1000
        conf.socketTimeout = 20 * 1000
        conf.maxConcurrentRequest = 5
        conf.maxErrorRetry = 2
        oss = OSSClient(context, endpoint, credentialProvider, conf)
        this.bucket = bucket
    }

    fun upload(filePath: String, objectKey: String, success:(PutObjectResult)->Unit, error:()->Unit) {
        try {
            val put = PutObjectRequest(bucket, objectKey, filePath)
            put.progressCallback = OSSProgressCallback { request, currentSize, totalSize -> }
            // Only the latest task is kept: a second upload call replaces the first, so asynCancel
            // then reaches only the newer one.
            task = oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) { success(result) }
                // The client and service exceptions are dropped, so error receives no detail.
                override fun onFailure(request: PutObjectRequest, client: ClientException?, service: ServiceException?) { error() }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            error()
        }
    }

    /**
     * 批量上传
     */
    fun uploadMultiple(
        files: List<Pair<String, String>>,  // first=filePath, second=objectKey
        onProgress: ((current: Int, total: Int, objectKey: String, localPath: String) -> Unit)? = null,  // 每成功一个回调
        onAllSuccess: (List<String>) -> Unit,  // 所有成功时回调（返回成功的 objectKeys）
        onError: (String) -> Unit  // 首个失败时回调（返回失败的本地路径）
    ) {
        // An empty list finishes at once with an empty key list and starts no request.
        if (files.isEmpty()) {
            onAllSuccess(emptyList())
            return
        }

        val totalCount = files.size
        val successKeys = mutableListOf<String>()
        // hasError and successKeys are shared by callbacks that can arrive on other threads, so
        // every read and write happens inside synchronized(lock).
        var hasError = false
        val lock = Any()  // 同步锁，确保线程安全回调

        files.forEach { (filePath, objectKey) ->
            try {
                val put = PutObjectRequest(bucket, objectKey, filePath)
                oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                        synchronized(lock) {
                            // After the first failure, later successes are ignored, so neither
                            // onProgress nor onAllSuccess is called.
                            if (!hasError) {  // 仅在无错误时处理成功
                                successKeys.add(objectKey)
                                // Progress follows completion order, not list order; with 3 files,
                                // the second success to finish reports current = 2 and total = 3.
                                onProgress?.invoke(successKeys.size, totalCount, objectKey, filePath)

                                // 所有成功完成时回调
                                if (successKeys.size == totalCount) {
                                    // This runs once, when the count reaches the total; it
                                    // receives the mutable list itself.
                                    onAllSuccess(successKeys)
                                }
                            }
                        }
                    }

                    override fun onFailure(request: PutObjectRequest, client: ClientException?, service: ServiceException?) {
                        synchronized(lock) {
                            // onError fires at most once, for the first file that fails; later
                            // failures are silent.
                            if (!hasError) {
                                hasError = true
                                onError(filePath)
                            }
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                // A request that throws while being built or started counts as a failure, just
                // like an async one.
                synchronized(lock) {
                    if (!hasError) {
                        hasError = true
                        onError(filePath)
                    }
                }
            }
        }
    }


    fun asynCancel(){
        // Only the task from the last upload call is held; uploadMultiple does not store its
        // requests, so they are not cancelled here.
        if (task != null && !task!!.isCanceled) task!!.cancel()
    }
}
