/*
 * Syncs each meme category from a server-supplied list into app-private storage under
 * faceIc/<memesFlag>. For each enabled category, a stored KV value under faceFlag<memesFlag>,
 * holding "updateFlag,fileName", is compared with the incoming updateFlag, and a match skips the
 * category. Otherwise a DownloadImagesTask clears the folder and KV entry, then downloads every
 * meme with OkHttp. It writes the marker back and calls FaceUtil.setFaceData only when every
 * download succeeded and the file count equals the list size. Disabled categories are cleaned and
 * their marker removed right away on the calling thread.
 */
package com.pelletra.watch.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.pelletra.baselib.entity.Meme
import com.pelletra.baselib.entity.MemesList
import com.pelletra.common.utils.DataCleanManager
import com.pelletra.common.utils.KVUtil
import com.tencent.qcloud.tuikit.timcommon.component.face.FaceUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Request

object ImageBatchDownloader {
    private const val TAG = "ImageBatchDownloader"
    /**
     * Prefix of the KV key; for example, memesFlag 7 gives the key faceFlag7.
     */
    private const val FACE_FLAG = "faceFlag"
    /**
     * Value of memesSwitch that enables a category; any other value triggers cleanup instead of
     * download.
     */
    private const val SWITCH_ON = 1

    @SuppressLint("CheckResult")
    fun downloadImagesToCategories(context: Context, memesList: MemesList) {
        memesList.list.forEachIndexed { index, memes ->
            //表情包开关
            if (memes.memesSwitch == SWITCH_ON) {
                //判断原内容是否有更新
                val faceFlag = KVUtil.getString("$FACE_FLAG${memes.memesFlag}")
                // Only the text before the first comma is compared, so a stored "5,a.gif" with
                // updateFlag 5 skips the category; a missing entry is null, never matches, and
                // leads to a download.
                if (faceFlag?.substringBefore(",") == memes.updateFlag.toString()) {
                    Log.d(TAG, "downloadImagesToCategories: 自定义表情包无更新内容")
                    return@forEachIndexed
                }
                val imageUrls = ArrayList<Meme>()
                memes.memeList.forEach { imageUrls.add(it) }
                // An enabled category with an empty memeList starts no task, so its old files and
                // marker stay untouched.
                if (memes.memeList.isNotEmpty()) {
                    // index is the category's position in memesList and is handed on to
                    // FaceUtil.setFaceData.
                    DownloadImagesTask(
                        context,
                        memes.memesFlag.toString(),
                        memes.updateFlag,
                        index
                    ).execute(imageUrls)
                }
            } else {
                //清空对应条目内容并删除记录
                DataCleanManager.cleanMeme(context, memes.memesFlag.toString())
                KVUtil.remove("$FACE_FLAG${memes.memesFlag}")
            }

        }
    }

    /**
     * category is the memesFlag as text and names both the folder and the KV key; flag is the
     * updateFlag written into the marker after a complete download.
     */
    private class DownloadImagesTask(
        private val context: Context,
        private val category: String,
        private val flag: Long,
        private val index: Int
    ) : AsyncTask<ArrayList<Meme>, Void, Void>() {

        @SuppressLint("CheckResult")
        override fun doInBackground(vararg imageUrls: ArrayList<Meme>?): Void? {
            val imageUrlList = imageUrls[0]
            if (imageUrlList != null) {
                //清空对应条目内容并删除记录
                DataCleanManager.cleanMeme(context, category)
                KVUtil.remove("$FACE_FLAG$category")

                if (imageUrlList.size == 0) {
                    return null
                }
                // Becomes false as soon as any image fails to download
                var flag = true
                for (memeBean in imageUrlList) {
                    try {
                        val imageFileName = memeBean.memeRemark
                        var fileExtension = URL(memeBean.memeUrl).path
                            .substringAfterLast('.', "")
                        fileExtension = fileExtension.substringBefore("?")
                        // For example, memeRemark "smile" with a URL path ending in "b.gif" gives
                        // "smile.gif"; a path with no dot gives "smile.".
                        var fileName = "$imageFileName.$fileExtension"
                        if (fileName.isEmpty()) {
                            fileName = memeBean.memeUrl.substring(
                                memeBean.memeUrl.lastIndexOf("/") + 1
                            )
                        }
                        // A false return or an exception marks the whole batch failed, but the
                        // loop still tries the remaining memes.
                        if (!downloadGifToFile(context, memeBean.memeUrl, category, fileName)) {
                            flag = false
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error downloading image from URL: $memeBean", e)
                        flag = false
                    }
                }

                val faceUrlDir = File(context.filesDir, "faceIc/$category")

                if (faceUrlDir.exists()) {
                    val i = getFileCountInDirectory(faceUrlDir.path)
                    // Two memes that produce the same file name overwrite one file, so three memes
                    // with two distinct names leave two files, the counts differ and no marker is
                    // written.
                    if (flag && i == imageUrlList.size) {
                        // The marker's second part is the last path segment of the first meme's
                        // URL; for example, ".../first.gif" with updateFlag 5 stores
                        // "5,first.gif".
                        val url: String = URL(imageUrlList[0].memeUrl).path
                            .substringAfterLast('/', "")
                        KVUtil.put(
                            "$FACE_FLAG$category",
                            "${this.flag},${url.substringBefore("?")}"
                        )
                        FaceUtil.setFaceData(context, category, index)
                    }
                }
            }
            return null
        }

        /**
         * Returns true only after the whole body is written. It returns false on a non-2xx
         * response, a missing body, a name that resolves outside the folder, or a write
         * IOException. Errors thrown by execute reach the caller's catch.
         */
        @Throws(IOException::class)
        private fun downloadGifToFile(
            context: Context,
            gifUrl: String,
            folderName: String,
            fileName: String
        ): Boolean {

            val client = OkHttpClient()
            val request = Request.Builder()
                .url(gifUrl)
                .build()

            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val inputStream = response.body?.byteStream() ?: return false

                val baseDir = File(context.filesDir, "faceIc")
                if (!baseDir.exists()) {
                    baseDir.mkdirs()
                }
                val folder = File(baseDir, folderName)
                if (!folder.exists()) {
                    folder.mkdirs()
                }

                val outputFile = File(folder, fileName)
                // fileName comes from server data; a name such as "../x" resolves outside the
                // category folder and is refused before any file is opened.
                if (!isInsideDirectory(folder, outputFile)) {
                    response.close()
                    return false
                }
                var fileOutputStream: FileOutputStream? = null
                try {
                    fileOutputStream = FileOutputStream(outputFile)
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // Copies in 8 KiB chunks until read returns -1 at end of stream.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        fileOutputStream.write(buffer, 0, bytesRead)
                    }

                    fileOutputStream.flush()
                    return true
                } catch (e: IOException) {
                    e.printStackTrace()

                } finally {
                    fileOutputStream?.close()
                }
            } else {
                println("Download failed: ${response.message}")
            }

            return false
        }

        private fun isInsideDirectory(directory: File, file: File): Boolean {
            // The trailing separator keeps a sibling such as faceIc/12 from passing as inside
            // faceIc/1.
            val dirPath = directory.canonicalPath + File.separator
            return file.canonicalPath.startsWith(dirPath)
        }

        /**
         * Counts every entry, subfolders included, and returns 0 when the path is missing, is not
         * a directory or cannot be listed.
         */
        fun getFileCountInDirectory(directoryPath: String): Int {
            val directory = File(directoryPath)
            if (directory.exists() && directory.isDirectory) {
                val files = directory.listFiles()
                return files?.size ?: 0
            }
            return 0
        }

    }
}
