/*
 * Receives export callbacks: progress out of a total, the produced file, or the exception that
 * ended it.
 */
package com.pelletra.lib.diy_dial.builder

import java.io.File

/**
 * 导出监听器
 */
interface ExportListener {
    fun onProgress(progress: Int, total: Int)
    fun onSuccess(file: File)
    fun onError(error: Exception)
}
